/*
 * Covers login from the dashboard through to each role's home screen and back out. The checks run
 * from the dashboard's Login and Home buttons, through field validation and a wrong password, to
 * the navigation menu and session values each role gets, then logout and the no-network dialog.
 * `menu` reads the navigation drawer's titles so the tests can compare what each role sees.
 * SessionManager is a singleton, so each login's values are read right after it.
 */
package com.torrovo.schoolbox;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.EditText;

import com.torrovo.AppTest;
import com.torrovo.help.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    static List<String> menu(Activity main) {
        // Menu.size() counts top-level items only, so titles inside a submenu are not returned.
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    @Test
    public void dashboardShowsLoginUntilLoggedInAndHomeAfterRestart() throws Exception {
        BeforeLoginDashboard dashboard = launch();
        assertShown(dashboard, R.id.login, true);
        assertShown(dashboard, R.id.home, false);

        // Login must survive restartApp(), so after the restart the dashboard hides Login and its
        // Home button leads to MainActivity.
        login("teacher");
        restartApp();
        dashboard = launch();
        assertShown(dashboard, R.id.login, false);
        click(dashboard, R.id.home);
        assertTrue(follow(dashboard) instanceof MainActivity);
    }

    @Test
    public void staffStudentAndParentReachTheirHome() throws Exception {
        MainActivity staff = login("teacher");
        // The session is read straight after each login, because the next login replaces its
        // values in the shared singleton.
        assertEquals("4", SessionManager.getInstance().getUserTypeCode());
        // Staff get the library and leave modules and no fee schedule; the student checks below
        // mirror this the other way round.
        assertTrue(menu(staff).containsAll(Arrays.asList("Book Issue Return", "Leave Requests", "Logout")));
        assertFalse(menu(staff).contains("Fee Schedule"));

        MainActivity student = login("student");
        assertEquals("ADM1001", SessionManager.getInstance().getEmpNo());
        assertTrue(menu(student).containsAll(Arrays.asList("Fee Schedule", "Exam Schedule", "Logout")));
        assertFalse(menu(student).contains("Leave Requests"));

        // the parent picks the first of two children, whose ids go into the session
        MainActivity parent = login("parent");
        // The parent's session takes the chosen child's id and class id rather than values of the
        // parent's own.
        assertEquals("5", SessionManager.getInstance().getEmpId());
        assertEquals("1", SessionManager.getInstance().getSTUDENT_CLASS_ID());
        assertTrue(menu(parent).containsAll(Arrays.asList("Fee Schedule", "Logout")));
        assertFalse(menu(parent).contains("Book Issue Return"));
    }

    @Test
    public void wrongPasswordIsRefusedAndEmptyFieldsSendNothing() throws Exception {
        BeforeLoginDashboard dashboard = launch();
        click(dashboard, R.id.login);
        Login login = follow(dashboard);

        // The empty fields are checked in order: user id first, and the password error only
        // appears once a user id is typed.
        click(login, R.id.login);
        assertEquals("Enter user id", ((EditText) login.findViewById(R.id.userId)).getError().toString());
        type(login, R.id.userId, "teacher");
        click(login, R.id.login);
        assertEquals("Enter password", ((EditText) login.findViewById(R.id.password)).getError().toString());
        // No dialog has been created, so blank fields stop before any request is sent.
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.password, "wrong");
        click(login, R.id.login);
        settle();
        assertEquals("Invalid user id or password", ShadowToast.getTextOfLatestToast());
        // A wrong password only toasts: no activity is started and the login screen stays open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logoutReturnsToTheDashboardShowingLogin() throws Exception {
        MainActivity main = login("admin");
        openModule(main, "Logout");

        // Logout starts the dashboard again, which shows Login and hides Home.
        BeforeLoginDashboard dashboard = follow(main);
        assertShown(dashboard, R.id.login, true);
        assertShown(dashboard, R.id.home, false);
    }

    @Test
    public void withoutNetworkLoginShowsTheNoNetworkDialog() throws Exception {
        // The network is switched off before launch, so the dashboard's Login button shows an
        // alert dialog and starts nothing.
        goOffline();
        BeforeLoginDashboard dashboard = launch();
        click(dashboard, R.id.login);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }
}
