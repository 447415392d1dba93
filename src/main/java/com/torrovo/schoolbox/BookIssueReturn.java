/*
 * A fragment screen for issuing books to a student or staff member and returning them. The user
 * picks a category, then a class and section when the category is "2", then a person, and that
 * person's issued books load into the static list shown by the adapter. A book picked by scanning
 * or from the catalogue comes back under request code 1 and is posted to the issue endpoint, and
 * the list then reloads. The static returnBookMethod posts a return and reloads through the static
 * LoadNotification2. The static fields (ids, list, adapter, empty view, context) let the static
 * tasks reach this screen's state, so the fragment must have been created before those tasks run.
 */
package com.torrovo.schoolbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.torrovo.holder.BookIssueReturnAdaptor;
import com.torrovo.modal.IssuedBookModal;
import com.torrovo.new_activity_callback.CategoryNew;
import com.torrovo.new_activity_callback.SelectClassNew;
import com.torrovo.new_activity_callback.SelectEmpNew;
import com.torrovo.new_activity_callback.SelectSelectionNew;
import com.torrovo.new_activity_callback.SelectStudentNew;
import com.torrovo.select_book.BookCatalogue;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookIssueReturn extends Fragment {

    Button returnBook;

    /**
     * A null value means not chosen yet. onActivityResult turns null into "" before the issue
     * request, and picking a new category or class resets these to null.
     */
    private String classId,  sectionId;
    /**
     * Static so the static tasks can read them when reloading after a return. onCreateView resets
     * categoryId to null but leaves studentId as it was.
     */
    private static String  studentId,categoryId;

    FrameLayout frameClass,frameSection;

    EditText selectCategory,selectSection,selectClass,selectStudent;

    /**
     * The one list behind the adapter, shared by every task. It is cleared when the view is
     * created and before each reload, then refilled from the server reply.
     */
    @NonNull
    static ArrayList<IssuedBookModal> arrayList = new ArrayList<>();

    /**
     * The list's empty view; it also shows the server's text when no books come back for a person.
     */
    static TextView empty;
    ListView listView ;
    /**
     * Static so LoadNotification2, which has no fragment reference, can call notifyDataSetChanged
     * after changing arrayList.
     */
    static BookIssueReturnAdaptor bookIssueReturnAdaptor ;

    Button issueNewBook;

    String month, day, year;

    /**
     * modify_allowed is overwritten from the fragment arguments in onCreateView.
     */
    String user_type = "", modify_allowed = "0";
    /**
     * Holds the most recent "data" text from a failed lookup, which is shown in the empty view.
     */
    static String msg = "";
    SessionManager session;

    /**
     * Holds the activity captured in onCreateView; LoadNotification2 needs it to build its
     * progress dialog.
     */
    static Context context;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.new_book_issue, container, false);
        categoryId=null;
        context=getActivity();
        arrayList.clear();
        modify_allowed = getArguments().getString("modify_allowed");
        progressStuff();
        iniStuff(rootView);
        return rootView;
    }

    /**
     * Gets the session singleton; IssueBookJson later uses it to clear the stored book name and
     * id.
     */
    private void progressStuff() {
        session = SessionManager.getInstance(getActivity());
    }

    /**
     * Binds the views and wires the click handlers. Request codes are 1 for a chosen book (scan,
     * catalogue or return scan), 2 for category, 3 for class, 4 for section and 5 for the person.
     */
    private void iniStuff(@NonNull View v) {
        // Looked up in the host activity, not in this fragment's view, so the activity layout must
        // contain txtDatePic.
        TextView txtDatePic = (TextView) getActivity().findViewById(R.id.txtDatePic);
        txtDatePic.setVisibility(View.GONE);
        empty= (TextView) v.findViewById(R.id.empty);
        selectCategory=(EditText)v.findViewById(R.id.selectCategory);
        selectSection=(EditText)v.findViewById(R.id.selectSection);
        selectClass=(EditText)v.findViewById(R.id.selectClass);
        selectStudent=(EditText)v.findViewById(R.id.selectStudent);

        frameClass=(FrameLayout)v.findViewById(R.id.frameClass);
        frameSection=(FrameLayout)v.findViewById(R.id.frameSection);

        returnBook=(Button) v.findViewById(R.id.returnBook);
        issueNewBook=(Button) v.findViewById(R.id.issueNewBook);
        issueNewBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBook();
            }
        });
        returnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares request code 1 with the issue choices, so a RESULT_OK carrying "result"
                // from this screen goes through the same branch in onActivityResult.
                Intent in = new Intent(getActivity(),ScanBookForReturn.class);
                startActivityForResult(in,1);
            }
        });
        listView = (ListView) v.findViewById(R.id.listview);

        // The adapter wraps arrayList itself, so the tasks only change that list and then call
        // notifyDataSetChanged.
        bookIssueReturnAdaptor = new BookIssueReturnAdaptor(getActivity(),arrayList);
        listView.setAdapter(bookIssueReturnAdaptor);
        listView.setEmptyView(empty);

        LinearLayout selectCategoryLayout=(LinearLayout)v.findViewById(R.id.selectCategoryLayout);
        selectCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),CategoryNew.class);
                startActivityForResult(intent,2);
            }
        });

        LinearLayout selectClassLayout=(LinearLayout)v.findViewById(R.id.selectClassLayout);
        selectClassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),SelectClassNew.class);
                startActivityForResult(intent,3);
            }
        });

        LinearLayout selectSectionLayout=(LinearLayout)v.findViewById(R.id.selectSectionLayout);
        selectSectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sections are listed per class, so the chosen class id is passed as "ID"; with no
                // class the user only gets a toast.
                if(classId!=null) {
                    Intent intent = new Intent(getActivity(), SelectSelectionNew.class);
                    intent.putExtra("ID", classId);
                    startActivityForResult(intent, 4);
                } else {
                    Toast.makeText(getActivity(),"Select Class",Toast.LENGTH_SHORT).show();
                }
            }
        });
        LinearLayout selectStudentLayout=(LinearLayout)v.findViewById(R.id.selectStudentLayout);
        selectStudentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Category "2" takes the student path, which needs both class and section. Any
                // other non-null category opens the employee picker with the category as
                // user_type. Both paths return under request code 5.
                if(categoryId!=null) {
                    if (categoryId.equals("2")) {
                        if(classId==null){
                            Toast.makeText(getActivity(),"Select Class",Toast.LENGTH_SHORT).show();
                        } else if(sectionId==null){
                            Toast.makeText(getActivity(),"Select Section",Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(getActivity(), SelectStudentNew.class);
                            intent.putExtra("ID", classId);
                            intent.putExtra("section", sectionId);
                            startActivityForResult(intent, 5);
                        }
                    } else  {
                        Intent intent = new Intent(getActivity(), SelectEmpNew.class);
                        intent.putExtra("user_type", categoryId);
                        startActivityForResult(intent, 5);
                    }
                } else {
                    Toast.makeText(getActivity(),"Select Category",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Nullable
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "yyyy-MMM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);
        Date date = null;
        String str = null;
        try {
            try {
                date = inputFormat.parse(time);
            } catch (Exception e) {

            }
            if (date != null) {
                str = outputFormat.format(date);
            }
        } catch (ParseException e) {

        }
        return str;
    }

    /**
     * True only when an active network exists and reports connected or connecting; with no active
     * network it returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    /**
     * Both the scan and the catalogue choice start an activity under request code 1, so either
     * result feeds the issue request. Items are matched by their label text, so renaming an entry
     * in items means changing the matching equals check too.
     */
    private void selectBook() {
        final CharSequence[] items = {"Scan Book", "Select Book", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Book !");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Scan Book")) {
                    dialog.dismiss();
                    Intent in = new Intent(getActivity(),ScanBook.class);
                    startActivityForResult(in,1);
                } else if (items[item].equals("Select Book")) {
                    dialog.dismiss();
                    Intent in = new Intent(getActivity(),BookCatalogue.class);
                    startActivityForResult(in,1);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Static entry point that runs a return task with the issue id and fine. It relies on the
     * static context, adapter and list that onCreateView has already set.
     */
    public static void returnBookMethod(String issue_id,String fine){
        new ReturnBookOneByOne().execute(issue_id,fine);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1&&resultCode==Activity.RESULT_OK){
            // The returning activity must put a "result" extra; a missing one makes result null
            // and the equals call below throws.
            String result=data.getStringExtra("result");
            if(!result.equals("")){
                // Replaces each unset id with "" so the issue form carries empty strings rather
                // than null. A book can therefore be issued with only some of the selections made.
                if(classId==null){
                    classId="";
                }
                if(sectionId==null){
                    sectionId="";
                }
                if(categoryId==null){
                    categoryId="";
                }
                if(studentId==null){
                    studentId="";
                }
                new IssueBookJson().execute(result,categoryId,studentId,classId,sectionId);
            }
        } else if (requestCode==2&&resultCode==Activity.RESULT_OK){
            // A new category invalidates the class, section and person, so their ids and text are
            // cleared. Otherwise stale values would be sent with the next issue or lookup.
            // studentId itself is not reset here.
            categoryId=data.getStringExtra("id");
            selectCategory.setText(data.getStringExtra("name"));
            selectStudent.setText("");
            empty.setText("");
            selectClass.setText("");
            classId=null;
            selectSection.setText("");
            sectionId=null;
            // Class and section only apply to category "2", so their frames are hidden for any
            // other category.
            if(!categoryId.equals("2")){
                frameSection.setVisibility(View.GONE);
                frameClass.setVisibility(View.GONE);
            } else {
                selectStudent.setText("");
                frameSection.setVisibility(View.VISIBLE);
                frameClass.setVisibility(View.VISIBLE);
            }
        }else if (requestCode==3&&resultCode==Activity.RESULT_OK){
            empty.setText("");
            // Sections belong to a class, so changing the class clears the chosen section and its
            // text.
            classId=data.getStringExtra("id");
            selectClass.setText(data.getStringExtra("name"));
            selectStudent.setText("");
            selectSection.setText("");
            sectionId=null;
        }else if (requestCode==4&&resultCode==Activity.RESULT_OK){
            empty.setText("");
            sectionId=data.getStringExtra("id");
            selectSection.setText(data.getStringExtra("name"));
            selectStudent.setText("");
        }else if (requestCode==5&&resultCode==Activity.RESULT_OK){
            empty.setText("");
            // Picking a person loads that person's issued books, but only once a category is
            // known, because the lookup sends both user_id and user_type.
            studentId=data.getStringExtra("id");
            selectStudent.setText(data.getStringExtra("name"));
            if(categoryId!=null){
                new LoadNotification().execute(studentId,categoryId);
            }
        }
    }

    /**
     * Posts issue_id and fine to the return action. On a reply with success true it reloads the
     * list with the static studentId and categoryId, using "" for any that are null. A failed
     * call, an unreadable body or bad JSON leaves the list unchanged without notice.
     */
    private static class ReturnBookOneByOne extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Nullable
        @Override
        protected String doInBackground(String... args) {
            String jsonStr = null;

            // A new client is built for each request; nothing is shared between tasks.
            OkHttpClient client = new OkHttpClient();

            RequestBody body = new FormEncodingBuilder()
                    .add("issue_id", args[0])
                    .add("fine", args[1])
                    .build();

            Request request = new Request.Builder()
                    .url("https://portal.example/campus_app/webservices/index-teacher.php?act=SA_107")
                    .post(body).build();
            Response response = null;
            // An IOException leaves response null, so doInBackground returns null and
            // onPostExecute skips all handling.
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {

            }
            try {
                if (response != null) {
                    jsonStr = response.body().string();
                }
            } catch (IOException e) {

            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(@Nullable String jsonStr) {
            if (jsonStr != null) {
                try {
                    JSONObject jObj = new JSONObject(jsonStr);
                    boolean success = jObj.getBoolean("success");

                    if (success) {
                        if(categoryId==null){
                            categoryId="";
                        }
                        if(studentId==null){
                            studentId="";
                        }
                        new LoadNotification2().execute(studentId,categoryId);
                    }
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Loads the issued books the same way as LoadNotification, but it is static and builds its
     * dialog from the static context. This lets it run from the static return and issue paths.
     * Unlike LoadNotification it leaves the empty view's visibility unchanged.
     */
    private static class LoadNotification2 extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog2 == null) {
                progressDialog2 = CustomProgressDialog.createProgressDialog(context);
                progressDialog2.show();
            } else {
                progressDialog2.show();
            }

            // Clears the rows before the request starts, so the old list is not shown while the
            // reload is in progress.
            arrayList.clear();
            bookIssueReturnAdaptor.notifyDataSetChanged();
        }

        @Nullable
        @Override
        protected String doInBackground(String... args) {
            String jsonStr = null;

            OkHttpClient client = new OkHttpClient();

            RequestBody body = new FormEncodingBuilder()
                    .add("user_id", args[0])
                    .add("user_type", args[1])
                    .build();

            Request request = new Request.Builder()
                    .url("https://portal.example/campus_app/webservices/index-teacher.php?act=SA_103")
                    .post(body).build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {

            }
            try {
                if (response != null) {
                    jsonStr = response.body().string();
                }
            } catch (IOException e) {

            }

            return jsonStr;
        }

        @Override
        protected void onPostExecute(@Nullable String jsonStr) {
            try {
                // Dismissal is wrapped so that a dialog whose window is already gone does not stop
                // the parsing below.
                progressDialog2.dismiss();
            } catch (Exception e) {

            }
            try {
                if (jsonStr != null) {
                    JSONObject jObj = new JSONObject(jsonStr);
                    boolean success = jObj.getBoolean("success");
                    if (success) {

                        JSONArray jArray = jObj.getJSONArray("data");

                        // Each array item must have all five keys read here; a missing key throws,
                        // and the outer catch ends parsing with only the earlier rows added.
                        // Return-date and issue_return fields are set to "" because this reply
                        // does not carry them.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);

                            IssuedBookModal issuedBookModal = new IssuedBookModal();

                            issuedBookModal.setReturnDate(jObject.getString("expiry_date"));
                            issuedBookModal.setTitle(jObject.getString("book_title"));
                            issuedBookModal.setFine(jObject.getString("fine"));
                            issuedBookModal.setIssueDate(jObject.getString("issue_date"));
                            issuedBookModal.setExact_return_date("");
                            issuedBookModal.setIssue_return("");
                            issuedBookModal.setIssue_id(jObject.getString("issue_id"));

                            arrayList.add(issuedBookModal);

                        }

                        // Reverses the server order, so a reply listing A, B, C is shown as C, B,
                        // A.
                        Collections.reverse(arrayList);
                        bookIssueReturnAdaptor.notifyDataSetChanged();

                    } else {
                        // When success is false the server's "data" value is read as a message
                        // string and shown in the empty view.
                        msg = jObj.getString("data");
                        empty.setText(msg);
                        bookIssueReturnAdaptor.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {

            }

        }

    }

    /**
     * An inner task, unlike the static ones, so it can use getActivity() and session. It posts the
     * book id, user type, user id, class id and section id, in that order from args, to the issue
     * action. It shows the reply's message and reloads the list on success.
     */
    private class IssueBookJson extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressDialog==null) {
                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }
        @Nullable
        @Override
        protected String doInBackground(String... args) {
            String jsonStr = null;

            OkHttpClient client = new OkHttpClient();

            RequestBody body = new FormEncodingBuilder()
                    .add("bookID", args[0])
                    .add("userType", args[1])
                    .add("userID", args[2])
                    .add("classID", args[3])
                    .add("sectionID", args[4])
                    .build();

            Request request = new Request.Builder()
                    .url("https://portal.example/campus_app/webservices/index-teacher.php?act=SA_93")
                    .post(body).build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {

            }
            try {
                if (response != null) {
                    jsonStr = response.body().string();
                }
            } catch (IOException e) {

            }
            return jsonStr;
        }
        @Override
        protected void onPostExecute(String jsonStr) {
            // If the fragment is no longer attached, the reply is dropped before any toast or
            // session change.
            if(getActivity()==null) return;
            if(jsonStr!=null) {
                try {
                    JSONObject jObj = new JSONObject(jsonStr);
                    boolean success = jObj.getBoolean("success");
                    // "message" is read before success is checked; if it is missing, the
                    // JSONException skips the toast, the reload and the session reset.
                    String msg=jObj.getString("message");
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
                    if (success) {
                        if(categoryId==null){
                            categoryId="";
                        }
                        if(studentId==null){
                            studentId="";
                        }
                        new LoadNotification2().execute(studentId,categoryId);
                    }
                    // The stored book name and id are cleared after any parsed reply, whether or
                    // not the issue succeeded.
                    session.setBOOK_Name("");
                    session.setBOOK_ID("");
                } catch (JSONException e) {

                }
            } else {
                // A null body means the call or the body read failed, which is reported as a
                // connection problem.
                Toast.makeText(getActivity(),"Internet Connection Issue",Toast.LENGTH_LONG).show();
            }
            try {
                progressDialog.dismiss();
            } catch (Exception e){

            }
        }
    }

    /**
     * Fetches the issued books for a user_id and user_type pair and refills arrayList, newest last
     * in server order and reversed for display. On failure it shows the server's message in the
     * empty view.
     */
    private class LoadNotification extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }

            arrayList.clear();
            bookIssueReturnAdaptor.notifyDataSetChanged();
        }

        @Nullable
        @Override
        protected String doInBackground(String... args) {
            String jsonStr = null;

            OkHttpClient client = new OkHttpClient();

            RequestBody body = new FormEncodingBuilder()
                    .add("user_id", args[0])
                    .add("user_type", args[1])
                    .build();

            Request request = new Request.Builder()
                    .url("https://portal.example/campus_app/webservices/index-teacher.php?act=SA_103")
                    .post(body).build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {

            }
            try {
                if (response != null) {
                    jsonStr = response.body().string();
                }
            } catch (IOException e) {

            }

            return jsonStr;
        }

        @Override
        protected void onPostExecute(@Nullable String jsonStr) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            try {
                if (jsonStr != null) {
                    JSONObject jObj = new JSONObject(jsonStr);
                    boolean success = jObj.getBoolean("success");
                    if (success) {
                        // Clears the list again after the reply arrives, so rows added since
                        // onPreExecute do not mix with this result.
                        arrayList.clear();

                        JSONArray jArray = jObj.getJSONArray("data");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);

                            IssuedBookModal issuedBookModal = new IssuedBookModal();

                            issuedBookModal.setReturnDate(jObject.getString("expiry_date"));
                            issuedBookModal.setTitle(jObject.getString("book_title"));
                            issuedBookModal.setFine(jObject.getString("fine"));
                            issuedBookModal.setIssueDate(jObject.getString("issue_date"));
                            issuedBookModal.setExact_return_date("");
                            issuedBookModal.setIssue_return("");
                            issuedBookModal.setIssue_id(jObject.getString("issue_id"));

                            arrayList.add(issuedBookModal);

                        }

                        Collections.reverse(arrayList);
                        bookIssueReturnAdaptor.notifyDataSetChanged();
                        // The empty view is hidden on any success reply, including one whose data
                        // array is empty.
                        empty.setVisibility(View.GONE);

                    } else {
                        // Shown again on failure so the server's message is visible in place of
                        // the list.
                        empty.setVisibility(View.VISIBLE);
                        msg = jObj.getString("data");
                        empty.setText(msg);
                        bookIssueReturnAdaptor.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {

            }

        }

    }

}
