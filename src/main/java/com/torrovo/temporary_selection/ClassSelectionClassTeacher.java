package com.torrovo.temporary_selection;

/*

This Activity with the class name ClassSelectionClassTeacher lists the classes the logged-in staff
member may see (a class teacher the own class); the picked one becomes the session's class. It is
ClassSelection but for the act.

*/
public class ClassSelectionClassTeacher extends ClassSelection {

    @Override
    protected String act() {
        return "SA_02_1";
    }
}
