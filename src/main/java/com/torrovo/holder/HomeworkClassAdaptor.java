package com.torrovo.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torrovo.modal.HomeworkClass;
import com.torrovo.schoolbox.R;

import java.util.ArrayList;

/**
 * This Adaptor class binds the subjects of a class, one name per row
 */
public class HomeworkClassAdaptor extends RowAdaptor<HomeworkClass> {

    public HomeworkClassAdaptor(Activity a, ArrayList<HomeworkClass> d) {
        super(a, d, R.layout.item_subject);
    }

    @Override
    protected void bind(View vi, HomeworkClass homeworkClass) {
        TextView subject = vi.findViewById(R.id.subject);
        subject.setText(homeworkClass.getClassName());
    }
}
