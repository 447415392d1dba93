/*
 * Lists the students tagged so far, taken by name from the selectedList extra, and lets the user
 * untick some before leaving. The static collections in TagStudent hold the selection: ids are
 * stored as "id:name" strings, with the names kept separately. Both buttons remove unticked rows
 * from these collections, ids by position and names by value. Add more then reopens the picker. OK
 * also writes the id part of each remaining entry into TagStudent.studentIDs and a short summary
 * into UploadActivity.tagStudentString.
 */
package com.torrovo.schoolbox;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.torrovo.holder.ViewTagStudentAdaptor;
import com.torrovo.modal.Student;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class ViewTagStudent extends AppCompatActivity {
    ArrayList<Student> students = new ArrayList<>();
    /**
     * Copied from the selection when the activity is created, then rebuilt in onCreate so that
     * index i holds the stored id for row i.
     */
    List<String> shownStudentIds = new ArrayList<>(TagStudent.selectedStudentIds);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tag_student_activitity);
        Intent intent = getIntent();
        String[] selectedList = intent.getExtras().getStringArray("selectedList");

        ArrayList<String> items = new ArrayList<>(Arrays.asList(selectedList));

        for (int i = 0; i < items.size(); i++) {
            Student student = new Student();
            student.setStudentName(items.get(i).toString());
            // Every row starts with status "1"; both buttons treat a status of "0" as unticked.
            student.setStudentStatus("1");
            students.add(student);
        }
        // The ids in the order of the names shown, so unticking a row removes that student's id
        shownStudentIds.clear();
        // For each name in display order, every stored id ending in ":" plus that name is
        // appended, so "42:Asha" is matched by the row Asha. Positions line up with rows when each
        // name matches exactly one id.
        for (String name : items) {
            for (String id : TagStudent.selectedStudentIds) {
                if (id.endsWith(":" + name)) shownStudentIds.add(id);
            }
        }

        ListView tagStudent = (ListView) findViewById(R.id.tagStudent);
        ViewTagStudentAdaptor viewTagStudentAdaptor = new ViewTagStudentAdaptor(this, students);
        tagStudent.setAdapter(viewTagStudentAdaptor);

        headerBar();

        Button addMore = (Button) findViewById(R.id.addMore);
        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).getStudentStatus().equals("0")) {
                        try {
                            // An out-of-range index throws and is swallowed, which leaves that
                            // row's entries in place.
                            TagStudent.selectedStudentIds.remove(shownStudentIds.get(i));
                            TagStudent.selectedStudentName.remove(students.get(i).getStudentName());
                        } catch (Exception e) {

                        }
                    }
                }
                startActivity(new Intent(ViewTagStudent.this, TagStudent.class));
                finish();
            }
        });

        Button ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rebuilt from scratch on each OK, so it reflects only the selection left after
                // the removals.
                TagStudent.studentIDs = new JSONArray();
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).getStudentStatus().equals("0")) {
                        try {
                            TagStudent.selectedStudentIds.remove(shownStudentIds.get(i));
                            TagStudent.selectedStudentName.remove(students.get(i).getStudentName());
                        } catch (Exception e) {
                        }
                    }
                }

                // Only the first name is read before the break. One name gives that name alone;
                // three names give, for example, "Asha and 2 other.".
                for (String name : TagStudent.selectedStudentName) {
                    if (TagStudent.selectedStudentName.size() < 2) {
                        UploadActivity.tagStudentString = String.valueOf(name);
                    } else {
                        UploadActivity.tagStudentString = name + " and " + (TagStudent.selectedStudentName.size() - 1) + " other.";
                    }
                    break;
                }

                // When nothing is left, the loop above never runs, so the summary is cleared here.
                if (TagStudent.selectedStudentName.isEmpty()) {
                    UploadActivity.tagStudentString = "";
                }

                for (String studentId : TagStudent.selectedStudentIds) {
                    // Keeps the text before the first colon, so "42:Asha" contributes "42".
                    TagStudent.studentIDs.put(String.valueOf(studentId).split(":")[0]);
                }
                finish();
            }
        });
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
// Setup the Icon
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("View tag student");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes back to the picker without applying any unticked rows.
                startActivity(new Intent(this, TagStudent.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
