package com.torrovo.new_activity_callback;

import com.torrovo.temporary_selection.ClassSelection;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name SelectClassNew lists the classes, as ClassSelection does, and
returns the picked one ("id", "name").

*/
public class SelectClassNew extends ClassSelection {

    @Override
    protected void picked(JSONObject row) throws JSONException {
        returnPicked(row.getString("cat_id"), row);
    }
}
