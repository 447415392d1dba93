/*
 * Tests the Send Feedback form: a parent picks a subject on a list screen and sends, and the sent
 * feedback heads the Feedback list; a send while the server is down keeps the comment, and empty
 * fields stop the form one error at a time.
 */
package com.torrovo.schoolbox;

import android.app.Instrumentation;

import com.torrovo.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends AppTest {

    @Test
    public void sentFeedbackAppearsInTheFeedbackList() throws Exception {
        MainActivity parent = login("parent");
        openModule(parent, "Send Feedback");
        // The name field starts filled with the logged-in parent's name.
        assertEquals("Sunil Sharma", text(parent, R.id.name));

        click(parent, R.id.layoutSelectState);
        SelectSubject subjects = follow(parent);
        settle();
        clickRow(subjects, R.id.listView, 2);
        assertTrue(subjects.isFinishing());
        // back on the form, which shows the picked subject
        new Instrumentation().callActivityOnPause(parent);
        new Instrumentation().callActivityOnResume(parent);
        settle();
        assertEquals("Fees", text(parent, R.id.subject));

        type(parent, R.id.comment, "Please send the fee receipt by mail");
        click(parent, R.id.submit);
        settle();
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // After a successful send the subject field is emptied.
        assertEquals("", text(parent, R.id.subject));

        openModule(parent, "Feedback");
        // The new feedback comes first, ahead of the entries the server already held.
        NoticeListTest.assertRows(parent, "Fees | Please send the fee receipt by mail | 9000000004",
                "20 Feb 24", "Transport | The bus came late twice this week | 9000000004");
    }

    @Test
    public void feedbackThatCannotBeSentIsReportedAndKept() throws Exception {
        MainActivity teacher = login("teacher");
        openModule(teacher, "Send Feedback");
        // The teacher types the subject straight into the field rather than using the picker.
        type(teacher, R.id.subject, "Fees");
        type(teacher, R.id.comment, "Please send the fee receipt by mail");
        serverDown();
        click(teacher, R.id.submit);
        settle();
        assertEquals("Internet Connection Issue", ShadowToast.getTextOfLatestToast());
        assertEquals("Please send the fee receipt by mail", text(teacher, R.id.comment));
    }

    @Test
    public void anEmptyFieldShowsItsErrorAndSendsNothing() throws Exception {
        MainActivity teacher = login("teacher");
        openModule(teacher, "Send Feedback");
        type(teacher, R.id.name, "");
        click(teacher, R.id.submit);
        assertEquals("Enter name", error(teacher, R.id.nameLayout));

        type(teacher, R.id.name, "Ravi Kumar");
        click(teacher, R.id.submit);
        assertEquals("Enter subject", error(teacher, R.id.subjectLayout));
        settle();
        // No toast was shown, neither a thank-you nor a connection error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
