package com.torrovo.schoolbox;

import android.app.Application;

import com.torrovo.help.SessionManager;

/*

The application hands its context to the SessionManager once at start,
so every screen can call SessionManager.getInstance()

*/
public class SchoolApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SessionManager.getInstance(this);
    }
}
