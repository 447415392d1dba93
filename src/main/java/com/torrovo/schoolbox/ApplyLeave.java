/*
 * Shows the signed-in user's applied leaves in a list and, when the first argument is "1", offers
 * a button that opens ApplyLeaveActivity to apply for a new one. The list is loaded by
 * getCatalogueList, which posts the session's employee number to the server, parses the JSON reply
 * into LeaveModel rows and refreshes ApplyLeaveAdaptor over the shared arrayList. Tapping a row
 * opens AppliedLeaveDetailPage with that row's fields. The static isResume flag is set by
 * ApplyLeaveActivity after a successful submission, so the next onResume reloads the list.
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

/**
 * <h1>Apply LeaveReport</h1>
 * This fragment will show the user list of applied leave
 * with leave from ,leave To date and status of leave.
 * If admin add the privileges to update Leave ,then user will
 * able to apply for leave.
 */
public class ApplyLeave extends Fragment {

    /**
     * Adapter bound to arrayList; every change to arrayList must be followed by
     * notifyDataSetChanged on this adapter.
     */
    ApplyLeaveAdaptor applyLeaveAdaptor;
    ListView listView;
    TextView empty;
    /**
     * Set to true by ApplyLeaveActivity after a leave is applied; onResume reloads only while it
     * is true and then clears it.
     */
    public static boolean isResume = false;

    /**
     * Created on the first fetch and reused by later fetches, so reloads do not build a new
     * dialog.
     */
    private ProgressDialog progressDialog;
    SessionManager session;

    @NonNull
    ArrayList<LeaveModel> arrayList = new ArrayList<>();
    @NonNull    String msg = "";
    /**
     * Holds the "itemId" argument; only the value "1" makes the apply button visible.
     */
    String modify_allowed="0";

    /**
     * The itemId string becomes modify_allowed in onCreate, so pass "1" to allow applying for
     * leave.
     */
    @NonNull
    public static ApplyLeave newInstance(final String itemId, final String vicinity) {
        final ApplyLeave fragmentFirst = new ApplyLeave();

        final Bundle args = new Bundle();
        args.putString("itemId", itemId);
        args.putString("vicinity", vicinity);
        fragmentFirst.setArguments(args);

        return fragmentFirst;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here, before onCreateView, because iniStuff uses it to decide the apply button's
        // visibility.
        modify_allowed = getArguments().getString("itemId");
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.apply_leave, container, false);

        // Cleared because iniStuff already starts a fetch, so the first onResume after creation
        // does not fetch a second time.
        isResume=false;

        progressStuff();
        iniStuff(rootView);

        return rootView;
    }

    /**
     * initializing the session manager
     */
    private void progressStuff() {
        session = SessionManager.getInstance();
    }

    /**
     * initiazing the array list for the applied leave and setting it to the adapter
     */
    private void iniStuff(@NonNull View v) {

        // The date view belongs to the host activity's layout, not to this fragment, so it is
        // looked up through getActivity().
        TextView txtDatePic = getActivity().findViewById(R.id.txtDatePic);
        txtDatePic.setVisibility(View.GONE);

        empty   = v.findViewById(R.id.empty);
        listView = v.findViewById(R.id.listFargment);
        applyLeaveAdaptor =new ApplyLeaveAdaptor(getActivity(),arrayList);
        listView.setAdapter(applyLeaveAdaptor);
        // The empty view shows while arrayList has no rows, including while a fetch is running,
        // since onPreExecute clears the list.
        listView.setEmptyView(empty);

        final ImageView updateRemarks = v.findViewById(R.id.updateRemarks);
        if(modify_allowed.equals("1")){ updateRemarks.setVisibility(View.VISIBLE);} else{ updateRemarks.setVisibility(View.GONE); }

        updateRemarks.setOnClickListener(view -> startActivity(new Intent(getActivity(), ApplyLeaveActivity.class)));

        listView.setOnItemClickListener((parent, view, position, id) -> {
            try{
                Bundle bundle = new Bundle();

                // Every value is read from arrayList at the tapped position, so arrayList must
                // stay in step with what the adapter shows.
                bundle.putString("day",arrayList.get(position).getDate_day());
                bundle.putString("year",arrayList.get(position).getMonth_year());
                // The "disc" extra carries appliedBy, which onPostExecute fills from the server's
                // "reason" field.
                bundle.putString("disc",arrayList.get(position).getAppliedBy());
                bundle.putString("fromDate",arrayList.get(position).getFromDate());
                bundle.putString("toDate",arrayList.get(position).getToDate());
                bundle.putString("leaveStatus", arrayList.get(position).getStatus());
                bundle.putString("leaveId", arrayList.get(position).getLeaveId());
                bundle.putString("action_reason", arrayList.get(position).getAction_reason());

                Intent intent = new Intent(getActivity(), AppliedLeaveDetailPage.class);
                intent.putExtras(bundle);

                startActivity(intent);
            }catch (Exception e){}
        });

        final String empCode = session.getEmpNo();
        // The first load runs as soon as the view is built, using the employee number as the
        // "appliedby" form field.
        new getCatalogueList().execute(empCode);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after ApplyLeaveActivity reports a successful submission, not on every
        // return to this screen.
        if(isResume) {
            isResume=false;

            final String empCode = session.getEmpNo();
            new getCatalogueList().execute(empCode);
        }
    }

    /**
     * Converting received date to this fromat dd-mm-yyy to dd-mmm-yyy for any time you wanted.
     * @param timme pass date as String
     * @return the date in dd-MMM-yyyy format
     */
    @Nullable
    public String parseDateToddMMyyyy(String timme) {

        // Input days and months are numeric, e.g. "05-03-yyyy" becomes "05-Mar-yyyy"; Locale.US
        // keeps the month abbreviation in English.
        final String inputPattern = "dd-MM-yyyy";
        final String outputPattern = "dd-MMM-yyyy";
        @NonNull final SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        @NonNull final SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);
        @Nullable Date date = null;
        @Nullable String str = null;

        try {
            try {
                // SimpleDateFormat is lenient by default, so an unpadded value such as "5-3-yyyy"
                // also parses.
                date = inputFormat.parse(timme);
            } catch (ParseException e) {
                e.getMessage();
            }
            if (date != null) str = outputFormat.format(date);
        } catch (android.net.ParseException e) {
            e.getMessage();
        }

        // Returns null when the text cannot be parsed, and onPostExecute then leaves the row's day
        // and month fields unset.
        return str;
    }

    /**
     * This asyc task method to fetch the leave application record
     * and showing to the user.
     * Parameter send to server:
     * a)appliedby:string
     */
    private class getCatalogueList  extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressDialog==null){
                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            }else{
                progressDialog.show();
            }

            // The list is cleared before every fetch so a reload replaces the rows instead of
            // appending duplicates.
            arrayList.clear();
            applyLeaveAdaptor.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(@NonNull String... strings) {
            String response = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("appliedby",strings[0])
                    .build();

            Request request = new Request.Builder()
                    .url("https://portal.example/school/webservices/index-teacher.php?act=SA_83")
                    .post(formBody)
                    .build();

            Response response1 = null;
            try {
                response1 = client.newCall(request).execute();
            } catch (IOException e) {
            }
            if (response1 != null) {
                try {
                    response = response1.body().string();
                } catch (Exception e) {
                }
            }

            // Null means the call failed or its body could not be read; onPostExecute treats null
            // as a connection problem.
            return response;
        }

        @Override
        protected void onPostExecute(final String s) {
            // Dismissed first so the dialog closes on every outcome, including the early return
            // below.
            try{progressDialog.dismiss();}catch(Exception e){}
            // The fragment may have been detached while the request ran; without a host there is
            // nothing to update or toast into.
            if(getActivity()==null) return;
            if(s!=null){
                try{
                    final JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.getBoolean("success")==true) {
                        final JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i = i + 1) {

                            @NonNull
                            final JSONObject catalog = jsonArray.getJSONObject(i);
                            @NonNull
                            final LeaveModel information = new LeaveModel();
                            information.setAppliedBy(catalog.getString("reason"));
                            final String appliedDate = parseDateToddMMyyyy(catalog.getString("applied_date"));
                            // After formatting, "05-Mar-yyyy" splits into the day "05", the month
                            // "Mar" and the four-digit year.
                            final String[] arr = appliedDate == null ? new String[0] : appliedDate.split("-");
                            if (arr.length == 3) {
                                // Keeps the last two year digits, so the row shows month_year as
                                // "Mar'" plus those two digits.
                                final String year = arr[2].substring(2, 4);
                                final String day = arr[0];
                                final String month = arr[1];
                                information.setMonth_year(month + "'" + year);
                                information.setDate_day(day);
                            }
                            information.setAppliedDate(catalog.getString("applied_date"));
                            information.setFromDate(catalog.getString("startdate"));
                            information.setToDate(catalog.getString("enddate"));
                            information.setStatus(catalog.getString("status"));
                            information.setLeaveId(catalog.getString("leave_id"));
                            information.setAppliedId(catalog.getString("appliedby"));
                            information.setReason(catalog.getString("reason"));
                            information.setAction_reason(catalog.getString("action_reason"));

                            arrayList.add(information);
                        }

                        // One refresh after the loop instead of one per row.
                        applyLeaveAdaptor.notifyDataSetChanged();
                    }else{
                        // On a failed reply the server's message replaces the empty view's text,
                        // which is then visible because the list was cleared.
                        empty.setText(jsonObject.getString("message"));
                        applyLeaveAdaptor.notifyDataSetChanged();
                    }
                }catch(JSONException e){
                    // A malformed reply or a missing key stops the loop, so rows added before the
                    // failing one stay in the list.
                    Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(getActivity(),"Internet Connection Issue",Toast.LENGTH_LONG).show();
            }
        }
    }
}
