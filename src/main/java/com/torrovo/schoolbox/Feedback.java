/*
 * Collects a name, subject and comment, checks that each is non-empty, and posts them with the
 * session's user id and type code to a web service from a background task. onCreateView sets up
 * the session reference first, because iniStuff reads it to prefill the name, and then wires the
 * send button. The subject field is filled in onResume from the static selectedSubject, which is
 * reset when the view is created and after a successful send. A successful reply shows the server
 * message and swaps in a fresh instance of this fragment, so the form starts over.
 */
package com.torrovo.schoolbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;

import java.io.IOException;

import org.json.JSONObject;

public class Feedback extends Fragment {

    EditText nametext, commenttext, subjectText;
    Button sendbtn;
    SessionManager session;
    Context context;
    String name, comment, subject, msg;

    private boolean success = false;
    TextInputLayout nameLayout, commentLayout, subjectLayout;
    /**
     * Static with package access, so every instance of this fragment shares one value. onResume
     * copies it into the subject field each time the fragment returns to the foreground.
     */
    @Nullable
    static String selectedSubject = "";

    public Feedback() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.contact, container, false);
        // Must run before iniStuff, which reads the session to pick the default name.
        progressStuff();
        iniStuff(rootView);

        // Cleared here so that a subject left from an earlier visit is not shown when onResume
        // runs.
        selectedSubject = "";
        context = getActivity();
        hideKeyboard(context);

        sendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                name = nametext.getText().toString().trim();
                subject = subjectText.getText().toString().trim();
                comment = commenttext.getText().toString().trim();

                // Fields are checked in the order name, subject, comment. Only the first empty one
                // gets an error, and the other two have theirs switched off. For example, name
                // "Ann" with an empty subject and comment shows only the subject error.
                if (name.equals("")) {
                    subjectLayout.setErrorEnabled(false);
                    commentLayout.setErrorEnabled(false);
                    nameLayout.setError(getString(R.string.EnterName));
                } else if (subject.equals("")) {
                    nameLayout.setErrorEnabled(false);
                    commentLayout.setErrorEnabled(false);
                    subjectLayout.setError(getString(R.string.EnterSubject));
                } else if (comment.equals("")) {
                    nameLayout.setErrorEnabled(false);
                    subjectLayout.setErrorEnabled(false);
                    commentLayout.setError(getString(R.string.Entercomments));
                } else {
                    commentLayout.setErrorEnabled(false);
                    nameLayout.setErrorEnabled(false);
                    subjectLayout.setErrorEnabled(false);
                    // Type codes "2" and "3" send the parent id as the user id, and any other code
                    // sends the employee number. The order of the arguments must match the indexes
                    // that doInBackground reads.
                    if (session.getUserTypeCode().equals("2") || session.getUserTypeCode().equals("3")) {
                        new LoadContact().execute(name, subject, comment, session.getPARENT_ID(), session.getUserTypeCode());
                    } else {
                        new LoadContact().execute(name, subject, comment, session.getEmpNo(), session.getUserTypeCode());
                    }
                }
            }
        });

        return rootView;
    }


    /**
     * Precondition: ctx must be an Activity, because it is cast to one to find the focused view.
     * With nothing focused there is no window token to use, so the method returns early.
     */
    public static void hideKeyboard(@NonNull Context ctx) {
        InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = ((Activity) ctx).getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void progressStuff() {
        session = SessionManager.getInstance();
    }

    private void iniStuff(@NonNull View rootView) {
        TextView txtDatePic;

        // Looked up in the host activity rather than in this fragment's layout, so this hides a
        // view that the activity owns.
        txtDatePic = getActivity().findViewById(R.id.txtDatePic);
        txtDatePic.setVisibility(View.GONE);

        nameLayout = rootView.findViewById(R.id.nameLayout);
        subjectLayout = rootView.findViewById(R.id.subjectLayout);
        commentLayout = rootView.findViewById(R.id.commentLayout);

        nametext = rootView.findViewById(R.id.name);
        subjectText = rootView.findViewById(R.id.subject);

        LinearLayout layoutSelectState = rootView.findViewById(R.id.layoutSelectState);
        layoutSelectState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SelectSubject.class));
            }
        });
        String name = "";
        // Type code "3" uses the stored parent name. Every other code joins first and last name
        // with one space, so "Sam" and "Lee" give "Sam Lee".
        if (session.getUserTypeCode().equals("3")) {
            name = session.getPARENT_NAME();
        } else {
            name = session.getFirstName() + " " + session.getLastName();
        }
        nametext.setText(name);
        commenttext = rootView.findViewById(R.id.comment);
        sendbtn = rootView.findViewById(R.id.submit);
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard with this fragment's view token before super runs, while getView
        // still returns the view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs after the subject picker activity closes, so the field shows whatever
        // selectedSubject holds at that moment.
        subjectText.setText(selectedSubject);
    }

    /**
     * Each instance sends one feedback request. Its params are name, subject, comment, user id and
     * user type, in that order.
     */
    private class LoadContact extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new task is created for each send, so the dialog is null here and gets created on
            // every run.
            if (progressDialog == null) {

                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            } else {

                progressDialog.show();
            }
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {

            // Stays null when the call or the body read throws IOException. onPostExecute treats
            // null as a connection problem.
            String res = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("name", params[0])
                    .add("subject", params[1])
                    .add("comment", params[2])
                    .add("user_id", params[3])
                    .add("user_type", params[4])
                    .build();

            Request request = new Request.Builder()
                    .url("https://api.school-portal.example/portal/webservices/index-teacher.php?act=SA_68")
                    .post(formBody)
                    .build();

            Response response = null;

            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {

            }

            if (response != null) {
                try {
                    res = response.body().string();
                } catch (IOException e) {

                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(@Nullable String response) {

            // A failure to dismiss is swallowed so that the reply is still handled.
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {

            }
            // The fragment may have been detached while the request ran. Without an activity there
            // is nothing to toast or replace.
            if (getActivity() == null) {
                return;
            }

            if (response != null) {
                try {
                    // Any parse failure, or a missing "success" or "message" key, drops to the
                    // catch below and shows the connection message.
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");

                    if (success) {
                        msg = jsonObject.getString("message");
                        selectedSubject = "";
                        commenttext.setText("");
                        subjectText.setText("");
                        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
                        toast.show();
                        // Putting a new Feedback in the frame container rebuilds the form, which
                        // runs the name prefill again and leaves the comment empty.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frame, new Feedback()).commit();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "Internet Connection Issue", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }
        }
    }

}
