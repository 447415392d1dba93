/*
 * Fragment that lists the fee periods of the student held in the session, under a header with the
 * student's name, year, class and totals. onCreateView gets the SessionManager, binds the views,
 * attaches a FeesAdapter to the shared fee list, and, if online, runs LoadFee with the session's
 * getEmpId value. The reply fills the header from its "student" object and rebuilds the rows from
 * "data". Tapping a row opens FeeDetail with that row's id. A false success puts the server's
 * message in the empty view.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.torrovo.holder.FeesAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeeSchedule extends Fragment {

    Context context;
    ListView feeListView;
    TextView empty, studentName, AcademicYear, classSection,
            totalFee, feePaid;

    FeesAdapter adapter;
    /**
     * Backs the adapters; the row click reads the id by position, so the order of this list must
     * match the order of the rows shown.
     */
    ArrayList<HashMap<String, String>> fee = new ArrayList<>();
    @NonNull
    HashMap<String, String> name_map = new HashMap<>();
    /**
     * Holds the message from the last unsuccessful reply.
     */
    String msg = "";
    SessionManager session;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fees, container,
                false);
        context = getActivity();
        progressStuff();
        iniStuff(rootView);
        return rootView;
    }

    private void progressStuff() {
        session = SessionManager.getInstance();
    }

    private void iniStuff(@NonNull View rootView) {
        // The host activity's layout must contain txtDatePic, since the result is used without a
        // null check; it is hidden while this fragment is shown.
        TextView txtDatePic = (TextView) getActivity().findViewById(
                R.id.txtDatePic);
        txtDatePic.setVisibility(View.GONE);
        empty = (TextView) rootView.findViewById(R.id.empty);
        feeListView = (ListView) rootView.findViewById(R.id.feesList);
        adapter = new FeesAdapter(getActivity(), fee);
        feeListView.setAdapter(adapter);
        // The empty view shows whenever the list has no rows: before the reply arrives, after a
        // failure, or when data is empty.
        feeListView.setEmptyView(empty);
        studentName = (TextView) rootView.findViewById(R.id.studentName);
        AcademicYear = (TextView) rootView.findViewById(R.id.AcademicYear);
        classSection = (TextView) rootView.findViewById(R.id.classSection);
        totalFee = (TextView) rootView.findViewById(R.id.totalFee);
        feePaid = (TextView) rootView.findViewById(R.id.feePaid);
        feeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes fee, and the "id" passed on comes from the matching data item
                // of the reply.
                Intent intent = new Intent(getActivity(), FeeDetail.class);
                intent.putExtra("id", fee.get(position).get("id"));
                startActivity(intent);
            }
        });
        // When offline a toast is shown and no request is made.
        if(isOnline() == false){
            Toast.makeText(getActivity(),"Network Problem",Toast.LENGTH_LONG).show();
        }else{
            String studentId = session.getEmpId();
            new LoadFee().execute(studentId);
        }
    }
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    private class LoadFee extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                // The dialog belongs to this task and is created from the host activity.
                progressDialog = CustomProgressDialog
                        .createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }

        }
        @Nullable
        @Override
        protected String doInBackground(String... arg0) {
            OkHttpClient client = new OkHttpClient();
            String responseString = null;
            RequestBody formBody = new FormEncodingBuilder()
                    .add("studentid",arg0[0])
                    .build();
            Request request = null;
            request = new Request.Builder().url("https://sites.campus-portal.example/school_portal/webservices/index-teacher.php?act=SA_135")
                    .post(formBody).build();

            Response response = null;
            try {
                // An IOException leaves response null, and a failed body read leaves
                // responseString null; onPostExecute reports null as a network problem.
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }
            if (response != null)
                try {
                    responseString = response.body().string();
                } catch (IOException e) {
                }
            return responseString;
        }
        @Override
        protected void onPostExecute(@Nullable String result) {

            try {
                // Exceptions from dismissing the dialog are ignored so the reply is still
                // processed.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            if (result != null) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    boolean success = resultObject.getBoolean("success");
                    if (success) {
                        JSONObject studentData = resultObject.getJSONObject("student");
                        name_map.put("studentName", studentData.getString("name"));
                        name_map.put("AcademicYear", studentData.getString("year"));
                        name_map.put("total_fee_payable", studentData.getString("total_fee_payable"));
                        name_map.put("fee_paid",studentData.getString("fee_paid"));
                        // Class and section names are joined with one space, for example "5" and
                        // "A" give "5 A".
                        name_map.put("classSection",studentData.getString("class_name")+" "+studentData.getString("section_name"));
                        JSONArray feeItems = resultObject.getJSONArray("data");
                        // Cleared first so that a repeated load replaces the rows instead of
                        // adding to them.
                        fee.clear();
                        HashMap<String, String> feeRow;
                        for (int i = 0; i < feeItems.length(); i++) {
                            JSONObject feeItem = feeItems.getJSONObject(i);
                            feeRow = new HashMap<>();
                            feeRow.put("period", feeItem.getString("period"));
                            feeRow.put("status", feeItem.getString("status"));
                            feeRow.put("total", feeItem.getString("total"));
                            feeRow.put("id", feeItem.getString("id"));
                            feeRow.put("due_date", feeItem.getString("due_date"));

                            fee.add(feeRow);
                        }
                        studentName.setText(name_map.get("studentName"));
                        AcademicYear.setText(name_map.get("AcademicYear"));
                        classSection.setText(name_map.get("classSection"));
                        totalFee.setText("Rs. " + name_map.get("total_fee_payable"));
                        feePaid.setText("Rs. "+name_map.get("fee_paid"));
                        // A new adapter over the same refilled list is attached on each successful
                        // load.
                        adapter = new FeesAdapter(getActivity(), fee);
                        feeListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        // The fee list is left unchanged here, so on a first load it is still
                        // empty and the empty view shows this message.
                        msg = resultObject.getString("message");
                        empty.setText(msg);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Parse errors, such as a missing key, are reported by showing the exception's
                    // message in a toast.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "Network Problem", Toast.LENGTH_LONG).show();
            }
        }
    }
}
