/*
 * Drives the library screens under Robolectric, from issuing a book to a student or an employee,
 * through returning books, to listing the books a user holds. The static helpers `pick`,
 * `chooseBook` and `scan` carry each step: they open the list, dialog or scanner the screen
 * started, act on it and hand any result back to the calling activity. The tests chain those
 * helpers and read the latest toast to check each outcome. The latest toast and dialog are held by
 * static shadows, so every assertion reads whatever the most recent step produced. The server and
 * network are switched off between steps to reach the error paths.
 */
package com.torrovo.schoolbox;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.Result;
import com.torrovo.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library: issuing, returning and listing books, against the stand-in's seed books. */
public class LibraryTest extends AppTest {

    /** The rows' texts of a list: the title view's text, else the row itself. */
    static List<String> rows(AdapterView<?> list) {
        // Builds each row with a null convertView, so every position gets a freshly inflated view
        // rather than a recycled one.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows whose layout has an R.id.title view give that text. Rows without one, such as a
            // plain list of class names, fall back to the adapter item's toString().
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            // The two sources are not mixed within a row: a book row yields only its title, not
            // the code shown next to it.
            texts.add(title == null ? list.getAdapter().getItem(i).toString() : title.getText().toString());
        }
        return texts;
    }

    /** Opens the pick list `from` started, taps the row showing `text` and hands the reply back. */
    static void pick(Activity from, String text) throws Exception {
        Activity picker = follow(from);
        settle();
        AdapterView<?> list = picker.findViewById(R.id.listView);
        // The row is found by its shown text, so the caller passes exactly what the list shows,
        // e.g. "Class 5" or a book title with its code in parentheses.
        clickRow(picker, R.id.listView, rows(list).indexOf(text));
        // Tapping a row must close the picker; a row that leaves it open fails here before any
        // result is forwarded.
        assertTrue(picker.isFinishing());
        // The result is forwarded only when the picker set one. receiveResult matches the picker's
        // start intent to the caller's request, so the caller's onActivityResult sees the right
        // request code.
        if (shadowOf(picker).getResultIntent() != null) {
            shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
        settle();
    }

    /** Taps an item of the "Select Book !" dialog. */
    static void chooseBook(String item) {
        // The latest dialog is taken to be the book chooser, so this must run straight after the
        // click that opens it.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The chooser has two items: "Scan Book" maps to position 0 and any other text to position
        // 1, so "Select Book" and any typo both pick the list.
        int i = item.equals("Scan Book") ? 0 : 1;
        // The position is passed as both the position and the id, and the clicked view is built
        // fresh from the adapter.
        items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
    }

    /** A barcode read by the scanner screen's camera. */
    static void scan(Activity scanner, String code) throws Exception {
        ((ZXingScannerView.ResultHandler) scanner).handleResult(new Result(code, null, null, null));
        // The Result carries only the text; its raw bytes, points and format are null, so the
        // screen must read nothing but getText().
        settle();
    }

    /**
     * Category comes first because it decides which of the later fields are shown; picking
     * "Teacher" hides the class frame in the employee test. Class, section and student then follow
     * in screen order.
     */
    static void pickStudent(MainActivity main, String className, String section, String student) throws Exception {
        click(main, R.id.selectCategoryLayout);
        pick(main, "Student");
        click(main, R.id.selectClassLayout);
        pick(main, className);
        click(main, R.id.selectSectionLayout);
        pick(main, section);
        click(main, R.id.selectStudentLayout);
        pick(main, student);
    }

    /** Opens Issue Book from the home menu; the controller lets the screen come back to the front. */
    static ActivityController<IssueBookToStudent> issueBook(MainActivity main) throws InterruptedException {
        // The home menu starts Issue Book; its intent is taken from MainActivity's shadow and not
        // launched for real.
        openModule(main, "Issue Book");
        // setup() takes the screen through create, start and resume; the returned controller is
        // what lets the tests later call pause().resume().
        return Robolectric.buildActivity(IssueBookToStudent.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void staffIssuesACataloguedBookToAStudent() throws Exception {
        ActivityController<IssueBookToStudent> screen = issueBook(login("teacher"));
        IssueBookToStudent issue = screen.get();
        // The submit button with nothing chosen stops at the first empty field, which is the
        // class; the student error only appears once class and section are set.
        click(issue, R.id.showStudentAttendance);
        assertEquals("Class cannot be empty", error(issue, R.id.classNameLayout));

        click(issue, R.id.layoutSelectClassName);
        pick(issue, "Class 5");
        // Each pause and resume brings the issue screen back to the front after a picker closes,
        // before the next field is tapped.
        screen.pause().resume();
        click(issue, R.id.layoutSelectSection);
        pick(issue, "Class 5 A");
        screen.pause().resume();
        click(issue, R.id.showStudentAttendance);
        assertEquals("Student cannot be empty", error(issue, R.id.studentLayout));
        click(issue, R.id.layoutSelectStudent);
        pick(issue, "Anya Sharma");
        click(issue, R.id.layoutSelectBookLayout);
        chooseBook("Select Book");
        // The pick list labels each book as title plus code, while the screen field below shows
        // the title alone.
        pick(issue, "A Brief History of Time (BK1004)");
        screen.pause().resume();
        assertEquals("Anya Sharma", text(issue, R.id.student));
        assertEquals("A Brief History of Time", text(issue, R.id.SelectBook));

        // With the server down the first submit only toasts, and the screen stays open; the same
        // submit succeeds once the server is back.
        serverDown();
        click(issue, R.id.showStudentAttendance);
        settle();
        assertEquals("Internet Connection Issue", ShadowToast.getTextOfLatestToast());
        serverUp();
        click(issue, R.id.showStudentAttendance);
        settle();
        assertEquals("Book issued", ShadowToast.getTextOfLatestToast());
        // A successful issue finishes the screen.
        assertTrue(issue.isFinishing());
    }

    @Test
    public void staffIssuesAScannedBookToAnEmployee() throws Exception {
        MainActivity main = login("admin");
        ActivityController<IssueBookToStudent> screen = issueBook(main);
        IssueBookToStudent issue = screen.get();
        RadioGroup userType = issue.findViewById(R.id.radioGroupSection);
        // The second radio button switches to employees, so the empty-field error moves to the
        // employee code field.
        userType.getChildAt(1).performClick();
        click(issue, R.id.showStudentAttendance);
        assertEquals("Employee cannot be empty", error(issue, R.id.employeeCodeLayout));

        click(issue, R.id.layoutemployeeCode);
        pick(issue, "Ravi Kumar");
        click(issue, R.id.layoutSelectBookLayout);
        chooseBook("Scan Book");
        Activity scanner = follow(issue);
        // An unknown code leaves the scanner open with a toast, so the same scanner can read
        // again.
        scan(scanner, "BK9999");
        assertEquals("Book not found", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        scan(scanner, "BK1005");
        // A catalogued code closes the scanner, and resuming the issue screen shows the scanned
        // book's title.
        assertTrue(scanner.isFinishing());
        screen.pause().resume();
        assertEquals("Ravi Kumar", text(issue, R.id.employeeCode));
        assertEquals("Malgudi Days", text(issue, R.id.SelectBook));

        click(issue, R.id.showStudentAttendance);
        settle();
        assertEquals("Book issued", ShadowToast.getTextOfLatestToast());
        // the teacher now holds it
        MainActivity teacher = login("teacher");
        // The book only reaches this list if the employee picked above is the account behind the
        // "teacher" login.
        openModule(teacher, "Issued Books");
        settle();
        assertTrue(rows((ListView) teacher.findViewById(R.id.listview)).contains("Malgudi Days"));
    }

    @Test
    public void staffPicksAStudentSeesTheBooksIssuesOneAndReturnsIt() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Book Issue Return");
        pickStudent(main, "Class 6", "Class 6 B", "Rohan Sharma");
        ListView list = main.findViewById(R.id.listview);
        // Before issuing, the student's list holds the book already on loan and not the one about
        // to be issued.
        assertTrue(rows(list).contains("Wings of Fire"));
        assertFalse(rows(list).contains("Panchatantra Tales"));

        click(main, R.id.issueNewBook);
        chooseBook("Select Book");
        pick(main, "Panchatantra Tales (BK1003)");
        assertEquals("Book issued", ShadowToast.getTextOfLatestToast());
        // The newly issued book appears at row 0, ahead of the book already held.
        assertEquals("Panchatantra Tales", rows(list).get(0));

        // The return button is taken from a freshly built row 0, which is the book just issued;
        // this works only if getView attaches the button's click listener itself.
        list.getAdapter().getView(0, null, list).findViewById(R.id.returnBook).performClick();
        settle();
        // After the return the list is back to what it showed before the issue.
        assertTrue(rows(list).contains("Wings of Fire"));
        assertFalse(rows(list).contains("Panchatantra Tales"));
    }

    @Test
    public void staffPicksAnEmployeeAndAScannedBookOutOnLoanIsRefused() throws Exception {
        MainActivity main = login("admin");
        openModule(main, "Book Issue Return");
        click(main, R.id.selectCategoryLayout);
        pick(main, "Teacher");
        // Choosing the Teacher category hides the class frame, so the student field then lists
        // employees.
        assertShown(main, R.id.frameClass, false);
        click(main, R.id.selectStudentLayout);
        pick(main, "Ravi Kumar");
        ListView list = main.findViewById(R.id.listview);
        assertTrue(rows(list).contains("The Jungle Book"));

        click(main, R.id.issueNewBook);
        chooseBook("Scan Book");
        Activity scanner = follow(main);
        scan(scanner, "BK1001");
        // Scanner results are forwarded by hand here, because `pick` only serves list pickers.
        shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle();
        // The first scanned code is already out on loan, so the issue is refused with a toast.
        assertEquals("Book already issued", ShadowToast.getTextOfLatestToast());

        click(main, R.id.issueNewBook);
        chooseBook("Scan Book");
        scanner = follow(main);
        scan(scanner, "BK1005");
        // An employee pick list is opened before the scan result arrives, so the failed issue
        // lands while another screen is on top.
        click(main, R.id.selectStudentLayout);
        Activity employees = follow(main);
        settle();
        serverDown();
        shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle();
        assertEquals("Internet Connection Issue", ShadowToast.getTextOfLatestToast());
        // After the failed issue the latest dialog is not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        clickRow(employees, R.id.listView, 0);
        // Choosing an employee while the server is still down leaves that employee's list empty,
        // with the empty view shown.
        shadowOf(main).receiveResult(employees.getIntent(), shadowOf(employees).getResultCode(), shadowOf(employees).getResultIntent());
        settle();
        assertShown(main, R.id.empty, true);
    }

    @Test
    public void aBookScannedForReturnShowsItsIssuesAndReturnsTheOpenOne() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Book Issue Return");
        // The return button on the home screen opens the scanner directly, with no chooser dialog.
        click(main, R.id.returnBook);
        Activity scanner = follow(main);
        scan(scanner, "BK1006");
        assertTrue(scanner.isFinishing());
        // The scanner itself starts the book's issue history screen, so it is followed from the
        // scanner, not from main.
        IssuedBookStudent book = follow(scanner);
        settle();
        assertEquals("Gitanjali", ((TextView) book.findViewById(R.id.title)).getText().toString());
        ListView issues = book.findViewById(R.id.listview);
        // The history lists both borrowers of the book, in the order the adapter holds them.
        assertEquals("[Anya Sharma, Rohan Sharma]", rows(issues).toString());
        // The first row's fine is kept so that it can be compared with the same issue as its
        // borrower sees it after the return.
        String fine = ((TextView) issues.getAdapter().getView(0, null, issues).findViewById(R.id.fine)).getText().toString();

        // The screen's return button returns the open issue among those listed; the other issue
        // was already closed.
        click(book, R.id.returnBook);
        settle();
        MainActivity anya = login("student");
        openModule(anya, "Issued Books");
        settle();
        ListView list = anya.findViewById(R.id.listview);
        View row = list.getAdapter().getView(rows(list).indexOf("Gitanjali"), null, list);
        // The return date is compared with the JVM's LocalDate.now(), so the app must stamp
        // returns with the same clock and ISO format.
        assertEquals("Returned on " + LocalDate.now(), ((TextView) row.findViewById(R.id.returnStatus)).getText().toString());
        assertEquals(fine, ((TextView) row.findViewById(R.id.fine)).getText().toString());
    }

    @Test
    public void anyUserSeesTheBooksIssuedToThem() throws Exception {
        MainActivity main = login("student2");
        openModule(main, "Issued Books");
        settle();
        ListView list = main.findViewById(R.id.listview);
        // This user holds one book still on loan and one already returned; the returned one shows
        // the seeded return date and fine.
        assertTrue(rows(list).contains("Wings of Fire"));
        View returned = list.getAdapter().getView(rows(list).indexOf("Gitanjali"), null, list);
        assertEquals("Returned on 2026-01-22", ((TextView) returned.findViewById(R.id.returnStatus)).getText().toString());
        assertEquals("Fine: 3", ((TextView) returned.findViewById(R.id.fine)).getText().toString());

        serverDown();
        // Coming back to the list with the server down empties it and shows the empty view.
        backTo(main);
        assertShown(main, R.id.empty, true);
        goOffline();
        // Offline, opening the module is refused with a toast, with no list loaded.
        openModule(main, "Issued Books");
        assertEquals("Network Problem", ShadowToast.getTextOfLatestToast());
    }
}
