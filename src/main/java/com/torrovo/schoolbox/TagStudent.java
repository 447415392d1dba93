/*
 * Lets the user pick a class and section, loads that section's students from a web service, and
 * gathers the checked students into static sets that ViewTagStudent and UploadActivity read.
 * ClassSelection and SectionSelection return their choice through SessionManager. onResume copies
 * those values into fields and into the section EditText, whose text watcher then starts
 * GetClassList. That task rebuilds homeworkClassesList, leaving out anyone whose label is already
 * in selectedStudentName. The viewList button merges the checked rows into the static sets, builds
 * studentIDs and UploadActivity.tagStudentString, and finishes the screen once at least one name
 * is selected.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.torrovo.holder.AddNewActivitity;
import com.torrovo.modal.HomeworkClass;
import com.torrovo.temporary_selection.ClassSelection;
import com.torrovo.temporary_selection.SectionSelection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagStudent  extends AppCompatActivity  {

    SessionManager sessionManager;
    AddNewActivitity addActivitiesAdaptor;
    TextView empty;
    @NonNull
    ArrayList<HomeworkClass> homeworkClassesList = new ArrayList<HomeworkClass>();
    @Nullable
    String classId = "", sectionId = "", selectedClassName = "", selectedClassID = "", selectedSection = "", selectedSectionID = "";
    LinearLayout layoutSelectClassName, getDetail,getDetailList,layoutSelectSection;
    EditText className,sectionName;
    String fileImageString="";
    /**
     * Rebuilt from scratch on every viewList press, holding admission numbers only.
     */
    public static JSONArray studentIDs;
    /**
     * Entries look like "admissionNo:label". The set is static, so it outlives this activity and
     * grows across presses and visits; the HashSet drops an identical pair.
     */
    public static HashSet<String> selectedStudentIds = new HashSet<String>();
    /**
     * Labels look like "First Last (Class Section)". GetClassList also uses them to hide students
     * who are already tagged.
     */
    public static HashSet<String> selectedStudentName = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_student);

        fileImageString = getIntent().getStringExtra("fileImageString");
        sessionManager = SessionManager.getInstance();
        headerBar();
        // The stored selection is cleared so the first onResume, which reads these values, shows
        // an empty class and section until the pickers set new ones.
        sessionManager.setSectionId("");
        sessionManager.setSectionName("");
        sessionManager.setClassId("");
        sessionManager.setClassName("");
        sessionManager.setStudentId("");
        sessionManager.setStudentName("");

        empty = (TextView) findViewById(R.id.empty);
        ListView listView = (ListView) findViewById(R.id.listView);
        addActivitiesAdaptor = new AddNewActivitity(this, homeworkClassesList);
        listView.setAdapter(addActivitiesAdaptor);
        listView.setEmptyView(empty);

        final Button viewList = (Button) findViewById(R.id.viewList);
        viewList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    for (int i = 0; i < homeworkClassesList.size(); i++) {
                        // Only rows with status "1" count as checked. GetClassList creates every
                        // row with "0".
                        if (homeworkClassesList.get(i).getStudentStatus().equals("1")) {
                            // Id and label are joined with ":" so the id can be split back out
                            // when studentIDs is built.
                            selectedStudentIds.add(homeworkClassesList.get(i).getClassId() + ":" + homeworkClassesList.get(i).getClassIdWithSelectedClass());
                            selectedStudentName.add(homeworkClassesList.get(i).getClassIdWithSelectedClass());
                        }
                    }

                    Bundle bundle = new Bundle();
                    // selectedNames counts the distinct labels gathered across every press, not only this
                    // one, because the set is static.
                    String[] selectedNames = selectedStudentName.toArray(new String[0]);
                    bundle.putStringArray("selectedList", selectedNames);
                    if (selectedNames.length > 0) {
                        Intent i = new Intent(TagStudent.this, ViewTagStudent.class);
                        i.putExtras(bundle);
                        startActivity(i);
                        // Once ViewTagStudent is launched, the rows and the stored class names are
                        // cleared.
                        homeworkClassesList.clear();
                        addActivitiesAdaptor.notifyDataSetChanged();
                        sessionManager.setClassId("");
                        sessionManager.setClassId("");
                        sessionManager.setClassName("");
                        sessionManager.setSectionName("");
                    } else {
                        Toast.makeText(TagStudent.this, "Select atleast 1 Student", Toast.LENGTH_SHORT).show();
                    }


                    studentIDs = new JSONArray();
                    try {

                        if (selectedStudentIds.size() != 0) {
                            for (String entry : selectedStudentIds) {
                                // For example, the entry "A12:Ann Lee (5 B)" splits so that "A12"
                                // goes into studentIDs.
                                String[] parts = entry.split(":");
                                studentIDs.put(parts[0]);
                            }
                        } else {

                            for (int i = 0; i < homeworkClassesList.size(); i++) {
                                if (homeworkClassesList.get(i).getStudentStatus().equals("1")) {
                                    studentIDs.put(homeworkClassesList.get(i).getClassId());
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Summary text uses only the first selected name
                    for (String studentName : selectedStudentName) {
                        // Iterating the HashSet, the first name is whichever comes out first, not
                        // the first one checked. With one id it is used alone, such as "Ann Lee (5
                        // B)". With three ids the result is "Ann Lee (5 B) and 2 other.".
                        if (selectedStudentIds.size() < 2) {
                            UploadActivity.tagStudentString = studentName;
                            break;
                        } else {
                            UploadActivity.tagStudentString = studentName + " and " + (selectedStudentIds.size() - 1) + " other.";
                            break;
                        }
                    }
                    // The screen finishes only when ViewTagStudent was started, so with nothing
                    // selected the user stays here after the toast.
                    if (selectedNames.length > 0) {
                        finish();
                    }
                }
                catch (Exception e){

                }

            }
        });




        layoutSelectClassName = (LinearLayout) findViewById(R.id.layoutSelectClassName);
        getDetail = (LinearLayout) findViewById(R.id.getDetail);
        getDetailList = (LinearLayout) findViewById(R.id.getDetailList);
        layoutSelectSection = (LinearLayout) findViewById(R.id.layoutSelectSection);

        className = (EditText) findViewById(R.id.className);
        sectionName = (EditText) findViewById(R.id.sectionName);

        sectionName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // This also fires when onResume calls setText, so coming back from
                // SectionSelection with a section name loads the students. Text left empty by
                // onCreate does nothing.
                if(!arg0.toString().equals("")) {
                    if(!selectedSectionID.equals("")) {
                        // classId and sectionId were copied from SessionManager in onResume, the
                        // same values checked just above.
                        new GetClassList().execute(classId, sectionId);
                        getDetailList.setVisibility(View.VISIBLE);
                    }
                    else{
                        Toast.makeText(TagStudent.this, "Select Section", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        layoutSelectClassName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows from the old class are dropped before a new class is picked.
                homeworkClassesList.clear();
                addActivitiesAdaptor.notifyDataSetChanged();
                startActivity(new Intent(TagStudent.this, ClassSelection.class));
            }
        });

        layoutSelectSection.setOnClickListener(v -> {
            // The section picker needs a chosen class, which it receives as the "ID" extra.
            if(!selectedClassID.equals("")) {
                Intent intent = new Intent(TagStudent.this, SectionSelection.class);
                intent.putExtra("ID", selectedClassID);
                startActivity(intent);
            }
            else{
                Toast.makeText(TagStudent.this, "Select Class", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // SessionManager is how the pickers report back, so the selection is re-read on every
        // resume.
        classId = sessionManager.getClassId();
        sectionId = sessionManager.getSectionId();
        selectedClassName = sessionManager.getClassName();
        selectedClassID = sessionManager.getClassId();
        selectedSection = sessionManager.getSectionName();
        selectedSectionID = sessionManager.getSectionId();
        className.setText(selectedClassName);
        // setText always triggers afterTextChanged, so every resume with a non-empty section name
        // reloads the list.
        sectionName.setText(selectedSection);
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Tag Student");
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

    private class GetClassList extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(TagStudent.this);
                progressDialog.show();
            }
            else{
                progressDialog.show();
            }
            // The list is cleared on the main thread before the request, so the old rows are gone
            // even if the request then fails.
            homeworkClassesList.clear();
            addActivitiesAdaptor.notifyDataSetChanged();
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {
            String jsonData = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("classid", params[0])
                    .add("sectionid", params[1])
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.campus.example/portal/webservices/index-teacher.php?act=SA_94")
                    .post(formBody)
                    .build();
            Response response = null;

            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }

            if (response != null) {
                try {
                    jsonData = response.body().string();
                } catch (Exception e) {
                }
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(@Nullable String result) {

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // getString turns a JSON boolean into "true", so either a boolean or a string
                    // value passes this check.
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Skip students that are already tagged
                            if(!selectedStudentName.contains(jsonObject1.getString("first_name")+" "+jsonObject1.getString("last_name")+" ("+selectedClassName+" "+selectedSection+")")){
                                // The skip check builds the label the same way as the line below,
                                // so it matches only while selectedClassName and selectedSection
                                // are the same as when the student was tagged.
                                HomeworkClass homeworkClass = new HomeworkClass();
                                homeworkClass.setClassName(jsonObject1.getString("first_name")+" "+jsonObject1.getString("last_name"));
                                homeworkClass.setClassIdWithSelectedClass(jsonObject1.getString("first_name")+" "+jsonObject1.getString("last_name")+" ("+selectedClassName+" "+selectedSection+")");
                                // admission_no becomes the row id and later the part before ":" in
                                // selectedStudentIds.
                                homeworkClass.setClassId(jsonObject1.getString("admission_no"));
                                homeworkClass.setStudentStatus("0");
                                homeworkClassesList.add(homeworkClass);
                            }
                        }
                        // This text shows only if every student was filtered out, so the empty
                        // list is explained.
                        empty.setText("Thera are no more Students to add");
                        addActivitiesAdaptor.notifyDataSetChanged();
                    } else {
                        // On failure the server's "data" value is shown as the empty-view text.
                        empty.setText(jsonObject.getString("data"));
                        addActivitiesAdaptor.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                }
            } else {
                empty.setText("Internet Connection Issue");
            }
        }
    }

}
