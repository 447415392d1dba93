package com.torrovo.temporary_selection;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name ClassSelection lists the school's classes; the picked class goes
into the session for the screen that asked.

*/
public class ClassSelection extends Picker {

    @Override
    protected String title() {
        return "Select Class";
    }

    @Override
    protected String act() {
        return "SA_100";
    }

    @Override
    protected void form(FormEncodingBuilder form) {
        form.add("teacherID", SessionManager.getInstance().getEmpId());
        form.add("user_type", SessionManager.getInstance().getUserTypeCode());
    }

    @Override
    protected String label(JSONObject row) throws JSONException {
        return row.getString("cat_value");
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        SessionManager.getInstance().setClassId(row.getString("cat_id"));
        SessionManager.getInstance().setClassName(row.getString("cat_value"));
    }
}
