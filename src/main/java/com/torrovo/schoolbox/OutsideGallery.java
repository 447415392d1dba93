package com.torrovo.schoolbox;

import android.support.v4.app.Fragment;

/*

This Activity with the class name OutsideGallery shows the school's pictures before login: the
Gallery page under a toolbar, the way OutsideContactUs shows its page

*/
public class OutsideGallery extends OutsideContactUs {

    @Override
    Fragment fragment() {
        return new Gallery();
    }

    @Override
    String title() {
        return "Gallery";
    }
}
