package com.torrovo.schoolbox;

/*

This Activity with the class name StudentSelectionStudentProfile lets a parent change the child
from the profile's menu: the same list and session writes as StudentSelection, then it closes

*/
public class StudentSelectionStudentProfile extends StudentSelection {

    @Override
    protected void onStudentPicked() {
    }
}
