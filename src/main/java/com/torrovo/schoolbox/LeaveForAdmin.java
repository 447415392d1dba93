/*
 * Lists leave requests inside a fragment and opens LeaveDetailPage for the tapped row. Each
 * onResume starts getCatalogueList with the session's user type code and employee number. The task
 * clears the list, posts both values to the act=SA_85 service and rebuilds arrayList from the
 * reply. It turns applied_date into a day label and a month'year label through
 * parseDateToddMMyyyy. Because the load runs on every resume, returning from the detail screen
 * shows the list as the server now reports it.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.torrovo.holder.ViewLeaveAdaptor;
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

public class LeaveForAdmin extends Fragment {

    ArrayList<LeaveModel> arrayList = new ArrayList<>();
    ListView listView;

    TextView empty;
    ViewLeaveAdaptor viewLeaveAdaptor;

    SessionManager session;
    /**
     * One dialog is kept on the fragment and reused by every load, since the task creates it only
     * while this field is null.
     */
    private ProgressDialog progressDialog;
    String msg="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.admin_leave, container, false);
        progressStuff();
        iniStuff(rootView);
        return rootView;
    }

    private void progressStuff() {
        session = SessionManager.getInstance();

    }

    private void iniStuff(View v) {

        ((TextView) getActivity().findViewById(R.id.txtDatePic)).setVisibility(View.GONE);
        empty = (TextView) v.findViewById(R.id.empty);
        listView = (ListView) v.findViewById(R.id.listFargment);
        viewLeaveAdaptor = new ViewLeaveAdaptor(getActivity(), arrayList);
        listView.setAdapter(viewLeaveAdaptor);

        // With the empty view set, the list shows the empty TextView whenever arrayList has no
        // rows. That includes the time while a load is in progress and a reply with success false.
        listView.setEmptyView(empty);
        listView.setOnItemClickListener((arg0, arg1, position, arg3) -> {
            try {

                // Keys here must match the names LeaveDetailPage reads. leaveStatus decides
                // whether its bottomLayout is shown, and leaveId is sent back with the decision.
                Bundle bundle = new Bundle();
                bundle.putString("day", arrayList.get(position).getDate_day());
                bundle.putString("year", arrayList.get(position).getMonth_year());
                bundle.putString("disc", arrayList.get(position).getReason());
                bundle.putString("name", arrayList.get(position).getAppliedBy());
                bundle.putString("empId", arrayList.get(position).getAppliedId());
                bundle.putString("fromDate", arrayList.get(position).getFromDate());
                bundle.putString("toDate", arrayList.get(position).getToDate());
                bundle.putString("leaveId", arrayList.get(position).getLeaveId());
                bundle.putString("leaveStatus", arrayList.get(position).getStatus());
                bundle.putString("action_reason",arrayList.get(position).getAction_reason());

                Intent intent = new Intent(getActivity(), LeaveDetailPage.class);
                intent.putExtras(bundle);
                startActivity(intent);

            } catch (Exception ignored) {

            }
        });

    }

    @Override
    public void onResume() {
        // Reloading here rather than in onCreateView refreshes the list each time the fragment
        // comes back to the foreground, such as after LeaveDetailPage finishes.
        super.onResume();
        String userTypeCode = session.getUserTypeCode();
        String empCode = session.getEmpNo();
        new getCatalogueList().execute(userTypeCode,empCode);
    }

    private class getCatalogueList extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }
            // The list is emptied before the request, so a failed load never shows stale rows.
            arrayList.clear();
            viewLeaveAdaptor.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("user_type_code", params[0])
                    .add("userid", params[1])
                    .build();

            Request request = new Request.Builder()
                    .url("https://sites.school-portal.example/school_portal/webservices/index-teacher.php?act=SA_85")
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
                } catch (Exception ignore) {
                    result = null;
                }
            } else result = null;

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            // A fragment that is no longer attached stops here, after the dialog is handled,
            // before touching views or showing a toast.
            if (getActivity() == null) return;
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            LeaveModel leaveModel = new LeaveModel();
                            leaveModel.setAppliedBy(jsonObject1.getString("first_name") + " " + jsonObject1.getString("last_name"));
                            String appliedDate = parseDateToddMMyyyy(jsonObject1.getString("applied_date"));
                            // A date that fails to parse gives null, which becomes an empty array,
                            // so that row's day and month'year labels are left unset.
                            String[] arrayDate = appliedDate == null ? new String[0] : appliedDate.split("-");
                            if (arrayDate.length == 3) {
                                // The reformatted date splits into day, three-letter month and
                                // four-digit year. substring(2, 4) keeps the year's last two
                                // digits, so a year part of 2031 gives "31" and the label reads
                                // like Mar'31.
                                String year = arrayDate[2].substring(2, 4);
                                String day = arrayDate[0];
                                String month = arrayDate[1];
                                leaveModel.setMonth_year(month + "'" + year);
                                leaveModel.setDate_day(day);
                            }
                            leaveModel.setFromDate(jsonObject1.getString("startdate"));
                            leaveModel.setToDate(jsonObject1.getString("enddate"));
                            leaveModel.setStatus(jsonObject1.getString("status"));
                            leaveModel.setLeaveId(jsonObject1.getString("leave_id"));
                            leaveModel.setAppliedId(jsonObject1.getString("appliedby"));
                            leaveModel.setReason(jsonObject1.getString("reason"));
                            leaveModel.setAppliedDate(jsonObject1.getString("applied_date"));
                            leaveModel.setAction_reason(jsonObject1.getString("action_reason"));
                            arrayList.add(leaveModel);
                        }

                        viewLeaveAdaptor.notifyDataSetChanged();
                    } else {
                        // When success is false, the server's message replaces the empty view
                        // text, which the cleared list now shows.
                        empty.setText(jsonObject.getString("message"));
                        viewLeaveAdaptor.notifyDataSetChanged();
                    }
                } catch (JSONException ignored) {

                }
            } else {
                Toast.makeText(getActivity(), "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reformats a dd-MM-yyyy string as dd-MMM-yyyy. Locale.US gives English month abbreviations,
     * so month 03 becomes Mar. Returns null when the input does not parse. Parsing is lenient by
     * default, so an out-of-range day such as 32 rolls into the next month instead of failing.
     */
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
}
