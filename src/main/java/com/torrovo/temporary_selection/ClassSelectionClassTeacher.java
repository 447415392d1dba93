package com.torrovo.temporary_selection;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name ClassSelectionClassTeacher lists the classes the logged-in staff
member may see (a class teacher the own class); the picked one becomes the session's class

*/
public class ClassSelectionClassTeacher extends Picker {

    @Override
    protected String title() {
        return "Select Class";
    }

    @Override
    protected String act() {
        return "SA_02_1";
    }

    @Override
    protected void form(FormEncodingBuilder form) {
        form.add("teacherID", SessionManager.getInstance().getEmpId())
                .add("user_type", SessionManager.getInstance().getUserTypeCode());
    }

    @Override
    protected String label(JSONObject row) throws JSONException {
        return row.getString("cat_value");
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.setClassId(row.getString("cat_id"));
        sessionManager.setClassName(row.getString("cat_value"));
    }
}
