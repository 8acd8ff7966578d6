/*
 * Fetches a JSON array for the list kind named in the layout_info extra on a background thread,
 * then gives the parsed Items to a ListAdapter once the task finishes. The request path is built
 * from MainActivity.URL, the kind and MainActivity.user, so that user has to be set before this
 * screen opens. A network or JSON failure is only logged, and the list then shows whatever rows
 * were parsed before it.
 */
package co.rentetix.e_portal_mobile;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one of the officer's lists, named by the extra layout_info: "aad" (active allowances and
 * deductions), "ls" (leave summary) or "eadrs" (list of my EADRs).
 */
public class ListActivity extends Activity {

    ListView list;
    String layout_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        layout_info = getIntent().getStringExtra("layout_info");
        list = findViewById(R.id.list);

        // Any other value, including a missing extra, gets the last title, and that same value
        // still goes into the request path.
        TextView title = findViewById(R.id.list_title);
        if ("aad".equals(layout_info)) {
            title.setText("Active allowances and deductions");
        } else if ("ls".equals(layout_info)) {
            title.setText("Leave summary");
        } else {
            title.setText("List of my EADRs");
        }

        new API_List().execute(layout_info);
    }

    private class API_List extends AsyncTask<String, String, String> {

        /**
         * Filled on the worker thread and read on the UI thread only in onPostExecute, which runs
         * after doInBackground has returned.
         */
        List<Item> items = new ArrayList<>();

        @Override
        protected void onPostExecute(String result) {
            list.setAdapter(new ListAdapter(ListActivity.this, R.layout.itemlistrow, items));
        }

        protected String doInBackground(String... args) {

            try {
                // For kind ls and user 10452 the path is <URL>/api/ls/10452, with the user
                // appended as is, without escaping.
                URL list_url = new URL(MainActivity.URL + "/api/" + args[0] + "/" + MainActivity.user);
                HttpURLConnection httpurlconnection = (HttpURLConnection) list_url.openConnection();

                InputStream inputstream = new BufferedInputStream(httpurlconnection.getInputStream());
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));

                String inputString;
                StringBuilder stringbuilder = new StringBuilder();
                while ((inputString = bufferedreader.readLine()) != null) {
                    stringbuilder.append(inputString);
                }
                bufferedreader.close();
                JSONArray jsonarray = new JSONArray(stringbuilder.toString());

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonObject = jsonarray.getJSONObject(i);
                    // getString throws JSONException when name or amount is missing, which ends
                    // the loop and keeps only the earlier rows.
                    items.add(new Item(jsonObject.getString("name"), jsonObject.getString("amount")));
                }
                httpurlconnection.disconnect();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
