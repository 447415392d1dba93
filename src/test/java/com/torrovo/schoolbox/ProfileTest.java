package com.torrovo.schoolbox;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torrovo.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen comes back to the front after the one it started has closed. */
    static void backTo(Activity activity) throws Exception {
        new Instrumentation().callActivityOnPause(activity);
        new Instrumentation().callActivityOnResume(activity);
        settle();
    }

    /** Checks the three pages: personal info, health profile, then the medical records' first illness. */
    static void assertPages(Activity activity, String name, String bloodGroup, int records, String illness) throws Exception {
        assertEquals(name, text(activity, R.id.profileName));
        assertEquals(bloodGroup, text(activity, R.id.bloodGroup));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        settle();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(records, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.illness);
        assertEquals(illness, first.getText().toString());
    }

    @Test
    public void studentSeesTheThreePagesOfTheProfile() throws Exception {
        MainActivity main = login("student");
        openModule(main, "Profile");
        settle();
        assertEquals("Class 5 A", text(main, R.id.profileClass));
        assertEquals("ADM1001", text(main, R.id.profileAdmissionNo));
        assertEquals("Peanuts", text(main, R.id.allergies));
        assertPages(main, "Anya Sharma", "O+", 2, "Fever");
    }

    @Test
    public void parentChangesTheChildFromTheProfileMenu() throws Exception {
        MainActivity main = login("parent");
        openModule(main, "Profile");
        settle();
        assertEquals("Anya Sharma", text(main, R.id.profileName));

        click(main, R.id.txtDatePic);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Change Student", popup.getMenu().getItem(0).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        StudentSelectionStudentProfile change = follow(main);
        settle();
        clickRow(change, R.id.listView, 1);
        assertTrue(change.isFinishing());

        openModule(main, "Profile");
        settle();
        assertPages(main, "Rohan Sharma", "A-", 1, "Cold");
    }

    @Test
    public void staffSeeTheirOwnProfile() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Profile");
        settle();
        assertEquals("Mathematics Teacher", text(main, R.id.profileClass));
        assertEquals("Class 5 A", text(main, R.id.profileAdmissionNo));
        assertEquals("EMP002", text(main, R.id.profileHome));
        assertPages(main, "Ravi Kumar", "B+", 1, "Migraine");
    }

    @Test
    public void staffLookUpAStudentByClassSectionAndStudent() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Student Profile");
        click(main, R.id.layoutSelectClassName);
        Activity picker = follow(main);
        settle();
        clickRow(picker, R.id.listView, 0);
        backTo(main);
        assertEquals("Class 5", text(main, R.id.className));
        click(main, R.id.layoutSelectSection);
        picker = follow(main);
        settle();
        clickRow(picker, R.id.listView, 0);
        backTo(main);
        click(main, R.id.layoutSelectStudent);
        picker = follow(main);
        settle();
        assertEquals("Anya Sharma (ADM1001)", ((TextView) ((ListView) picker.findViewById(R.id.listView)).getAdapter().getView(0, null, null)).getText().toString());
        clickRow(picker, R.id.listView, 0);
        backTo(main);
        assertEquals("Anya Sharma", text(main, R.id.student));

        click(main, R.id.done);
        StudentProfileActivity profile = follow(main);
        settle();
        assertPages(profile, "Anya Sharma", "O+", 2, "Fever");
    }

    @Test
    public void staffLookUpAStudentByTypedNumberOrSearch() throws Exception {
        MainActivity main = login("staff2");
        openModule(main, "Student Profile");
        type(main, R.id.admitionNumber, "ADM1002");
        click(main, R.id.done);
        StudentProfileActivity profile = follow(main);
        settle();
        assertEquals("Class 6 B", text(profile, R.id.profileClass));

        click(main, R.id.layoutselectedStudentName);
        Activity search = follow(main);
        type(search, R.id.inputSearch, "anya");
        click(search, R.id.search);
        settle();
        clickRow(search, R.id.listView, 0);
        backTo(main);
        assertEquals("Anya Sharma", text(main, R.id.selectedStudentName));
        click(main, R.id.done);
        profile = follow(main);
        settle();
        assertEquals("ADM1001", text(profile, R.id.profileAdmissionNo));
    }

    @Test
    public void anEmptyChoiceOrAnUnknownStudentIsRefused() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Student Profile");
        click(main, R.id.done);
        assertEquals("Select Student", ShadowToast.getTextOfLatestToast());

        click(main, R.id.layoutSelectSection);
        assertEquals("Select class", ((android.support.design.widget.TextInputLayout) main.findViewById(R.id.classNameLayout)).getError().toString());

        type(main, R.id.admitionNumber, "ADM9999");
        click(main, R.id.done);
        follow(main);
        settle();
        assertEquals("No student found", ShadowToast.getTextOfLatestToast());

        click(main, R.id.layoutselectedStudentName);
        Activity search = follow(main);
        type(search, R.id.inputSearch, "nobody");
        click(search, R.id.search);
        settle();
        assertEquals("No student found", text(search, R.id.empty));
    }
}
