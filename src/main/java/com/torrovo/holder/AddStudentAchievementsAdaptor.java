/*
 * Lists students with a checkbox each on the screen that adds an achievement. Rows use
 * item_add_activities, showing the HomeworkClass name and id, and a checked icon only for status
 * "1". A tap flips the icon and the status in the shared HomeworkClass object. Unlike the plain
 * activity list, it then calls saveTicked.
 */
package com.torrovo.holder;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovo.modal.HomeworkClass;
import com.torrovo.schoolbox.AddStudentAchievements;
import com.torrovo.schoolbox.R;

import java.util.ArrayList;

/**
 * This Adaptor class binds all list of student inside add Achievements
 */
public class AddStudentAchievementsAdaptor extends BaseAdapter {
    @Nullable
    private static LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<HomeworkClass> data;

    public AddStudentAchievementsAdaptor(Activity a, ArrayList<HomeworkClass> d) {
        activity = a;
        data = d;
        // inflater is static, so every constructor call replaces the one inflater shared by all
        // instances of this class.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public @Nullable
    View getView(final int position, @Nullable View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.item_add_activities, null);


        TextView name = vi.findViewById(R.id.studentName);
        TextView studentId = vi.findViewById(R.id.studentId);
        final ImageView studentStatus = vi.findViewById(R.id.studentStatus);

        // getItem returns this same object, so callers see the toggled status through either the
        // data list or getItem.
        final HomeworkClass class1 = data.get(position);

        name.setText(class1.getClassName());
        studentId.setText(class1.getClassId());

        if (class1.getStudentStatus().equals("1")) {
            studentStatus.setImageResource(R.mipmap.checkbox_checked);
        } else {
            studentStatus.setImageResource(R.mipmap.checkbox_unchecked);
        }

        // Rebound on every call, so it captures this row's item. The icon and the model flip
        // together before saveTicked runs.
        studentStatus.setOnClickListener(view -> {
            if (class1.getStudentStatus().equals("1")) {
                studentStatus.setImageResource(R.mipmap.checkbox_unchecked);
                class1.setStudentStatus("0");
            } else {
                studentStatus.setImageResource(R.mipmap.checkbox_checked);
                class1.setStudentStatus("1");
            }
            // saveTicked runs on an AddStudentAchievements constructed here on each tap, a
            // separate object from the activity passed to the constructor.
            new AddStudentAchievements().saveTicked();

        });

        return vi;
    }

}
