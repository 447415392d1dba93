/*
 * Logs in as a parent, students and a teacher and checks the fee schedule with its instalment
 * details, the syllabus subjects and their contents, and the gallery grid against the data the
 * server returns. Most assertions read rendered texts, and row joins several columns of one list
 * row so a single comparison covers them. The teacher's syllabus path needs a class before a
 * section, and returns to the main screen through ProfileTest.backTo after each picker.
 */
package com.torrovo.schoolbox;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrovo.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Fees, syllabus and gallery, from login. */
public class FeeSyllabusGalleryTest extends AppTest {

    /** The texts of a list's row. */
    static String row(Activity activity, int listId, int position, int... ids) {
        ListView list = activity.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder sb = new StringBuilder();
        // The row at position is inflated afresh and the texts of the given ids are joined with "
        // | "; for period, due date, total and status this gives "April - June | 10-04-2024 | Rs.
        // 12000 | Paid". The separator is added only once the builder holds text, so an empty
        // first text leaves no separator before the second.
        for (int id : ids) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return sb.toString();
    }

    @Test
    public void parentSeesTheFeeScheduleAndOpensAPaidAndAPendingInstalment() throws Exception {
        MainActivity main = login("parent");
        openModule(main, "Fee Schedule");
        settle();
        assertEquals("Anya Sharma", text(main, R.id.studentName));
        assertEquals("2024-2025", text(main, R.id.AcademicYear));
        assertEquals("Class 5 A", text(main, R.id.classSection));
        // The total matches the two instalments, 12000 + 12500 = 24500, and the paid amount equals
        // the first, paid instalment.
        assertEquals("Rs. 24500", text(main, R.id.totalFee));
        assertEquals("Rs. 12000", text(main, R.id.feePaid));
        assertEquals("April - June | 10-04-2024 | Rs. 12000 | Paid",
                row(main, R.id.feesList, 0, R.id.period, R.id.dueDate, R.id.total, R.id.status));
        assertEquals("July - September | 10-07-2024 | Rs. 12500 | Pending",
                row(main, R.id.feesList, 1, R.id.period, R.id.dueDate, R.id.total, R.id.status));

        clickRow(main, R.id.feesList, 0);
        FeeDetail paid = follow(main);
        settle();
        assertEquals("Paid", text(paid, R.id.status));
        assertEquals("Cheque", text(paid, R.id.payment_mode));
        assertEquals("05-04-2024", text(paid, R.id.paymentDate));
        // A paid instalment hides its due date and offers the receipt; the pending one below
        // instead hides the payment date and offers online payment.
        assertShown(paid, R.id.layoutdueDate, false);
        assertShown(paid, R.id.viewFeeReceipt, true);
        assertEquals("Tuition Fee | Rs. 10000", row(paid, R.id.feesList, 0, R.id.catName, R.id.totalFee));
        assertEquals("Transport Fee | Rs. 2000", row(paid, R.id.feesList, 1, R.id.catName, R.id.totalFee));
        // The category rows add up, 10000 tuition + 2000 transport = 12000, and the expected text
        // keeps the two spaces after "Rs.".
        assertEquals("Total : Rs.  12000", text(paid, R.id.total));

        clickRow(main, R.id.feesList, 1);
        FeeDetail pending = follow(main);
        settle();
        assertEquals("July - September", text(pending, R.id.period));
        assertEquals("Pending", text(pending, R.id.status));
        assertEquals("10-07-2024", text(pending, R.id.dueDate));
        assertShown(pending, R.id.layoutpaymentDate, false);
        assertShown(pending, R.id.payOnline, true);
        assertEquals(3, ((ListView) pending.findViewById(R.id.feesList)).getAdapter().getCount());
    }

    @Test
    public void feeScheduleShowsTheServersMessageOrTheNetworkProblem() throws Exception {
        MainActivity main = login("student2");
        openModule(main, "Fee Schedule");
        settle();
        // This student's schedule is empty and the screen shows the server's message.
        assertEquals("No fee details found", text(main, R.id.empty));

        goOffline();
        // With the device offline the failure is a toast, "Network Problem", unlike the "Internet
        // Connection Issue" shown in other tests when only the server is down.
        openModule(main, "Fee Schedule");
        assertEquals("Network Problem", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studentOpensTheSubjectsOfTheOwnClassAndTheirSyllabus() throws Exception {
        // A student's subjects come from their own class, so the list opens directly without
        // pickers.
        MainActivity main = login("student");
        openModule(main, "Syllabus");
        SyllabusActivity subjects = follow(main);
        settle();
        assertEquals("Mathematics", row(subjects, R.id.listView, 0, R.id.subject));
        assertEquals("English", row(subjects, R.id.listView, 1, R.id.subject));

        clickRow(subjects, R.id.listView, 0);
        ViewSyllabus maths = follow(subjects);
        settle();
        assertEquals("Mathematics", maths.getSupportActionBar().getTitle());
        assertEquals("Unit 1 Numbers up to 10 lakh. Unit 2 Fractions and decimals.", text(maths, R.id.description));
        // Mathematics has text and an image, so the empty view stays hidden.
        assertShown(maths, R.id.image, true);
        assertShown(maths, R.id.empty, false);

        clickRow(subjects, R.id.listView, 1);
        ViewSyllabus english = follow(subjects);
        settle();
        // The English syllabus is a PDF: the screen's content is a WebView loading the Google Docs
        // viewer with the file URL passed through Uri.encode.
        WebView pdf = (WebView) ((ViewGroup) english.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://docs.google.com/gview?embedded=true&url="
                + Uri.encode("http://api.example/files/syllabus_english.pdf"), shadowOf(pdf).getLastLoadedUrl());
    }

    @Test
    public void teacherPicksClassAndSectionAndSeesTheirSubjects() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Syllabus");
        click(main, R.id.done);
        // done with no class shows the class error, and tapping the section field before a class
        // is chosen starts no picker.
        assertEquals("Select class", error(main, R.id.classNameLayout));
        click(main, R.id.layoutSelectSection);
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.layoutSelectClassName);
        Activity picker = follow(main);
        settle();
        clickRow(picker, R.id.listView, 0);
        ProfileTest.backTo(main);
        // Row 0 of the class picker is Class 5.
        assertEquals("Class 5", text(main, R.id.className));
        click(main, R.id.done);
        assertEquals("Select section", error(main, R.id.sectionLayout));

        click(main, R.id.layoutSelectSection);
        picker = follow(main);
        settle();
        clickRow(picker, R.id.listView, 1);
        ProfileTest.backTo(main);
        assertEquals("Class 5 B", text(main, R.id.sectionName));
        click(main, R.id.done);
        SyllabusActivity subjects = follow(main);
        // Row 1 of the section picker, Class 5 B, reaches the subjects screen as sectionId "2".
        assertEquals("2", subjects.getIntent().getStringExtra("sectionId"));
        settle();
        assertEquals("Mathematics", row(subjects, R.id.listView, 0, R.id.subject));
        assertEquals(2, ((ListView) subjects.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void galleryShowsTheSchoolsImagesInAGrid() throws Exception {
        MainActivity main = login("teacher");
        openModule(main, "Gallery");
        settle();
        RecyclerView grid = main.findViewById(R.id.galleryImage);
        // The grid uses three columns and holds two images; getChildAt only finds items already
        // laid out as views.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Annual Day", ((TextView) grid.getChildAt(0).findViewById(R.id.imageName)).getText().toString());
        assertEquals("Science Fair", ((TextView) grid.getChildAt(1).findViewById(R.id.imageName)).getText().toString());
    }
}
