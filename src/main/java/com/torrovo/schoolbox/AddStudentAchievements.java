package com.torrovo.schoolbox;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;
import com.torrovo.holder.AddStudentAchievementsAdaptor;
import com.torrovo.modal.HomeworkClass;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name AddStudentAchievements lists the people of the picked kind
(extra "userType"); the ticked ones become the achievement's recipients (EMPLOYEE_ID, EMPLOYEE_NAME
of the session, as JSON arrays).

*/
public class AddStudentAchievements extends AppCompatActivity {

    // Static: the adaptor calls updatePrice() on a new instance after each tick
    static ArrayList<HomeworkClass> people = new ArrayList<>();
    AddStudentAchievementsAdaptor adaptor;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ptm);
        headerBar();
        SessionManager.getInstance().setSelectCategoryId2("");
        findViewById(R.id.selectAll).setVisibility(View.GONE);

        people.clear();
        updatePrice();
        empty = (TextView) findViewById(R.id.empty);
        ListView listView = (ListView) findViewById(R.id.listView);
        adaptor = new AddStudentAchievementsAdaptor(this, people);
        listView.setAdapter(adaptor);
        listView.setEmptyView(empty);

        Button ok = (Button) findViewById(R.id.okSelection);
        ok.setOnClickListener(view -> finish());

        new GetPeople().execute(getIntent().getStringExtra("userType"));
    }

    // Writes the ticked people to the session
    public void updatePrice() {
        JSONArray ids = new JSONArray();
        JSONArray names = new JSONArray();
        for (int i = 0; i < people.size(); i++) {
            if (people.get(i).getStudentStatus().equals("1")) {
                ids.put(people.get(i).getClassId());
                names.put(people.get(i).getClassName());
            }
        }
        SessionManager.getInstance().setEMPLOYEE_ID(ids.length() == 0 ? "" : "" + ids);
        SessionManager.getInstance().setEMPLOYEE_NAME(names.length() == 0 ? "" : "" + names);
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Select " + SessionManager.getInstance().getSelectCategory());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class GetPeople extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.createProgressDialog(AddStudentAchievements.this);
            progressDialog.show();
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("user_type", params[0])
                    .build();
            Request request = new Request.Builder()
                    .url("http://api.example/portal/webservices/index-teacher.php?act=SA_04")
                    .post(formBody)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }
            if (response != null) {
                try {
                    result = response.body().string();
                } catch (Exception e) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(@Nullable String result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (result == null) {
                empty.setText("Internet Connection Issue");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject person = jsonArray.getJSONObject(i);
                        HomeworkClass homeworkClass = new HomeworkClass();
                        homeworkClass.setClassName(person.getString("name"));
                        homeworkClass.setClassId(person.getString("emp_no"));
                        homeworkClass.setStudentStatus("0");
                        people.add(homeworkClass);
                    }
                } else {
                    empty.setText(jsonObject.getString("message"));
                }
                adaptor.notifyDataSetChanged();
            } catch (JSONException e) {
            }
        }
    }
}
