package com.torrovo.temporary_selection;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name SubjectSelection lists the subjects of the class "ID" and section
"section"; the picked subject goes into the session for the screen that asked.

*/
public class SubjectSelection extends Picker {

    @Override
    protected String title() {
        return "Select Subject";
    }

    @Override
    protected String act() {
        return "SA_112";
    }

    @Override
    protected void form(FormEncodingBuilder form) {
        form.add("user_type", SessionManager.getInstance().getUserTypeCode());
        form.add("class_id", getIntent().getStringExtra("ID"));
        form.add("section_id", getIntent().getStringExtra("section"));
        form.add("user_id", SessionManager.getInstance().getEmpId());
    }

    @Override
    protected String label(JSONObject row) throws JSONException {
        return row.getString("subject");
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        SessionManager.getInstance().setSubjectId(row.getString("subject_id"));
        SessionManager.getInstance().setSubjectName(row.getString("subject"));
    }
}
