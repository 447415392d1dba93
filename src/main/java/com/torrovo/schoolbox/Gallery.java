/*
 * Shows gallery images in a three-column grid filled from a web service. onCreateView gets the
 * session, and initGallery then binds an adapter to the galleryModels list and starts TopSelling
 * with the session's employee id. The adapter and the task share that list. onPreExecute clears
 * it, and onPostExecute appends one model per entry of the reply's "data" array and then notifies
 * the adapter.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;
import com.torrovo.holder.GalleryAdaptor;
import com.torrovo.modal.GalleryModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gallery extends Fragment {

    SessionManager sessionManager;
    GalleryAdaptor galleryAdaptor;
    @NonNull
    ArrayList<GalleryModel> galleryModels = new ArrayList<>();

    public Gallery() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.gallery, container, false);
        sessionManager = SessionManager.getInstance();
        initGallery(rootView);
        return rootView;
    }


    private void initGallery(@NonNull View v) {

        // Found in the host activity, not in this layout, so this hides a view that the activity
        // owns.
        TextView txtDatePic = getActivity().findViewById(R.id.txtDatePic);
        txtDatePic.setVisibility(View.GONE);
        RecyclerView galleryImage = v.findViewById(R.id.galleryImage);
        RecyclerView.LayoutManager mLayoutManager;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        assert galleryImage != null;
        mLayoutManager = new LinearLayoutManager(getActivity());

        galleryImage.setLayoutManager(mLayoutManager);
        // The grid manager is set last and replaces the linear one, so items lay out three to a
        // row.
        galleryImage.setLayoutManager(gridLayoutManager);
        galleryImage.setItemAnimator(new DefaultItemAnimator());
        galleryImage.setHasFixedSize(true);
        galleryImage.setNestedScrollingEnabled(false);
        galleryImage.setFocusable(false);
        galleryAdaptor = new GalleryAdaptor(getActivity(), galleryModels, galleryImage);
        galleryImage.setAdapter(galleryAdaptor);

        // The employee id from the session is sent as the "student_id" form field in
        // doInBackground.
        String userId = sessionManager.getEmpId();

        new TopSelling().execute(userId);
    }

    private class TopSelling extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {

                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            } else {

                progressDialog.show();
            }

            // Emptied before each request so that a repeated load does not append duplicates to
            // the entries already shown.
            galleryModels.clear();
        }

        @Nullable
        @Override
        protected String doInBackground(String... strings) {
            // Left null if the call or the body read throws IOException. onPostExecute shows the
            // connection message for null.
            String res = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("student_id", strings[0])
                    .build();

            Request request = new Request.Builder()
                    .url("https://api.school-portal.example/portal/webservices/index-teacher.php?act=SA_70")
                    .post(formBody)
                    .build();

            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {

            }

            if (response != null) {
                try {
                    res = response.body().string();

                } catch (IOException e) {

                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(@Nullable final String res) {
            progressDialog.dismiss();

            JSONObject object;
            try {
                if (res != null) {
                    object = new JSONObject(res);
                    // A false "success" shows the server's "message" and leaves the list as it is.
                    boolean success = object.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = object.getJSONArray("data");

                        // Each entry must carry gallery_name, gallery_image_url and gallery_id. A
                        // missing key throws JSONException, which the catch below drops without a
                        // toast. A three-entry array adds three models, in the order of the reply.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            GalleryModel galleryModel = new GalleryModel();

                            String name = jsonObject.getString("gallery_name");
                            String imageUrl = jsonObject.getString("gallery_image_url");
                            String id = jsonObject.getString("gallery_id");

                            galleryModel.setImageName(name);
                            galleryModel.setImageUrl(imageUrl);
                            galleryModel.setImageId(id);
                            galleryModels.add(galleryModel);
                        }
                        // One notification after the loop redraws the grid once for the whole
                        // batch.
                        galleryAdaptor.notifyDataSetChanged();

                    } else {
                        String msg = object.getString("message");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Internet Connection Issue", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException ignored) {

            }
        }
    }

}
