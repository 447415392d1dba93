package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.holder.AchievementsAdaptor;
import com.torrovo.modal.GalleryModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Achievements</h1>
 * This fragment lists the achievements of the school's students and staff, with their picture.
 * A row opens the achievement; staff add one with the "+".
 */
public class Achievements extends Fragment {

    // Set by UploadAchievements when the list must be read again
    public static boolean isRefresh = false;
    AchievementsAdaptor achievementsAdaptor;
    TextView empty;
    ArrayList<GalleryModel> achievements = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.achievement_list, container, false);
        String modify_allowed = getArguments().getString("modify_allowed");
        getActivity().findViewById(R.id.txtDatePic).setVisibility(View.GONE);

        empty = rootView.findViewById(R.id.empty);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        achievementsAdaptor = new AchievementsAdaptor(getActivity(), achievements, recyclerView);
        recyclerView.setAdapter(achievementsAdaptor);

        ImageView add = rootView.findViewById(R.id.add);
        if (modify_allowed.equals("1")) add.setVisibility(View.VISIBLE); else add.setVisibility(View.GONE);
        add.setOnClickListener(view -> startActivity(new Intent(getActivity(), UploadAchievements.class)));

        isRefresh = false;
        new GetAchievements().execute();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh) {
            isRefresh = false;
            new GetAchievements().execute();
        }
    }

    private class GetAchievements extends AsyncTask<String, String, String> {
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
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder().add("date", "").build();
            Request request = new Request.Builder()
                    .url("http://api.example/portal/webservices/index-teacher.php?act=SA_192")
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
            achievements.clear();
            empty.setVisibility(View.VISIBLE);
            if (result == null) {
                empty.setText("Internet Connection Issue");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject achievement = jsonArray.getJSONObject(i);
                            GalleryModel galleryModel = new GalleryModel();
                            galleryModel.setImageName(achievement.getString("title"));
                            galleryModel.setImageUrl(achievement.getString("image"));
                            galleryModel.setCreated_date(achievement.getString("date"));
                            // AchievementsAdaptor hands TagedStudent on as "venue" and ImageId as "desc"
                            galleryModel.setTagedStudent(achievement.getString("venue"));
                            galleryModel.setImageId(achievement.getString("description"));
                            achievements.add(galleryModel);
                        }
                        empty.setVisibility(View.GONE);
                    } else {
                        empty.setText(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                }
            }
            achievementsAdaptor.notifyDataSetChanged();
        }
    }
}
