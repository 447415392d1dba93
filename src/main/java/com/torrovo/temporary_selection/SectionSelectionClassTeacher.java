package com.torrovo.temporary_selection;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name SectionSelectionClassTeacher lists the sections of the class
given as "ID"; the picked one becomes the session's section

*/
public class SectionSelectionClassTeacher extends Picker {

    @Override
    protected String title() {
        return "Select Section";
    }

    @Override
    protected String act() {
        return "SA_101";
    }

    @Override
    protected void form(FormEncodingBuilder form) {
        form.add("class_id", getIntent().getStringExtra("ID"));
    }

    @Override
    protected String label(JSONObject row) throws JSONException {
        return row.getString("cat_value");
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.setSectionId(row.getString("cat_id"));
        sessionManager.setSectionName(row.getString("cat_value"));
    }
}
