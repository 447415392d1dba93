/*
 * Tests leave requests across roles: staff, a parent and a student apply or cancel, and approvers
 * approve or reject with a reason, each result read back as a status in the leave list. Dates are
 * offsets from today, turned into year, month and day by the pickDate overload, so the applied
 * dates lie ahead of today. row finds a list position by the LeaveModel reason, and status reads
 * that row's status text. The server keeps each decision, so a later login sees it, and the last
 * tests check that failed reloads show the empty view and that a list leaving early does not
 * throw.
 */
package com.torrovo.schoolbox;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrovo.AppTest;
import com.torrovo.modal.LeaveModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeaveTest extends AppTest {

    /** Picks the day `days` from today in the date picker the view opens. */
    static void pickDate(Activity form, int id, int days) {
        // Calendar.add carries into month and year, so 3 days from 30 December gives 2 January of
        // the next year; the month stays zero-based, as the inherited pickDate takes it.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        pickDate(form, id, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** Opens the leave form with "+", fills and sends it; returns the form. */
    static Activity apply(MainActivity main, String reason) throws Exception {
        click(main, R.id.updateRemarks);
        Activity form = follow(main);
        // From is three days ahead and to is four, so the to date falls after the from date and
        // the form accepts it.
        pickDate(form, R.id.layoutLeaveFrom, 3);
        pickDate(form, R.id.layoutLeaveTO, 4);
        type(form, R.id.reason, reason);
        type(form, R.id.contactNo, "9000000009");
        click(form, R.id.applyLeave);
        settle();
        return form;
    }

    /** The row of the leave list with this reason. */
    static int row(Activity main, String reason) {
        ListView list = main.findViewById(R.id.listFargment);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first row whose reason matches wins; none matching throws an AssertionError
            // naming the reason, so a missing leave fails with that message rather than an index
            // of -1.
            if (((LeaveModel) list.getAdapter().getItem(i)).getReason().equals(reason)) return i;
        }
        throw new AssertionError("no leave " + reason);
    }

    static String status(Activity main, String reason) {
        ListView list = main.findViewById(R.id.listFargment);
        // The status view is read from a freshly inflated row for that position, not from the row
        // on screen.
        return ((TextView) list.getAdapter().getView(row(main, reason), null, list)
                .findViewById(R.id.leaveStatus)).getText().toString();
    }

    @Test
    public void staffApplyAndSeeTheLeaveRequested() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Leave");
        settle();
        Activity form = apply(main, "Wedding");
        assertEquals("Leave applied successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        backTo(main);
        assertEquals("Requested", status(main, "Wedding"));
    }

    @Test
    public void formRefusesEmptyFieldsAndAToDateBeforeTheFromDate() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Leave");
        settle();
        click(main, R.id.updateRemarks);
        Activity form = follow(main);

        click(form, R.id.applyLeave);
        assertEquals("Leave from cannot be empty",
                error(form, R.id.leaveFromLayout));

        pickDate(form, R.id.layoutLeaveFrom, 5);
        // A to date three days before the from date is refused at once with a toast, and the to
        // field is cleared.
        pickDate(form, R.id.layoutLeaveTO, 2);
        assertEquals("Leave to should be greater than Leave from", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) form.findViewById(R.id.leaveTO)).getText().toString());

        // The same day for both dates passes, since the next tap reports the reason instead.
        pickDate(form, R.id.layoutLeaveTO, 5);
        click(form, R.id.applyLeave);
        assertEquals("Reason cannot be empty",
                error(form, R.id.reasonLayout));
        type(form, R.id.reason, "Wedding");
        click(form, R.id.applyLeave);
        assertEquals("Contact no cannot be empty",
                error(form, R.id.contactNoLayout));
        settle();
        // The toast is still the date warning from earlier, so no later toast came from a send,
        // and the form stays open.
        assertEquals("Leave to should be greater than Leave from", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void parentAppliesForTheChildsLeave() throws Exception {
        MainActivity main = login("parent");
        // A parent's menu has no Leave Requests entry; the parent only applies.
        assertFalse(LoginTest.menu(main).contains("Leave Requests"));
        openModule(main, "Leave");
        settle();
        Activity form = apply(main, "Family trip");
        assertTrue(form instanceof ApplyLeaveActivityParent);
        assertTrue(form.isFinishing());

        backTo(main);
        assertEquals("Requested", status(main, "Family trip"));
    }

    @Test
    public void applicantCancelsARequestedLeave() throws Exception {
        MainActivity main = login("student");
        openModule(main, "Leave");
        settle();
        // Sports meet is a leave the student already had requested; it is found by reason, not by
        // position.
        clickRow(main, R.id.listFargment, row(main, "Sports meet"));
        AppliedLeaveDetailPage detail = follow(main);
        assertEquals("Sports meet", ((TextView) detail.findViewById(R.id.tvDetailDics)).getText().toString());
        click(detail, R.id.cancelLeave);
        settle();
        assertEquals("Leave cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());

        backTo(main);
        assertEquals("Cancelled", status(main, "Sports meet"));
    }

    /** Opens the request in the approver's list and decides it with a reason. */
    static LeaveDetailPage decide(MainActivity main, String leave, int button, String reason) throws Exception {
        openModule(main, "Leave Requests");
        settle();
        clickRow(main, R.id.listFargment, row(main, leave));
        LeaveDetailPage detail = follow(main);
        // The applicant of both leaves decided here is Meena Iyer.
        assertEquals("Meena Iyer", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        click(detail, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first OK with an empty reason must only show the error; the second, after the reason
        // is typed, sends the decision.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Enter reason", ((TextInputLayout) dialog.findViewById(R.id.reasonInput)).getError().toString());
        ((EditText) dialog.findViewById(R.id.reason)).setText(reason);
        dialog.findViewById(R.id.ok).performClick();
        settle();
        return detail;
    }

    @Test
    public void approversApproveAndRejectAndTheApplicantSeesIt() throws Exception {
        MainActivity admin = login("admin");
        assertTrue(decide(admin, "Family function", R.id.approveLeave, "Enjoy").isFinishing());
        // After the decision the admin's frame holds LeaveForAdmin and the teacher's, below, holds
        // ViewApliedLeave.
        assertTrue(admin.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof LeaveForAdmin);
        assertEquals("Leave approved", ShadowToast.getTextOfLatestToast());

        MainActivity teacher = login("teacher");
        assertTrue(decide(teacher, "Bank work", R.id.rejectLeave, "Audit week").isFinishing());
        assertTrue(teacher.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ViewApliedLeave);
        assertEquals("Leave rejected", ShadowToast.getTextOfLatestToast());

        MainActivity staff = login("staff2");
        openModule(staff, "Leave");
        settle();
        // The staff2 login sees both decisions in its Leave list: approved by the admin and
        // rejected by the teacher.
        assertEquals("Approved", status(staff, "Family function"));
        assertEquals("Rejected", status(staff, "Bank work"));
    }

    @Test
    public void anAppliedDateNotInDayMonthYearGetsNoLabel() {
        // Each of the four list screens returns null for the same slash-separated date.
        assertNull(new ApplyLeave().parseDateToddMMyyyy("03/03/2025"));
        assertNull(new ApplyLeaveParent().parseDateToddMMyyyy("03/03/2025"));
        assertNull(new ViewApliedLeave().parseDateToddMMyyyy("03/03/2025"));
        assertNull(new LeaveForAdmin().parseDateToddMMyyyy("03/03/2025"));
    }

    @Test
    public void aListReloadThatFailsShowsNoStaleRows() throws Exception {
        MainActivity teacher = login("teacher");
        openModule(teacher, "Leave");
        apply(teacher, "Wedding");
        MainActivity parent = login("parent");
        openModule(parent, "Leave");
        apply(parent, "Family trip");
        MainActivity staff = login("staff2");
        openModule(staff, "Leave Requests");
        MainActivity admin = login("admin");
        openModule(admin, "Leave Requests");
        serverDown();
        // Four main screens from separate logins stay alive; with the server down each is brought
        // back to the front, its list reload fails, and the empty view must show.
        for (MainActivity main : new MainActivity[] {teacher, parent, staff, admin}) {
            backTo(main);
            assertShown(main, R.id.empty, true);
        }
    }

    @Test
    public void aLeaveListLeftBeforeItsLoadFailsDoesNotCrash() throws Exception {
        MainActivity main = login("teacher");
        serverDown();
        for (Fragment list : new Fragment[] {ApplyLeave.newInstance("1", ""), ApplyLeaveParent.newInstance("", ""),
                ViewApliedLeave.newInstance("", ""), new LeaveForAdmin()}) {
            // Each list fragment is added and removed at once while the server is down, and
            // settle() then lets its failed load complete after it has left; the test passes if
            // nothing throws.
            main.getSupportFragmentManager().beginTransaction().replace(R.id.frame, list).commitNow();
            main.getSupportFragmentManager().beginTransaction().remove(list).commitNow();
            settle();
        }
    }
}
