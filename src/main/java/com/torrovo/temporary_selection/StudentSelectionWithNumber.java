package com.torrovo.temporary_selection;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name StudentSelectionWithNumber lists the students of the class "ID"
and section "section" with their admission numbers; the picked one becomes the session's student

*/
public class StudentSelectionWithNumber extends Picker {

    @Override
    protected String title() {
        return "Select Student";
    }

    @Override
    protected String act() {
        return "SA_94";
    }

    @Override
    protected void form(FormEncodingBuilder form) {
        form.add("classid", getIntent().getStringExtra("ID"))
                .add("sectionid", getIntent().getStringExtra("section"));
    }

    @Override
    protected String label(JSONObject row) throws JSONException {
        return row.getString("first_name") + " " + row.getString("last_name") + " (" + row.getString("admission_no") + ")";
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.setStudentId(row.getString("admission_no"));
        sessionManager.setStudentName(row.getString("first_name") + " " + row.getString("last_name"));
    }
}
