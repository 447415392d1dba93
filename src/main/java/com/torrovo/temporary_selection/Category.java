package com.torrovo.temporary_selection;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name Category lists who a notification can go to: a user type, whose
people are picked next (SelectCategoryId2 not "0"), or the students of one class and section.

*/
public class Category extends Picker {

    @Override
    protected String title() {
        return "Select Category";
    }

    @Override
    protected String act() {
        return "SA_161";
    }

    @Override
    protected void form(FormEncodingBuilder form) {
        form.add("user_type", SessionManager.getInstance().getUserTypeCode());
    }

    @Override
    protected String label(JSONObject row) throws JSONException {
        if (row.optString("section_name").equals("")) {
            return row.getString("cat_value");
        }
        return row.getString("cat_value") + ": " + row.getString("class_name") + " " + row.getString("section_name");
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.setSelectCategory(row.getString("cat_value"));
        sessionManager.setSelectCategoryId(row.getString("cat_id"));
        sessionManager.setSelectCategoryId2(row.getString("cat_id2"));
        sessionManager.setClassId(row.optString("class_id"));
        sessionManager.setClassName(row.optString("class_name"));
        sessionManager.setSectionId(row.optString("section_id"));
        sessionManager.setSectionName(row.optString("section_name"));
    }
}
