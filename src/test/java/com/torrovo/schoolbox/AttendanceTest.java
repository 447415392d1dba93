/*
 * Checks attendance as counts and calendar marks: a student's own month and year, a staff member's
 * own counts, a teacher opening a student's calendar after picking class, section and student, and
 * a section marked by an admin that then shows in that student's calendar. Counts are compared as
 * "present absent leave" strings. The expected year totals depend on whether last month falls in
 * this year. Calendar marks are told apart by the drawable resource each day's dot was created
 * from.
 */
package com.torrovo.schoolbox;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.torrovo.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.Locale;

import static com.torrovo.schoolbox.ProfileTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seed attendance (stubs/server/data/attendance.tsv): student 1 this month 4 present, 1 absent (the 5th), 1 leave; last month 2, 3, 0. */
public class AttendanceTest extends AppTest {

    /**
     * In January last month belongs to the previous year, so the year totals equal this month's:
     * "4 1 1" instead of "6 4 1" (4+2, 1+3, 1+0).
     */
    static final boolean LAST_MONTH_IN_THIS_YEAR = Calendar.getInstance().get(Calendar.MONTH) != Calendar.JANUARY;

    /** Waits for the month's counts, then checks the year's. */
    static void assertCounts(Activity activity, String month, String year) throws Exception {
        Callable<String> counts = () -> text(activity, R.id.presentData) + " " + text(activity, R.id.absentData) + " " + text(activity, R.id.leaveData);
        // The month counts can arrive after several background tasks, so this polls with up to 50
        // settles before asserting.
        for (int i = 0; i < 50 && !month.equals(counts.call()); i++) {
            settle();
        }
        assertEquals(month, counts.call());
        // A null year skips the year check, as after moving between months.
        if (year != null) {
            assertEquals(year, text(activity, R.id.presentDataYear) + " " + text(activity, R.id.absentDataYear) + " " + text(activity, R.id.leaveDataYear));
        }
    }

    /** The mark of a day of the calendar shown: its drawable, or 0 for none. */
    static int mark(Activity activity, int day) {
        GridView grid = activity.findViewById(R.id.calendar);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String item = String.valueOf(grid.getAdapter().getItem(i));
            // A grid item is either the bare day number or a string starting with that number
            // followed by "-WHITE"; both forms identify the day's cell.
            if (item.equals("" + day) || item.startsWith(day + "-WHITE")) {
                // A fresh cell is built from the adapter at that position, so this works without
                // the grid being laid out.
                View dot = grid.getAdapter().getView(i, null, grid).findViewById(R.id.num_events_per_day);
                // getCreatedFromResId returns the drawable resource the dot was loaded from; a dot
                // that is not visible counts as 0.
                return dot.getVisibility() == View.VISIBLE ? shadowOf(dot.getBackground()).getCreatedFromResId() : 0;
            }
        }
        throw new AssertionError("no day " + day);
    }

    @Test
    public void studentSeesTheMonthAndTheYearAndMovesBetweenMonths() throws Exception {
        MainActivity main = login("student");
        openModule(main, "Attendance");
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()), text(main, R.id.currentMonth));
        assertCounts(main, "4 1 1", LAST_MONTH_IN_THIS_YEAR ? "6 4 1" : "4 1 1");
        // Day 1 is marked present, day 5 is marked absent, and day 6 has no record, so it has no
        // mark.
        assertEquals(R.drawable.round_green, mark(main, 1));
        assertEquals(R.drawable.round_grid, mark(main, 5));
        assertEquals(0, mark(main, 6));

        click(main, R.id.prevMonth);
        assertCounts(main, "2 3 0", null);
        Calendar last = Calendar.getInstance();
        // Setting day 1 first keeps the shift to exactly one month, whatever today's date is.
        last.set(Calendar.DAY_OF_MONTH, 1);
        last.add(Calendar.MONTH, -1);
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(last.getTime()), text(main, R.id.currentMonth));
        assertEquals(R.drawable.round_grid, mark(main, 4));

        click(main, R.id.nextMonth);
        // Two steps forward from last month land on next month, which has no records, so all its
        // counts are 0.
        click(main, R.id.nextMonth);
        assertCounts(main, "0 0 0", null);
    }

    @Test
    public void leavingWhileAMonthLoadsIsSafeAndAFailedLoadIsReported() throws Exception {
        MainActivity main = login("student");
        openModule(main, "Attendance");
        // performClick() without idling starts the previous month's load, and the fragment is
        // removed at once. settle() then lets that load finish with no fragment; the test fails
        // only if this throws.
        main.findViewById(R.id.prevMonth).performClick();
        main.getSupportFragmentManager().beginTransaction()
                .remove(main.getSupportFragmentManager().findFragmentById(R.id.frame)).commitNow();
        settle();

        // Reopening the module with the service down must report the failure as a toast.
        serverDown();
        openModule(main, "Attendance");
        assertEquals("Internet Connection Issue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staffSeeTheirOwnAttendance() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Attendance");
        assertCounts(main, "2 0 1", "2 0 1");
    }

    @Test
    public void teacherOpensAStudentsAttendanceAfterPickingClassSectionAndStudent() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Student Attendance");
        // With nothing picked, showing asks for the class, and opening the student field asks for
        // the section first.
        click(main, R.id.showStudentAttendance);
        assertEquals("Select class", error(main, R.id.classNameLayout));
        click(main, R.id.layoutSelectStudent);
        assertEquals("Select section", error(main, R.id.sectionLayout));

        click(main, R.id.layoutSelectClassName);
        // pick() chooses the given row of the list the click just opened.
        pick(main, 0);
        click(main, R.id.showStudentAttendance);
        assertEquals("Select section", error(main, R.id.sectionLayout));
        click(main, R.id.layoutSelectSection);
        pick(main, 0);
        click(main, R.id.showStudentAttendance);
        assertEquals("Select student", error(main, R.id.studentLayout));
        click(main, R.id.layoutSelectStudent);
        pick(main, 0);
        assertEquals("Anya Sharma", text(main, R.id.student));

        click(main, R.id.showStudentAttendance);
        ShowStudentAttendance calendar = follow(main);
        assertCounts(calendar, "4 1 1", LAST_MONTH_IN_THIS_YEAR ? "6 4 1" : "4 1 1");
        assertEquals(R.drawable.round_grid, mark(calendar, 5));
        click(calendar, R.id.prevMonth);
        assertCounts(calendar, "2 3 0", null);
    }

    @Test
    public void teacherMarksASectionAndTheMarksShowInTheStudentsCalendar() throws Exception {
        MainActivity main = login("admin");
        openModule(main, "Student Attendance");
        click(main, R.id.updateAttendance);
        UploadAttendance upload = follow(main);
        click(upload, R.id.upload);
        assertEquals("Select class", error(upload, R.id.classNameLayout));

        click(upload, R.id.layoutSelectClassName);
        // Row 1 of the class list and row 1 of the section list give "Class 6 B".
        pick(upload, 1);
        click(upload, R.id.layoutSelectSection);
        pick(upload, 1);
        assertEquals("Class 6 B", text(upload, R.id.sectionName));
        // The section's student list loads in the background, so the test waits until its single
        // row appears.
        waitFor(() -> ((ListView) upload.findViewById(R.id.listView)).getCount() == 1);
        // Tapping the row before saving is what shows up below as today's one absence for
        // student2.
        clickRow(upload, R.id.listView, 0);
        click(upload, R.id.upload);
        waitFor(() -> "Attendance saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(upload.isFinishing());

        MainActivity student = login("student2");
        openModule(student, "Attendance");
        assertCounts(student, "0 1 0", "0 1 0");
        // Today's cell shows round_grid, the same mark as an absent day.
        assertEquals(R.drawable.round_grid, mark(student, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
    }
}
