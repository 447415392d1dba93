package com.torrovo.schoolbox;

import android.content.Intent;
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
import com.squareup.okhttp.RequestBody;
import com.torrovo.modal.GalleryModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Picture list</h1>
 * What Achievements and Activities share: the rows with their picture, title and date; a row
 * opens its detail page; staff add one with the "+". The subclasses name the act, the adaptor,
 * the upload page, the rest of a row and their own isRefresh flag.
 */
public abstract class PictureList extends Fragment {

    RecyclerView.Adapter<?> adaptor;
    TextView empty;
    ArrayList<GalleryModel> rows = new ArrayList<>();

    // The act that lists the rows
    abstract String act();

    // The adaptor that shows rows
    abstract RecyclerView.Adapter<?> newAdaptor(RecyclerView recyclerView);

    // The page the "+" opens
    abstract Class<?> upload();

    // The row's fields other than title, image and date
    abstract void fill(GalleryModel galleryModel, JSONObject row) throws JSONException;

    // Clears the class's isRefresh flag and says whether it was set
    abstract boolean takeRefresh();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.achievement_list, container, false);
        String modify_allowed = getArguments().getString("modify_allowed");
        getActivity().findViewById(R.id.txtDatePic).setVisibility(View.GONE);

        empty = rootView.findViewById(R.id.empty);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adaptor = newAdaptor(recyclerView);
        recyclerView.setAdapter(adaptor);

        ImageView add = rootView.findViewById(R.id.add);
        if (modify_allowed.equals("1")) add.setVisibility(View.VISIBLE); else add.setVisibility(View.GONE);
        add.setOnClickListener(view -> startActivity(new Intent(getActivity(), upload())));

        takeRefresh();
        getRows();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (takeRefresh()) {
            getRows();
        }
    }

    private void getRows() {
        new ListTask(getActivity(), empty, "https://api.example/portal/webservices/index-teacher.php?act=" + act()) {
            @Override
            RequestBody form(String... params) {
                return new FormEncodingBuilder().add("date", "").build();
            }

            @Override
            void row(JSONObject row) throws JSONException {
                GalleryModel galleryModel = new GalleryModel();
                galleryModel.setImageName(row.getString("title"));
                galleryModel.setImageUrl(row.getString("image"));
                galleryModel.setCreated_date(row.getString("date"));
                fill(galleryModel, row);
                rows.add(galleryModel);
            }

            @Override
            void loaded() {
                empty.setVisibility(View.GONE);
            }

            @Override
            void done(@Nullable String result) {
                rows.clear();
                empty.setVisibility(View.VISIBLE);
                readRows(result);
                adaptor.notifyDataSetChanged();
            }
        }.execute();
    }
}
