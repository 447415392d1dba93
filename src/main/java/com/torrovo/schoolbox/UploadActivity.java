/*
 * Composes an activity post with a title, a description, an optional image and the students tagged
 * in it, then sends it to the teacher web service. onCreate clears the shared static tag state in
 * TagStudent and this class, and the session's image path, so an earlier draft does not carry
 * over. The TagStudent and SelectImage screens write their choices back into that shared state.
 * onResume then redisplays the tag text and re-reads the image file into a Base64 string. Upload
 * checks that the title and description are filled and that at least one student is tagged, then
 * runs AddActivity. A successful reply raises Activities.isRefresh, clears the tag state and
 * closes the screen.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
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
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialogWithoutTime;
import com.torrovo.help.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name UploadActivity adds an activity: title, description, an
optional picture and the students tagged in it (picked in TagStudent and ViewTagStudent).

*/
public class UploadActivity extends AppCompatActivity {

    // Who is tagged, as shown: written by TagStudent and ViewTagStudent
    public static String tagStudentString = "";
    /**
     * The singleton session holds the path of the chosen image file, which is read in onResume and
     * cleared in onCreate and after every upload.
     */
    SessionManager sessionManager;
    EditText title, description, tagStudent;
    TextInputLayout titleLayout, descriptionLayout, tagLayout;
    /**
     * The Base64 text of the chosen image, or "" when none could be read; it is sent as
     * "image_upload".
     */
    String fileImageString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_activity);
        headerBar();
        sessionManager = SessionManager.getInstance();
        // With the path cleared, the FileInputStream in onResume throws on the first resume and
        // fileImageString stays "".
        sessionManager.setFileImage("");
        tagStudentString = "";
        // A fresh empty array replaces whatever an earlier tagging left behind; Upload refuses to
        // post while its length is 0.
        TagStudent.studentIDs = new JSONArray();
        TagStudent.selectedStudentIds.clear();
        TagStudent.selectedStudentName.clear();

        title = (EditText) findViewById(R.id.title);
        description = (EditText) findViewById(R.id.description);
        tagStudent = (EditText) findViewById(R.id.tagStudent);
        titleLayout = (TextInputLayout) findViewById(R.id.titleLayout);
        descriptionLayout = (TextInputLayout) findViewById(R.id.descriptionLayout);
        tagLayout = (TextInputLayout) findViewById(R.id.tagLayout);

        LinearLayout layoutTagStudent = (LinearLayout) findViewById(R.id.layoutTagStudent);
        layoutTagStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UploadActivity.this, TagStudent.class);
                // TagStudent receives the current encoded image through this extra.
                intent.putExtra("fileImageString", fileImageString);
                startActivity(intent);
            }
        });

        Button addImage = (Button) findViewById(R.id.addImage);
        // SelectImage is started; when this screen resumes, onResume reads whatever file path the
        // session then holds.
        addImage.setOnClickListener(v -> startActivity(new Intent(UploadActivity.this, SelectImage.class)));

        Button upload = (Button) findViewById(R.id.upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String titleString = title.getText().toString().trim();
                String descriptionString = description.getText().toString().trim();
                // All three errors are cleared on each press, so only the first failing check
                // below shows an error.
                titleLayout.setErrorEnabled(false);
                descriptionLayout.setErrorEnabled(false);
                tagLayout.setErrorEnabled(false);
                // The checks run in a fixed order (title, then description, then tagged students),
                // and only the first failure is reported.
                if (titleString.equals("")) {
                    titleLayout.setError(getString(R.string.Titlecannotempty));
                } else if (descriptionString.equals("")) {
                    descriptionLayout.setError(getString(R.string.Descriptioncannotbeempty));
                } else if (TagStudent.studentIDs.length() == 0) {
                    tagLayout.setError(getString(R.string.select_student));
                } else {
                    // Concatenating the JSONArray gives its JSON text, for example ["A1","A2"],
                    // which is sent as student_id; fileImageString is "" when no picture was read.
                    new AddActivity().execute(titleString, descriptionString, "" + TagStudent.studentIDs, fileImageString);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tag text is refreshed on every resume because TagStudent writes the static field
        // while this screen is paused.
        tagStudent.setText(tagStudentString);
        // Read the chosen image file and keep it Base64-encoded for the upload
        try {
            // If the path is empty or unreadable, the exception is caught and fileImageString
            // keeps its previous value.
            InputStream inputStream = new FileInputStream(sessionManager.getFileImage());
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Copies the file in 8192-byte chunks until read returns -1 at end of file.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            // Base64.DEFAULT output includes line breaks between groups of encoded characters.
            fileImageString = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
        }
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Activity");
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

    /**
     * Posts the activity. Parameters sent to server: title, description, student_id (JSON array
     * of admission nos), image_upload (Base64 or "")
     */
    private class AddActivity extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialogWithoutTime.createProgressDialog(UploadActivity.this);
            progressDialog.show();
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("title", params[0])
                    .add("description", params[1])
                    .add("student_id", params[2])
                    .add("image_upload", params[3])
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/portal/webservices/index-teacher.php?act=SA_194")
                    .post(formBody)
                    .build();
            // Stays null if execute throws IOException; the body is then never read and the task
            // returns null.
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }
            if (response != null) {
                try {
                    // Any failure reading the body leaves result null, which onPostExecute reports
                    // as a connection problem.
                    result = response.body().string();
                } catch (Exception e) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(@Nullable String result) {
            // The image path is cleared whatever the outcome, so a retry needs the image chosen
            // again before the next resume re-reads it.
            sessionManager.setFileImage("");
            try {
                // Any exception from dismiss is swallowed so that the reply is still handled.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (result == null) {
                Toast.makeText(UploadActivity.this, "Internet Connection Issue", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The server's "data" text is shown whether or not "success" is true.
                Toast.makeText(UploadActivity.this, jsonObject.getString("data"), Toast.LENGTH_LONG).show();
                if (jsonObject.getBoolean("success")) {
                    // Sets the static refresh flag on Activities to true.
                    Activities.isRefresh = true;
                    // The shared tag text and selections are cleared, but TagStudent.studentIDs
                    // keeps its array until onCreate replaces it on the next visit.
                    tagStudentString = "";
                    TagStudent.selectedStudentIds.clear();
                    TagStudent.selectedStudentName.clear();
                    finish();
                }
            } catch (JSONException e) {
            }
        }
    }
}
