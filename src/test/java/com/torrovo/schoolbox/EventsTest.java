/*
 * Drives the Events and Consent Forms modules through their screens under Robolectric: staff
 * logins fill an upload form, choose a class, a section and an image on child screens, and send
 * it; parent logins then accept with a drawn signature or reject, and the lists are read back. The
 * static helpers chain these steps on top of the inherited AppTest helpers. Each helper that opens
 * a child screen ends by resuming the form through back, so the next step acts on the form in
 * front. Server data carries over between logins within a test, so what one role sends another
 * role sees, and serverDown and serverUp switch on the failure cases.
 */
package com.torrovo.schoolbox;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrovo.AppTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsTest extends AppTest {

    /** The screen comes back to the front once the one it opened has closed. */
    static void back(ActivityController<?> c) throws Exception {
        // Pausing then resuming replays what the form goes through when a screen it started
        // finishes, so its on-resume work runs; settle() comes after so that work is done before
        // the caller reads anything.
        c.pause().resume();
        settle();
    }

    /** Taps the tick box of a row. */
    static void tick(Activity a, int listId, int row, int boxId) {
        AdapterView<?> list = a.findViewById(listId);
        // getView with a null convertView inflates a fresh row rather than touching the one on
        // screen, so the click only takes effect through the listener the adapter sets on the box
        // in the view it returns.
        list.getAdapter().getView(row, null, list).findViewById(boxId).performClick();
    }

    /** No upload started: no spinner shows and the form stays open. */
    static void sentNothing(Activity form) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked: a null one, one that is not a ProgressDialog, or a
        // progress dialog already dismissed all pass, because instanceof is false for null.
        assertFalse(d instanceof ProgressDialog && d.isShowing());
        assertFalse(form.isFinishing());
    }

    /**
     * Returns one text per adapter row, in adapter order, read from the view with textId in a
     * freshly inflated row; an empty adapter gives an empty list, printed as "[]", and a single
     * student gives "[Anya Sharma]" as the tests expect.
     */
    static List<String> rows(Activity a, int listId, int textId) {
        AdapterView<?> list = a.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Adds a picture from the device's picker; the form comes back to the front. */
    static void pickImage(ActivityController<?> form) throws Exception {
        File png = File.createTempFile("pic", ".png");
        // The PNG bytes go to a real temp file so the picker result can carry a file URI the app
        // can open.
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        click(form.get(), R.id.addImage);
        // Tapping addImage opens a selection screen, which in turn starts the device picker; its
        // result is fed back with RESULT_OK and the file's URI, after which the selection screen
        // must have finished by itself.
        Activity select = start(form.get()).get();
        Intent picker = shadowOf(select).getNextStartedActivity();
        shadowOf(select).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(select.isFinishing());
        back(form);
    }

    /** Ticks the first class and a section of the pickers; the form lists their students. */
    static void pickClassAndSection(ActivityController<?> form, int section) throws Exception {
        // The class is chosen before the section, each on its own picker whose row is ticked and
        // confirmed with okSelection; row 0 of the class picker is always taken, while the section
        // row comes from the caller (0 or 1 in these tests).
        click(form.get(), R.id.layoutSelectClassName);
        Activity classes = start(form.get()).get();
        tick(classes, R.id.listView, 0, R.id.studentStatus);
        click(classes, R.id.okSelection);
        back(form);
        click(form.get(), R.id.layoutselectSectionFrame);
        Activity sections = start(form.get()).get();
        tick(sections, R.id.listView, section, R.id.studentStatus);
        click(sections, R.id.okSelection);
        back(form);
    }

    /** Opens a form of the module, picks an image and leaves the form unsent; returns the next form opened. */
    static <T extends Activity> T afterAnImageLeftUnsent(String userId, String module, int addId) throws Exception {
        MainActivity main = login(userId);
        openModule(main, module);
        click(main, addId);
        // The first form gets an image and is then left open, never sent; the second tap on addId
        // starts a new form from the main screen.
        pickImage(start(main));
        click(main, addId);
        // The type witness fixes which activity class the returned controller holds, so callers
        // can read fileImageString on the UploadEvents or UploadConsent it returns.
        return EventsTest.<T>start(main).get();
    }

    /** Lays a picker's list out as the screen would (a list changed unnoticed throws here): no row is left. */
    static void assertNoRows(Activity a) {
        ListView list = a.findViewById(R.id.listView);
        // The 480 by 800 bounds give the list room for rows, so a child count of zero means the
        // adapter offered none rather than that none fitted.
        list.layout(0, 0, 480, 800);
        assertEquals(0, list.getChildCount());
    }

    /** A parent opens the form of that title from the list, and accepts with a signature or rejects. */
    static void answer(String module, String title, boolean accept) throws Exception {
        MainActivity parent = login("parent");
        openModule(parent, module);
        settle();
        // indexOf finds the first row whose main text equals the title; a title not in the list
        // gives -1.
        int row = rows(parent, R.id.listView, android.R.id.text1).indexOf(title);
        clickRow(parent, R.id.listView, row);
        ActivityController<Activity> detail = start(parent);
        // The accept button shows for the parent, unlike on the teacher's detail at the end of the
        // first test.
        assertShown(detail.get(), R.id.accept, true);
        if (!accept) {
            click(detail.get(), R.id.reject);
        } else {
            click(detail.get(), R.id.accept);
            Activity pad = start(detail.get()).get();
            // The stroke goes to the pad's first child: down at (10,10), move to (60,40), up at
            // (90,20), all stamped with the same time t, so the pad holds a drawn line before
            // save.
            View signature = ((ViewGroup) pad.findViewById(R.id.signaturePad)).getChildAt(0);
            long t = SystemClock.uptimeMillis();
            signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
            signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 20, 0));
            click(pad, R.id.save);
            // After saving, the pad closes and the detail is resumed so it can send the answer.
            back(detail);
        }
        settle();
        assertEquals(accept ? "Accepted" : "Rejected", ShadowToast.getTextOfLatestToast());
        // Both paths end with the detail screen closing and a toast naming the answer.
        assertTrue(detail.get().isFinishing());
    }

    /** The list row of that title, as the parent sees it: its status, and the signature sent with a tap. */
    static String[] parentRow(String module, String title) throws Exception {
        MainActivity parent = login("parent");
        openModule(parent, module);
        settle();
        int row = rows(parent, R.id.listView, android.R.id.text1).indexOf(title);
        clickRow(parent, R.id.listView, row);
        // The tap is only recorded by the shadow, not followed, so the starting intent can be read
        // for its signature extra; the result holds the row's status text first and that extra
        // second.
        Intent open = shadowOf(parent).getNextStartedActivity();
        return new String[]{rows(parent, R.id.listView, android.R.id.text2).get(row), open.getStringExtra("signature")};
    }

    @Test
    public void aClassTeacherSendsAnEventThatAParentAcceptsSignedAndAnotherRejects() throws Exception {
        MainActivity staff = login("teacher");
        openModule(staff, "Events");
        settle();
        click(staff, R.id.add);
        ActivityController<UploadEvents> form = start(staff);
        type(form.get(), R.id.title, "Sports Day");
        type(form.get(), R.id.description, "Races on the field");
        type(form.get(), R.id.fee, "50");
        // Months are zero-based here: year 2030, month 0, day 5 is shown later as "5-1-2030".
        pickDate(form.get(), R.id.layoutSelectDateFrom, 2030, 0, 5);
        pickDate(form.get(), R.id.layoutSelectDateTo, 2030, 0, 6);
        pickClassAndSection(form, 0);
        assertEquals("[Anya Sharma]", rows(form.get(), R.id.listview, R.id.selectedEmp).toString());
        tick(form.get(), R.id.listview, 0, R.id.checked);
        pickImage(form);
        // Checked again after the image round trip, which pauses and resumes the form, to show the
        // student list survives it.
        assertEquals("[Anya Sharma]", rows(form.get(), R.id.listview, R.id.selectedEmp).toString());
        click(form.get(), R.id.upload);
        settle();
        assertEquals("Event added", ShadowToast.getTextOfLatestToast());
        assertTrue(form.get().isFinishing());

        answer("Events", "Sports Day", true);
        String[] row = parentRow("Events", "Sports Day");
        assertEquals("Accepted", row[0]);
        assertTrue(row[1].startsWith("http://api.example/files/upload-signature-"));
        // Science Fair is an event this test did not create; rejecting it must not change the
        // Sports Day counts below.
        answer("Events", "Science Fair", false);
        assertEquals("Rejected", parentRow("Events", "Science Fair")[0]);

        // the teacher's list counts the answers and opens the event with its picture, without the answer buttons
        staff = login("teacher");
        openModule(staff, "Events");
        settle();
        int at = rows(staff, R.id.listView, android.R.id.text1).indexOf("Sports Day");
        // One parent accepted Sports Day and the only rejection went to Science Fair, hence 1
        // accepted and 0 rejected.
        assertEquals("1 accepted, 0 rejected", rows(staff, R.id.listView, android.R.id.text2).get(at));
        clickRow(staff, R.id.listView, at);
        EventDetailParent detail = follow(staff);
        assertEquals("50", ((TextView) detail.findViewById(R.id.fee)).getText().toString());
        assertEquals("5-1-2030", ((TextView) detail.findViewById(R.id.dateFrom)).getText().toString());
        assertShown(detail, R.id.accept, false);
        click(detail, R.id.viewAttachment);
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").startsWith("http://api.example/files/upload-events-"));
    }

    @Test
    public void staffSendAConsentFormThatAParentSignsAndAnotherRejects() throws Exception {
        MainActivity staff = login("staff2");
        openModule(staff, "Consent Forms");
        settle();
        click(staff, R.id.add);
        ActivityController<UploadConsent> form = start(staff);
        type(form.get(), R.id.title, "Swimming lessons");
        type(form.get(), R.id.description, "Six lessons at the pool");
        pickClassAndSection(form, 0);
        pickImage(form);
        assertEquals("[Anya Sharma]", rows(form.get(), R.id.listview, R.id.selectedEmp).toString());
        // The first send fails with the server down; the same filled form is then sent again once
        // it is back up.
        serverDown();
        click(form.get(), R.id.upload);
        settle();
        assertEquals("Internet Connection Issue", ShadowToast.getTextOfLatestToast());
        serverUp();
        click(form.get(), R.id.upload);
        settle();
        assertEquals("Consent form added", ShadowToast.getTextOfLatestToast());

        answer("Consent Forms", "Swimming lessons", true);
        assertEquals("Accepted", parentRow("Consent Forms", "Swimming lessons")[0]);
        answer("Consent Forms", "Picnic to the zoo", false);
        assertEquals("Rejected", parentRow("Consent Forms", "Picnic to the zoo")[0]);
    }

    @Test
    public void aConsentFormForAnEmptySectionGoesToNoStudentTickedBefore() throws Exception {
        MainActivity staff = login("staff2");
        openModule(staff, "Consent Forms");
        click(staff, R.id.add);
        ActivityController<UploadConsent> form = start(staff);
        // Section 0 is picked and its student ticked, then upload is tapped with no title yet; the
        // test goes on without checking that tap.
        pickClassAndSection(form, 0);
        tick(form.get(), R.id.listview, 0, R.id.checked);
        click(form.get(), R.id.upload);
        type(form.get(), R.id.title, "Library visit");
        type(form.get(), R.id.description, "For Class 5 B");
        // Picking the class and section 1 again replaces the list; the form sent now must not
        // carry the student ticked for section 0, which the parent check below shows.
        pickClassAndSection(form, 1);
        click(form.get(), R.id.upload);
        settle();
        assertEquals("Consent form added", ShadowToast.getTextOfLatestToast());
        MainActivity parent = login("parent");
        openModule(parent, "Consent Forms");
        assertFalse(rows(parent, R.id.listView, android.R.id.text1).contains("Library visit"));
    }

    @Test
    public void anImagePickedOnAFormLeftUnsentIsNotSentWithTheNext() throws Exception {
        // Each call opens a second form after an image was picked on a first one left unsent; the
        // second must start with an empty image string.
        assertEquals("", EventsTest.<UploadEvents>afterAnImageLeftUnsent("teacher", "Events", R.id.add).fileImageString);
        assertEquals("", EventsTest.<UploadConsent>afterAnImageLeftUnsent("staff2", "Consent Forms", R.id.add).fileImageString);
    }

    @Test
    public void classListThatFailsToReloadOnSelectAllShowsNoRow() throws Exception {
        MainActivity staff = login("teacher");
        openModule(staff, "Events");
        click(staff, R.id.add);
        Activity form = start(staff).get();
        click(form, R.id.layoutSelectClassName);
        Activity classes = start(form).get();
        // The server goes down before select all, so the class list's reload fails and the picker
        // must show no rows.
        serverDown();
        click(classes, R.id.selectAll);
        settle();
        assertNoRows(classes);
    }

    @Test
    public void emptyRequiredFieldsShowTheirErrorAndSendNothing() throws Exception {
        MainActivity staff = login("admin");
        openModule(staff, "Events");
        settle();
        click(staff, R.id.add);
        // Fields are filled one at a time and each tap on upload reports the next missing one:
        // fee, then from date, then class.
        UploadEvents event = follow(staff);
        type(event, R.id.title, "Sports Day");
        type(event, R.id.description, "Races");
        click(event, R.id.upload);
        assertEquals("Enter fee", error(event, R.id.feeLayout));
        type(event, R.id.fee, "50");
        click(event, R.id.upload);
        assertEquals("From date cannot be empty", error(event, R.id.dateLayoutFrom));
        pickDate(event, R.id.layoutSelectDateFrom, 2030, 0, 5);
        pickDate(event, R.id.layoutSelectDateTo, 2030, 0, 6);
        click(event, R.id.upload);
        assertEquals("Class cannot be empty", error(event, R.id.classNameLayout));
        sentNothing(event);

        openModule(staff, "Consent Forms");
        settle();
        click(staff, R.id.add);
        UploadConsent consent = follow(staff);
        // An untouched consent form stops at the title first.
        click(consent, R.id.upload);
        assertEquals("Title cannot be empty", error(consent, R.id.titleLayout));
        sentNothing(consent);
    }

    @Test
    public void aStudentWithoutEventsIsToldSo() throws Exception {
        MainActivity student = login("student2");
        openModule(student, "Consent Forms");
        settle();
        assertEquals("No consent forms", ((TextView) student.findViewById(R.id.empty)).getText().toString());
        // Both the empty message and a zero-row adapter are checked, so a list still holding rows
        // would fail here.
        assertEquals(0, ((ListView) student.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
