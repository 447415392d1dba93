/*
 * Lists Student objects in item_selected_student rows, inflating a row only when no recycled view
 * is given. Each row shows the name and a checkbox image drawn from the student's status. Tapping
 * the image flips both the image and that status on the Student itself, so the caller reads the
 * ticks back from its own list.
 */
package com.torrovo.holder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovo.modal.Student;
import com.torrovo.schoolbox.R;

import java.util.ArrayList;

/**
 * This Adaptor class binds the tagged students of an activity, each with its tick
 */
public class ViewTagStudentAdaptor extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<Student> data;

    public ViewTagStudentAdaptor(Activity a, ArrayList<Student> d) {
        activity = a;
        data = d;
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.item_selected_student, null);

        TextView name = vi.findViewById(R.id.selectedEmp);
        final ImageView studentStatus = vi.findViewById(R.id.checked);
        final Student student = data.get(position);

        name.setText(student.getStudentName());
        // Only "1" draws the ticked box; any other status draws it unticked.
        if (student.getStudentStatus().equals("1")) {
            studentStatus.setImageResource(R.mipmap.checkbox_checked);
        } else {
            studentStatus.setImageResource(R.mipmap.checkbox_unchecked);
        }

        // A new listener is set on every bind, replacing any earlier one, so a recycled row
        // toggles the student now in it and not the one it last showed.
        studentStatus.setOnClickListener(view -> {
            if (student.getStudentStatus().equals("1")) {
                studentStatus.setImageResource(R.mipmap.checkbox_unchecked);
                student.setStudentStatus("0");
            } else {
                studentStatus.setImageResource(R.mipmap.checkbox_checked);
                student.setStudentStatus("1");
            }
        });

        return vi;
    }
}
