package com.torrovo.schoolbox;

import android.os.Bundle;

/*

This Activity with the class name OutsideInfra shows, before login, the school's buildings and grounds

*/
public class OutsideInfra extends OutsidePage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outside_page);
        loadPage("Infrastructure", "SA_153");
    }
}
