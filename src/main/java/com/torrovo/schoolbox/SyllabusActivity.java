/*
 * Shows the subjects for the class and section passed in the launching intent, fetched from a web
 * service, and opens ViewSyllabus for the tapped subject. onCreate reads the class and section ids
 * and binds homeworkClassesList to the adapter, with the empty TextView as the list's empty view.
 * It then starts GetClassList, which posts the request in the background and, back on the main
 * thread, fills that shared list and refreshes the adapter. The click handler reads the same list
 * by position, so rows line up with what the adapter shows.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;
import com.torrovo.holder.HomeworkClassAdaptor;
import com.torrovo.modal.HomeworkClass;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyllabusActivity extends AppCompatActivity {

    SessionManager sessionManager;
    TextView empty;
    /**
     * The adapter holds this same list instance, and only GetClassList.onPostExecute adds to it,
     * so new rows appear after notifyDataSetChanged.
     */
    ArrayList<HomeworkClass> homeworkClassesList = new ArrayList<HomeworkClass>();
    HomeworkClassAdaptor homeworkClassAdaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syllabus_activity);

        headerBar();

        Intent intent = getIntent();
        final String classId = intent.getStringExtra("classId");
        // Both extras are forwarded unchanged, both to the request and to ViewSyllabus.
        final String sectioinId = intent.getStringExtra("sectionId");

        sessionManager = SessionManager.getInstance();
        empty =(TextView) findViewById(R.id.empty);
        ListView listView =(ListView) findViewById(R.id.listView);
        homeworkClassAdaptor = new HomeworkClassAdaptor(this, homeworkClassesList);
        listView. setAdapter(homeworkClassAdaptor);
        // While the list has no rows the empty TextView is shown instead, which is where
        // onPostExecute puts the server's failure message.
        listView. setEmptyView(empty);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {

                Intent i = new Intent(SyllabusActivity.this, ViewSyllabus.class);
                i.putExtra("classId", classId);
                i.putExtra("sectionId", sectioinId);
                // position indexes straight into homeworkClassesList, which matches the row order
                // because the adapter wraps this list.
                i.putExtra("subjectName", homeworkClassesList.get(position).getClassName());
                i.putExtra("subjectId", homeworkClassesList.get(position).getClassId());
                startActivity(i);
            }
        });

        String userId = sessionManager.getEmpId();

        // User types 1, 2 and 3 request the list without a user id
        if(sessionManager.getUserTypeCode().equals("1") || sessionManager.getUserTypeCode().equals("2") || sessionManager.getUserTypeCode().equals("3")){
            userId="";
        }
        // The order is positional: params[0] to params[3] in doInBackground become user_type,
        // class_id, section_id and user_id in that order.
        new GetClassList().execute(sessionManager.getUserTypeCode(), classId, sectioinId, userId);
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The back arrow is tinted white; SRC_ATOP keeps the drawable's own alpha, so only its
        // shape is recoloured.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        // getSupportActionBar returns the toolbar here only because setSupportActionBar ran first.
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Syllabus");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen, and the item still goes on to the superclass.
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private class GetClassList extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on first use and shown before the request starts.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(SyllabusActivity.this);
                progressDialog.show();
            }
            else{
                progressDialog.show();
            }
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {
            String jsonData = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("user_type", params[0])
                    .add("class_id", params[1])
                    .add("section_id", params[2])
                    .add("user_id", params[3])
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.campus.example/portal/webservices/index-teacher.php?act=SA_112")
                    .post(formBody)
                    .build();
            Response response = null;

            try {
                // On an IOException response stays null and the method returns null, which
                // onPostExecute reports with a toast.
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }

            if (response != null) {
                try {
                    // If reading the body fails, jsonData stays null, with the same result as a
                    // failed call.
                    jsonData = response.body().string();
                } catch (Exception e) {
                }
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(@Nullable String result) {

            try {
                // Dismissing inside try means a failure there does not stop the result from being
                // parsed.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // org.json's getBoolean accepts either a JSON true or the string "true", so
                    // both server forms take this branch.
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            HomeworkClass homeworkClass = new HomeworkClass();
                            // "subject" becomes the row text and "subject_id" the id sent to
                            // ViewSyllabus. A missing key throws JSONException, which ends the
                            // loop; the catch still notifies the adapter of the rows added.
                            homeworkClass.setClassName(jsonObject1.getString("subject"));
                            homeworkClass.setClassId(jsonObject1.getString("subject_id"));
                            homeworkClassesList.add(homeworkClass);
                        }
                        homeworkClassAdaptor.notifyDataSetChanged();
                    }

                    else{
                        // On failure the list stays empty and the empty view shows the server's
                        // "message".
                        empty.setText(jsonObject.getString("message"));
                        homeworkClassAdaptor.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    homeworkClassAdaptor.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(SyllabusActivity.this, "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }
        }
    }
}
