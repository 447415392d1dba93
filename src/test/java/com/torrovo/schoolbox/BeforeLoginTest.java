/*
 * Covers what the launcher dashboard offers before login: the content pages, the gallery, the
 * video list, and the contact page with its map. It also checks the contact page opened as a
 * module after login. openLink taps a link on a fresh launcher, opens the started activity and
 * waits for its loads. rowTitles and markersAt read what a page built, from its row layout or from
 * the markers added to its map. The offline test checks that each link except Play is stopped by a
 * dialog.
 */
package com.torrovo.schoolbox;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torrovo.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BeforeLoginTest extends AppTest {

    /** Opens a dashboard link and waits for its content. */
    static <T extends Activity> T openLink(int id) throws Exception {
        // A fresh launcher per link means the next started activity is the one this click started.
        BeforeLoginDashboard dashboard = launch();
        click(dashboard, id);
        T page = follow(dashboard);
        settle();
        return page;
    }

    static List<String> rowTitles(Activity page) {
        // Rows are child views added to a LinearLayout, not an adapter list, so they are read one
        // child at a time.
        LinearLayout list = page.findViewById(R.id.listLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    static GoogleMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    /** The markers at the given position. */
    static List<MarkerOptions> markersAt(GoogleMap map, double lat, double lng) {
        List<MarkerOptions> found = new ArrayList<>();
        for (MarkerOptions m : map.getMarkers()) {
            // Coordinates are compared exactly, so a marker matches only if its latitude and
            // longitude equal the given values.
            if (m.getPosition().latitude == lat && m.getPosition().longitude == lng) found.add(m);
        }
        return found;
    }

    @Test
    public void eachContentPageShowsItsRowsAndALinkOpens() throws Exception {
        // The three arrays run in parallel: link i opens a page titled titles[i] whose rows are
        // rows[i].
        int[] links = {R.id.aboutUs, R.id.admissionNo, R.id.social, R.id.infra, R.id.facilities, R.id.team};
        String[] titles = {"About Us", "Admission", "Social", "Infrastructure", "Facilities", "Our Team"};
        String[][] rows = {{"Our School", "Our Vision"}, {"How to Apply", "Admission Test"},
                {"Facebook", "YouTube"}, {"Science Labs", "Playground"}, {"Library", "Transport"},
                {"Mrs. Lakshmi Nair", "Mr. Arun Menon"}};
        for (int i = 0; i < links.length; i++) {
            OutsidePage page = openLink(links[i]);
            assertEquals(titles[i], page.getSupportActionBar().getTitle());
            // The expected pair is compared with all row titles joined, so an extra or missing row
            // also fails.
            assertEquals(rows[i][0] + ", " + rows[i][1], String.join(", ", rowTitles(page)));
        }

        OutsidePage team = openLink(R.id.team);
        LinearLayout list = team.findViewById(R.id.listLayout);
        // Team rows carry a role in their description and show an image, unlike the other pages'
        // rows.
        assertEquals("Principal", ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString());
        assertShown(team, R.id.image, true);

        OutsidePage social = openLink(R.id.social);
        ((LinearLayout) social.findViewById(R.id.listLayout)).getChildAt(1).performClick();
        Intent intent = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/greenvalleyschool", intent.getDataString());
    }

    @Test
    public void galleryShowsTheSchoolPicturesInAGrid() throws Exception {
        OutsideGallery gallery = openLink(R.id.gallery);
        RecyclerView grid = gallery.findViewById(R.id.galleryImage);
        // The adapter holds exactly two items, and the grid's children give their names in order.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Annual Day", ((TextView) grid.getChildAt(0).findViewById(R.id.imageName)).getText().toString());
        assertEquals("Science Fair", ((TextView) grid.getChildAt(1).findViewById(R.id.imageName)).getText().toString());
    }

    @Test
    public void playListsTheVideosAndPlaysTheTappedOne() throws Exception {
        PlayVideos videos = openLink(R.id.play);
        assertEquals("Annual Day 2024, Sports Meet", String.join(", ", rowTitles(videos)));
        ((LinearLayout) videos.findViewById(R.id.listLayout)).getChildAt(1).performClick();
        VideoView videoView = videos.findViewById(R.id.videoView);
        // The shadow records the URI set on the VideoView, and isPlaying() confirms playback
        // started for the tapped row.
        assertEquals("http://api.example/files/sports_meet.mp4", shadowOf(videoView).getVideoURIString());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void contactUsShowsTheSchoolTheTabsAndTheMapMarkers() throws Exception {
        OutsideContactUs contact = openLink(R.id.contactUs);
        TabLayout tabs = contact.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Contact Us", tabs.getTabAt(0).getText().toString());
        assertEquals("Group Schools", tabs.getTabAt(1).getText().toString());
        assertEquals("Green Valley School", text(contact, R.id.schoolName));
        assertEquals("12 Lake Road, Bengaluru 560001", text(contact, R.id.address));
        assertEquals("Contact No : 080-2345678", text(contact, R.id.phone));
        assertEquals("Contact No 2 : 080-2345679", text(contact, R.id.phone2));
        assertTrue(text(contact, R.id.description).contains("three schools"));

        GoogleMap map = map(contact);
        // Each school with a position gets a marker, titled with its name and with its address as
        // the snippet.
        assertEquals("Green Valley School", markersAt(map, 12.9716, 77.5946).get(0).getTitle());
        assertEquals("4 Palace Road, Mysuru 570001", markersAt(map, 12.2958, 76.6394).get(0).getSnippet());
        // the group school without a position gets no marker
        for (MarkerOptions m : map.getMarkers()) {
            assertTrue(!"9 Station Road, Hosur 635109".equals(m.getSnippet()));
        }
        // The camera centres on the school's latitude at zoom 9, with both compared exactly (delta
        // 0).
        assertEquals(12.9716, map.getCameraTarget().latitude, 0);
        assertEquals(9, map.getCameraZoom(), 0);
        // No marker sits at 0,0, so schools without a position are not placed at the origin.
        assertTrue(markersAt(map, 0, 0).isEmpty());
        // the tabs' pages belong to the contact page, not to the activity
        assertNull(contact.getSupportFragmentManager().findFragmentById(R.id.viewPager));
    }

    @Test
    public void contactUsAfterLoginShowsTheSchoolWithItsMarkerAndOfflineAToast() throws Exception {
        MainActivity main = login("parent");
        openModule(main, "Contact Us");
        settle();
        assertEquals("Green Valley School", text(main, R.id.schoolName));
        // After login the page also shows the website line, which the assertions here reach
        // through the logged-in module.
        assertEquals("Website : www.greenvalley.example", text(main, R.id.website));
        assertEquals("Green Valley School", markersAt(map(main), 12.9716, 77.5946).get(0).getTitle());
        assertTrue(markersAt(map(main), 0, 0).isEmpty());

        goOffline();
        openModule(main, "Contact Us");
        settle();
        // text() returns null when a view is absent, so "" shows the field is there but left
        // unfilled when the load fails offline.
        assertEquals("Network Problem", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main, R.id.schoolName));
    }

    @Test
    public void withoutNetworkEachLinkButPlayShowsTheNoNetworkDialog() throws Exception {
        // The network is off before launch, so every link is checked in the offline state.
        goOffline();
        BeforeLoginDashboard dashboard = launch();
        int[] links = {R.id.aboutUs, R.id.gallery, R.id.admissionNo, R.id.contactUs, R.id.social,
                R.id.infra, R.id.facilities, R.id.team};
        for (int link : links) {
            click(dashboard, link);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // Dismissing the dialog must leave no activity started by that link.
            assertNull(shadowOf(dashboard).getNextStartedActivity());
        }
        click(dashboard, R.id.play);
        // Play opens its screen even offline, with no dialog shown.
        assertEquals(PlayVideos.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
