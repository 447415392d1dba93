package com.torrovo.schoolbox;

import android.os.Bundle;

/*

This Activity with the class name OutsideAdmition shows, before login, how to apply for admission, with the forms to download

*/
public class OutsideAdmition extends OutsidePage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outside_page);
        loadPage("Admission", "SA_151");
    }
}
