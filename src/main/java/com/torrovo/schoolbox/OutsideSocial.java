package com.torrovo.schoolbox;

import android.os.Bundle;

/*

This Activity with the class name OutsideSocial shows, before login, the school's pages on social networks

*/
public class OutsideSocial extends OutsidePage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outside_page);
        loadPage("Social", "SA_152");
    }
}
