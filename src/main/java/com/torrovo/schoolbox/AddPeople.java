package com.torrovo.schoolbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.torrovo.help.SessionManager;
import com.torrovo.modal.HomeworkClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name AddPeople is what AddStudentAchievements and AddStudentNotification
share: it lists the people of the user type "userType" and writes the ticked ones to the session.
The ticks live in the subclass's static list, as its adaptor calls saveTicked() on a new instance
after each tick.

*/
public abstract class AddPeople extends AppCompatActivity {

    BaseAdapter adaptor;
    TextView empty;

    // The subclass's static list of people
    abstract ArrayList<HomeworkClass> people();

    // The adaptor that ticks people
    abstract BaseAdapter newAdaptor(ArrayList<HomeworkClass> people);

    // The toolbar with its back arrow
    abstract void headerBar();

    // The web service that lists the people
    abstract String url();

    // Shown in empty when the server can't be reached
    abstract String offline();

    // The key of a person's id in the reply
    abstract String idKey();

    // Writes the ticked ids and names to the session (as JSON arrays)
    abstract void save(JSONArray ids, JSONArray names);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ptm);
        headerBar();
        SessionManager.getInstance().setSelectCategoryId2("");
        findViewById(R.id.selectAll).setVisibility(View.GONE);

        people().clear();
        saveTicked();
        empty = (TextView) findViewById(R.id.empty);
        ListView listView = (ListView) findViewById(R.id.listView);
        adaptor = newAdaptor(people());
        listView.setAdapter(adaptor);
        listView.setEmptyView(empty);

        Button ok = (Button) findViewById(R.id.okSelection);
        ok.setOnClickListener(view -> finish());

        getPeople(getIntent().getStringExtra("userType"));
    }

    // Writes the ticked people to the session
    public void saveTicked() {
        ArrayList<HomeworkClass> people = people();
        JSONArray ids = new JSONArray();
        JSONArray names = new JSONArray();
        for (int i = 0; i < people.size(); i++) {
            if (people.get(i).getStudentStatus().equals("1")) {
                ids.put(people.get(i).getClassId());
                names.put(people.get(i).getClassName());
            }
        }
        save(ids, names);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPeople(String userType) {
        new ListTask(this, empty, url(), offline()) {
            @Override
            RequestBody form(String... params) {
                return new FormEncodingBuilder()
                        .add("user_type", params[0])
                        .build();
            }

            @Override
            void row(JSONObject row) throws JSONException {
                HomeworkClass person = new HomeworkClass();
                person.setClassName(row.getString("name"));
                person.setClassId(row.getString(idKey()));
                person.setStudentStatus("0");
                people().add(person);
            }

            @Override
            void done(@Nullable String result) {
                if (readRows(result)) {
                    adaptor.notifyDataSetChanged();
                }
            }
        }.execute(userType);
    }
}
