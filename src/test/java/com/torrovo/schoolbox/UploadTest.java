package com.torrovo.schoolbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.torrovo.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upload forms of the staff, each seen afterwards in its list. */
public class UploadTest extends AppTest {

    /** Opens the screen `from` started, keeping the means to bring it back to the front. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** Taps a form's picker row, picks a row of the list it opens and returns to the form. */
    static void pick(ActivityController<?> form, int pickerId, int row) throws Exception {
        click(form.get(), pickerId);
        Activity picker = follow(form.get());
        settle();
        clickRow(picker, R.id.listView, row);
        assertTrue(picker.isFinishing());
        back(form);
    }

    static void back(ActivityController<?> form) {
        form.pause().stop().restart().start().resume();
    }

    /** Taps upload on an incomplete form: it shows no progress (nothing is sent) and stays open. */
    static void refused(Activity form) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        click(form, R.id.upload);
        settle();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(form.isFinishing());
    }

    static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void remarkForAStudent() throws Exception {
        MainActivity main = login("teacher");
        main.startActivity(new Intent(main, UploadRemarks.class));
        ActivityController<UploadRemarks> form = start(main);
        UploadRemarks remarks = form.get();

        refused(remarks);
        assertEquals("Select class", error(remarks, R.id.classNameLayout));
        pick(form, R.id.layoutSelectClassName, 0);
        pick(form, R.id.layoutSelectSection, 0);
        pick(form, R.id.layoutSelectSubject, 0);
        pick(form, R.id.layoutSelectStudent, 0);
        assertEquals("Anya Sharma", ((EditText) remarks.findViewById(R.id.student)).getText().toString());
        refused(remarks);
        assertEquals("Description cannot be empty", error(remarks, R.id.descriptionLayout));

        type(remarks, R.id.description, "Reads well");
        click(remarks, R.id.upload);
        settle();
        assertEquals("Remark uploaded", ShadowToast.getTextOfLatestToast());
        assertTrue(remarks.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(remarks).getResultCode());
    }
}
