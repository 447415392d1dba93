package com.torrovo.schoolbox;

import android.support.v7.widget.RecyclerView;

import com.torrovo.holder.ActivitiesAdaptor;
import com.torrovo.modal.GalleryModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Activities</h1>
 * This fragment lists the school's activities, with their picture and the students tagged in them.
 * A row opens the activity; staff add one with the "+".
 */
public class Activities extends PictureList {

    // Set by UploadActivity when the list must be read again
    public static boolean isRefresh = false;

    @Override
    String act() {
        return "SA_193";
    }

    @Override
    RecyclerView.Adapter<?> newAdaptor(RecyclerView recyclerView) {
        return new ActivitiesAdaptor(getActivity(), rows, recyclerView);
    }

    @Override
    Class<?> upload() {
        return UploadActivity.class;
    }

    @Override
    void fill(GalleryModel galleryModel, JSONObject row) throws JSONException {
        galleryModel.setTagedStudent(row.getString("students"));
        galleryModel.setStudents(row.getString("students"));
        galleryModel.setImageId(row.getString("id"));
    }

    @Override
    boolean takeRefresh() {
        boolean refresh = isRefresh;
        isRefresh = false;
        return refresh;
    }
}
