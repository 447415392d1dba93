package com.torrovo.schoolbox;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.BaseAdapter;

import com.torrovo.help.SessionManager;
import com.torrovo.holder.AddStudentAchievementsAdaptor;
import com.torrovo.modal.HomeworkClass;

import java.util.ArrayList;

import org.json.JSONArray;

/*

This Activity with the class name AddStudentAchievements lists the people of the picked kind
(extra "userType"); the ticked ones become the achievement's recipients (EMPLOYEE_ID, EMPLOYEE_NAME
of the session, as JSON arrays).

*/
public class AddStudentAchievements extends AddPeople {

    // Static: the adaptor calls saveTicked() on a new instance after each tick
    static ArrayList<HomeworkClass> people = new ArrayList<>();

    @Override
    ArrayList<HomeworkClass> people() {
        return people;
    }

    @Override
    BaseAdapter newAdaptor(ArrayList<HomeworkClass> people) {
        return new AddStudentAchievementsAdaptor(this, people);
    }

    @Override
    String url() {
        return "https://api.example/portal/webservices/index-teacher.php?act=SA_04";
    }

    @Override
    String offline() {
        return "Internet Connection Issue";
    }

    @Override
    String idKey() {
        return "emp_no";
    }

    @Override
    void save(JSONArray ids, JSONArray names) {
        SessionManager.getInstance().setEMPLOYEE_ID(ids.length() == 0 ? "" : "" + ids);
        SessionManager.getInstance().setEMPLOYEE_NAME(names.length() == 0 ? "" : "" + names);
    }

    @Override
    void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Select " + SessionManager.getInstance().getSelectCategory());
    }
}
