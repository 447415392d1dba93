/*
 * Hosts one fragment under a toolbar with a white back arrow, for a screen shown before login.
 * onCreate sets the layout, titles the toolbar from title() and puts fragment() in the frame; a
 * subclass such as OutsideGallery overrides those two methods to show another page the same way.
 */
package com.torrovo.schoolbox;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/*

This Activity with the class name OutsideContactUs shows, before login, the school's contact
details, its group schools and their map (ContactUsFragmant)

*/
public class OutsideContactUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outside_fragment);
        headerBar();
        // Only on a fresh start; after recreation the fragment manager restores the page, so it
        // isn't replaced by a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment()).commit();
        }
    }

    // The page shown under the toolbar, and its title
    Fragment fragment() {
        return new ContactUsFragmant();
    }

    String title() {
        return "Contact Us";
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Drawable upArrow = ContextCompat.getDrawable(OutsideContactUs.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(OutsideContactUs.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // title() is called during onCreate, so an override can't rely on state set later.
        getSupportActionBar().setTitle(title());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
