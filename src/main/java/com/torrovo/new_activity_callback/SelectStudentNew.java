package com.torrovo.new_activity_callback;

import android.content.Intent;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.temporary_selection.Picker;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name SelectStudentNew lists the students of the class "ID" and
section "section" and returns the picked one ("id" = admission no, "name").

*/
public class SelectStudentNew extends Picker {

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

    @Override
    protected String label(JSONObject row) throws JSONException {
        return row.getString("first_name") + " " + row.getString("last_name");
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        Intent intent = new Intent();
        intent.putExtra("id", row.getString("admission_no"));
        intent.putExtra("name", label(row));
        setResult(RESULT_OK, intent);
    }
}
