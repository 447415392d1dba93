package com.torrovo.new_activity_callback;

import android.content.Intent;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.temporary_selection.Picker;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name SelectEmpNew lists the people of the user type "user_type" and
returns the picked one ("id" = employee no, "name").

*/
public class SelectEmpNew extends Picker {

    @Override
    protected String title() {
        return "Select Employee";
    }

    @Override
    protected String act() {
        return "SA_04";
    }

    @Override
    protected void form(FormEncodingBuilder form) {
        form.add("user_type", getIntent().getStringExtra("user_type"));
    }

    @Override
    protected String label(JSONObject row) throws JSONException {
        return row.getString("name");
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        Intent intent = new Intent();
        intent.putExtra("id", row.getString("emp_no"));
        intent.putExtra("name", label(row));
        setResult(RESULT_OK, intent);
    }
}
