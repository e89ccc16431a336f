/*
 * Gates the app on an access check with the server that runs each time this screen comes to the
 * foreground, and only then reveals the entry buttons. onResume hides both buttons, shows the
 * progress bar and, after a short delay, sends the stored id and device details through
 * ServerClient with responseHandler as the callback. The handler reads ACCESO from the JSON reply.
 * OUT clears stored preferences and replaces this screen with login. TRUE reveals the search
 * button, the update date and, for TIPO A, the admin button. Any other value, and any network or
 * parse failure, opens AccessErrorActivity with a message.
 */
package com.alvivo.android.guacamayaconsulta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvivo.android.guacamayaconsulta.utils.ServerClient;
import com.alvivo.android.guacamayaconsulta.utils.UiUtils;
import com.alvivo.android.guacamayaconsulta.utils.UserPreferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class StartActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate, before onResume can start a request. The response handler passes it
     * to ServerClient and UserPreferences.
     */
    Activity activity;
    ImageButton btnIngresar;
    ImageButton btnAdmin;
    ProgressBar progressBar;
    TextView updatedLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        getSupportActionBar().show();
        UiUtils.setActionBar(getSupportActionBar(), getLayoutInflater(), "Inicio", this);
        activity = this;
        btnIngresar = (ImageButton)findViewById(R.id.btnIngresar);
        btnAdmin = (ImageButton)findViewById(R.id.btnAdmin);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        updatedLabel = (TextView) findViewById(R.id.label1);
        updatedLabel.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because this runs in onResume rather than onCreate, the check repeats whenever the user
        // returns here, and the buttons stay hidden until a TRUE reply arrives.
        btnIngresar.setVisibility(View.INVISIBLE);
        btnAdmin.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        final UserPreferences prefs = new UserPreferences(this);

        // The Handler is created on the thread running onResume, so the request goes out from
        // there 250 ms after the screen resumes.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ServerClient.checkStatusForUser(prefs.getId(), prefs.getDeviceId(activity), prefs.getDeviceName(), responseHandler);
            }

        }, 250L);
    }

    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // When validateResponse returns false, the body is not parsed and the network error
            // screen opens instead.
            if(ServerClient.validateResponse(activity, responseBody)){
                try {
                    String response = new String(responseBody, "UTF-8");
                    final Gson gson = new Gson();
                    Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
                    Map<String,Object> result = gson.fromJson(response, type);
                    String acceso = (String) result.get("ACCESO");
                    // Comparing with the literal first tolerates a missing ACCESO: a null matches
                    // neither OUT nor TRUE and falls through to the access error branch.
                    if ("OUT".equals(acceso)) {
                        UserPreferences prefs = new UserPreferences(activity);
                        prefs.clear();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // finish removes this screen, so back does not return to it once the
                        // stored session has been cleared.
                        finish();
                    } else if ("TRUE".equals(acceso)) {
                        // Mostramos el boton de acceso
                        btnIngresar.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        // Mostramos la fecha de actualizacion de la lista
                        updatedLabel.setText("Actualizado: " + result.get("LAST_UPDATE"));
                        // TIPO is compared in the same null-tolerant way; any value other than A
                        // leaves the admin button hidden.
                        if ("A".equals(result.get("TIPO"))) {
                            btnAdmin.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // For any other ACCESO value the progress bar keeps spinning and both
                        // buttons stay hidden. The error screen opens on top without finishing
                        // this one.
                        Intent intent = new Intent(getApplicationContext(), AccessErrorActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("error", getString(R.string.error_acceso));
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    // Catches decoding and JSON errors, and also a non-string ACCESO, which makes
                    // the cast fail. All of these are reported with the network error message.
                    ex.printStackTrace();

                    Intent intent = new Intent(getApplicationContext(), AccessErrorActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("error", getString(R.string.error_network));
                    startActivity(intent);
                }
            }else{
                Intent intent = new Intent(getApplicationContext(), AccessErrorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("error", getString(R.string.error_network));
                startActivity(intent);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Intent intent = new Intent(getApplicationContext(), AccessErrorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("error", getString(R.string.error_network));
            startActivity(intent);
        }
    };


    /**
     * Has the public void (View) signature that an android:onClick attribute needs; it opens the
     * search screen.
     */
    public void ingresar(View view) {
        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Same signature; it opens the admin screen, whose button becomes visible only after a TRUE
     * reply with TIPO A.
     */
    public void admin(View view) {
        Intent intent = new Intent(getApplicationContext(), AdminActivity.class);
        startActivity(intent);
    }
}
