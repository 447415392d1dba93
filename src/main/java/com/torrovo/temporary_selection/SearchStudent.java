/*
 * Posts a typed search term to the school service on a background task and lists the matching
 * students with name, admission number, class and section. The reply's "data" array is kept in
 * rows so that a tapped position maps back to the same student. That student's admission number
 * and name are written to SessionManager's second-student fields, and the screen then closes. Each
 * search replaces the previous results, and a blank term never reaches the service.
 */
package com.torrovo.temporary_selection;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.SessionManager;
import com.torrovo.schoolbox.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name SearchStudent finds students by a part of their name or
admission number; the picked one becomes the session's second student (StudentId2, StudentName2)

*/
public class SearchStudent extends AppCompatActivity {

    ListView listView;
    TextView empty;
    EditText inputSearch;
    /**
     * Indexed by list position; it is reset at the start of every reply, so taps never land on
     * rows from an earlier search.
     */
    JSONArray rows = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_student);
        headerBar();
        empty = (TextView) findViewById(R.id.empty);
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Safe to index by position because the adapter's names come from rows in the
                    // same order.
                    JSONObject student = rows.getJSONObject(position);
                    // If "admission_no" is missing, nothing is written; if only "name" is missing,
                    // the ID is already stored before the exception. In both cases the screen
                    // stays open because finish() is skipped.
                    SessionManager.getInstance().setStudentId2(student.getString("admission_no"));
                    SessionManager.getInstance().setStudentName2(student.getString("name"));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Button search = (Button) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same trimmed text is checked here and sent, so "  42 " searches for "42" and
                // a term of only spaces is refused.
                if (!inputSearch.getText().toString().trim().equals("")) {
                    new SearchList().execute(inputSearch.getText().toString().trim());
                } else {
                    // The error shows on the search field itself and clears once the user edits
                    // it.
                    inputSearch.setError("Enter a name or admission number");
                }
            }
        });
    }

    /**
     * Installs the toolbar with a white-tinted back arrow that onOptionsItemSelected turns into
     * closing the screen.
     */
    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search Student");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class SearchList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            // Stays null if the call throws, which onPostExecute reports as an unreachable server.
            String res = null;
            RequestBody formBody = new FormEncodingBuilder()
                    .add("search", args[0])
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/portal/webservices/index-teacher.php?act=SA_171")
                    .post(formBody)
                    .build();
            try {
                Response response = new OkHttpClient().newCall(request).execute();
                // Blocks only this worker thread; a new client is created for each search.
                res = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            // Old results are cleared before the reply is examined, so a failed or empty search
            // leaves no stale list to tap.
            rows = new JSONArray();
            listView.setAdapter(null);
            empty.setVisibility(View.VISIBLE);
            if (response == null) {
                empty.setText("Unable to reach the server");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getBoolean accepts both true and "true"; a missing or unreadable "success"
                // throws and is only logged, leaving the message view with its previous text.
                if (!jsonObject.getBoolean("success")) {
                    // On failure the reply must carry "message"; without it the JSON exception is
                    // logged and the message view keeps its previous text.
                    empty.setText(jsonObject.getString("message"));
                    return;
                }
                rows = jsonObject.getJSONArray("data");
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject student = rows.getJSONObject(i);
                    // A row with name "N", admission_no "12", class_name "V" and section_name "B"
                    // shows as "N (12, V B)"; a missing key in any row aborts the whole list.
                    names.add(student.getString("name") + " (" + student.getString("admission_no") + ", "
                            + student.getString("class_name") + " " + student.getString("section_name") + ")");
                }
                // Hidden only after every row is labelled; an empty "data" array therefore shows
                // an empty list with no message.
                empty.setVisibility(View.GONE);
                listView.setAdapter(new ArrayAdapter<>(SearchStudent.this, android.R.layout.simple_list_item_1, names));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
