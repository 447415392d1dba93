package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.holder.GalleryAdaptor;
import com.torrovo.modal.GalleryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/*

This Activity with the class name OutsideGallery shows the school's pictures before login

*/
public class OutsideGallery extends AppCompatActivity {

    GalleryAdaptor galleryAdaptor;
    ArrayList<GalleryModel> galleryModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outside_gallery);
        headerBar();

        RecyclerView galleryImage = (RecyclerView) findViewById(R.id.galleryImage);
        galleryImage.setLayoutManager(new GridLayoutManager(this, 3));
        galleryAdaptor = new GalleryAdaptor(this, galleryModels, galleryImage);
        galleryImage.setAdapter(galleryAdaptor);

        // Nobody is logged in, so no student is sent
        new GetGallery().execute("");
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Drawable upArrow = ContextCompat.getDrawable(OutsideGallery.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(OutsideGallery.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Gallery");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class GetGallery extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.createProgressDialog(OutsideGallery.this);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strArr) {
            String res = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("student_id", strArr[0])
                    .build();
            Request request = new Request.Builder()
                    .url("http://api.school-portal.example/portal/webservices/index-teacher.php?act=SA_70")
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                res = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            progressDialog.dismiss();
            if (response == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (!jsonObject.getBoolean("success")) {
                    Toast.makeText(OutsideGallery.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    return;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);
                    GalleryModel galleryModel = new GalleryModel();
                    galleryModel.setImageName(row.getString("gallery_name"));
                    galleryModel.setImageUrl(row.getString("gallery_image_url"));
                    galleryModel.setImageId(row.getString("gallery_id"));
                    galleryModels.add(galleryModel);
                }
                galleryAdaptor.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
