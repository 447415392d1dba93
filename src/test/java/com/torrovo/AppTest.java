package com.torrovo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.support.design.widget.TextInputLayout;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;

import com.torrovo.help.SessionManager;
import com.torrovo.schoolbox.BeforeLoginDashboard;
import com.torrovo.schoolbox.Login;
import com.torrovo.schoolbox.R;
import com.torrovo.schoolbox.StudentSelection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: runs the app under Robolectric against the school service stand-in
 * (stubs/server, started by StubServerListener), as a user would: launch, type, click, follow.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** AsyncTasks run one at a time, as by default, and are counted from execute() to their result. */
    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void countAsyncTasks() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                running.incrementAndGet();
                background.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            running.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    /** A new process: the session is read again from the stored preferences. */
    @Before
    public void restartApp() throws Exception {
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens the launcher screen. */
    public static BeforeLoginDashboard launch() {
        return Robolectric.buildActivity(BeforeLoginDashboard.class).setup().get();
    }

    /** Opens an activity with an intent, as the system would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that `from` started last; fails if it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Opens the activity `from` started last, keeping its controller to bring it back later. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        settle();
        return c;
    }

    /** Logs in from the launcher, as nobody yet; a parent picks the first child. Returns the screen reached. */
    public static <T extends Activity> T login(String userId) throws Exception {
        SessionManager.getInstance().clear();
        BeforeLoginDashboard dashboard = launch();
        click(dashboard, R.id.login);
        Login login = follow(dashboard);
        type(login, R.id.userId, userId);
        type(login, R.id.password, "pass123");
        click(login, R.id.login);
        settle();
        Activity next = follow(login);
        if (next instanceof StudentSelection) {
            settle();
            clickRow(next, R.id.listView, 0);
            next = follow(next);
        }
        settle();
        return (T) next;
    }

    /** Opens a module of the home screen's navigation menu, as a tap on it does, and waits for its load. */
    public static void openModule(Activity main, String title) throws InterruptedException {
        MenuBuilder menu = (MenuBuilder) ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performItemAction(menu.getItem(i), 0);
                settle();
                return;
            }
        }
        throw new AssertionError("no module " + title);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view is not shown", view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Sets a date in the date picker that the view opens and confirms it (month from 0). */
    public static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view's text, or null while the view is not there. */
    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The error a form field shows, or null. */
    public static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /** Taps a row of a list or grid and lets the app react. */
    public static void clickRow(Activity activity, int listId, int position) {
        AdapterView<?> list = activity.findViewById(listId);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no row " + position, list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every AsyncTask has ended and its result reached the screen (10 s at most). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0) {
                break;
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the condition holds (10 s at most), then checks it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            settle();
        }
        assertTrue("condition not met in time", condition.call());
    }

    /** The user comes back to this screen from a screen it started. */
    public static void backTo(Activity activity) throws Exception {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        settle();
    }

    /** Turns the device's network off. */
    public static void goOffline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The school service stops answering (until the test ends): each request fails as on a broken network. */
    public static void serverDown() {
        System.setProperty("stub.down", "true");
    }

    @After
    public void serverUp() {
        System.clearProperty("stub.down");
    }

    public static void assertShown(Activity activity, int id, boolean shown) {
        assertEquals(shown, activity.findViewById(id).getVisibility() == View.VISIBLE);
    }
}
