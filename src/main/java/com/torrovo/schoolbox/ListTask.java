package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a form to a web service behind a progress dialog and reads the "data" rows of its reply.
 * What is sent, what a row becomes and what is shown afterwards are the caller's.
 */
abstract class ListTask extends AsyncTask<String, String, String> {
    ProgressDialog progressDialog;
    Context context;
    TextView empty;
    String url;
    // Shown in empty when the server can't be reached
    String offline;

    ListTask(Context context, TextView empty, String url) {
        this(context, empty, url, "Internet Connection Issue");
    }

    ListTask(Context context, TextView empty, String url, String offline) {
        this.context = context;
        this.empty = empty;
        this.url = url;
        this.offline = offline;
    }

    // The form to post; params are those given to execute()
    abstract RequestBody form(String... params);

    // One row of a successful reply's "data"
    abstract void row(JSONObject row) throws JSONException;

    // After every row of a successful reply
    void loaded() {
    }

    // The reply, once the dialog is closed (null when the server can't be reached)
    abstract void done(@Nullable String result);

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = CustomProgressDialog.createProgressDialog(context);
        progressDialog.show();
    }

    @Nullable
    @Override
    protected String doInBackground(String... params) {
        String result = null;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(form(params))
                .build();
        Response response = null;
        try {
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
    protected void onPostExecute(@Nullable String result) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        done(result);
    }

    // Reads the rows, or shows in empty why there are none; false when there was no reply it could read
    boolean readRows(@Nullable String result) {
        if (result == null) {
            empty.setText(offline);
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getBoolean("success")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    row(jsonArray.getJSONObject(i));
                }
                loaded();
            } else {
                empty.setText(jsonObject.getString("message"));
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
