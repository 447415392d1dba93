package com.torrovo.temporary_selection;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name SectionSelection lists the sections of the class given as "ID";
the picked section goes into the session for the screen that asked.

*/
public class SectionSelection extends Picker {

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
        form.add("class_id", "[\"" + getIntent().getStringExtra("ID") + "\"]");
    }

    @Override
    protected String label(JSONObject row) throws JSONException {
        return row.getString("cat_value");
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        SessionManager.getInstance().setSectionId(row.getString("cat_id"));
        SessionManager.getInstance().setSectionName(row.getString("cat_value"));
    }
}
