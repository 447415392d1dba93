package com.torrovo.schoolbox;

import android.os.Bundle;
import android.widget.TextView;

/*

This Activity with the class name ActivityDetail shows one activity of the list: its
picture, title, date and the students tagged in it.

*/
public class ActivityDetail extends PictureDetail {

    @Override
    String title() {
        return "Activity";
    }

    @Override
    void lines(Bundle bundle) {
        ((TextView) findViewById(R.id.line1)).setText("Students: " + bundle.getString("list"));
    }
}
