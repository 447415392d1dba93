/*
 * Runs a camera barcode scanner and, for each decoded code, asks the server whether it names a
 * book. The scanner view is started in onResume and stopped in onPause. handleResult starts
 * GetBook, which posts the scanned text as book_id in the background. On success the book's id and
 * title go to the session, and the activity finishes with RESULT_OK. Otherwise a toast shows and
 * the camera preview is resumed for the next scan.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.zxing.Result;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;

import java.io.IOException;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

/*

This Activity with the class name ScanBook scans a book's barcode to issue it: the scanned book id
and its title go into the session (read by IssueBookToStudent) and back as the result "result"
(read by BookIssueReturn)

*/
public class ScanBook extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Created in onCreate and used as the whole content view, so the screen is only the camera
     * preview.
     */
    ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered again on each resume, before the camera starts, so decoded
        // codes reach handleResult after the activity returns to the front.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        new GetBook().execute(rawResult.getText());
    }

    private class GetBook extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        /**
         * Set in doInBackground and read in onPostExecute, so the success branch stores exactly
         * the id that was queried.
         */
        String bookId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.createProgressDialog(ScanBook.this);
            progressDialog.show();
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {
            bookId = params[0];
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("book_id", bookId)
                    .build();
            Request request = new Request.Builder()
                    .url("https://sites.school-portal.example/school_portal/webservices/index-teacher.php?act=SA_138")
                    .post(requestBody)
                    .build();
            try {
                Response response = new OkHttpClient().newCall(request).execute();
                // The body is returned as raw text. Parsing and the success check happen on the
                // main thread in onPostExecute.
                return response.body().string();
            } catch (IOException ignored) {
                // A failed request returns null instead of throwing, so onPostExecute still runs,
                // dismisses the dialog and restores the scanner.
                return null;
            }
        }

        @Override
        protected void onPostExecute(@Nullable String s) {
            try {
                // Wrapped on its own so that a failure while dismissing cannot skip the reply
                // handling below.
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getBoolean("success")) {
                    SessionManager sessionManager = SessionManager.getInstance();
                    sessionManager.setBOOK_ID(bookId);
                    sessionManager.setBOOK_Name(jsonObject.getJSONObject("book").getString("title"));
                    Intent intent = new Intent();
                    intent.putExtra("result", bookId);
                    setResult(RESULT_OK, intent);
                    finish();
                    // Returning here skips resuming the preview, since the activity is already
                    // finishing.
                    return;
                }
                // A false success flag shows the server's own data text as the message.
                Toast.makeText(ScanBook.this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // no reply (null) or an unreadable one
                Toast.makeText(ScanBook.this, "Network Problem", Toast.LENGTH_SHORT).show();
            }
            // After a result the scanner delivers nothing more until the preview is resumed.
            // Passing this activity registers it again as the handler for the next decoded code.
            mScannerView.resumeCameraPreview(ScanBook.this);
        }
    }
}
