/*
 * Checks the profile screens of students, parents and staff, and the staff lookup of a student's
 * profile. `expect` polls until a server reply fills a field. `pick` chooses a row of a started
 * pick list by position once it has loaded. `assertPages` checks the personal page, the health
 * page and the first medical record on the pager's third page. The lookup tests use class, section
 * and student, a typed admission number or a name search. They also cover empty choices and
 * unknown students.
 */
package com.torrovo.schoolbox;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

/** Seed profiles: stubs/server/data/profiles.tsv and medical_records.tsv. */
public class ProfileTest extends AppTest {

    /** Waits for a text the server's reply brings, then checks it. */
    static void expect(Activity activity, int id, String expected) throws Exception {
        // Up to 50 settle rounds are run until the field shows the expected text; the check below
        // then fails with the last text seen.
        for (int i = 0; i < 50 && !expected.equals(text(activity, id)); i++) {
            settle();
        }
        assertEquals(expected, text(activity, id));
    }

    /** Picks a row of the pick list the screen started, then comes back to the screen. */
    static void pick(Activity screen, int row) throws Exception {
        Activity picker = follow(screen);
        // The tap waits until the list holds more rows than the index asked for, so index 1 needs
        // at least two loaded rows.
        waitFor(() -> ((ListView) picker.findViewById(R.id.listView)).getCount() > row);
        clickRow(picker, R.id.listView, row);
        assertTrue(picker.isFinishing());
        // After the picker closes, the helper returns to the screen that opened it, so the next
        // step acts on that screen.
        backTo(screen);
    }

    /** Checks the three pages: personal info, health profile, then the medical records' first illness. */
    static void assertPages(Activity activity, String name, String bloodGroup, int records, String illness) throws Exception {
        // The name is awaited first, because it only arrives with the server's reply; the other
        // fields are read once it is shown.
        expect(activity, R.id.profileName, name);
        assertEquals(bloodGroup, text(activity, R.id.bloodGroup));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        settle();
        ListView list = activity.findViewById(R.id.listView);
        // The record count also checks that a reload does not append the same records twice.
        assertEquals(records, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.illness);
        assertEquals(illness, first.getText().toString());
    }

    @Test
    public void studentSeesTheThreePagesOfTheProfile() throws Exception {
        MainActivity main = login("student");
        openModule(main, "Profile");
        expect(main, R.id.profileClass, "Class 5 A");
        assertEquals("ADM1001", text(main, R.id.profileAdmissionNo));
        assertEquals("Peanuts", text(main, R.id.allergies));
        assertPages(main, "Anya Sharma", "O+", 2, "Fever");
    }

    @Test
    public void aRebuiltProfileShowsItsPagesOnceAndLeavingWhileItLoadsIsSafe() throws Exception {
        MainActivity main = login("student");
        openModule(main, "Profile");
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment profile = fm.findFragmentById(R.id.frame);
        // A detach and attach rebuilds the fragment's views; the pages must then show each record
        // once.
        fm.beginTransaction().detach(profile).commitNow();
        fm.beginTransaction().attach(profile).commitNow();
        settle();
        assertPages(main, "Anya Sharma", "O+", 2, "Fever");

        serverDown();
        // The fragment is rebuilt and removed while its load fails with the server down. No
        // assertion follows, so the test passes as long as nothing throws during settle.
        fm.beginTransaction().detach(profile).commitNow();
        fm.beginTransaction().attach(profile).commitNow();
        fm.beginTransaction().remove(profile).commitNow();
        settle();
    }

    @Test
    public void parentChangesTheChildFromTheProfileMenu() throws Exception {
        MainActivity main = login("parent");
        openModule(main, "Profile");
        expect(main, R.id.profileName, "Anya Sharma");

        // On the parent's profile the date picker field opens a popup menu, and its first item
        // changes the child.
        click(main, R.id.txtDatePic);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Change Student", popup.getMenu().getItem(0).getTitle().toString());
        // The menu click is sent straight to the popup's listener, and row 1 picks the second
        // child.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        pick(main, 1);

        // The profile is opened again so it loads the newly chosen child.
        openModule(main, "Profile");
        assertPages(main, "Rohan Sharma", "A-", 1, "Cold");
    }

    @Test
    public void staffSeeTheirOwnProfile() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Profile");
        // For staff the same fields show the job title, the class and the employee number.
        expect(main, R.id.profileClass, "Mathematics Teacher");
        assertEquals("Class 5 A", text(main, R.id.profileAdmissionNo));
        assertEquals("EMP002", text(main, R.id.profileHome));
        assertPages(main, "Ravi Kumar", "B+", 1, "Migraine");
    }

    @Test
    public void staffLookUpAStudentByClassSectionAndStudent() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Student Profile");
        click(main, R.id.layoutSelectClassName);
        // Class, section and student are each picked at row 0, in the order the screen needs them.
        pick(main, 0);
        assertEquals("Class 5", text(main, R.id.className));
        click(main, R.id.layoutSelectSection);
        pick(main, 0);
        click(main, R.id.layoutSelectStudent);
        pick(main, 0);
        assertEquals("Anya Sharma", text(main, R.id.student));

        click(main, R.id.done);
        StudentProfileActivity profile = follow(main);
        assertPages(profile, "Anya Sharma", "O+", 2, "Fever");
    }

    @Test
    public void staffLookUpAStudentByTypedNumberOrSearch() throws Exception {
        MainActivity main = login("staff2");
        openModule(main, "Student Profile");
        // A typed admission number alone is enough to open a profile.
        type(main, R.id.admitionNumber, "ADM1002");
        click(main, R.id.done);
        StudentProfileActivity profile = follow(main);
        expect(profile, R.id.profileClass, "Class 6 B");

        click(main, R.id.layoutselectedStudentName);
        Activity search = follow(main);
        type(search, R.id.inputSearch, "anya");
        click(search, R.id.search);
        // The search list is awaited until it holds exactly one match before the row is tapped.
        waitFor(() -> ((ListView) search.findViewById(R.id.listView)).getCount() == 1);
        clickRow(search, R.id.listView, 0);
        backTo(main);
        assertEquals("Anya Sharma", text(main, R.id.selectedStudentName));
        click(main, R.id.done);
        profile = follow(main);
        expect(profile, R.id.profileAdmissionNo, "ADM1001");
    }

    @Test
    public void anEmptyChoiceOrAnUnknownStudentIsRefused() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Student Profile");
        // Done with no student chosen only toasts.
        click(main, R.id.done);
        assertEquals("Select Student", ShadowToast.getTextOfLatestToast());
        click(main, R.id.layoutSelectSection);
        // Opening the section before a class puts the error on the class field.
        assertEquals("Select class", error(main, R.id.classNameLayout));

        type(main, R.id.admitionNumber, "ADM9999");
        click(main, R.id.done);
        // An unknown admission number still opens the profile screen, which then toasts that no
        // student was found.
        follow(main);
        waitFor(() -> "No student found".equals(ShadowToast.getTextOfLatestToast()));

        click(main, R.id.layoutselectedStudentName);
        Activity search = follow(main);
        type(search, R.id.inputSearch, "nobody");
        click(search, R.id.search);
        // A search that matches nothing shows the message in the empty view.
        expect(search, R.id.empty, "No student found");
    }
}
