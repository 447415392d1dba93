/*
 * Runs the screen shown before login: a banner, a play icon that opens the video screen, and a row
 * of text links that each start another activity. Every text link except the play icon first calls
 * isOnline and, when offline, calls noNetworkDialog instead of navigating. Whether the home or
 * login link is visible depends on the SessionManager singleton's login state, read once while the
 * screen is created. The home link also reads the stored user type code at click time to pick its
 * destination.
 */
package com.torrovo.schoolbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovo.help.SessionManager;

/*

This Activity with the class name BeforeLoginDashboard is used to display the dashboard before login


*/
public class BeforeLoginDashboard extends AppCompatActivity {
    /**
     * Assigned in onCreate before any listener is attached, so the home click handler can read it
     * without a null check.
     */
    SessionManager sessionManager;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.before_login_dashboard);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // This is the raw pixel height of the default display, not dp, so the 2154 threshold
        // depends on screen density as well as size.
        int height = displayMetrics.heightPixels;
        ImageView imageView= (ImageView) findViewById(R.id.bannerImage);

        //Check Device Screen Height
        //Setting Banner image height to 800px on tall screens
        if (height>=2154){
            imageView.requestLayout();
            // The height is written straight into the existing LayoutParams object. Because this
            // runs in onCreate, before the first layout pass, that pass uses the new 800 px
            // height.
            imageView.getLayoutParams().height=800;

            // CENTER_CROP fills the enlarged 800 px box and crops the overflow, so the banner is
            // not letterboxed.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        //playing videos
        ImageView play = (ImageView) findViewById(R.id.play);
        // Unlike the text links, this listener skips the connectivity check and always opens
        // PlayVideos.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BeforeLoginDashboard.this, PlayVideos.class));
            }
        });

        //Getting Instance of the session manager
        sessionManager =SessionManager.getInstance();

        //Assigning variables to the textviews of the dashboard
        TextView aboutUs =(TextView)findViewById(R.id.aboutUs);
        TextView gallery =(TextView)findViewById(R.id.gallery);
        TextView admissionNo =(TextView)findViewById(R.id.admissionNo);
        TextView contactUs =(TextView)findViewById(R.id.contactUs);
        TextView social =(TextView)findViewById(R.id.social);
        TextView login =(TextView)findViewById(R.id.login);
        TextView infra =(TextView)findViewById(R.id.infra);
        TextView facilities =(TextView)findViewById(R.id.facilities);
        TextView team =(TextView)findViewById(R.id.team);
        TextView home =(TextView)findViewById(R.id.home);


        //Show home when the user is logged in, login otherwise

        if(sessionManager.isLoggedIn()){
            home.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
        }else {
            home.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
        }
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnline()){
                    noNetworkDialog();
                }else {
                    startActivity(new Intent(BeforeLoginDashboard.this, Login.class));
                }
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isOnline()){
                    noNetworkDialog();
                }else {
                    // User type code "3" goes to StudentSelection and any other code goes to
                    // MainActivity.
                    if (sessionManager.getUserTypeCode().equals("3")) {
                        Intent i = new Intent(BeforeLoginDashboard.this, StudentSelection.class);
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so pressing
                        // back from the destination does not return to this dashboard.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);

                    } else {

                        Intent i = new Intent(BeforeLoginDashboard.this, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }
            }
        });

        //starting intents for each textview to display the actual configured layouts
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnline()){
                    noNetworkDialog();
                }else {
                    startActivity(new Intent(BeforeLoginDashboard.this, OutsideGallery.class));
                }
            }
        });
        // Each of the link listeners follows the same pattern: offline shows the dialog; online
        // starts the matching activity, with no flags, on top of this one.
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnline()){
                    noNetworkDialog();
                }else {
                    startActivity(new Intent(BeforeLoginDashboard.this, OutsideAboutActivityUs.class));
                }
            }
        });
        social.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnline()){
                    noNetworkDialog();
                }else {
                    startActivity(new Intent(BeforeLoginDashboard.this, OutsideSocial.class));
                }
            }
        });
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnline()){
                    noNetworkDialog();
                }else {
                    startActivity(new Intent(BeforeLoginDashboard.this, OutsideContactUs.class));
                }
            }
        });
        admissionNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnline()){
                    noNetworkDialog();
                }else {
                    startActivity(new Intent(BeforeLoginDashboard.this, OutsideAdmition.class));
                }
            }
        });
        infra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnline()){
                    noNetworkDialog();
                }else {
                    startActivity(new Intent(BeforeLoginDashboard.this, OutsideInfra.class));
                }
            }
        });
        facilities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnline()){
                    noNetworkDialog();
                }else {
                    startActivity(new Intent(BeforeLoginDashboard.this, OutsideFacilities.class));
                }
            }
        });
        team.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOnline()){
                    noNetworkDialog();
                }else {
                    // Last of the links; adding a new link means repeating this isOnline check, or
                    // it will navigate while offline.
                    startActivity(new Intent(BeforeLoginDashboard.this, OutsideTeam.class));
                }
            }
        });
    }

    public boolean isOnline() {
        //creating instance for  ConnectivityManager
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // must come first. isConnectedOrConnecting also counts a network still being set up as
        // online.
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    /**
     * Builds and shows a new dialog on every call; nothing is kept between calls.
     */
    private void noNetworkDialog() {
        //  Instantiate a builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        // setCancelable(false) stops the back key or an outside touch from closing the dialog, so
        // the OK button is the only way out.
        builder.setMessage("Your Connection to the wireless and mobile network is turned off.Restore your connection and try again")
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    // OK just dismisses the dialog; the tapped link is not retried, so the user
                    // must tap it again once the connection is back.
                    public void onClick(DialogInterface dialog,  int id) {
                        dialog.dismiss();
                    }
                });
        //creating the dialog from the builder
        AlertDialog dialog = builder.create();
        if (!dialog.isShowing()) {
            // A dialog fresh from create() is not yet showing, so this line is reached on every
            // call.
            dialog.show();
        }

    }
}
