package com.torrovo.schoolbox;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.torrovo.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library: issuing, returning and listing books, against the stand-in's seed books. */
public class LibraryTest extends AppTest {

    /** The rows' texts of a list: the title view's text, else the row itself. */
    static List<String> rows(AdapterView<?> list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            texts.add(title == null ? list.getAdapter().getItem(i).toString() : title.getText().toString());
        }
        return texts;
    }

    /** Opens the pick list `from` started, taps the row showing `text` and hands the reply back. */
    static void pick(Activity from, String text) throws Exception {
        Activity picker = follow(from);
        settle();
        AdapterView<?> list = picker.findViewById(R.id.listView);
        clickRow(picker, R.id.listView, rows(list).indexOf(text));
        assertTrue(picker.isFinishing());
        if (shadowOf(picker).getResultIntent() != null) {
            shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
        settle();
    }

    /** Taps an item of the "Select Book !" dialog. */
    static void chooseBook(String item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = item.equals("Scan Book") ? 0 : 1;
        items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
    }

    /** Scans a barcode on the scanner screen `from` started; returns that screen. */
    static Activity scan(Activity from, String code) throws Exception {
        Activity scanner = follow(from);
        ((me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler) scanner).handleResult(new Result(code, null, null, null));
        settle();
        return scanner;
    }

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

    @Test
    public void staffPicksAStudentSeesTheBooksIssuesOneAndReturnsIt() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Book Issue Return");
        pickStudent(main, "Class 6", "Class 6 B", "Rohan Sharma");
        ListView list = main.findViewById(R.id.listview);
        assertTrue(rows(list).contains("Wings of Fire"));
        assertFalse(rows(list).contains("Panchatantra Tales"));

        click(main, R.id.issueNewBook);
        chooseBook("Select Book");
        pick(main, "Panchatantra Tales (BK1003)");
        assertEquals("Book issued", ShadowToast.getTextOfLatestToast());
        assertEquals("Panchatantra Tales", rows(list).get(0));

        list.getAdapter().getView(0, null, list).findViewById(R.id.returnBook).performClick();
        settle();
        assertTrue(rows(list).contains("Wings of Fire"));
        assertFalse(rows(list).contains("Panchatantra Tales"));
    }

    @Test
    public void staffPicksAnEmployeeAndAScannedBookOutOnLoanIsRefused() throws Exception {
        MainActivity main = login("admin");
        openModule(main, "Book Issue Return");
        click(main, R.id.selectCategoryLayout);
        pick(main, "Teacher");
        assertShown(main, R.id.frameClass, false);
        click(main, R.id.selectStudentLayout);
        pick(main, "Ravi Kumar");
        ListView list = main.findViewById(R.id.listview);
        assertTrue(rows(list).contains("The Jungle Book"));

        click(main, R.id.issueNewBook);
        chooseBook("Scan Book");
        Activity scanner = scan(main, "BK1001");
        shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle();
        assertEquals("Book already issued", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookScannedForReturnShowsItsIssuesAndReturnsTheOpenOne() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Book Issue Return");
        click(main, R.id.returnBook);
        Activity scanner = scan(main, "BK1006");
        assertTrue(scanner.isFinishing());
        IssuedBookStudent book = follow(scanner);
        settle();
        assertEquals("Gitanjali", ((TextView) book.findViewById(R.id.title)).getText().toString());
        ListView issues = book.findViewById(R.id.listview);
        assertEquals("[Anya Sharma, Rohan Sharma]", rows(issues).toString());

        click(book, R.id.returnBook);
        settle();
        MainActivity anya = login("student");
        openModule(anya, "Issued Books");
        settle();
        ListView list = anya.findViewById(R.id.listview);
        View row = list.getAdapter().getView(rows(list).indexOf("Gitanjali"), null, list);
        assertEquals("Returned on " + LocalDate.now(), ((TextView) row.findViewById(R.id.returnStatus)).getText().toString());
    }

    @Test
    public void anyUserSeesTheBooksIssuedToThem() throws Exception {
        MainActivity main = login("student2");
        openModule(main, "Issued Books");
        settle();
        ListView list = main.findViewById(R.id.listview);
        assertTrue(rows(list).contains("Wings of Fire"));
        View returned = list.getAdapter().getView(rows(list).indexOf("Gitanjali"), null, list);
        assertEquals("Returned on 2026-01-22", ((TextView) returned.findViewById(R.id.returnStatus)).getText().toString());
        assertEquals("Fine: 3", ((TextView) returned.findViewById(R.id.fine)).getText().toString());

        goOffline();
        openModule(main, "Issued Books");
        assertEquals("Network Problem", ShadowToast.getTextOfLatestToast());
    }
}
