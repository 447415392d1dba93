package com.torrovo.temporary_selection;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name StudentSelection lists the students of the class "ID" and section
"section"; the picked student (admission no and name) goes into the session for the screen that asked.

*/
public class StudentSelection extends Picker {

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
        form.add("classid", getIntent().getStringExtra("ID"));
        form.add("sectionid", getIntent().getStringExtra("section"));
    }

    /** The student's name, as the row shows it and as it is handed on. */
    protected String name(JSONObject row) throws JSONException {
        return row.getString("first_name") + " " + row.getString("last_name");
    }

    @Override
    protected String label(JSONObject row) throws JSONException {
        return name(row);
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        SessionManager.getInstance().setStudentId(row.getString("admission_no"));
        SessionManager.getInstance().setStudentName(name(row));
    }
}
