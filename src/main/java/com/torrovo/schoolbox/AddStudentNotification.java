package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.torrovo.holder.AddStudentNotificationAdaptor;
import com.torrovo.modal.HomeworkClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/*

This Activity with the class name AddStudentNotification lists the people of the user type
"userType"; the ticked ones (ids and names as JSON arrays) go into the session as the notification's
recipients. The ticks live in a static list, as the adaptor updates them on a new instance.

*/
public class AddStudentNotification extends AppCompatActivity {

    static ArrayList<HomeworkClass> peopleList = new ArrayList<>();
    TextView empty;
    AddStudentNotificationAdaptor adaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ptm);
        headerBar();

        SessionManager.getInstance().setSelectCategoryId2("");
        peopleList.clear();
        updatePrice();

        findViewById(R.id.selectAll).setVisibility(View.GONE);
        empty = (TextView) findViewById(R.id.empty);
        ListView listView = (ListView) findViewById(R.id.listView);
        adaptor = new AddStudentNotificationAdaptor(this, peopleList);
        listView.setAdapter(adaptor);
        listView.setEmptyView(empty);

        Button ok = (Button) findViewById(R.id.okSelection);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new GetPeopleList().execute(getIntent().getStringExtra("userType"));
    }

    // Writes the ticked people into the session
    public void updatePrice() {
        JSONArray ids = new JSONArray();
        JSONArray names = new JSONArray();
        for (int i = 0; i < peopleList.size(); i++) {
            if (peopleList.get(i).getStudentStatus().equals("1")) {
                ids.put(peopleList.get(i).getClassId());
                names.put(peopleList.get(i).getClassName());
            }
        }
        SessionManager.getInstance().setEMPLOYEE_ID("" + ids);
        SessionManager.getInstance().setEMPLOYEE_NAME2("" + names);
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Recipients");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class GetPeopleList extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.createProgressDialog(AddStudentNotification.this);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String response = null;
            RequestBody formBody = new FormEncodingBuilder()
                    .add("user_type", args[0])
                    .build();
            Request request = new Request.Builder()
                    .url("http://portal.example/school/webservices/index-teacher.php?act=SA_04")
                    .post(formBody)
                    .build();
            try {
                Response responses = new OkHttpClient().newCall(request).execute();
                response = responses.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String json) {
            progressDialog.dismiss();
            if (json == null) {
                empty.setText("Unable to reach the server");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        HomeworkClass person = new HomeworkClass();
                        person.setClassName(object.getString("name"));
                        person.setClassId(object.getString("id"));
                        person.setStudentStatus("0");
                        peopleList.add(person);
                    }
                } else {
                    empty.setText(jsonObject.getString("message"));
                }
                adaptor.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
