/*
 * Lists the library books issued to the signed-in user. Each time the fragment resumes it checks
 * connectivity; LoadRemark then posts the session's employee number to a web service. It turns the
 * returned "data" array into IssuedBookModal rows and hands them to the ListView adapter. When the
 * server reports failure, its message becomes the text of the list's empty view.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.torrovo.holder.IssuedBookAdapter;
import com.torrovo.modal.IssuedBookModal;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssuedBook extends Fragment {

    TextView empty;
    @NonNull
    ArrayList<IssuedBookModal> arrayList = new ArrayList<>();
    ListView listView;
    IssuedBookAdapter issuedBookAdapter;
    String msg = "";
    SessionManager session;

    public IssuedBook() {
    }

    @NonNull
    public static IssuedBook newInstance(String itemId, String vicinity) {
        IssuedBook fragmentFirst = new IssuedBook();
        Bundle args = new Bundle();
        args.putString("itemId", itemId);
        args.putString("vicinity", vicinity);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.issued_book_frag, container, false);
        iniStuff(rootView);
        // progressStuff only fetches the SessionManager, which onResume needs; onCreateView runs
        // before onResume, so session is set in time.
        progressStuff();
        return rootView;
    }

    private void progressStuff() {
        session = SessionManager.getInstance();

    }

    private void iniStuff(@NonNull View v) {

        // This view is looked up in the host activity, not in this fragment's layout, so the
        // activity must contain it.
        TextView txtDatePic = (TextView) getActivity().findViewById(R.id.txtDatePic);
        txtDatePic.setVisibility(View.GONE);

        empty = (TextView) v.findViewById(R.id.empty);
        listView = (ListView) v.findViewById(R.id.listview);
        issuedBookAdapter = new IssuedBookAdapter(getActivity(), arrayList);
        listView.setAdapter(issuedBookAdapter);
        // The empty TextView stays visible whenever the list has no rows, including while a load
        // is running.
        listView.setEmptyView(empty);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on every resume, so the list is refetched after returning from another screen.
        if (!isOnline()) {
            Toast.makeText(getActivity(), "Network Problem", Toast.LENGTH_LONG).show();
        } else {
            new LoadRemark().execute(session.getEmpNo());
        }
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
            date = inputFormat.parse(time);
        } catch (ParseException e) {
            e.getMessage();
        }
        try {
            if (date != null) str = outputFormat.format(date);
        } catch (android.net.ParseException e) {
            e.getMessage();
        }
        return str;
    }

    public boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and is connected or connecting; with no active
        // network the first test gives false.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    private class LoadRemark extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(IssuedBook.this.getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }
            // Clearing and notifying before the request means a reload never appends to rows from
            // the previous load.
            arrayList.clear();
            issuedBookAdapter.notifyDataSetChanged();
        }

        @Nullable
        @Override
        protected String doInBackground(String... args) {
            String data = null;
            OkHttpClient client = new OkHttpClient();
            // idcode is the employee number passed in from onResume.
            String idcode = args[0];

            RequestBody formBody = new FormEncodingBuilder()
                    .add("idcode", idcode)
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/school_portal/webservices/index-teacher.php?act=SA_81")
                    .post(formBody)
                    .build();

            // If the call throws, data stays null and onPostExecute skips all parsing, leaving the
            // list empty without a message.
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException ignored) {
            }
            if (response != null) {
                try {
                    data = response.body().string();

                } catch (IOException ignored) {

                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(@Nullable String data) {
            // Dismisses first so the dialog closes whether the parsing below succeeds or throws.
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            try {
                if (data != null) {
                    JSONObject json = new JSONObject(data);
                    boolean success = json.getBoolean("success");
                    if (success) {

                        JSONArray array = json.getJSONArray("data");
                        // Each entry must carry all six keys. getString throws on a missing one,
                        // and the outer catch then ends parsing without refreshing the adapter.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);

                            IssuedBookModal issuedBookModal;
                            issuedBookModal = new IssuedBookModal();
                            // expiry_date fills the return date, while exact_return_date is stored
                            // in its own field.
                            issuedBookModal.setReturnDate(o.getString("expiry_date"));
                            issuedBookModal.setTitle(o.getString("title"));
                            issuedBookModal.setFine(o.getString("fine"));
                            issuedBookModal.setIssueDate(o.getString("issue_date"));
                            issuedBookModal.setExact_return_date(o.getString("exact_return_date"));
                            issuedBookModal.setIssue_return(o.getString("issue_return"));
                            arrayList.add(issuedBookModal);
                        }

                        // A new adapter over the same list is attached, so the ListView redraws
                        // with the parsed rows.
                        issuedBookAdapter = new IssuedBookAdapter(getActivity(), arrayList);
                        listView.setAdapter(issuedBookAdapter);
                        issuedBookAdapter.notifyDataSetChanged();
                    } else {
                        // The server's failure message goes into the empty view, which the cleared
                        // list then displays.
                        msg = json.getString("message");
                        empty.setText(msg);
                        issuedBookAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

}
