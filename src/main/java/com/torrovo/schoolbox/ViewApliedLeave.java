/*
 * Fetches the signed-in user's leave applications from the server, lists them, and opens a detail
 * screen when a row is tapped. Each onResume starts a background task. The task clears the shared
 * list, posts the user type code and employee number from SessionManager, and adds one LeaveModel
 * per entry of the reply's "data" array. The adapter is built over that same list, so each change
 * to it is followed by notifyDataSetChanged. When the server reports no success, its message goes
 * into the empty view shown in place of the list.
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

public class ViewApliedLeave extends Fragment {

    private ProgressDialog progressDialog;
    ListView listView;
    SessionManager session;

    ViewLeaveAdaptor viewLeaveAdaptor;
    ArrayList<LeaveModel> arrayList = new ArrayList<>();
    String msg = "";
    TextView empty;

    @NonNull
    public static ViewApliedLeave newInstance(String itemId, String vicinity) {

        ViewApliedLeave fragmentFirst = new ViewApliedLeave();

        Bundle args = new Bundle();
        args.putString("itemId", itemId);
        args.putString("vicinity", vicinity);
        fragmentFirst.setArguments(args);

        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_applied_leave, container, false);
        progressStuff();
        iniStuff(rootView);
        return rootView;
    }

    /**
     * Only fetches the session singleton, which onResume reads later.
     */
    private void progressStuff() {
        session = SessionManager.getInstance();
    }

    private void iniStuff(View v) {
        // The date text belongs to the host activity's layout, not this fragment's, so it is
        // looked up through getActivity() and hidden while this list is shown.
        TextView putDate = (TextView) getActivity().findViewById(R.id.txtDatePic);
        putDate.setVisibility(View.GONE);
        empty = (TextView) v.findViewById(R.id.empty);
        listView = (ListView) v.findViewById(R.id.listFargment);
        viewLeaveAdaptor = new ViewLeaveAdaptor(getActivity(), arrayList);
        listView.setAdapter(viewLeaveAdaptor);
        // The empty view takes the list's place whenever the adapter has no rows. That includes
        // while a reload is running and after a failed request.
        listView.setEmptyView(empty);

        // Copies the tapped row's fields into extras for LeaveDetailPage. Any exception, such as a
        // position outside a list just cleared by a reload, is swallowed and nothing opens.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            try {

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
                bundle.putString("action_reason", arrayList.get(position).getAction_reason());
                //assign it to the intent to be sent
                Intent myIntent = new Intent(getActivity(), LeaveDetailPage.class);

                myIntent.putExtras(bundle);
                startActivity(myIntent);

            } catch (Exception ignored) {
            }

        });

    }


    /**
     * Reloads on every resume, so coming back from the detail screen shows the list as the server
     * now has it.
     */
    @Override
    public void onResume() {
        super.onResume();
        String userTypeCode = session.getUserTypeCode();
        String empCode = session.getEmpNo();
        new getCatalogueList().execute(userTypeCode, empCode);
    }


    /**
     * Rewrites a dd-MM-yyyy string as dd-MMM-yyyy, turning the month number into its three-letter
     * English name; Locale.US fixes that language. Unparsable input leaves date null, and the
     * method then returns null. The outer catch is for android.net.ParseException, a different
     * type from the java.text one caught inside.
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

    /**
     * The progress dialog is a fragment field, so it is created on the first run and shown again
     * on later reloads.
     */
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
            // Clearing before the request means a failed reload leaves an empty list rather than
            // the old rows.
            arrayList.clear();
            viewLeaveAdaptor.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... args) {

            Response response = null;
            OkHttpClient client = new OkHttpClient();

            // args[0] is the user type code and args[1] the employee number, in the order onResume
            // passes them.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("user_type_code", args[0])
                    .add("userid", args[1])
                    .build();

            Request request = new Request.Builder()
                    .url("https://api.example/school/webservices/index-teacher.php?act=SA_85")
                    .post(formBody)
                    .build();

            // As in the upload task, any network or body-reading failure becomes a null result.
            try {
                response = client.newCall(request).execute();
            } catch (IOException ignored) {
            }
            try {
                if (response != null) {
                    return response.body().string();
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String data) {

            /* Close the progress bar dialog */
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            // The fragment may be detached by the time the reply arrives. With no activity, the
            // toast and list updates are skipped.
            if (getActivity() == null) return;
            if (data != null) {
                try {

                    JSONObject jsonObject = new JSONObject(data);

                    // Check the success flag in JSON
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            LeaveModel leaveModel = new LeaveModel();


                            String first_name = c.getString("first_name");
                            String last_name = c.getString("last_name");
                            leaveModel.setAppliedBy(first_name + " " + last_name);

                            // The formatted date is split on "-" into day, month name and year.
                            // The year's last two digits give the month'year label: month name,
                            // apostrophe, two digits. If parsing failed there are no three parts,
                            // and both fields stay unset.
                            String appliedDate = parseDateToddMMyyyy(c.getString("applied_date"));
                            String[] arrayDate = appliedDate == null ? new String[0] : appliedDate.split("-");
                            if (arrayDate.length == 3) {
                                String year = arrayDate[2].substring(2, 4);
                                String day = arrayDate[0];
                                String month = arrayDate[1];
                                leaveModel.setMonth_year(month + "'" + year);
                                leaveModel.setDate_day(day);
                            }


                            String startDate = c.getString("startdate");
                            String endDate = c.getString("enddate");
                            leaveModel.setFromDate(startDate);
                            leaveModel.setToDate(endDate);
                            String leaveStatus = c.getString("status");
                            leaveModel.setStatus(leaveStatus);
                            String leaveId = c.getString("leave_id");
                            leaveModel.setLeaveId(leaveId);
                            String empId = c.getString("appliedby");
                            leaveModel.setAppliedId(empId);
                            String disc = c.getString("reason");
                            leaveModel.setReason(disc);
                            // The raw applied_date is also stored unformatted, next to the split
                            // label.
                            String date = c.getString("applied_date");
                            leaveModel.setAppliedDate(date);
                            String remark = c.getString("action_reason");
                            leaveModel.setAction_reason(remark);

                            arrayList.add(leaveModel);
                        }

                        // One refresh after the loop. A JSONException on any entry leaves the
                        // earlier rows in the list but skips this refresh.
                        viewLeaveAdaptor.notifyDataSetChanged();
                    } else {
                        // When success is false, the server's message becomes the empty view's
                        // text. The view is visible because onPreExecute cleared the list.
                        String message = jsonObject.getString("message");
                        empty.setText(message);
                        viewLeaveAdaptor.notifyDataSetChanged();
                    }

                } catch (JSONException ignored) {
                }
            } else {
                // A null result means there was no response or the body could not be read.
                Toast.makeText(getActivity(), "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }
        }
    }

}
