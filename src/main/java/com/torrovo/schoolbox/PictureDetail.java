package com.torrovo.schoolbox;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/*

This Activity with the class name PictureDetail is what AchievementsDetail and ActivityDetail
share: one row of the list with its picture, title and date. The subclasses name the page and
fill the lines below the date.

*/
public abstract class PictureDetail extends AppCompatActivity {

    // The toolbar's title
    abstract String title();

    // The lines below the date, from the row's extras
    abstract void lines(Bundle bundle);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_page);
        Bundle bundle = getIntent().getExtras();
        headerBar();

        ((TextView) findViewById(R.id.title)).setText(bundle.getString("title"));
        ((TextView) findViewById(R.id.date)).setText(bundle.getString("created_date"));
        lines(bundle);
        try {
            Glide.with(this).load(bundle.getString("imageUrl"))
                    .crossFade()
                    .placeholder(R.mipmap.defaulticon)
                    .error(R.mipmap.defaulticon)
                    .into((ImageView) findViewById(R.id.image));
        } catch (Exception e) {
        }
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
