/*
 * Shows the signed-in user's past leave applications in a list, fetched from the leave web service
 * by employee number. A background task clears the shared model list, posts the request, fills one
 * LeaveModel per JSON entry, reformats the applied date into a day and a month-year label, and
 * refreshes the adapter. A floating button opens the apply form, and a static flag set by that
 * form makes onResume fetch the list again. Tapping a row passes its fields in a bundle to the
 * detail page.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.torrovo.holder.ApplyLeaveAdaptor;
import com.torrovo.modal.LeaveModel;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyLeaveParent extends Fragment {
    /**
     * Set true by the apply form after a successful submit; onResume reads it, clears it and
     * reloads the list.
     */
    public static boolean isResume = false;
    ApplyLeaveAdaptor applyLeaveAdaptor;
    @NonNull
    ArrayList<LeaveModel> arrayList = new ArrayList<>();
    @NonNull
    String msg = "";
    SessionManager session;
    ListView listView;
    private ProgressDialog progressDialog;

    @NonNull
    public static ApplyLeaveParent newInstance(String text, String vicinity) {

        ApplyLeaveParent f = new ApplyLeaveParent();
        Bundle b = new Bundle();
        b.putString("itemId", text);
        b.putString("vicinity", vicinity);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.apply_leave, container, false);
        // Clears the flag because onCreateView already starts a fresh fetch.
        isResume = false;
        progressStuff();
        iniStuff(rootView);
        return rootView;
    }

    private void progressStuff() {
        session = SessionManager.getInstance();
    }

    TextView empty;

    private void iniStuff(@NonNull View v) {
        ((TextView) getActivity().findViewById(R.id.txtDatePic)).setVisibility(View.GONE);
        empty = (TextView) v.findViewById(R.id.empty);
        listView = (ListView) v.findViewById(R.id.listFargment);
        // The adapter is bound to arrayList here, so later fills and clears show up once it is
        // notified.
        applyLeaveAdaptor = new ApplyLeaveAdaptor(getActivity(), arrayList);
        // attach adapter
        listView.setAdapter(applyLeaveAdaptor);

        // The empty view shows while the list has no rows; on failure the fetch task puts the
        // server message into it.
        listView.setEmptyView(empty);
        ImageView updateRemarks = (ImageView) v.findViewById(R.id.updateRemarks);
        // Opens the apply form, which sets isResume on success so that returning here refreshes
        // the list.
        updateRemarks.setOnClickListener(v1 -> startActivity(new Intent(getActivity(), ApplyLeaveActivityParent.class)));
        listView.setOnItemClickListener((arg0, arg1, position, arg3) -> {
            try {
                Bundle bundle = new Bundle();
                // Each value comes from the row's model; "disc" carries getAppliedBy, which the
                // fetch task fills with the leave reason.
                bundle.putString("day", arrayList.get(position).getDate_day());
                bundle.putString("year", arrayList.get(position).getMonth_year());
                bundle.putString("disc", arrayList.get(position).getAppliedBy());
                bundle.putString("fromDate", arrayList.get(position).getFromDate());
                bundle.putString("toDate", arrayList.get(position).getToDate());
                bundle.putString("leaveStatus", arrayList.get(position).getStatus());
                bundle.putString("leaveId", arrayList.get(position).getLeaveId());
                bundle.putString("action_reason", arrayList.get(position).getAction_reason());
                Intent intent = new Intent(getActivity(), AppliedLeaveDetailPage.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception e) {
            }

        });
        String empCode = session.getEmpNo();
        // Fetches the first load of leave records for the session's employee number.
        new getCatalogueList().execute(empCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload the list after a leave has been applied
        if (isResume) {
            isResume = false;
            String empCode = session.getEmpNo();
            new getCatalogueList().execute(empCode);
        }
    }

    @Nullable
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "dd-MM-yyyy";
        String outputPattern = "dd-MMM-yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);

        Date date = null;
        String str = null;

        try {
            try {
                date = inputFormat.parse(time);
            } catch (ParseException e) {
                e.getMessage();
            }
            if (date != null) str = outputFormat.format(date);
        } catch (android.net.ParseException e) {
            e.getMessage();
        }
        return str;
    }

    /**
     * Fetches the leave records and rebuilds arrayList from the JSON reply.
     */
    private class getCatalogueList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Builds the progress dialog once per fragment and shows it again for each reload.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }
            // The list is cleared before the request so a reload does not repeat earlier rows.
            arrayList.clear();
            applyLeaveAdaptor.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... param) {

            String val = null;
            OkHttpClient client = new OkHttpClient();
            // The employee number is sent as "appliedby" to select that user's records.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("appliedby", param[0])
                    .build();
            Request request = new Request.Builder()
                    .url("https://leave-service.example/school/webservices" +
                            "/index-teacher.php?act=SA_83")
                    .post(formBody)
                    .build();

            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }
            if (response != null) {
                try {
                    val = response.body().string();
                } catch (Exception e) {
                }
            }
            // Null means no reply body was read; onPostExecute then shows a connection toast.
            return val;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // The dismiss is guarded so an error there does not stop the result from being
                // handled.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (getActivity() == null) return;
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    final boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // Every entry is parsed in order; a missing key throws JSONException,
                        // which ends the loop and shows its message as a toast.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            LeaveModel leaveModel = new LeaveModel();
                            leaveModel.setAppliedBy(jsonObject1.getString("reason"));
                            // Splitting the reformatted date on "-" gives day, three-letter month
                            // and four-digit year.
                            String appliedDate = parseDateToddMMyyyy(jsonObject1.getString("applied_date"));
                            String[] arrayDate = appliedDate == null ? new String[0] : appliedDate.split("-");
                            if (arrayDate.length == 3) {
                                // Keeps the last two digits of the year, so the label reads month,
                                // an apostrophe, then two digits, like "Mar'" followed by those
                                // digits.
                                final String year = arrayDate[2].substring(2, 4);
                                final String day = arrayDate[0];
                                final String month = arrayDate[1];
                                // Day and month-year go into separate fields for the list row's
                                // date badge.
                                leaveModel.setMonth_year(month + "'" + year);
                                leaveModel.setDate_day(day);
                            }

                            // The raw dates from the server are stored unchanged, apart from the
                            // applied-date label built above.
                            leaveModel.setAppliedDate(jsonObject1.getString("applied_date"));
                            leaveModel.setFromDate(jsonObject1.getString("startdate"));
                            leaveModel.setToDate(jsonObject1.getString("enddate"));
                            leaveModel.setStatus(jsonObject1.getString("status"));
                            leaveModel.setLeaveId(jsonObject1.getString("leave_id"));
                            leaveModel.setAppliedId(jsonObject1.getString("appliedby"));
                            leaveModel.setReason(jsonObject1.getString("reason"));
                            leaveModel.setAction_reason(jsonObject1.getString("action_reason"));

                            arrayList.add(leaveModel);
                        }
                        applyLeaveAdaptor.notifyDataSetChanged();
                    } else {

                        // When success is false, the server message fills the empty view, which
                        // shows because the list was cleared.
                        empty.setText(jsonObject.getString("message"));
                        applyLeaveAdaptor.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                // Reached only when the request or body read failed and the task returned null.
                Toast.makeText(getActivity(), "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }

        }
    }
}
