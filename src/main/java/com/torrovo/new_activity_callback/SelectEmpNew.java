package com.torrovo.new_activity_callback;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.temporary_selection.EmployeeList;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name SelectEmpNew lists the people of the user type "user_type", as
EmployeeList does for teachers, and returns the picked one ("id" = employee no, "name").

*/
public class SelectEmpNew extends EmployeeList {

    @Override
    protected void form(FormEncodingBuilder form) {
        form.add("user_type", getIntent().getStringExtra("user_type"));
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        returnPicked(row.getString("emp_no"), row);
    }
}
