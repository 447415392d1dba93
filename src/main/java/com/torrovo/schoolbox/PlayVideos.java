package com.torrovo.schoolbox;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/*

This Activity with the class name PlayVideos lists the school's videos before login; a tapped video
plays above the list

*/
public class PlayVideos extends OutsidePage {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_videos);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        loadPage("Videos", "SA_156");
    }

    @Override
    void openLink(String link) {
        videoView.setVideoURI(Uri.parse(link));
        videoView.start();
    }
}
