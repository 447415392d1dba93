/*
 * Drives each staff upload form through Robolectric, starting from a module's list on the home
 * screen. A test taps the list's "+", then fills in fields, picks rows from list screens and
 * answers date or time dialogs. It checks that an incomplete form is refused with a field error
 * and that a complete one closes after a toast. Most tests then log in again, as a teacher, a
 * staff member or a student, and look for the upload as a row under today's date. The helpers
 * depend on order: a picker screen is opened from the form, answered and finished, and only then
 * is the form brought back to the front so it can take up the choice.
 */
package com.torrovo.schoolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.torrovo.AppTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The staff's upload forms, opened by the "+" of their lists; each upload is then seen in its list. */
public class UploadTest extends AppTest {

    /**
     * Two-digit day, short English month and two-digit year, with the locale fixed so the month
     * text does not depend on the machine running the tests.
     */
    static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yy", Locale.ENGLISH));

    /** Opens a list of the home screen as `userId` and taps its "+". */
    static <T extends Activity> ActivityController<T> plus(String userId, String module) throws Exception {
        MainActivity main = login(userId);
        openModule(main, module);
        // Lets the module's screen finish its pending work before the "+" is tapped.
        settle();
        click(main, R.id.updateNotification);
        // The controller is for the screen that the tap started, and its type is whatever the
        // caller asks for.
        return start(main);
    }

    /** Brings a form back to the front, as when a screen it opened closes. */
    static void back(ActivityController<?> form) {
        // Runs the lifecycle steps Android takes when a covering screen finishes, so anything the
        // form does on restart, start or resume runs again.
        form.pause().stop().restart().start().resume();
    }

    /** Taps a form's picker row, picks a row of the list it opens and returns to the form. */
    static void pick(ActivityController<?> form, int pickerId, int row) throws Exception {
        click(form.get(), pickerId);
        // The picker is the activity the row tap started, and it must be settled before its list
        // has rows to click.
        Activity picker = follow(form.get());
        settle();
        clickRow(picker, R.id.listView, row);
        // A row tap must close the picker by itself, with no OK button.
        assertTrue(picker.isFinishing());
        back(form);
    }

    /** Ticks a row of a multi-choice list (add_ptm) and presses OK. */
    static void tick(ActivityController<?> form, int row) {
        ListView list = form.get().findViewById(R.id.listView);
        // Builds the row through the adapter rather than the ListView's children, which may not be
        // laid out yet, so the click reaches whatever listener the adapter put on that row's
        // status control.
        list.getAdapter().getView(row, null, list).findViewById(R.id.studentStatus).performClick();
        click(form.get(), R.id.okSelection);
        assertTrue(form.get().isFinishing());
    }

    /** Answers a date or time picker dialog shown by a form, at `hour`:`minute` for a time. */
    static void answer(AppCompatActivity form, String tag, int hour, int minute) {
        // The tag must match the one the form showed the dialog under ("datePicker" or
        // "TimePicker" here); an unknown tag gives a null fragment, and getDialog then throws a
        // NullPointerException.
        Dialog dialog = ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // Only a time dialog takes the hour and minute; a date dialog is confirmed as it stands,
        // which is why the date callers pass 0, 0.
        if (dialog instanceof TimePickerDialog) ((TimePickerDialog) dialog).updateTime(hour, minute);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive button's callback and anything it posted before the caller reads the
        // form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps upload on an incomplete form: it shows no progress (nothing is sent) and stays open. */
    static void refused(Activity form) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        click(form, R.id.upload);
        settle();
        // Compared by identity: any dialog shown by the tap, such as a progress dialog, would
        // become the latest one, so the same object (or null both times) shows that no send began.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(form.isFinishing());
    }

    /** Taps upload on a complete form: the stand-in's message shows and the form closes. */
    static void uploaded(Activity form, String message) throws Exception {
        click(form, R.id.upload);
        settle();
        // Only the latest toast is read, so an earlier toast from the same test cannot satisfy
        // this.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    /** The list module as `userId` sees it shows `item` under today's date. */
    static MainActivity seen(String userId, String module, String item) throws Exception {
        MainActivity main = login(userId);
        openModule(main, module);
        // Rows are matched as their texts joined by " | ", the same form the item strings take.
        NoticeListTest.assertRows(main, TODAY, item);
        return main;
    }

    /**
     * The first notification goes to a staff member ticked on a second screen. The second is
     * refused when a recipient kind is confirmed with nobody ticked, and is then sent to students.
     */
    @Test
    public void notificationToPickedStaffAndToTheStudentsOfOneSection() throws Exception {
        ActivityController<UploadNotification> form = plus("teacher", "Notifications");
        UploadNotification notification = form.get();
        refused(notification);
        assertEquals("Description cannot be empty", error(notification, R.id.descriptionLayout));
        type(notification, R.id.description, "Sports day on Saturday");
        // With the description filled, the recipients error comes next, so the description is
        // checked first.
        refused(notification);
        assertEquals("Select recipients", error(notification, R.id.sentToLayout));

        // Staff: the people are picked next; none ticked is refused
        pick(form, R.id.layoutSentTo, 1);
        // Picking the Staff row opens a multi-choice screen; its first row is ticked and OK closes
        // it before the form comes back.
        tick(start(notification), 0);
        back(form);
        assertEquals("Staff", text(notification, R.id.sentTo));
        assertEquals("Selected Staff", text(notification, R.id.selectedText));
        // The ticked person's name fills the form's list of selected recipients.
        assertEquals("Meena Iyer", ((ListView) notification.findViewById(R.id.listview)).getAdapter().getItem(0));
        uploaded(notification, "Notification sent");
        // Another staff account sees the notification with the ticked person in the recipient
        // column.
        seen("staff2", "Notifications", "Sports day on Saturday | Sports day on Saturday | Meena Iyer");

        form = plus("teacher", "Notifications");
        notification = form.get();
        type(notification, R.id.description, "Bring a water bottle");
        pick(form, R.id.layoutSentTo, 2);
        // OK with nothing ticked still closes the selection screen; the refusal comes only at
        // upload, as a toast rather than a field error.
        click(start(notification).get(), R.id.okSelection);
        back(form);
        refused(notification);
        assertEquals("Select at least one Parent", ShadowToast.getTextOfLatestToast());

        // Row 3 opens no second screen: picking it alone sets "Student", and students later see
        // the recipient as the students of Class 5 A.
        pick(form, R.id.layoutSentTo, 3);
        assertEquals("Student", text(notification, R.id.sentTo));
        uploaded(notification, "Notification sent");
        seen("student", "Notifications", "Bring a water bottle | Bring a water bottle | Students of Class 5 A");
    }

    /**
     * After a failed send, no progress dialog may still be showing; other dialogs may be.
     */
    @Test
    public void notificationNotSentLeavesOnlyTheRetryDialog() throws Exception {
        ActivityController<UploadNotification> form = plus("teacher", "Notifications");
        type(form.get(), R.id.description, "Bring a water bottle");
        pick(form, R.id.layoutSentTo, 3);
        serverDown();
        click(form.get(), R.id.upload);
        settle();
        // Every dialog shown during the run is checked, not only the latest, because a progress
        // dialog could be covered by a later one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    @Test
    public void homeworkWithDateAndImage() throws Exception {
        ActivityController<UploadHomework> form = plus("teacher", "Homework");
        UploadHomework homework = form.get();
        refused(homework);
        // An empty form fails on the class first; class, section and subject are then picked in
        // that order, each taking its first row.
        assertEquals("Select class", error(homework, R.id.classNameLayout));
        pick(form, R.id.layoutSelectClassName, 0);
        pick(form, R.id.layoutSelectSection, 0);
        pick(form, R.id.layoutSelectSubject, 0);
        click(homework, R.id.layoutSelectDate);
        // The date dialog is confirmed as shown.
        answer(homework, "datePicker", 0, 0);
        type(homework, R.id.title, "Shapes");
        refused(homework);
        // With the title set, the description error comes next.
        assertEquals("Description cannot be empty", error(homework, R.id.descriptionLayout));
        type(homework, R.id.description, "Draw three triangles");

        // The device's picker answers with an image
        click(homework, R.id.addImage);
        // Tapping add image starts SelectImage, which itself launches a chooser; the intent
        // wrapped in the chooser must ask for content of any image type.
        ActivityController<SelectImage> select = start(homework);
        Intent picker = shadowOf(select.get()).getNextStartedActivity();
        Intent content = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Gives the resolver a short byte stream for that URI so the picked file can be read; its
        // bytes begin like a PNG file, and the saved attachment's name ends in .png.
        shadowOf(select.get().getContentResolver()).registerInputStream(image,
                new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        // Delivers the chooser's result with the image URI, and SelectImage must then finish by
        // itself.
        shadowOf(select.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(select.get().isFinishing());
        back(form);

        uploaded(homework, "Homework uploaded");
        // The row ends in "View attachment" because an image was sent with it.
        MainActivity teacher = seen("teacher", "Homework", "Shapes | Draw three triangles | Subject : Mathematics | View attachment");
        NoticeListTest.row(teacher, "Shapes").findViewById(R.id.attachment).performClick();
        // The attachment tap starts a screen whose intent carries the file's address in the "url"
        // extra.
        String url = follow(teacher).getIntent().getStringExtra("url");
        // The numeric part is the stored upload's id, and the URL itself is printed if the match
        // fails.
        assertTrue(url, url.matches("http://api.example/files/upload-homework-\\d+.png"));
    }

    @Test
    public void anImagePickedOnAFormLeftUnsentIsNotSentWithTheNext() throws Exception {
        // A homework form that had an image picked but was never sent must not hand that image to
        // the next form. The EventsTest helper opens the forms through the list's "+" and returns
        // the next one, whose fileImageString must be empty.
        assertEquals("", EventsTest.<UploadHomework>afterAnImageLeftUnsent("teacher", "Homework", R.id.updateNotification).fileImageString);
    }

    @Test
    public void parentMeetingForPickedClassesAndSections() throws Exception {
        ActivityController<UploadPtm> form = plus("teacher", "Parent Meetings");
        UploadPtm meeting = form.get();
        refused(meeting);
        // For this form the title is checked first.
        assertEquals("Title cannot be empty", error(meeting, R.id.titleLayout));
        type(meeting, R.id.title, "Science fair");
        type(meeting, R.id.description, "Projects on show in the hall");
        click(meeting, R.id.layoutSelectDate);
        answer(meeting, "datePicker", 0, 0);
        click(meeting, R.id.layoutSelecttimeFrom);
        // The meeting starts at 10:00, which the to-time below must exceed.
        answer(meeting, "TimePicker", 10, 0);

        // A to-time before the from-time is refused
        click(meeting, R.id.layoutSelecttimeTo);
        // 9:30 is earlier than 10:00, so a toast explains the refusal and the to-time field stays
        // empty.
        answer(meeting, "TimePicker", 9, 30);
        assertEquals("Time to should be greater than time from", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(meeting, R.id.timeTo));
        click(meeting, R.id.layoutSelecttimeTo);
        answer(meeting, "TimePicker", 11, 30);
        // 11:30 is accepted and shown as hours:minutes.
        assertEquals("11:30", text(meeting, R.id.timeTo));
        refused(meeting);
        // Once all times are set, the class is the next field checked.
        assertEquals("Class cannot be empty", error(meeting, R.id.classNameLayout));

        click(meeting, R.id.layoutSelectClassName);
        // Class and section each open a multi-choice screen, where the first row is ticked and OK
        // pressed.
        tick(start(meeting), 0);
        back(form);
        click(meeting, R.id.layoutselectSectionFrame);
        tick(start(meeting), 0);
        back(form);
        // The section text keeps a space on each side, exactly as the form writes it.
        assertEquals(" Class 5 A ", text(meeting, R.id.sectionName));
        uploaded(meeting, "Parent meeting added");
        seen("student", "Parent Meetings", "Science fair | Projects on show in the hall | 10:00 to 11:30");
    }

    @Test
    public void remarkForAStudentIsListedOnReturn() throws Exception {
        // Opened without plus() because this same home screen must receive the form's result at
        // the end.
        MainActivity teacher = login("teacher");
        openModule(teacher, "Teacher Remarks");
        settle();
        click(teacher, R.id.updateNotification);
        ActivityController<UploadRemarks> form = start(teacher);
        UploadRemarks remarks = form.get();
        refused(remarks);
        assertEquals("Select class", error(remarks, R.id.classNameLayout));
        pick(form, R.id.layoutSelectClassName, 0);
        pick(form, R.id.layoutSelectSection, 0);
        pick(form, R.id.layoutSelectSubject, 0);
        refused(remarks);
        assertEquals("Select student", error(remarks, R.id.studentLayout));
        pick(form, R.id.layoutSelectStudent, 0);
        assertEquals("Anya Sharma", text(remarks, R.id.student));
        refused(remarks);
        assertEquals("Description cannot be empty", error(remarks, R.id.descriptionLayout));

        type(remarks, R.id.description, "Reads well");
        serverDown();
        click(remarks, R.id.upload);
        settle();
        // The failed send shows a connection toast and, as the next step proves, leaves the form
        // open for another try.
        assertEquals("Internet Connection Issue", ShadowToast.getTextOfLatestToast());
        serverUp();
        uploaded(remarks, "Remark uploaded");
        // The result code the form set is handed to the teacher's screen by hand, together with
        // the intent that started the form, so the list takes up the new remark without a new
        // login.
        shadowOf(teacher).receiveResult(form.getIntent(), shadowOf(remarks).getResultCode(), null);
        // The row holds subject, remark, student with section, and the teacher's name.
        NoticeListTest.assertRows(teacher, TODAY, "Mathematics | Reads well | Anya Sharma, Class 5 A | Ravi Kumar");
    }

    @Test
    public void educationalLink() throws Exception {
        ActivityController<UploadEducationalDetail> form = plus("teacher", "Educational News");
        UploadEducationalDetail link = form.get();
        refused(link);
        assertEquals("Title cannot be empty", error(link, R.id.titleLayout));
        type(link, R.id.title, "Fractions video");
        type(link, R.id.description, "Halves and quarters");
        refused(link);
        // Title and description pass, so the link is the last field checked.
        assertEquals("Link cannot be empty", error(link, R.id.linkLayout));
        type(link, R.id.link, "http://api.example/files/school2.png");
        uploaded(link, "Link uploaded");
        // A student sees the link, and the row offers it as an attachment.
        seen("student", "Educational News", "Fractions video | Halves and quarters | View attachment");
    }
}
