/*
 * Turns a JSON search response, passed in the "result" extra, into one flat list of result rows
 * shown through SearchResultsAdapter. The response holds a RESULTADOS array of company groups, and
 * each group has its own RESULTADOS array. The items are joined in order, and the first item of
 * each group is tagged with that group's COMPANY so the adapter can draw a header there. Tapping a
 * row copies all of that item's entries into extras for SearchDetailsActivity.
 */
package com.alvivo.android.guacamayaconsulta;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvivo.android.guacamayaconsulta.adapters.SearchResultsAdapter;
import com.alvivo.android.guacamayaconsulta.utils.AppFonts;
import com.alvivo.android.guacamayaconsulta.utils.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchResultsActivity extends AppCompatActivity {

    private TextView label;
    private ListView list;
    private SearchResultsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        getSupportActionBar().show();
        UiUtils.setBackActionBar(UiUtils.setActionBar(getSupportActionBar(), getLayoutInflater(), "Resultados", this), this);
        list = (ListView)findViewById(R.id.listView);
        label = (TextView) findViewById(R.id.label1);
        Intent intent = getIntent();
        String response = intent.getStringExtra("result");
        final Gson gson = new Gson();
        // The TypeToken makes Gson parse into generic maps and lists, so nested JSON arrays arrive
        // as ArrayList and objects as Map, which is what the casts below rely on.
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        Map<String,Object> result = gson.fromJson(response, type);
        label.setTypeface(AppFonts.getMontserrat(this));

        ArrayList<Map<String, Object>> results = new ArrayList<>();

        ArrayList<Map<String, Object>> companies = (ArrayList<Map<String, Object>>) result.get("RESULTADOS");
        // Example: group A with items a1, a2 and group B with b1 give the rows a1 (COMPANY=A), a2,
        // b1 (COMPANY=B). A group with an empty list adds no row, so its company never appears.
        for (Map<String, Object> grupo : companies) {
            String company = (String) grupo.get("COMPANY");
            boolean firstItem = true;
            for (Map<String, Object> item : (ArrayList<Map<String, Object>>) grupo.get("RESULTADOS")) {
                // Only the first item of each company shows the company header
                if(firstItem){
                    item.put("COMPANY", company);
                }
                firstItem = false;
                results.add(item);
            }
        }
        adapter = new SearchResultsAdapter(this, results);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> item = adapter.getItem(position);

                Intent intent = new Intent(getApplicationContext(), SearchDetailsActivity.class);
                // Every value is cast to String, so each field of the item must be a JSON string,
                // including the COMPANY tag added above. The extras keep the same keys.
                for (Map.Entry<String, Object> entry : item.entrySet()) {
                    intent.putExtra(entry.getKey(), (String) entry.getValue());
                }

                startActivity(intent);
            }
        });
    }

}
