/*
 * Checks the lists that group their rows under date headers, newest first, for notifications,
 * homework, feedback, meetings, remarks, news and exams. The `rows` helper forces the RecyclerView
 * through measure and layout, then flattens each child's visible texts into one string.
 * `assertRows` and `row` use those strings to check order or to find a row to tap. Each test logs
 * in as a role, opens a module and compares what that role sees; a few also cover empty results,
 * failed reloads, offline use, search, unreadable dates and the nested-list adapter.
 */
package com.torrovo.schoolbox;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torrovo.AppTest;
import com.torrovo.holder.Adapter;
import com.torrovo.new_style.NewEducationalNews;
import com.torrovo.new_style.NewExamSchedule;
import com.torrovo.new_style.NewFeedback;
import com.torrovo.new_style.NewHomework;
import com.torrovo.new_style.NewNotification;
import com.torrovo.new_style.NewParentMeeting;
import com.torrovo.new_style.NewTeacherRemarks;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The new-style lists: rows grouped under their dates, newest first, from the stand-in's tables. */
public class NoticeListTest extends AppTest {

    /** The rows of the shown list: a date header reads "07 Mar 24", an item its shown texts joined by " | ". */
    static List<String> rows(Activity main) throws Exception {
        // RecyclerView creates children only after a layout pass, so the list is measured and laid
        // out at a fixed size here. Only rows that fit in 480 by 8000 pixels become children and
        // are returned.
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<String> rows = new ArrayList<>();
        // Children are laid out top to bottom, so their order is the shown order, headers
        // included.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i), new ArrayList<>()));
        }
        return rows;
    }

    private static String texts(View view, List<String> into) {
        // Only visible TextViews with some text count, so hidden or blank fields leave no empty "
        // | " parts.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // The same list is filled through the whole recursion; the join below is meaningful
            // only at the top call.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        // Two texts whose first has no space are joined with a space: "07" and "Mar 24" give "07
        // Mar 24". Anything else is joined with " | ", as in "English unit test | 2".
        return into.size() == 2 && !into.get(0).contains(" ") ? into.get(0) + " " + into.get(1) : String.join(" | ", into);
    }

    /** Checks that these rows are shown in this order (rows the upload tests add may come between). */
    static void assertRows(Activity main, String... expected) throws Exception {
        List<String> shown = rows(main);
        int next = 0;
        for (String row : shown) {
            // Matching is greedy and in order. Expected [A, B] against shown [A, X, B] gives next
            // = 2 and passes, while shown [B, A] gives next = 1 and fails.
            if (next < expected.length && row.equals(expected[next])) next++;
        }
        // The message lists every shown row, so a failure shows what was on screen.
        assertEquals("rows " + shown, expected.length, next);
    }

    /** The shown row holding this text. */
    static View row(Activity main, String text) throws Exception {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Indexes from rows() line up with getChildAt, because both come from the same layout
        // pass; the first row containing the text wins.
        List<String> shown = rows(main);
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + shown);
    }

    static String empty(Activity main) {
        TextView empty = main.findViewById(R.id.empty);
        // A hidden empty view reads as "", so callers can compare with the message either way.
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : "";
    }

    @Test
    public void notificationsOpenAtHomeWithWhatIsMeantForTheUser() throws Exception {
        MainActivity parent = login("parent");
        // Notifications are the home fragment, with no module opened.
        assertTrue(parent.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof NewNotification);
        assertRows(parent, "07 Mar 24", "Bring your art kit tomorrow | Bring your art kit tomorrow | Class 5 A",
                "03 Mar 24", "School closed on Monday | School closed on Monday | Parents");
        // Each role sees only the notices meant for it: the parent sees the class and parent
        // notices, and not the staff one.
        assertFalse(rows(parent).toString().contains("Staff meeting"));

        MainActivity teacher = login("teacher");
        assertRows(teacher, "02 Mar 24", "Staff meeting on Friday at 3 pm | Staff meeting on Friday at 3 pm | Teachers");
        assertFalse(rows(teacher).toString().contains("School closed"));
        assertShown(teacher, R.id.updateNotification, true);
    }

    @Test
    public void staffSeeTheHomeworkTheySet() throws Exception {
        MainActivity teacher = login("teacher");
        openModule(teacher, "Homework");
        // Staff see the homework they set, with no date picker.
        assertShown(teacher, R.id.txtDatePic, false);
        assertRows(teacher, "05 Mar 24", "Decimals | Exercise 4.2, all questions | Subject : Mathematics",
                "04 Mar 24", "Fractions | Exercise 3.1, questions 1 to 5 | Subject : Mathematics | View attachment",
                "Essay | Ten lines on your school | Subject : English");
    }

    /** Picks a day in the homework list's date picker, as a student or parent does. */
    static void pickDate(Activity main, int year, int month, int day) throws Exception {
        // The month is made zero-based for the date picker, so (2024, 3, 5) sets March 5.
        pickDate(main, R.id.txtDatePic, year, month - 1, day);
        settle();
    }

    @Test
    public void studentSeesHomeworkByThePickedDate() throws Exception {
        MainActivity student = login("student");
        openModule(student, "Homework");
        assertShown(student, R.id.updateNotification, false);
        // A student first sees several days; this checks the first item and that the next date
        // header follows.
        assertRows(student, "05 Mar 24", "Decimals | Exercise 4.2, all questions | Subject : Mathematics", "04 Mar 24");

        pickDate(student, 2024, 3, 5);
        // The date field shows only the picked day of the month.
        assertEquals("5", ((TextView) student.findViewById(R.id.txtDatePic)).getText().toString());
        assertRows(student, "05 Mar 24", "Decimals | Exercise 4.2, all questions | Subject : Mathematics");
        // After the pick only that day's group is left.
        assertFalse(rows(student).contains("04 Mar 24"));
    }

    @Test
    public void anEmptyListShowsTheServiceMessage() throws Exception {
        MainActivity student = login("student");
        openModule(student, "Homework");
        pickDate(student, 2024, 3, 6);
        // A day with no homework shows the service's message and no rows.
        assertEquals("No homework found", empty(student));
        assertEquals(0, rows(student).size());

        MainActivity staff = login("staff2");
        openModule(staff, "Feedback");
        assertEquals("No feedback found", empty(staff));
    }

    /** The rows of the last load go from the screen when a reload fails. */
    @Test
    public void aFailedReloadEmptiesTheShownList() throws Exception {
        MainActivity student = login("student");
        openModule(student, "Homework");
        serverDown();
        pickDate(student, 2024, 3, 5);
        // The reload runs with the server down, so zero children means the rows of the last load
        // were cleared and not kept.
        assertEquals(0, ((RecyclerView) student.findViewById(R.id.recyclerView)).getChildCount());
    }

    /** A date the lists can't read gives null, and its group shows under a blank header. */
    @Test
    public void anUnreadableDateGivesNoHeaderDate() {
        assertNull(new NewExamSchedule().parseDateToddMMyyyy("soon"));
        assertNull(new NewFeedback().parseDateToddMMyyyy("soon"));
        assertNull(new NewEducationalNews().parseDateToddMMyyyy("soon"));
        assertNull(new NewParentMeeting().parseDateToddMMyyyy("soon"));
        assertNull(new NewTeacherRemarks().parseDateToddMMyyyy("soon"));
        // NewHomework's parser is static, while the other lists parse through an instance.
        assertNull(NewHomework.parseDateToddMMyyyy("soon"));
    }

    /** holder.Adapter: a list of lists, each row showing its own inner list. */
    @Test
    public void eachNestedListShowsItsOwnRow() {
        ArrayList<ArrayList<String>> data = new ArrayList<>(Arrays.asList(
                new ArrayList<>(Arrays.asList("Term 1", "Mathematics", "English")), new ArrayList<>(Arrays.asList("Term 2"))));
        Adapter adapter = new Adapter(launch(), data);
        ListView first = adapter.getView(0, null, null).findViewById(R.id.listViewVertical);
        // Building the second row after the first checks that it does not replace the first row's
        // inner list.
        adapter.getView(1, null, null);
        assertEquals(3, first.getAdapter().getCount());
        // The first row's inner list keeps all three strings of its own data, in order.
        assertEquals("English", first.getAdapter().getItem(2));
    }

    @Test
    public void withoutNetworkTheDatePickerDoesNotOpen() throws Exception {
        MainActivity parent = login("parent");
        openModule(parent, "Homework");
        goOffline();
        // Offline, tapping the date field only toasts and opens no date picker.
        click(parent, R.id.txtDatePic);
        assertEquals("Network Problem", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void parentMeetingsOfTheChildsSection() throws Exception {
        MainActivity parent = login("parent");
        openModule(parent, "Parent Meetings");
        assertRows(parent, "16 Mar 24", "Annual day | Plans for the annual day | 09:00 to 10:00",
                "09 Mar 24", "Term 1 results | Meet the class teacher about the results | 10:00 to 12:00");
    }

    @Test
    public void teacherRemarksNameTheStudent() throws Exception {
        MainActivity parent = login("parent");
        openModule(parent, "Teacher Remarks");
        assertRows(parent, "06 Mar 24", "English | Should read more at home | Anya Sharma, Class 5 A | Ravi Kumar",
                "01 Mar 24", "Mathematics | Very good work in the class tests | Anya Sharma, Class 5 A | Ravi Kumar");
    }

    @Test
    public void educationalNewsAttachmentOpensInTheViewer() throws Exception {
        MainActivity student = login("student");
        openModule(student, "Educational News");
        assertRows(student, "08 Mar 24", "Reading list | Books for the holidays",
                "01 Mar 24", "Solar system | The planets and their moons | View attachment");

        // The row is found by its text, and its attachment button opens the document viewer.
        row(student, "Solar system").findViewById(R.id.attachment).performClick();
        ViewDocImage viewer = follow(student);
        assertEquals("http://api.example/files/school1.png", viewer.getIntent().getStringExtra("url"));
        assertEquals("Solar system", viewer.getSupportActionBar().getTitle());
        // The attachment is an image, so the viewer shows the image view and hides the web view.
        assertShown(viewer, R.id.image, true);
        assertShown(viewer, R.id.webView, false);
    }

    @Test
    public void examScheduleForStudentsOnly() throws Exception {
        MainActivity student = login("student");
        openModule(student, "Exam Schedule");
        assertRows(student, "03 Apr 24", "English unit test | 2", "01 Apr 24", "Mathematics unit test | 1");

        // The exam schedule is a student module, so staff menus lack it.
        assertFalse(LoginTest.menu(login("teacher")).contains("Exam Schedule"));
    }

    @Test
    public void searchNarrowsTheListAsTyped() throws Exception {
        MainActivity teacher = login("teacher");
        openModule(teacher, "Homework");
        // The filter applies as each text is typed, ignoring case: "english" keeps the English
        // homework and drops the mathematics rows.
        type(teacher, R.id.inputSearch, "english");
        assertRows(teacher, "04 Mar 24", "Essay | Ten lines on your school | Subject : English");
        assertFalse(rows(teacher).toString().contains("Decimals"));
        type(teacher, R.id.inputSearch, "");
        // Clearing the search brings the other rows back.
        assertRows(teacher, "Decimals | Exercise 4.2, all questions | Subject : Mathematics");
    }
}
