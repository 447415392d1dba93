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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Events</h1>
 * This fragment lists the school's events: staff see every event they sent, students and parents
 * the events sent to the student, with the answer given. A row opens the event; staff add one
 * with the "+".
 */
public class Event extends Fragment {

    // Set by UploadEvents and EventDetailParent when the list must be read again
    public static boolean isOk = false;
    SessionManager sessionManager;
    ListView listView;
    TextView empty;
    String modify_allowed = "0";
    ArrayList<HashMap<String, String>> events = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.event_list, container, false);
        sessionManager = SessionManager.getInstance();
        modify_allowed = getArguments().getString("modify_allowed");
        getActivity().findViewById(R.id.txtDatePic).setVisibility(View.GONE);

        empty = rootView.findViewById(R.id.empty);
        listView = rootView.findViewById(R.id.listView);
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EventDetailParent.class);
                for (String key : events.get(position).keySet()) {
                    intent.putExtra(key, events.get(position).get(key));
                }
                startActivity(intent);
            }
        });

        ImageView add = rootView.findViewById(R.id.add);
        if (modify_allowed.equals("1")) add.setVisibility(View.VISIBLE); else add.setVisibility(View.GONE);
        add.setOnClickListener(view -> startActivity(new Intent(getActivity(), UploadEvents.class)));

        isOk = false;
        new GetEvents().execute();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isOk) {
            isOk = false;
            new GetEvents().execute();
        }
    }

    /**
     * Reads the events. Parameters sent to server: user_type, student_id (admission no of the
     * student, "" for staff), section_id (the student's section)
     */
    private class GetEvents extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
            progressDialog.show();
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            boolean staff = modify_allowed.equals("1");
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("user_type", sessionManager.getUserTypeCode())
                    .add("student_id", staff ? "" : sessionManager.getEmpNo())
                    .add("section_id", staff ? "" : sessionManager.getSTUDENT_SECTION_ID())
                    .build();
            Request request = new Request.Builder()
                    .url("http://api.example/portal/webservices/index-teacher.php?act=SA_190")
                    .post(formBody)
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
            events.clear();
            if (result == null) {
                empty.setText("Internet Connection Issue");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject event = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            Iterator<String> keys = event.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                map.put(key, event.getString(key));
                            }
                            events.add(map);
                        }
                    } else {
                        empty.setText(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                }
            }
            listView.setAdapter(new SimpleAdapter(getActivity(), events, android.R.layout.simple_list_item_2,
                    new String[]{"title", "status"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }
}
