/*
 * Checks the typed user id and password with the server on a background task and, on success,
 * copies the user's record into the SessionManager singleton before replacing this screen with the
 * next one. onCreate wires the login button, which starts LoginTask only once both fields are
 * non-empty. LoginTask shows a progress dialog, runs the blocking request off the main thread and
 * handles the reply back on it. An unreachable server or a refusal shows a toast and leaves the
 * user here to try again.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/*

This Activity with the class name Login takes the user id and password, checks them with the
server and keeps the user in the session. A parent then picks a child, everybody else goes home.

*/
public class Login extends AppCompatActivity {

    /**
     * Bound in onCreate and read by the button's listener, so they are set before any click can
     * happen.
     */
    EditText userId, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        headerBar();

        userId = (EditText) findViewById(R.id.userId);
        password = (EditText) findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is trimmed, so surrounding spaces neither count as input nor reach the
                // server; the password is taken as typed, so a password of spaces passes the empty
                // check.
                String userIdString = userId.getText().toString().trim();
                String passwordString = password.getText().toString();
                // Only the first empty field gets an error, so with both empty the id is flagged
                // and no request is sent.
                if (userIdString.isEmpty()) {
                    userId.setError("Enter user id");
                } else if (passwordString.isEmpty()) {
                    password.setError("Enter password");
                } else {
                    // params[0] is the id and params[1] the password, the order doInBackground
                    // reads them in.
                    new LoginTask().execute(userIdString, passwordString);
                }
            }
        });
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Drawable upArrow = ContextCompat.getDrawable(Login.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(Login.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Login");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoginTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.createProgressDialog(Login.this);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // res stays null when the call throws IOException, which onPostExecute reports as an
            // unreachable server.
            String res = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("user_id", params[0])
                    .add("password", params[1])
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/portal/webservices/index-teacher.php?act=SA_01")
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // The body is read whatever the HTTP status; only the JSON's "success" decides the
                // outcome.
                res = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            // Dismissed before any branch, so the dialog is closed whichever way the reply turns
            // out.
            progressDialog.dismiss();
            if (response == null) {
                Toast.makeText(Login.this, "Unable to reach the server, try again", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A refusal carries its reason in "message", shown to the user as it is.
                if (!jsonObject.getBoolean("success")) {
                    Toast.makeText(Login.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("data");
                // The fields are stored one by one before navigating; a missing key throws at that
                // key, the JSONException is only logged and the user stays on this screen.
                SessionManager sessionManager = SessionManager.getInstance();
                sessionManager.setEmpId(data.getString("emp_id"));
                sessionManager.setEmpNo(data.getString("emp_no"));
                sessionManager.setFirstName(data.getString("first_name"));
                sessionManager.setLastName(data.getString("last_name"));
                sessionManager.setPARENT_ID(data.getString("parent_id"));
                sessionManager.setPARENT_NAME(data.getString("parent_name"));
                sessionManager.setSTUDENT_CLASS_ID(data.getString("class_id"));
                sessionManager.setSTUDENT_SECTION_ID(data.getString("section_id"));
                sessionManager.setUserTypeCode(data.getString("user_type_code"));

                // A parent picks one of the children first, as the dashboard's home does
                Intent i = new Intent(Login.this, sessionManager.getUserTypeCode().equals("3")
                        ? StudentSelection.class : MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the next screen
                // leaves the app instead of returning to login.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
