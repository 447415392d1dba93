package com.torrovo.schoolbox;

import android.os.Bundle;

/*

This Activity with the class name OutsideAboutActivityUs shows, before login, the school's story, aims and principal's message

*/
public class OutsideAboutActivityUs extends OutsidePage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outside_page);
        loadPage("About Us", "SA_150");
    }
}
