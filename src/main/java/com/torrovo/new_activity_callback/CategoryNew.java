package com.torrovo.new_activity_callback;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.temporary_selection.Picker;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name CategoryNew lists the kinds of borrower of the library and
returns the picked one ("id", "name"): "2" is a student, other ids are user types.

*/
public class CategoryNew extends Picker {

    @Override
    protected String title() {
        return "Select Category";
    }

    @Override
    protected String act() {
        return "SA_181";
    }

    @Override
    protected void form(FormEncodingBuilder form) {
    }

    @Override
    protected String label(JSONObject row) throws JSONException {
        return row.getString("cat_value");
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        returnPicked(row.getString("cat_id"), row);
    }
}
