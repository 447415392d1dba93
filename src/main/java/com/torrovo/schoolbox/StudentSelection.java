package com.torrovo.schoolbox;

import android.content.Intent;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;
import com.torrovo.temporary_selection.Picker;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name StudentSelection lists the children of the logged-in parent.
The picked child becomes the student whose records every screen shows.

*/
public class StudentSelection extends Picker {

    @Override
    protected String title() {
        return "Select Student";
    }

    @Override
    protected String act() {
        return "SA_03";
    }

    @Override
    protected void form(FormEncodingBuilder form) {
        form.add("parent_id", SessionManager.getInstance().getPARENT_ID());
    }

    @Override
    protected String label(JSONObject student) throws JSONException {
        return student.getString("name") + " (" + student.getString("class_name")
                + " " + student.getString("section_name") + ")";
    }

    @Override
    protected void picked(JSONObject student) throws JSONException {
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.setEmpId(student.getString("student_id"));
        sessionManager.setEmpNo(student.getString("admission_no"));
        sessionManager.setSTUDENT_CLASS_ID(student.getString("class_id"));
        sessionManager.setSTUDENT_SECTION_ID(student.getString("section_id"));
        onStudentPicked();
    }

    // After the login the picked child's home opens
    protected void onStudentPicked() {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
