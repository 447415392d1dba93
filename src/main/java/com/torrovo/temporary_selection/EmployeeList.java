package com.torrovo.temporary_selection;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name EmployeeList lists the teachers; the picked one's employee no
and name go into the session (EMPLOYEE_ID, EMPLOYEE_NAME), read by IssueBookToStudent

*/
public class EmployeeList extends Picker {

    @Override
    protected String title() {
        return "Select Employee";
    }

    @Override
    protected String act() {
        return "SA_04";
    }

    @Override
    protected void form(FormEncodingBuilder form) {
        // IssueBookToStudent issues to employees as user type "4"
        form.add("user_type", "4");
    }

    @Override
    protected String label(JSONObject row) throws JSONException {
        return row.getString("name");
    }

    @Override
    protected void picked(JSONObject row) throws JSONException {
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.setEMPLOYEE_ID(row.getString("emp_no"));
        sessionManager.setEMPLOYEE_NAME(row.getString("name"));
    }
}
