/*
 * Search form that sends one of two queries to the server. searchArticulo searches by company,
 * category, subcategory and article, and searchDescripcion by company, description and a two-way
 * type switch. Both use the user id and device id read in onCreate, show a progress dialog and
 * share responseHandler. That handler checks the ACCESO flag and passes the raw JSON reply to
 * SearchResultsActivity under the "result" extra. A reply that does not grant access closes this
 * screen.
 */
package com.alvivo.android.guacamayaconsulta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvivo.android.guacamayaconsulta.utils.AppFonts;
import com.alvivo.android.guacamayaconsulta.utils.ServerClient;
import com.alvivo.android.guacamayaconsulta.utils.UiUtils;
import com.alvivo.android.guacamayaconsulta.utils.UserPreferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class SearchActivity extends AppCompatActivity {

    Activity activity;
    /**
     * Read once in onCreate from UserPreferences and reused for every search, so a change to the
     * stored values takes effect only when the activity is recreated.
     */
    String userId, deviceId;
    ProgressDialog sendingDialog;

    EditText company1Field;
    EditText catField;
    EditText subcatField;
    EditText itemField;
    EditText company2Field;
    EditText descField;
    Switch tipoSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().show();
        UiUtils.setBackActionBar(UiUtils.setActionBar(getSupportActionBar(), getLayoutInflater(), "Búsqueda", this), this);
        // Keeps the keyboard closed when the screen opens, even if a field receives focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View layout = findViewById(R.id.contentLayout);
        if (layout != null) {
            layout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    View focus = getCurrentFocus();

                    if (getCurrentFocus() == null) {
                        // activity is assigned later in onCreate, but this listener runs only on a
                        // touch after onCreate has returned, so it is set by then.
                        focus = new View(activity);
                    }

                    inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    return false;
                }
            });
        }

        UserPreferences preferences = new UserPreferences(this);
        userId = preferences.getId();
        deviceId = preferences.getDeviceId(this);

        activity = this;

        company1Field = (EditText) findViewById(R.id.company1Field);
        catField = (EditText) findViewById(R.id.catField);
        subcatField = (EditText) findViewById(R.id.subcatField);
        itemField = (EditText) findViewById(R.id.articuloField);
        company2Field = (EditText) findViewById(R.id.company2Field);
        descField = (EditText) findViewById(R.id.descripcionField);
        tipoSwitch = (Switch) findViewById(R.id.tipoSwitch);

        // Category, subcategory and description are upper-cased as typed, while the company and
        // article fields are left as entered. setFilters replaces any filters declared in the
        // layout for these fields.
        catField.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        subcatField.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        descField.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // label1 and label6 get the bold face, and every other label and every input gets the
        // regular face.
        Typeface low = AppFonts.getRegular(this);
        Typeface bold = AppFonts.getBold(this);
        ((TextView) findViewById(R.id.label1)).setTypeface(bold);
        ((TextView) findViewById(R.id.label2)).setTypeface(low);
        ((TextView) findViewById(R.id.label3)).setTypeface(low);
        ((TextView) findViewById(R.id.label4)).setTypeface(low);
        ((TextView) findViewById(R.id.label5)).setTypeface(low);
        ((TextView) findViewById(R.id.label6)).setTypeface(bold);
        ((TextView) findViewById(R.id.label7)).setTypeface(low);
        ((TextView) findViewById(R.id.label8)).setTypeface(low);
        ((TextView) findViewById(R.id.label9)).setTypeface(low);

        company1Field.setTypeface(low);
        catField.setTypeface(low);
        subcatField.setTypeface(low);
        itemField.setTypeface(low);
        company2Field.setTypeface(low);
        descField.setTypeface(low);
    }

    public void searchArticulo(View view){
        String company1 = company1Field.getText().toString();
        // An empty company is sent as "0". Category, subcategory and article are sent exactly as
        // typed, possibly empty.
        if(company1.isEmpty()){
            company1 = "0";
        }

        String cat = catField.getText().toString();
        String subcat = subcatField.getText().toString();
        String art = itemField.getText().toString();

        sendingDialog = UiUtils.showSendingDataDialog(this);
        ServerClient.searchArticulo(userId, deviceId, company1, cat, subcat, art, responseHandler);
    }

    public void searchDescripcion(View view){
        String company2 = company2Field.getText().toString();
        if(company2.isEmpty()){
            company2 = "0";
        }

        String desc = descField.getText().toString();

        // Switch off sends tipo "1" and switch on sends "2".
        String tipo = "1";
        if(tipoSwitch.isChecked()){
            tipo = "2";
        }

        sendingDialog = UiUtils.showSendingDataDialog(this);
        ServerClient.searchDescripcion(userId, deviceId, company2, desc, tipo, responseHandler);
    }

    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The dialog closes before any check, so it never stays open after a reply.
            sendingDialog.dismiss();

            if (ServerClient.validateResponse(activity, responseBody)) {
                try {
                    final String response = new String(responseBody, "UTF-8");
                    final Gson gson = new Gson();
                    Map<String, Object> responseMap = gson.fromJson(response, new TypeToken<HashMap<String, Object>>(){}.getType());

                    // Only the exact string "TRUE" grants access. A missing key, "true", or a JSON
                    // boolean true (which Gson decodes as Boolean) all count as denied.
                    Object acceso = responseMap.get("ACCESO");

                    if(!"TRUE".equals(acceso)){
                        // Denied access closes the search screen without showing any alert.
                        finish();
                        return;
                    }

                    if(responseMap.containsKey("RESULTADOS")){
                        Intent intent = new Intent(activity, SearchResultsActivity.class);
                        // The whole JSON reply string is forwarded, not only its RESULTADOS part.
                        intent.putExtra("result", response);
                        startActivity(intent);
                    }else{
                        // A reply that grants access but has no RESULTADOS is reported as a server
                        // error.
                        UiUtils.showErrorAlert(activity, R.string.error_label, R.string.server_error_msg);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    UiUtils.showErrorAlert(activity, R.string.error_label, R.string.server_error_msg);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            sendingDialog.dismiss();
            UiUtils.showErrorAlert(activity, R.string.error_label, R.string.server_error_msg);
        }
    };


}
