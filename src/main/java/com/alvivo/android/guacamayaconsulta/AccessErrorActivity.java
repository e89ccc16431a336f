/*
 * Shows an error screen with a back-enabled action bar titled "Error". It displays the message
 * passed in the "error" intent extra, and goBack closes the screen.
 */
package com.alvivo.android.guacamayaconsulta;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alvivo.android.guacamayaconsulta.utils.AppFonts;
import com.alvivo.android.guacamayaconsulta.utils.UiUtils;

public class AccessErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_error);
        getSupportActionBar().show();
        UiUtils.setBackActionBar(UiUtils.setActionBar(getSupportActionBar(), getLayoutInflater(), "Error", this), this);

        final Intent intent = getIntent();
        String message = intent.getStringExtra("error");

        final TextView errorLabel = (TextView) findViewById(R.id.label1);
        errorLabel.setTypeface(AppFonts.getSemiBold(this));
        // A missing extra falls back to R.string.error_acceso. An empty string is not missing, so
        // it is shown as is and leaves the label blank.
        errorLabel.setText(message == null ? getString(R.string.error_acceso) : message);
    }

    public void goBack(View view) {
        finish();
    }

}
