package com.torrovo.schoolbox;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/*

This Activity with the class name StudentSelection lists the children of the logged-in parent.
The picked child becomes the student whose records every screen shows.

*/
public class StudentSelection extends AppCompatActivity {

    ListView listView;
    TextView empty;
    JSONArray students = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ptm);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select Student");
        findViewById(R.id.selectAll).setVisibility(View.GONE);
        findViewById(R.id.okSelection).setVisibility(View.GONE);

        empty = (TextView) findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject student = students.getJSONObject(position);
                    SessionManager sessionManager = SessionManager.getInstance();
                    sessionManager.setEmpId(student.getString("student_id"));
                    sessionManager.setEmpNo(student.getString("admission_no"));
                    sessionManager.setSTUDENT_CLASS_ID(student.getString("class_id"));
                    sessionManager.setSTUDENT_SECTION_ID(student.getString("section_id"));
                    onStudentPicked();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        new GetStudents().execute(SessionManager.getInstance().getPARENT_ID());
    }

    // After the login the picked child's home opens
    protected void onStudentPicked() {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private class GetStudents extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strArr) {
            String res = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("parent_id", strArr[0])
                    .build();
            Request request = new Request.Builder()
                    .url("http://api.example/portal/webservices/index-teacher.php?act=SA_03")
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                res = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            empty.setVisibility(View.VISIBLE);
            if (response == null) {
                empty.setText("Unable to reach the server");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (!jsonObject.getBoolean("success")) {
                    empty.setText(jsonObject.getString("message"));
                    return;
                }
                students = jsonObject.getJSONArray("data");
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < students.length(); i++) {
                    JSONObject student = students.getJSONObject(i);
                    names.add(student.getString("name") + " (" + student.getString("class_name")
                            + " " + student.getString("section_name") + ")");
                }
                empty.setVisibility(View.GONE);
                listView.setAdapter(new ArrayAdapter<>(StudentSelection.this,
                        android.R.layout.simple_list_item_1, names));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
