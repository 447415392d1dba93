package com.torrovo.new_activity_callback;

import com.torrovo.temporary_selection.StudentSelection;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name SelectStudentNew lists the students of the class "ID" and
section "section", as StudentSelection does, and returns the picked one ("id" = admission no,
"name").

*/
public class SelectStudentNew extends StudentSelection {

    @Override
    protected void picked(JSONObject row) throws JSONException {
        returnPicked(row.getString("admission_no"), row);
    }
}
