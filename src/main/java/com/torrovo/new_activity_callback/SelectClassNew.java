package com.torrovo.new_activity_callback;

import android.content.Intent;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;
import com.torrovo.temporary_selection.Picker;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name SelectClassNew lists the classes and returns the picked one
("id", "name").

*/
public class SelectClassNew extends Picker {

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
        SessionManager sessionManager = SessionManager.getInstance();
        form.add("teacherID", sessionManager.getEmpId());
        form.add("user_type", sessionManager.getUserTypeCode());
    }

    @Override
    protected String label(JSONObject row) throws JSONException {
        return row.getString("cat_value");
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        Intent intent = new Intent();
        intent.putExtra("id", row.getString("cat_id"));
        intent.putExtra("name", label(row));
        setResult(RESULT_OK, intent);
    }
}
