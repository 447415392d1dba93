package com.torrovo.schoolbox;

import android.os.Bundle;

/*

This Activity with the class name OutsideFacilities shows, before login, what the school offers its students

*/
public class OutsideFacilities extends OutsidePage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outside_page);
        loadPage("Facilities", "SA_154");
    }
}
