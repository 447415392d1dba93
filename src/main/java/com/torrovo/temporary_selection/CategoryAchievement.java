package com.torrovo.temporary_selection;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name CategoryAchievement lists who an achievement can be for
(students, teachers, staff). The pick goes into the session; the upload form then opens the list
of people of that kind.

*/
public class CategoryAchievement extends Picker {

    @Override
    protected String title() {
        return "Select Category";
    }

    @Override
    protected String act() {
        return "SA_195";
    }

    @Override
    protected void form(FormEncodingBuilder form) {
        form.add("user_type", SessionManager.getInstance().getUserTypeCode());
    }

    @Override
    protected String label(JSONObject category) throws JSONException {
        return category.getString("name");
    }

    @Override
    protected void picked(JSONObject category) throws JSONException {
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.setSelectCategory(category.getString("name"));
        sessionManager.setSelectCategoryId(category.getString("user_type"));
        sessionManager.setSelectCategoryId2(category.getString("pick"));
    }
}
