/*
 * Builds the signed-in home: a drawer whose menu depends on the user type stored in
 * SessionManager, and a frame that holds the module picked from it. onCreate derives whether the
 * user is staff, keeps that as modifyAllowed "1" or "0", adds the menu titles and opens the first
 * one on a fresh start. The menu titles are the keys: a tap passes its title to open, which maps
 * it to a fragment (many given modifyAllowed as an argument), a separate activity, or logout. The
 * titles added in onCreate and the cases in open have to match exactly.
 */
package com.torrovo.schoolbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.torrovo.help.SessionManager;
import com.torrovo.new_style.NewEducationalNews;
import com.torrovo.new_style.NewExamSchedule;
import com.torrovo.new_style.NewFeedback;
import com.torrovo.new_style.NewHomework;
import com.torrovo.new_style.NewNotification;
import com.torrovo.new_style.NewParentMeeting;
import com.torrovo.new_style.NewTeacherRemarks;

/*

This Activity with the class name MainActivity is the home after login. Its navigation menu lists
the modules of the user's type; a module opens in the frame below the toolbar.

*/
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    SessionManager sessionManager;
    /**
     * Kept so a selection can close the drawer.
     */
    DrawerLayout drawer;
    // Staff may add and change records, students and parents only read them
    String modifyAllowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        // Ties the drawer to the toolbar; syncState makes the toolbar icon match whether the
        // drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.openMenu, R.string.closeMenu);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        sessionManager = SessionManager.getInstance();
        String type = sessionManager.getUserTypeCode();
        // Any type code other than "2" and "3" counts as staff, e.g. "1" gives staff true and
        // modifyAllowed "1"; a null type code would throw here, so login has to have stored one.
        boolean staff = !type.equals("2") && !type.equals("3");
        modifyAllowed = staff ? "1" : "0";

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        // The modules of each user type, in menu order
        menu.add("Notifications");
        menu.add("Homework");
        menu.add("Parent Meetings");
        menu.add("Teacher Remarks");
        menu.add("Educational News");
        // Only non-staff get Exam Schedule and Fee Schedule; only staff get the book issuing
        // entries, Leave Requests, Student Profile and Student Attendance.
        if (!staff) menu.add("Exam Schedule");
        menu.add("Feedback");
        menu.add("Send Feedback");
        if (!staff) menu.add("Fee Schedule");
        menu.add("Syllabus");
        menu.add("Gallery");
        if (staff) menu.add("Book Issue Return");
        if (staff) menu.add("Issue Book");
        menu.add("Issued Books");
        menu.add("Events");
        menu.add("Consent Forms");
        menu.add("Achievements");
        menu.add("Activities");
        menu.add("Contact Us");
        menu.add("Leave");
        if (staff) menu.add("Leave Requests");
        menu.add("Attendance");
        menu.add("Profile");
        if (staff) menu.add("Student Profile");
        if (staff) menu.add("Student Attendance");
        menu.add("Logout");

        // On recreation the fragment manager restores the shown fragment itself, so the first
        // module is opened only on a fresh start.
        if (savedInstanceState == null) {
            open(menu.getItem(0).getTitle().toString());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer is closed first so it slides away while the new module takes the frame.
        drawer.closeDrawers();
        open(item.getTitle().toString());
        return true;
    }

    private void open(String module) {
        Fragment fragment;
        // The case strings must equal the menu titles letter for letter; a title with no case
        // falls to default.
        switch (module) {
            case "Notifications":
                fragment = withModifyAllowed(new NewNotification());
                break;
            case "Homework":
                fragment = withModifyAllowed(new NewHomework());
                break;
            case "Parent Meetings":
                fragment = withModifyAllowed(new NewParentMeeting());
                break;
            case "Teacher Remarks":
                fragment = withModifyAllowed(new NewTeacherRemarks());
                break;
            case "Educational News":
                fragment = withModifyAllowed(new NewEducationalNews());
                break;
            case "Exam Schedule":
                fragment = withModifyAllowed(new NewExamSchedule());
                break;
            case "Feedback":
                fragment = withModifyAllowed(new NewFeedback());
                break;
            case "Send Feedback":
                fragment = new Feedback();
                break;
            case "Fee Schedule":
                fragment = new FeeSchedule();
                break;
            case "Syllabus":
                // Staff get the teacher syllabus in the frame; the break inside the if skips the
                // activity launch below.
                if (modifyAllowed.equals("1")) {
                    fragment = withModifyAllowed(new GetSyllabusByTeacher());
                    break;
                }
                // Students and parents see their own class's subjects
                startActivity(new Intent(this, SyllabusActivity.class)
                        .putExtra("classId", sessionManager.getSTUDENT_CLASS_ID())
                        .putExtra("sectionId", sessionManager.getSTUDENT_SECTION_ID()));
                // return skips the title change and the fragment transaction, since another screen
                // was started instead.
                return;
            case "Gallery":
                fragment = new Gallery();
                break;
            case "Attendance":
                fragment = new StudentAttendanceParent();
                break;
            case "Profile":
                fragment = withModifyAllowed(new StudentProfile());
                break;
            case "Student Profile":
                fragment = withModifyAllowed(new GetStudentProfile());
                break;
            case "Student Attendance":
                fragment = withModifyAllowed(new StudentAttendance());
                break;
            case "Events":
                fragment = withModifyAllowed(new Event());
                break;
            case "Consent Forms":
                fragment = withModifyAllowed(new ConsentForm());
                break;
            case "Achievements":
                fragment = withModifyAllowed(new Achievements());
                break;
            case "Activities":
                fragment = withModifyAllowed(new Activities());
                break;
            case "Contact Us":
                fragment = new ContactUs();
                break;
            case "Leave":
                // Staff get ApplyLeave with modifyAllowed, students and parents get
                // ApplyLeaveParent, both built through newInstance.
                fragment = modifyAllowed.equals("1") ? ApplyLeave.newInstance(modifyAllowed, "") : ApplyLeaveParent.newInstance("", "");
                break;
            case "Leave Requests":
                // Among staff, type code "1" gets LeaveForAdmin and every other staff type gets
                // ViewApliedLeave.
                fragment = sessionManager.getUserTypeCode().equals("1") ? new LeaveForAdmin() : ViewApliedLeave.newInstance("", "");
                break;
            case "Book Issue Return":
                fragment = withModifyAllowed(new BookIssueReturn());
                break;
            case "Issue Book":
                // Issue Book runs as its own activity, so the frame and title stay as they were.
                startActivity(new Intent(this, IssueBookToStudent.class));
                return;
            case "Issued Books":
                fragment = IssuedBook.newInstance("", "");
                break;
            case "Logout":
                // return keeps the title and frame untouched, as logout leaves this activity.
                logout();
                return;
            default:
                fragment = null;
        }
        // The toolbar shows the module's menu title, e.g. "Homework".
        getSupportActionBar().setTitle(module);
        // replace drops whatever module was in the frame, so one is shown at a time; the
        // transaction is not added to the back stack, so Back leaves the activity instead of
        // stepping through modules.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    // The list and form fragments read whether the user may add records
    private Fragment withModifyAllowed(Fragment fragment) {
        // Each fragment gets a new Bundle; setArguments is called on a fragment that is not yet
        // attached, which it requires.
        Bundle bundle = new Bundle();
        bundle.putString("modify_allowed", modifyAllowed);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void logout() {
        // The session is cleared before the new task starts, and CLEAR_TASK removes every activity
        // of the signed-in user from the back stack.
        sessionManager.clear();
        Intent i = new Intent(this, BeforeLoginDashboard.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
