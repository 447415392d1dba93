/*
 * Shows one scanned book and its issue records, and lets the user return an issue. onCreate reads
 * the book id from the intent, attaches the list adapter to arrayList and starts LoadNotification.
 * That task posts the id to the act=SA_138 service and fills the header views and the list from
 * the JSON reply. While parsing, it also leaves issuedId and fineString set from the last record
 * in the reply's data array. The return button sends those two values to the act=SA_107 service
 * through ReturnBookOneByOne, and a successful reply starts LoadNotification again so the screen
 * reloads.
 */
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.holder.IssuedBookStudentAdaptor;
import com.torrovo.modal.IssuedBookModal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssuedBookStudent extends AppCompatActivity {

    /**
     * Backing list given to issuedBookStudentAdaptor. It is only changed in onPreExecute and
     * onPostExecute, and each change is followed by notifyDataSetChanged.
     */
    ArrayList<IssuedBookModal> arrayList = new ArrayList<>();
    TextView title, book_idText, isbn, publisher, year_of_publication, returnBook;
    ImageView bookImage;
    IssuedBookStudentAdaptor issuedBookStudentAdaptor;
    private String book_id;
    /**
     * fineString and issuedId stay empty until a load succeeds with at least one record, so a tap
     * on returnBook before then posts empty values. After a load they hold the last record of the
     * data array, which is the first row shown once the list is reversed.
     */
    private String fineString = "";
    private String issuedId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issued_book_student);
        headerBar();

        // Id of the book to show. LoadNotification sends it as book_id, and ReturnBookOneByOne
        // reruns the load with it after each successful return.
        book_id = getIntent().getStringExtra("book_id");


        // Display Book Info:
        title = (TextView) findViewById(R.id.title);
        book_idText = (TextView) findViewById(R.id.book_id);
        isbn = (TextView) findViewById(R.id.isbn);
        publisher = (TextView) findViewById(R.id.publisher);
        year_of_publication = (TextView) findViewById(R.id.year_of_publication);

        returnBook = (TextView) findViewById(R.id.returnBook);

        // List View stuff:
        ListView listview = (ListView) findViewById(R.id.listview);
        bookImage = (ImageView) findViewById(R.id.bookImage);

        issuedBookStudentAdaptor = new IssuedBookStudentAdaptor(IssuedBookStudent.this, arrayList);
        listview.setAdapter(issuedBookStudentAdaptor);


        // The load starts right after the adapter is set, so the list stays empty until the reply
        // arrives.
        new LoadNotification().execute(book_id);

        returnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever issuedId and fineString hold at the moment of the tap, in the
                // order doInBackground expects: issue id first, then fine.
                new ReturnBookOneByOne().execute(issuedId,fineString);
            }
        });
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The back arrow drawable is tinted white with SRC_ATOP, which keeps its shape and
        // replaces its colour.
        final Drawable upArrow = ContextCompat.getDrawable(IssuedBookStudent.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(IssuedBookStudent.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("Scanned Book");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen; the call still falls through to super
                // afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadNotification extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each execute uses a new task object, so progressDialog is null here and a fresh
            // dialog is created for every load.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(IssuedBookStudent.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
            // Clearing before the request means a failed or unparsable reply leaves the list empty
            // rather than showing old rows.
            arrayList.clear();
            issuedBookStudentAdaptor.notifyDataSetChanged();
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {
            String result;
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("book_id", params[0])
                    .build();

            Request request = new Request.Builder()
                    .url("https://sites.school-portal.example/school_portal/webservices/index-teacher.php?act=SA_138")
                    .post(requestBody)
                    .build();
            Response response = null;
            try {
                // A network failure is swallowed and leaves response null, which becomes a null
                // result. onPostExecute then only dismisses the dialog and changes nothing else.
                response = okHttpClient.newCall(request).execute();
            } catch (IOException ignored) {

            }
            if (response != null) {
                try {
                    result = response.body().string();
                } catch (IOException ignore) {
                    result = null;
                }
            } else result = null;

            return result;
        }

        @Override
        protected void onPostExecute(@Nullable String s) {
            try {
                // Any exception from dismiss is ignored so that parsing of the reply still runs.
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            try {
                if (s != null) {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject bookJson = jsonObject.getJSONObject("book");
                        String bookImageUrl = bookJson.getString("cover_image");
                        // An empty cover_image skips Glide and leaves bookImage as it was.
                        // Otherwise the placeholder shows until the cover loads.
                        if(!bookImageUrl.equals("")) {
                            Glide.with(IssuedBookStudent.this).load(bookImageUrl).placeholder(R.mipmap.book).into(bookImage);
                        }
                        // getString throws on a missing key, and the outer catch drops the rest
                        // silently. For example, a reply without isbn leaves isbn, publisher, year
                        // and the whole list unset.
                        title.setText(bookJson.getString("title"));
                        book_idText.setText(bookJson.getString("book_id"));
                        isbn.setText(bookJson.getString("isbn"));
                        publisher.setText(bookJson.getString("publisher"));
                        year_of_publication.setText(bookJson.getString("year_of_publication"));

                        arrayList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            IssuedBookModal issuedBookModal = new IssuedBookModal();

                            // These fields are overwritten on each pass, so after the loop they
                            // hold the values of the final array element.
                            issuedId = jsonObject1.getString("issue_id");
                            fineString = jsonObject1.getString("fine");
                            issuedBookModal.setReturnDate(jsonObject1.getString("expiry_date"));
                            issuedBookModal.setTitle(jsonObject1.getString("name"));
                            issuedBookModal.setFine(jsonObject1.getString("fine"));
                            issuedBookModal.setIssueDate(jsonObject1.getString("issue_date"));
                            // Exact return date and return flag are not read from this reply;
                            // every row gets empty strings for them.
                            issuedBookModal.setExact_return_date("");
                            issuedBookModal.setIssue_return("");

                            issuedBookModal.setIssue_id(jsonObject1.getString("issue_id"));

                            arrayList.add(issuedBookModal);
                        }
                        // Reversal puts the last array entry first. With entries A, B, C the list
                        // shows C, B, A, and C is the entry whose issue_id and fine the return
                        // button sends.
                        Collections.reverse(arrayList);
                        issuedBookStudentAdaptor.notifyDataSetChanged();

                    } else {
                        // When success is false, the data field is read as a message string for
                        // the toast.
                        Toast.makeText(IssuedBookStudent.this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ignored) {

            }

        }
    }

    /**
     * Posts issue_id and fine, taken from params in that order. No dialog is shown, and a null
     * reply, bad JSON or success false all end without any message.
     */
    private class ReturnBookOneByOne extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("issue_id", params[0])
                    .add("fine", params[1])
                    .build();
            Request request = new Request.Builder()
                    .url("https://sites.school-portal.example/school_portal/webservices/index-teacher.php?act=SA_107")
                    .post(requestBody)
                    .build();
            Response response = null;
            try {
                response = okHttpClient.newCall(request).execute();
            } catch (IOException ignored) {

            }
            if (response != null) {
                try {
                    result = response.body().string();
                } catch (IOException ignore) {
                    result = null;
                }
            } else result = null;
            return result;
        }

        @Override
        protected void onPostExecute(@Nullable String s) {
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // On success the book is reloaded, so the list, issuedId and fineString
                        // all come from fresh data.
                        new LoadNotification().execute(book_id);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}
