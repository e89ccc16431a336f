/*
 * Entry screen that skips straight to StartActivity when a user id is already stored, and
 * otherwise collects a user name and password for the server. next checks that both fields are
 * filled, shows a progress dialog and calls ServerClient.login. responseHandler closes the dialog,
 * reads USER.ID from the JSON reply, stores it through UserPreferences and opens StartActivity,
 * finishing this screen. Touching the content area hides the soft keyboard.
 */
package com.alvivo.android.guacamayaconsulta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

public class LoginActivity extends AppCompatActivity {

    EditText userField;
    EditText passwField;
    /**
     * Kept so the anonymous touch listener and response handler can reach this activity.
     */
    Activity activity;
    ProgressDialog sendingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so a returning user never sees the login layout.
        // The return stops onCreate from inflating views for a screen that is already finishing.
        if (!new UserPreferences(this).isEmpty()) {
            // ya hay un usuario guardado: abrir la siguiente actividad
            startActivity(new Intent(getApplicationContext(), StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        activity = this;

        userField = (EditText) findViewById(R.id.userField);
        passwField = (EditText) findViewById(R.id.passwField);

        View layout = findViewById(R.id.contentLayout);
        // The keyboard-hiding listener is attached only when the layout defines contentLayout.
        if (layout != null) {
            layout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focus = getCurrentFocus();

                    // When no view has focus, a new unattached view stands in, so getWindowToken
                    // is called on a real object instead of on null.
                    if (getCurrentFocus() == null) {
                        focus = new View(activity);
                    }

                    inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so the layout's normal touch
                    // handling still runs.
                    return false;
                }
            });
        }

        ((TextView) findViewById(R.id.label1)).setTypeface(AppFonts.getMontserrat(this));
        ((TextView) findViewById(R.id.label2)).setTypeface(AppFonts.getMontserrat(this));

    }

    public void next(View view){
        final String user = userField.getText().toString();
        final String passw = passwField.getText().toString();

        // Empty fields are rejected locally without contacting the server. Nothing is trimmed, so
        // whitespace-only input counts as filled.
        if(user.isEmpty() || passw.isEmpty()){
            UiUtils.showErrorAlert(this, R.string.error_label, R.string.login_error);
        }else {
            sendingDialog = UiUtils.showSendingDataDialog(this);
            ServerClient.login(user, passw, responseHandler);
        }
    }

    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Dismissing first closes the dialog on every outcome, including the error branches
            // below.
            sendingDialog.dismiss();

            if (ServerClient.validateResponse(activity, responseBody)) {
                try {
                    final String response = new String(responseBody, "UTF-8");
                    final Gson gson = new Gson();
                    Map<String, Object> responseMap = gson.fromJson(response, new TypeToken<HashMap<String, Object>>() {}.getType());

                    if (responseMap.containsKey("USER")) {
                        Map<String, Object> userMap = (Map<String, Object>) responseMap.get("USER");
                        // The cast expects ID as a JSON string. A numeric ID would come back from
                        // Gson as a Double, throw here and reach the catch, which shows the server
                        // error.
                        String id = (String) userMap.get("ID");

                        UserPreferences usuario = new UserPreferences(activity);
                        usuario.saveId(id);

                        // abrir siguiente actividad
                        final Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                        // The intent is started from the application context, not an activity, and
                        // the new-task flag is what lets that start go through.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so pressing back
                        // from StartActivity does not return here.
                        finish();
                    }else{
                        // A validated reply that lacks USER is reported as a server error.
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
