package com.torrovo.new_activity_callback;

import android.content.Intent;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.temporary_selection.Picker;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name SelectSelectionNew lists the sections of the class "ID" and
returns the picked one ("id", "name").

*/
public class SelectSelectionNew extends Picker {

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
        Intent intent = new Intent();
        intent.putExtra("id", row.getString("cat_id"));
        intent.putExtra("name", label(row));
        setResult(RESULT_OK, intent);
    }
}
