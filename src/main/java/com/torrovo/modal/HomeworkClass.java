/*
 * Mutable row of a pick list, built empty and filled by setters; HomeworkClassAdaptor shows its
 * ClassName.
 */
package com.torrovo.modal;

/*

One row of a pick list: a class, section, subject or person, with its tick ("1" ticked, "0" not)

*/
public class HomeworkClass {

    /**
     * ClassIdWithSelectedClass is stored and returned as given; nothing here builds it from
     * ClassId.
     */
    private String ClassName, ClassId, ClassIdWithSelectedClass;
    /**
     * Defaults to "0", so a new row starts unticked and its status can be compared with equals
     * before any setter call.
     */
    private String StudentStatus = "0";

    public HomeworkClass() {
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public String getClassId() {
        return ClassId;
    }

    public void setClassId(String classId) {
        ClassId = classId;
    }

    public String getStudentStatus() {
        return StudentStatus;
    }

    public void setStudentStatus(String studentStatus) {
        StudentStatus = studentStatus;
    }

    public String getClassIdWithSelectedClass() {
        return ClassIdWithSelectedClass;
    }

    public void setClassIdWithSelectedClass(String classIdWithSelectedClass) {
        ClassIdWithSelectedClass = classIdWithSelectedClass;
    }
}
