/*
 * Builds the Android screen for composing a notification: the user types a description, picks
 * recipients through a category selection flow, and the screen posts them to a web service.
 * Choices made on other screens come back through the SessionManager singleton. onCreate and
 * iniStuff blank both the local fields and the matching session values, and onResume copies the
 * session values back into the fields and the recipient list each time the screen returns to the
 * front. The upload button checks the form and then starts SendNotification, which posts a
 * form-encoded request off the main thread; on an HTTP 200 reply it shows the server's message and
 * closes the screen on success, and any other outcome opens a retry dialog.
 */
package com.torrovo.schoolbox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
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
import com.torrovo.help.CustomProgressDialogWithoutTime;
import com.torrovo.help.SessionManager;
import com.torrovo.new_style.NewNotification;
import com.torrovo.temporary_selection.Category;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadNotification extends AppCompatActivity{
     /**
      * The upload and retry paths both treat the literal text "[]" in SelectedEmployeeID as no
      * recipients selected.
      */
     String SelectedEmployeeName= "";
     String SelectedEmployeeID = "";

     String selectedCategoryName= "";
     String selectedCategoryId = "";


    @Nullable
     String  selectedClassName= "";
    @Nullable
     String   selectedClassID = "";
    @Nullable
     String    selectedSection= "";
    @Nullable
     String    selectedSectionID  = "";
    /**
     * These two are static, so every instance of this activity shares them, unlike the other
     * selection fields; onCreate and onResume overwrite them.
     */
    @Nullable
    static String    selectedStudent      = "";
    @Nullable
    static String    selectedStudentID    = "";

    ListView listview;


    TextView selectedText;


    ArrayAdapter<String>  stringArrayAdapter;
    EditText description,sentTo;
    TextInputLayout descriptionLayout,sentToLayout;
    LinearLayout layoutSentTo;

    /**
     * Backing list for stringArrayAdapter; after changing it, call notifyDataSetChanged so the
     * ListView redraws.
     */
    ArrayList<String> strings = new ArrayList<>();
    SessionManager sessionManager;
     Button upload;
    private String descriptionString = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_notification);

        headerBar();

        // Starts a fresh screen with empty selections; iniStuff also sets the matching session
        // values to empty strings before onResume copies them back.
        SelectedEmployeeName= "";
       SelectedEmployeeID = "";

         selectedClassName= "";
         selectedClassID = "";
         selectedSection= "";
         selectedSectionID  = "";
        selectedStudent      = "";
        selectedStudentID    = "";
        selectedCategoryName= "";
        selectedCategoryId = "";

        iniStuff();

    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout.
     */
    private void iniStuff() {
        listview = (ListView) findViewById(R.id.listview);
         // Each string in strings is drawn into the R.id.selectedEmp text view of an
         // item_selected_student row.
         stringArrayAdapter= new ArrayAdapter<String>(this,
                R.layout.item_selected_student,R.id.selectedEmp,strings);

          listview.setAdapter(stringArrayAdapter);



          sessionManager = SessionManager.getInstance();
        upload = (Button)findViewById(R.id.upload);
        sessionManager.setClassName("");
        sessionManager.setClassId("");
        sessionManager.setSectionId("");
        sessionManager.setSectionName("");
        sessionManager.setStudentId("");
        sessionManager.setStudentName("");
        sessionManager.setSelectCategoryId("");
        // Blanking SelectCategoryId2 matters, because onResume opens AddStudentNotification
        // whenever that value is neither empty nor "0".
        sessionManager.setSelectCategoryId2("");
        sessionManager.setSelectCategory("");
        sessionManager.setEMPLOYEE_NAME("");
        sessionManager.setEMPLOYEE_NAME2("");

        sessionManager.setEMPLOYEE_ID("");
        descriptionLayout = (TextInputLayout)findViewById(R.id.descriptionLayout);
        sentToLayout      = (TextInputLayout)findViewById(R.id.sentToLayout);
        layoutSentTo      = (LinearLayout)findViewById(R.id.layoutSentTo);

        selectedText      = (TextView)findViewById(R.id.selectedText);
        description       = (EditText)findViewById(R.id.description);
        sentTo            = (EditText)findViewById(R.id.sentTo);

        // Tapping the Sent To row discards the current recipients and ids, then opens Category to
        // choose again; the new choice comes back through the session on the next onResume.
        layoutSentTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionManager.setEMPLOYEE_NAME("");
                sessionManager.setEMPLOYEE_ID("");
                strings.clear();
                stringArrayAdapter.notifyDataSetChanged();
                sessionManager.setClassId("");
                sessionManager.setSectionId("");
                sessionManager.setEMPLOYEE_ID("");
                sessionManager.setSelectCategoryId("");

                startActivity(new Intent(UploadNotification.this,Category.class));



            }
        });

        // The checks run in this order: empty description, empty recipient type, the Student case
        // (sent for one class and one section), and then sending to the other recipient types.
        upload.setOnClickListener(v1 -> {

            // Trimming makes a description of only spaces count as empty.
            descriptionString =description.getText().toString().trim();
            if(descriptionString.equals("")){
                // Error display is turned off first; the following setError call turns it back on
                // with the new message.
                descriptionLayout.setErrorEnabled(false);
                descriptionLayout.setError(getString(R.string.Description_msg));
            }else if(sentTo.getText().toString().equals("")){
                descriptionLayout.setErrorEnabled(false);
                sentToLayout.setError(getString(R.string.SelectMsg));
            }else if(sentTo.getText().toString().equals("Student")){
                if(selectedClassName.equals("All")){
                    descriptionLayout.setErrorEnabled(false);
                    Toast.makeText(UploadNotification.this,R.string.AllClass,Toast.LENGTH_LONG).show();
                }else if(selectedSection.equals("")){
                    descriptionLayout.setErrorEnabled(false);

                }else if(selectedSection.equals("All")){
                    descriptionLayout.setErrorEnabled(false);
                    Toast.makeText(UploadNotification.this,R.string.AllSection,Toast.LENGTH_LONG).show();

                }else{
                    descriptionLayout.setErrorEnabled(false);
                    new SendNotification().execute(selectedCategoryId,selectedClassID,selectedSectionID,SelectedEmployeeID,descriptionString);
                }
            }else{
                descriptionLayout.setErrorEnabled(false);
                if(!SelectedEmployeeID.equalsIgnoreCase("[]")){
                    // The argument order must match the indexes read in doInBackground: user_type,
                    // class_id, section_id, user_id, then title.
                    new SendNotification().execute(selectedCategoryId,selectedClassID,selectedSectionID,SelectedEmployeeID,descriptionString);

                }else
                Toast.makeText(UploadNotification.this,getString(R.string.Selectatleastone)+selectedCategoryName,Toast.LENGTH_LONG).show();


            }

        });


    }

    /**
     * Runs after onCreate and again each time the user comes back from Category or
     * AddStudentNotification, so it reloads every selection from the session.
     */
    @Override
    public void onResume(){
        SelectedEmployeeName= sessionManager.getEMPLOYEE_NAME();
        // EMPLOYEE_NAME2 is parsed as a JSON array of display names; for example, ["A","B"] gives
        // two rows. An empty value skips parsing and leaves the list as it was, and a parse error
        // is swallowed.
        String empName = sessionManager.getEMPLOYEE_NAME2();

        try {
                if(!empName.equals("")){
                    JSONArray jArray = new JSONArray(empName);
                    if (jArray != null) {
                        strings.clear();
                        for (int i=0;i<jArray.length();i++){

                            strings.add(jArray.getString(i));
                        }}
                }

            stringArrayAdapter.notifyDataSetChanged();
            // selectedCategoryName here still holds the value read on the previous resume, because
            // it is reloaded further down.
            if(strings.size()>0){
                selectedText.setText("Selected "+selectedCategoryName);
            }else{
                selectedText.setText("");
            }
        }catch (Exception e){

        }

        SelectedEmployeeID = sessionManager.getEMPLOYEE_ID();
        selectedClassName= sessionManager.getClassName();
        selectedClassID = sessionManager.getClassId();
        selectedSection= sessionManager.getSectionName();
        selectedSectionID  = sessionManager.getSectionId();
        selectedStudent      = sessionManager.getStudentName();
        selectedStudentID    = sessionManager.getStudentId();
        selectedCategoryName = sessionManager.getSelectCategory();
        selectedCategoryId   = sessionManager.getSelectCategoryId();
        sentTo.setText(selectedCategoryName);
        // Any value other than "" or "0" opens AddStudentNotification and passes the selected
        // category id as the "userType" extra.
        if(sessionManager.getSelectCategoryId2().equals("")||sessionManager.getSelectCategoryId2().equals("0")){

        }else
        {
            Intent intent=new Intent(UploadNotification.this,AddStudentNotification.class);
            intent.putExtra("userType",selectedCategoryId);
            startActivity(intent);
        }

        super.onResume();
    }





    /**
     * Must run after setContentView; it installs the toolbar as the action bar with a white back
     * arrow and a fixed title.
     */
    private void headerBar() {
        //finding the id
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        //setting the toolbar
        setSupportActionBar(toolbar);
        //setting the drawable
        Drawable upArrow = ContextCompat.getDrawable(UploadNotification.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP keeps the arrow's shape and replaces its colour with white.
        upArrow.setColorFilter( ContextCompat.getColor(UploadNotification.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        //setting the drawable
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        //setting the home button enable
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //setting the title
        getSupportActionBar().setTitle("Add Notification");
    }

    //on click action for toolbar calling
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this activity, returning to whatever screen started it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * An AsyncTask can execute only once, so each send or retry creates a new instance; params are
     * category id, class id, section id, employee ids and description.
     */
    private class SendNotification extends AsyncTask<String,String,String> {

        Response response = null;
        ProgressDialog progressDialog  ;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on first use and kept in the task's field.
            if(progressDialog==null)
            {
                progressDialog = CustomProgressDialogWithoutTime.createProgressDialog(UploadNotification.this);
                progressDialog.show();
            }
            else{
                progressDialog.show();
            }
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {
            // A new client is built for every request.
            OkHttpClient client = new OkHttpClient();

            RequestBody  formBody = new FormEncodingBuilder()
                    .add("user_type",params[0])
                    .add("class_id",params[1])
                    .add("section_id",params[2])
                    .add("user_id",params[3])
                    .add("title",params[4])
                    .build();

            Request request = new Request.Builder()
                    .url("https://portal.example/school/webservices/index-teacher.php?act=SA_99")
                    .post(formBody)
                    .build();

            // A network failure leaves response null, which onPostExecute treats as an error and
            // answers with the retry dialog.
            try {
                response = client.newCall(request).execute();
            } catch (IOException ignored) {

            }
            String responseBody = null;
            // The body is read once here; any failure while reading leaves the result null.
            try {
                if (response != null) {
                    responseBody = response.body().string();
                }
            } catch (Exception ignored) {
            }

           return responseBody;
        }


        @Override
        protected void onPostExecute(@Nullable String data) {
            // Only an HTTP 200 reply is handled here; a null response or any other status code
            // goes to the retry dialog.
            if (response != null && response.code() == 200) {
                progressDialog.dismiss();
                sessionManager.setFileImage("");
                if(data!=null){
                    try {
                        // The reply is read as a JSON object: "data" holds the message shown to
                        // the user, and a "success" value of "true" flags NewNotification for
                        // refresh and closes the screen. A missing key or text that is not JSON is
                        // swallowed without a message.
                        JSONObject jsonObject = new JSONObject(data);
                        Toast.makeText(UploadNotification.this,jsonObject.getString("data"),Toast.LENGTH_LONG).show();
                        if(jsonObject.getString("success").equals("true")){
                            NewNotification.isRefresh = true;

                            finish();


                        }

                    } catch (JSONException e) {
                    }

                }
            }
            else
            {
               progressDialog.dismiss();
               noNetworkDialog();

            }

        }
    }



    /**
     * Shown for any failed or non-200 call, not only for lost connectivity. It cannot be
     * cancelled, so the user must press Retry.
     */
    private void noNetworkDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Network error")
                .setMessage("Your Connection to the wireless and mobile network is turned off.Restore your connection and try again. ")
                .setCancelable(false)

                .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Retry repeats the upload button's recipient check and sends the current
                        // field values with a new task.
                        if(!SelectedEmployeeID.equalsIgnoreCase("[]")){
                            new SendNotification().execute(selectedCategoryId,selectedClassID,selectedSectionID,SelectedEmployeeID,descriptionString);

                        }else
                            Toast.makeText(UploadNotification.this,getString(R.string.Selectatleastone)+selectedCategoryName,Toast.LENGTH_LONG).show();


                    }
                });
        AlertDialog dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }
}
