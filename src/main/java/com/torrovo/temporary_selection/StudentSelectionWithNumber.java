package com.torrovo.temporary_selection;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name StudentSelectionWithNumber lists the students of the class "ID"
and section "section" with their admission numbers; the picked one becomes the session's student,
as in StudentSelection

*/
public class StudentSelectionWithNumber extends StudentSelection {

    @Override
    protected String label(JSONObject row) throws JSONException {
        return name(row) + " (" + row.getString("admission_no") + ")";
    }
}
