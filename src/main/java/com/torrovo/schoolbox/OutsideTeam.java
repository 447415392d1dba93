package com.torrovo.schoolbox;

import android.os.Bundle;

/*

This Activity with the class name OutsideTeam shows, before login, the school's leaders and teachers

*/
public class OutsideTeam extends OutsidePage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outside_page);
        loadPage("Our Team", "SA_155");
    }
}
