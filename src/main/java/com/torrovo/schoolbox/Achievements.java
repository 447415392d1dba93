package com.torrovo.schoolbox;

import android.support.v7.widget.RecyclerView;

import com.torrovo.holder.AchievementsAdaptor;
import com.torrovo.modal.GalleryModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Achievements</h1>
 * This fragment lists the achievements of the school's students and staff, with their picture.
 * A row opens the achievement; staff add one with the "+".
 */
public class Achievements extends PictureList {

    // Set by UploadAchievements when the list must be read again
    public static boolean isRefresh = false;

    @Override
    String act() {
        return "SA_192";
    }

    @Override
    RecyclerView.Adapter<?> newAdaptor(RecyclerView recyclerView) {
        return new AchievementsAdaptor(getActivity(), rows, recyclerView);
    }

    @Override
    Class<?> upload() {
        return UploadAchievements.class;
    }

    @Override
    void fill(GalleryModel galleryModel, JSONObject row) throws JSONException {
        // AchievementsAdaptor hands TagedStudent on as "venue" and ImageId as "desc"
        galleryModel.setTagedStudent(row.getString("venue"));
        galleryModel.setImageId(row.getString("description"));
    }

    @Override
    boolean takeRefresh() {
        boolean refresh = isRefresh;
        isRefresh = false;
        return refresh;
    }
}
