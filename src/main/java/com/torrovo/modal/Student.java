/*
 * Mutable student row built empty and filled by setters; ViewTagStudentAdaptor shows StudentName
 * and flips StudentStatus in place when its box is tapped.
 */
package com.torrovo.modal;

/*

One student of a tick list: admission no, name and tick ("1" ticked, "0" not)

*/
public class Student {

    /**
     * Unlike HomeworkClass, StudentStatus has no default, so it stays null until set.
     */
    private String StudentId, StudentName, StudentStatus;

    public Student() {
    }

    public String getStudentId() {
        return StudentId;
    }

    public void setStudentId(String studentId) {
        StudentId = studentId;
    }

    public String getStudentName() {
        return StudentName;
    }

    public void setStudentName(String studentName) {
        StudentName = studentName;
    }

    public String getStudentStatus() {
        return StudentStatus;
    }

    public void setStudentStatus(String studentStatus) {
        StudentStatus = studentStatus;
    }
}
