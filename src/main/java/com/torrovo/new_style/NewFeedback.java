/*
 * Shows a searchable, date-grouped list of feedback entries fetched from a web service for the
 * current user's type code and id from SessionManager, and reloads it on resume when the static
 * refresh flag is set. setupRecyclerView wraps the shared newNotificationModels list in an adapter
 * and starts SearchMobile. SearchMobile clears the list on the UI thread and posts both values on
 * a worker thread. It then rebuilds the list from the JSON reply and installs a fresh adapter,
 * with parseDateToddMMyyyy supplying each group's day and month-year labels.
 */
package com.torrovo.new_style;

import android.app.ProgressDialog;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;
import com.torrovo.new_adaptor.ListAdaptor;
import com.torrovo.new_model.ListItem;
import com.torrovo.new_model.NewNotificationModel;
import com.torrovo.schoolbox.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFeedback extends Fragment {
    RecyclerView recyclerView;
    /**
     * Static, so one value serves every instance of this fragment; onResume reloads only while it
     * is true and resets it first.
     */
    public static boolean isRefresh = false;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    boolean success = false;
    /**
     * The single list all adapters here wrap; it is cleared and refilled in place on each fetch.
     */
    ArrayList<NewNotificationModel> newNotificationModels = new ArrayList<>();
    ListAdaptor listAdaptor;
    TextView empty;
    String modify_allowed = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
            final View rootView = inflater.inflate(R.layout.new_notification, container, false);
            sessionManager = SessionManager.getInstance();
            modify_allowed = getArguments().getString("modify_allowed");
            // Reset so the first onResume does not add a fetch to the one setupRecyclerView
            // starts.
            isRefresh = false;
            setupRecyclerView(rootView);

        return rootView;
    }

    private void setupRecyclerView(View v) {
        empty = (TextView)v.findViewById(R.id.empty);
        // Taken from the host activity's layout rather than from v; hidden while this list is
        // shown.
        TextView datePic=(TextView) getActivity().findViewById(R.id.txtDatePic);
        datePic.setVisibility(View.GONE);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        listAdaptor = new ListAdaptor(getActivity(),newNotificationModels,recyclerView);
        recyclerView.setAdapter(listAdaptor);

        // Argument order matters: doInBackground posts args[0] as user_type and args[1] as
        // user_id.
        new SearchMobile().execute(sessionManager.getUserTypeCode(),sessionManager.getEmpId());

        final ImageView updateNotification = (ImageView) v.findViewById(R.id.updateNotification);
        // The upload icon stays hidden on this screen.
        updateNotification.setVisibility(View.GONE);

        final EditText inputSearch = (EditText) v.findViewById(R.id.inputSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) { }
            public void afterTextChanged(Editable arg0) {
                try{
                    // Uses whatever adapter listAdaptor holds at that moment, so after a load it
                    // filters the adapter onPostExecute built; exceptions from filter are
                    // swallowed.
                    listAdaptor.filter(arg0.toString());
                }catch (Exception e){

                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if(isRefresh){
            isRefresh = false;
            new SearchMobile().execute(sessionManager.getUserTypeCode(),sessionManager.getEmpId());
        }
    }
    /**
     * Reformats "yyyy-MM-dd" text as "yyyy-MMM-dd" with US English month abbreviations, returning
     * null when parsing fails; month 03 and day 05 become the year, "Mar" and "05". Parsing is
     * lenient by default, so out-of-range fields roll over.
     */
    @Nullable
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "yyyy-MMM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);

        Date date = null;
        String str = null;

        try {
            try{
                date = inputFormat.parse(time);
            }catch (Exception e){
            }
            if (date != null) str = outputFormat.format(date);
        } catch (ParseException e) {
        }
        return str;
    }

    private class SearchMobile extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null){
                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            }
            else{
                progressDialog.show();
            }
            // Emptied so a reload replaces rather than appends; the adapter learns of the change
            // in onPostExecute.
            newNotificationModels.clear();
        }

        @Override
        protected String doInBackground(String... args) {
            String response = null;
            OkHttpClient client = new OkHttpClient();
            String query = "https://sites.campus-portal.example/campus_portal/webservices/index-teacher.php?act=SA_105_1";

            RequestBody formBody = new FormEncodingBuilder()
                    .add("user_type", args[0])
                    .add("user_id", args[1])
                    .build();


            Request request = new Request.Builder().url(query).post(formBody)
                    .build();
            Response r = null;
            try {
                // A blocking call, hence its place in doInBackground; an IOException leaves r null
                // and the returned result null.
                r  = client.newCall(request).execute();
            } catch (IOException e) {
            }
            if(r != null) {
                try {
                    // Read whatever the HTTP status, leaving any non-JSON body to the JSON parse.
                    response = r.body().string();
                } catch (IOException e) {
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            if(result != null){
                try{
                    JSONObject object = new JSONObject(result);
                    // Expects success plus a data array of groups, each with date and a content
                    // array; a missing key throws JSONException and ends parsing, with earlier
                    // groups kept.
                    success = object.getBoolean("success");
                    if(success){
                        JSONArray jsonArray = object.getJSONArray("data");
                        for(int i = 0;i<jsonArray.length();i++){
                            JSONObject group = jsonArray.getJSONObject(i);
                            NewNotificationModel newNotificationModel = new NewNotificationModel();
                            JSONArray jsonArray1 = group.getJSONArray("content");
                            ArrayList<ListItem> listItemArrayList = new ArrayList<>();
                            for(int j = 0;j<jsonArray1.length();j++){
                                JSONObject jsonObject = jsonArray1.getJSONObject(j);
                                ListItem listItem = new ListItem();
                                // Each row shows subject as the title, comment as the description
                                // and mobile_no as the sender, with no attachment.
                                listItem.setDescription(jsonObject.getString("comment"));
                                listItem.setSender(jsonObject.getString("mobile_no"));
                                listItem.setAttachment("");
                                listItem.setShowIconType("pencil");
                                listItem.setTitle(jsonObject.getString("subject"));
                                listItemArrayList.add(listItem);
                            }
                            // The pieces year, "Mar", "05" give the category "05" and a year_month
                            // of "Mar" plus the year's last two digits; an unparseable date leaves
                            // the group unlabelled but still added.
                            String shortDate = parseDateToddMMyyyy(group.getString("date"));
                            if (shortDate != null) {
                                String newShortDate[] = shortDate.split("-");
                                newNotificationModel.setDateCategoryName(newShortDate[2]);
                                newNotificationModel.setYear_month(newShortDate[1]+" "+newShortDate[0].substring(2));
                            }
                            newNotificationModel.setListItems(listItemArrayList);
                            newNotificationModels.add(newNotificationModel);
                        }
                        // A fresh adapter over the same list replaces the setup one, so searches
                        // filter through it afterwards.
                        listAdaptor = new ListAdaptor(getActivity(),newNotificationModels,recyclerView);
                        recyclerView.setAdapter(listAdaptor);
                        listAdaptor.notifyDataSetChanged();
                    }
                    else{
                        // The failure reply's "message" is shown in the empty view.
                        listAdaptor.notifyDataSetChanged();
                        empty.setVisibility(View.VISIBLE);
                        empty.setText(object.getString("message"));
                    }
                }
                catch (JSONException e){

                }
            }
            // With a null result nothing else runs, so the cleared list stays empty; any exception
            // from dismiss is swallowed.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }


    }
}
