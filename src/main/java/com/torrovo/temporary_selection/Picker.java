/*
 * A base activity for single-choice lists. onCreate sets up the toolbar and list and starts
 * GetRows. GetRows posts the fields that form() adds to the service action named by act(). A
 * successful reply's "data" array is kept in rows, and each entry is shown through label(). A tap
 * passes the row at the same index to picked() and then closes the screen, so subclasses decide
 * where the choice goes: the session, or a result set through returnPicked.
 */
package com.torrovo.temporary_selection;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.torrovo.schoolbox.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/*

A single-choice pick list: loads its rows from the school service, shows one name per row, and
hands the tapped row to the screen that asked (through the session or a result), then closes.

*/
public abstract class Picker extends AppCompatActivity {

    ListView listView;
    TextView empty;
    /**
     * List positions index straight into this array because the adapter's names are built from it
     * in the same order. It is replaced only by a successful reply.
     */
    JSONArray rows = new JSONArray();

    /** The toolbar title. */
    protected abstract String title();

    /** The act that lists the rows, and the fields it is sent with. */
    protected abstract String act();

    /**
     * Called on GetRows' worker thread just before the request is built; an override may add no
     * fields, which sends an empty form.
     */
    protected abstract void form(FormEncodingBuilder form);

    /** The name a row shows. */
    protected abstract String label(JSONObject row) throws JSONException;

    /** Hands the tapped row on. */
    protected abstract void picked(JSONObject row) throws JSONException;

    /** For picked: returns the row to the caller as the result ("id", "name" = its label). */
    protected void returnPicked(String id, JSONObject row) throws JSONException {
        // Only sets the result; it reaches the caller when the tap handler's finish() runs right
        // after picked().
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("name", label(row));
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ptm);
        headerBar();
        // The shared layout carries multi-select controls, hidden here because one tap completes
        // the choice.
        findViewById(R.id.selectAll).setVisibility(View.GONE);
        findViewById(R.id.okSelection).setVisibility(View.GONE);

        empty = (TextView) findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // If picked() throws, finish() is skipped and the screen stays open.
                    picked(rows.getJSONObject(position));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Started once per screen, with no retry after a failure.
        new GetRows().execute();
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class GetRows extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the call throws, which onPostExecute takes as an unreachable server.
            String res = null;
            FormEncodingBuilder form = new FormEncodingBuilder();
            form(form);
            Request request = new Request.Builder()
                    .url("https://api.example/portal/webservices/index-teacher.php?act=" + act())
                    .post(form.build())
                    .build();
            try {
                Response response = new OkHttpClient().newCall(request).execute();
                res = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            // Made visible first, so every early return below leaves a message showing.
            empty.setVisibility(View.VISIBLE);
            if (response == null) {
                empty.setText("Unable to reach the server");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getString coerces values, so both a boolean true and the string "true" pass.
                if (!jsonObject.getString("success").equals("true")) {
                    // Shows "message" if present, otherwise the "data" text, otherwise an empty
                    // string.
                    empty.setText(jsonObject.optString("message", jsonObject.optString("data")));
                    return;
                }
                rows = jsonObject.getJSONArray("data");
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    // A JSONException on any row aborts the loop, leaving the message view up and
                    // no list; an empty "data" array gives an empty list with the message view
                    // hidden.
                    names.add(label(rows.getJSONObject(i)));
                }
                empty.setVisibility(View.GONE);
                listView.setAdapter(new ArrayAdapter<>(Picker.this, android.R.layout.simple_list_item_1, names));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
