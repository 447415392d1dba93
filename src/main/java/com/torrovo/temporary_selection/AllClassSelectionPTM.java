/*
 * Shows a list of classes fetched from the server for the logged-in employee, lets the user tick
 * them, and saves the ticked ids and names in the session before closing. onCreate binds a
 * ListView to homeworkClassesList, which GetClassList clears in onPreExecute and refills in
 * onPostExecute on the main thread, while the form POST runs in doInBackground. The select-all
 * icon flips the shared isSelected flag and refetches, so every row comes back carrying that flag
 * as its status. The OK button collects rows whose status is "1" into classIds and classNames,
 * stores their JSON text in the session and finishes.
 */
package com.torrovo.temporary_selection;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;
import com.torrovo.holder.AddPTMAdaptor;
import com.torrovo.modal.HomeworkClass;
import com.torrovo.schoolbox.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllClassSelectionPTM extends AppCompatActivity {
    /**
     * Filled only by the OK button with the chosen ids and names. They are stored in the session
     * as JSON text, for example ["3","7"].
     */
    public JSONArray classIds = new JSONArray();
    public JSONArray classNames = new JSONArray();
    SessionManager sessionManager;
    /**
     * Select-all state, either "0" or "1". GetClassList copies it into each new row's status.
     */
    static String isSelected="0";
    TextView empty;
    AddPTMAdaptor addPTMAdaptor;

    /**
     * The adapter is built over this same list object, so it is only cleared and appended to in
     * place. Replacing the reference would leave the adapter showing the old list.
     */
    @NonNull
    ArrayList<HomeworkClass> homeworkClassesList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ptm);

        headerBar();

        sessionManager = SessionManager.getInstance();

        // The field is static and would otherwise keep the value from an earlier visit to this
        // screen, so each new screen starts with nothing selected.
        isSelected="0";
        empty = (TextView) findViewById(R.id.empty);
        ListView listView = (ListView) findViewById(R.id.listView);
        addPTMAdaptor = new AddPTMAdaptor(this, homeworkClassesList);
        listView.setAdapter(addPTMAdaptor);
        // The empty view appears whenever the list has no rows. GetClassList also writes server or
        // connection messages into it.
        listView.setEmptyView(empty);

        final ImageView selectAll = (ImageView) findViewById(R.id.selectAll);
        selectAll.setVisibility(View.VISIBLE);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-state toggle: "0" becomes "1" with the checked icon, and "1" becomes "0"
                // with the unchecked icon.
                if(isSelected.equals("0")) {
                    selectAll.setImageResource(R.mipmap.checkbox_checked);
                    isSelected = "1";
                }else {
                    selectAll.setImageResource(R.mipmap.checkbox_unchecked);
                    isSelected = "0";
                }

                String userId = sessionManager.getEmpId();
                String userType = sessionManager.getUserTypeCode();
                // Rows are refetched rather than edited in place. onPostExecute stamps each new
                // row with the new isSelected, so after the first tap every row arrives with
                // status "1", and ticks made on single rows are replaced.
                new GetClassList().execute(userId,userType);

            }
        });

        final Button ok = (Button) findViewById(R.id.okSelection);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < homeworkClassesList.size(); i++) {
                    // Status "1" marks a ticked row. The adapter may also change it per row.
                    if (homeworkClassesList.get(i).getStudentStatus().equals("1")) {
                        classIds.put(homeworkClassesList.get(i).getClassId());
                        classNames.put(homeworkClassesList.get(i).getClassName());
                    }

                    // The session is rewritten on each pass, so after the loop it holds the full
                    // arrays. With an empty list the body never runs and the session values are
                    // left as they were.
                    sessionManager.setCLASS_ID_PTM(""+classIds);
                    sessionManager.setCLASS_NAME_PTM(""+classNames);

                }

                finish();
            }
        });
        // Initial load, which sends the employee id and user-type code as the two task arguments.
        String userId = sessionManager.getEmpId();
        String userType = sessionManager.getUserTypeCode();
        new GetClassList().execute(userId,userType);
    }

    /**
     * Uses the toolbar as the action bar, tints the stock back arrow white and shows it as the up
     * button.
     */
    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Select Class ");
    }



    /**
     * The up button closes the screen without running the OK loop, so nothing is written to the
     * session.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes args[0] as the employee id and args[1] as the user type, and returns the raw response
     * body, or null on failure.
     */
    private class GetClassList extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each fetch uses a new task instance, so the dialog is created here on every run.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(AllClassSelectionPTM.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }

            // Clears old rows and refreshes before the request, so stale classes are not shown
            // while loading.
            homeworkClassesList.clear();
            addPTMAdaptor.notifyDataSetChanged();
        }

        @Nullable
        @Override
        protected String doInBackground(String... args) {
            // Stays null if the call throws or the body cannot be read, and onPostExecute reports
            // that as a connection problem.
            String result = null;

            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("teacherID", args[0])
                    .add("user_type",args[1])
                    .build();

            Request request = new Request.Builder()
                    .url("https://portal.example/school/webservices/index-teacher.php?act=SA_100")
                    .post(formBody)
                    .build();
            Response response = null;
            try {
                // A blocking call is acceptable here because doInBackground runs off the main
                // thread.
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
        protected void onPostExecute(@Nullable String json) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Expected reply is {"success":true,"data":[{"cat_id":…,"cat_value":…}]}. When
                    // success is false, "data" is read as a message string instead.
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            HomeworkClass homeworkClass = new HomeworkClass();
                            homeworkClass.setClassName(object.getString("cat_value"));
                            homeworkClass.setClassId(object.getString("cat_id"));
                            // Every row gets the current select-all value, so the rows all start
                            // either ticked or unticked.
                            homeworkClass.setStudentStatus(isSelected);

                            homeworkClassesList.add(homeworkClass);

                        }

                        addPTMAdaptor.notifyDataSetChanged();
                    } else {
                        // The server's message is shown in the empty view, which is visible
                        // because the list was cleared in onPreExecute.
                        empty.setText(jsonObject.getString("data"));
                        addPTMAdaptor.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                 }
            } else {
                // A null body means the request or read failed.
                empty.setText("Internet Connection Issue");
            }
        }
    }
}
