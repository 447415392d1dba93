package com.torrovo.schoolbox;

import android.os.Bundle;
import android.widget.TextView;

/*

This Activity with the class name AchievementsDetail shows one achievement of the list: its
picture, title, date, venue and description.

*/
public class AchievementsDetail extends PictureDetail {

    @Override
    String title() {
        return "Achievement";
    }

    @Override
    void lines(Bundle bundle) {
        ((TextView) findViewById(R.id.line1)).setText("Venue: " + bundle.getString("venue"));
        ((TextView) findViewById(R.id.line2)).setText(bundle.getString("desc"));
    }
}
