package com.torrovo.schoolbox;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.BaseAdapter;

import com.torrovo.help.SessionManager;
import com.torrovo.holder.AddStudentNotificationAdaptor;
import com.torrovo.modal.HomeworkClass;

import org.json.JSONArray;

import java.util.ArrayList;

/*

This Activity with the class name AddStudentNotification lists the people of the user type
"userType"; the ticked ones (ids and names as JSON arrays) go into the session as the notification's
recipients. The ticks live in a static list, as the adaptor updates them on a new instance.

*/
public class AddStudentNotification extends AddPeople {

    static ArrayList<HomeworkClass> peopleList = new ArrayList<>();

    @Override
    ArrayList<HomeworkClass> people() {
        return peopleList;
    }

    @Override
    BaseAdapter newAdaptor(ArrayList<HomeworkClass> people) {
        return new AddStudentNotificationAdaptor(this, people);
    }

    @Override
    String url() {
        return "https://portal.example/school/webservices/index-teacher.php?act=SA_04";
    }

    @Override
    String offline() {
        return "Unable to reach the server";
    }

    @Override
    String idKey() {
        return "id";
    }

    @Override
    void save(JSONArray ids, JSONArray names) {
        SessionManager.getInstance().setEMPLOYEE_ID("" + ids);
        SessionManager.getInstance().setEMPLOYEE_NAME2("" + names);
    }

    @Override
    void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Recipients");
    }
}
