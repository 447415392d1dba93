package com.torrovo.new_activity_callback;

import com.torrovo.temporary_selection.SectionSelectionClassTeacher;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name SelectSelectionNew lists the sections of the class "ID", as
SectionSelectionClassTeacher does, and returns the picked one ("id", "name").

*/
public class SelectSelectionNew extends SectionSelectionClassTeacher {

    @Override
    protected void picked(JSONObject row) throws JSONException {
        returnPicked(row.getString("cat_id"), row);
    }
}
