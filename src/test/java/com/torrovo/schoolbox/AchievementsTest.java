/*
 * Drives the Achievements and Activities modules through the UI: staff fill a form, and then the
 * same or another user opens the module's list to check the newest entry. Forms are opened with
 * start() so their controllers can be kept. Each helper page a form launches (recipient lists,
 * class and section pickers, the tagged-student list) is started from it, a row is picked, and
 * back() resumes the form. List, tick and image helpers are shared with EventsTest.
 */
package com.torrovo.schoolbox;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torrovo.AppTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.torrovo.schoolbox.EventsTest.assertNoRows;
import static com.torrovo.schoolbox.EventsTest.back;
import static com.torrovo.schoolbox.EventsTest.pickImage;
import static com.torrovo.schoolbox.EventsTest.rows;
import static com.torrovo.schoolbox.EventsTest.sentNothing;
import static com.torrovo.schoolbox.EventsTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AchievementsTest extends AppTest {

    /** Opens the list's first (newest) row, checking what the row shows; returns the detail page. */
    static Activity openFirstRow(MainActivity main, String module, String title, String third) throws Exception {
        openModule(main, module);
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The list is measured and laid out by hand with fixed 480x800 bounds, so that
        // getChildAt(0) has a child view to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The row's third text is the venue for achievements and the tagged student's name for
        // activities, as the two callers below pass.
        assertEquals(title, ((TextView) list.getChildAt(0).findViewById(R.id.imageName)).getText().toString());
        assertEquals(third, ((TextView) list.getChildAt(0).findViewById(R.id.likedStudent)).getText().toString());
        list.getChildAt(0).performClick();
        // The row click starts the detail activity from main, so follow() opens that intent.
        return follow(main);
    }

    /** Picks a class and a section in TagStudent and ticks the first student listed. */
    static void tagFirstStudent(ActivityController<TagStudent> tag, int classRow, int sectionRow) throws Exception {
        click(tag.get(), R.id.layoutSelectClassName);
        clickRow(start(tag.get()).get(), R.id.listView, classRow);
        // back() pauses and resumes TagStudent, as returning from the picker would, so that it can
        // show the pick before the next field is used.
        back(tag);
        click(tag.get(), R.id.layoutSelectSection);
        clickRow(start(tag.get()).get(), R.id.listView, sectionRow);
        back(tag);
        // Only the first student row is ticked; the caller then starts the page that viewList
        // launched.
        tick(tag.get(), R.id.listView, 0, R.id.studentStatus);
        click(tag.get(), R.id.viewList);
    }

    @Test
    public void staffAddAnAchievementForAPickedStudent() throws Exception {
        MainActivity staff = login("teacher");
        openModule(staff, "Achievements");
        settle();
        click(staff, R.id.add);
        ActivityController<UploadAchievements> form = start(staff);
        type(form.get(), R.id.title, "Spelling bee winner");
        type(form.get(), R.id.venue, "School hall");
        type(form.get(), R.id.description, "Spelled every word");
        // Months count from 0, so 1 is February; the detail later shows this date as 3-2-2026.
        pickDate(form.get(), R.id.layoutSelectDate, 2026, 1, 3);
        click(form.get(), R.id.layoutSentTo);
        clickRow(start(form.get()).get(), R.id.listView, 0);
        back(form);
        // After the first pick and the return, the form has started a second list, of people,
        // which is opened here from the same form.
        Activity people = start(form.get()).get();
        assertEquals("[Anya Sharma, Rohan Sharma]", rows(people, R.id.listView, R.id.studentName).toString());
        tick(people, R.id.listView, 0, R.id.studentStatus);
        click(people, R.id.okSelection);
        back(form);
        // Only the ticked name reaches the form's recipient list.
        assertEquals("[Anya Sharma]", rows(form.get(), R.id.listview, R.id.selectedEmp).toString());
        pickImage(form);
        click(form.get(), R.id.upload);
        settle();
        // isFinishing() shows that the form closed itself once the upload succeeded.
        assertTrue(form.get().isFinishing());

        // Logging in again restarts from the launcher; the newest row is the achievement just
        // sent.
        Activity detail = openFirstRow(login("parent"), "Achievements", "Spelling bee winner", "School hall");
        assertTrue(detail instanceof AchievementsDetail);
        // The picked (2026, 1, 3) appears as day, month counted from 1, then year.
        assertEquals("3-2-2026", text(detail, R.id.date));
        assertEquals("Venue: School hall", text(detail, R.id.line1));
        assertEquals("Spelled every word", text(detail, R.id.line2));
    }

    @Test
    public void staffAddAnActivityWithTaggedStudentsUntickingOne() throws Exception {
        MainActivity staff = login("staff2");
        openModule(staff, "Activities");
        settle();
        click(staff, R.id.add);
        ActivityController<UploadActivity> form = start(staff);
        type(form.get(), R.id.title, "Art camp");
        type(form.get(), R.id.description, "Painting by the lake");
        click(form.get(), R.id.layoutTagStudent);
        ActivityController<TagStudent> tag = start(form.get());
        // The first pass tags from class row 0 and section row 0; the second pass uses row 1 of
        // each, so one student comes from each class.
        tagFirstStudent(tag, 0, 0);
        Activity tagged = start(tag.get()).get();
        click(tagged, R.id.addMore);
        tag = start(tagged);
        tagFirstStudent(tag, 1, 1);
        tagged = start(tag.get()).get();
        assertEquals(2, rows(tagged, R.id.tagStudent, R.id.selectedEmp).size());
        // The position is looked up by label rather than assumed, since the two tagged rows may
        // come in either order.
        int anya = rows(tagged, R.id.tagStudent, R.id.selectedEmp).indexOf("Anya Sharma (Class 5 Class 5 A)");
        // Ticking an already tagged row's box unticks it, so only Rohan remains when ok is
        // pressed.
        tick(tagged, R.id.tagStudent, anya, R.id.checked);
        click(tagged, R.id.ok);
        back(form);
        assertEquals("Rohan Sharma (Class 6 Class 6 B)", text(form.get(), R.id.tagStudent));
        click(form.get(), R.id.upload);
        settle();
        assertEquals("Activity added", ShadowToast.getTextOfLatestToast());

        // The same staff account opens the list again, without logging in again.
        Activity detail = openFirstRow(staff, "Activities", "Art camp", "Rohan Sharma");
        assertTrue(detail instanceof ActivityDetail);
        assertEquals("Students: Rohan Sharma", text(detail, R.id.line1));
    }

    @Test
    public void tagStudentListThatFailsToReloadShowsNoRow() throws Exception {
        MainActivity staff = login("staff2");
        openModule(staff, "Activities");
        click(staff, R.id.add);
        Activity form = start(staff).get();
        click(form, R.id.layoutTagStudent);
        ActivityController<TagStudent> tag = start(form);
        click(tag.get(), R.id.layoutSelectClassName);
        clickRow(start(tag.get()).get(), R.id.listView, 0);
        back(tag);
        click(tag.get(), R.id.layoutSelectSection);
        clickRow(start(tag.get()).get(), R.id.listView, 0);
        back(tag);
        // With the service down, resuming TagStudent reloads its list; the failed reload must
        // leave the list with no rows.
        serverDown();
        back(tag);
        assertNoRows(tag.get());
    }

    @Test
    public void anImagePickedOnAFormLeftUnsentIsNotSentWithTheNext() throws Exception {
        // The helper leaves an image picked on an unsent form and returns the next form opened;
        // that form's image string must start empty.
        assertEquals("", EventsTest.<UploadAchievements>afterAnImageLeftUnsent("teacher", "Achievements", R.id.add).fileImageString);
    }

    @Test
    public void emptyRequiredFieldsShowTheirErrorAndSendNothing() throws Exception {
        MainActivity staff = login("admin");
        openModule(staff, "Achievements");
        settle();
        click(staff, R.id.add);
        UploadAchievements achievement = follow(staff);
        type(achievement, R.id.title, "Chess");
        type(achievement, R.id.description, "Won");
        // Title and description are set, but the venue and date are not, so the venue error shows.
        click(achievement, R.id.upload);
        assertEquals("Venue cannot be empty", error(achievement, R.id.venueLayout));
        type(achievement, R.id.venue, "Hall");
        pickDate(achievement, R.id.layoutSelectDate, 2026, 1, 3);
        // Once the venue and date are filled, the recipients are the missing field.
        click(achievement, R.id.upload);
        assertEquals("Select recipients", error(achievement, R.id.sentToLayout));
        sentNothing(achievement);

        openModule(staff, "Activities");
        settle();
        click(staff, R.id.add);
        UploadActivity activity = follow(staff);
        type(activity, R.id.title, "Art camp");
        type(activity, R.id.description, "Painting");
        click(activity, R.id.upload);
        // The Activities form needs at least one tagged student before it sends.
        assertEquals("Select student", error(activity, R.id.tagLayout));
        sentNothing(activity);
    }
}
