/*
 * Holds the plain fields of one list entry, with a getter and setter for each and no defaults, so
 * every field stays null until set. ListAdaptor shows title, description and sender, picks the
 * icon from showIconType, and uses studentname being non-null to decide whether the class line
 * appears.
 */
package com.torrovo.new_model;

/**
 * One row of a new-style list. Attachment is a URL or "". ShowIconType is "pencil",
 * "pencil_exam", "pencil_homework" or "bell". Class_section and studentname are set by remarks only.
 */
public class ListItem {

    private String title;
    private String description;
    private String sender;
    private String attachment;
    /**
     * "pencil" has no case of its own in ListAdaptor and falls to its default icon.
     */
    private String showIconType;
    private String class_section;
    /**
     * Left null for rows that should not show a class line; when set, it is displayed as
     * "studentname, class_section".
     */
    private String studentname;

    public ListItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getShowIconType() {
        return showIconType;
    }

    public void setShowIconType(String showIconType) {
        this.showIconType = showIconType;
    }

    public String getClass_section() {
        return class_section;
    }

    public void setClass_section(String class_section) {
        this.class_section = class_section;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }
}
