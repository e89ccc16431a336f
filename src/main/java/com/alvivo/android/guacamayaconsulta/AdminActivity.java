/*
 * Lists the groups the server returns for the stored user and lets the admin step a group's access
 * level. reload saves the list's scroll position and requests the groups. responseHandler then
 * builds a new GroupsAdapter from the "GRUPOS" array and restores that position. changeStatus
 * sends the next access level, and actionHandler calls reload when the reply validates, so the
 * list refreshes without jumping. The activity field lets the anonymous handlers pass this
 * activity to the helper methods.
 */
package com.alvivo.android.guacamayaconsulta;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvivo.android.guacamayaconsulta.adapters.GroupsAdapter;
import com.alvivo.android.guacamayaconsulta.utils.ServerClient;
import com.alvivo.android.guacamayaconsulta.utils.UiUtils;
import com.alvivo.android.guacamayaconsulta.utils.UserPreferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class AdminActivity extends AppCompatActivity {

    ProgressDialog sendingDialog;
    ProgressBar progressBar;
    ListView list;
    GroupsAdapter adapter;
    AdminActivity activity;

    /**
     * Scroll state saved by reload and restored after the adapter is replaced. index is the first
     * visible row and top is that row's pixel offset from the top of the list.
     */
    private int index = 0;
    private int top = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        getSupportActionBar().show();
        UiUtils.setBackActionBar(UiUtils.setActionBar(getSupportActionBar(), getLayoutInflater(), "Administración", this), this);

        activity = this;

        list = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        reload();
    }

    public void reload(){
        index = list.getFirstVisiblePosition();
        final View row = list.getChildAt(0);
        // With no rows yet, on the first load or with an empty list, getChildAt(0) is null, so the
        // offset falls back to 0.
        top = (row == null ? 0 : row.getTop());

        final UserPreferences preferences = new UserPreferences(this);
        ServerClient.getGrupos(preferences.getId(), responseHandler);
    }

    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The bar is hidden on every success callback, including replies that then fail
            // validation or parsing.
            progressBar.setVisibility(View.INVISIBLE);

            if (ServerClient.validateResponse(activity, responseBody)) {
                try {
                    final String response = new String(responseBody, "UTF-8");
                    final Gson gson = new Gson();
                    Map<String, Object> responseMap = gson.fromJson(response, new TypeToken<HashMap<String, Object>>() {}.getType());

                    if (responseMap.containsKey("GRUPOS")) {
                        // Gson decodes untyped JSON arrays into lists and objects into
                        // string-keyed maps, so each group arrives as a map. A reply without
                        // "GRUPOS" leaves the current adapter in place.
                        ArrayList<Map<String, Object>> grupos = (ArrayList<Map<String, Object>>) responseMap.get("GRUPOS");

                        adapter = new GroupsAdapter(activity, grupos);
                        list.setAdapter(adapter);
                        list.setSelectionFromTop(index, top);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiUtils.showErrorAlert(activity, R.string.error_label, R.string.server_error_msg);
        }
    };

    public void changeStatus(String id, int acceso){
        sendingDialog = UiUtils.showSendingDataDialog(this);

        final UserPreferences preferences = new UserPreferences(this);

        // cycle through the three access levels
        int newAcceso = (acceso + 1) % 3;
        // For example, acceso 2 becomes (2 + 1) % 3 = 0. The new level is sent as its decimal
        // string.
        ServerClient.setAccessForGroup(id, preferences.getId(), newAcceso + "", actionHandler);
    }

    AsyncHttpResponseHandler actionHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The dialog is dismissed before validation so it closes on every reply, whatever its
            // content.
            sendingDialog.dismiss();

            if (ServerClient.validateResponse(activity, responseBody)) {
                // Re-reading the groups shows the changed level while keeping the user's place in
                // the list.
                reload();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            sendingDialog.dismiss();
            UiUtils.showErrorAlert(activity, R.string.error_label, R.string.server_error_msg);
        }
    };
}
