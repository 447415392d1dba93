package com.torrovo.schoolbox;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;
import com.torrovo.temporary_selection.Picker;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name SelectSubject lists the subjects a feedback can be about.
The picked one is shown in the feedback form.

*/
public class SelectSubject extends Picker {

    @Override
    protected String title() {
        return "Select Subject";
    }

    @Override
    protected String act() {
        return "SA_69";
    }

    @Override
    protected void form(FormEncodingBuilder form) {
        form.add("user_type", SessionManager.getInstance().getUserTypeCode());
    }

    @Override
    protected String label(JSONObject row) throws JSONException {
        return row.getString("subject");
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        Feedback.selectedSubject = row.getString("subject");
    }
}
