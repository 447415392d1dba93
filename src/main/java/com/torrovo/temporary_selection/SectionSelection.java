package com.torrovo.temporary_selection;

import com.squareup.okhttp.FormEncodingBuilder;

/*

This Activity with the class name SectionSelection lists the sections of the class given as "ID";
the picked section goes into the session for the screen that asked. It is
SectionSelectionClassTeacher but for the class id, which it sends as a one-id JSON list.

*/
public class SectionSelection extends SectionSelectionClassTeacher {

    @Override
    protected void form(FormEncodingBuilder form) {
        form.add("class_id", "[\"" + getIntent().getStringExtra("ID") + "\"]");
    }
}
