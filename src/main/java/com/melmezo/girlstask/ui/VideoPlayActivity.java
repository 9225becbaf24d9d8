/*
 * Single-screen video player: it attaches a MediaController to the layout's VideoView and plays
 * the URI the caller passes in.
 */
package com.melmezo.girlstask.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.melmezo.girlstask.R;

/**
 * Plays the video at the "url" extra.
 */
public class VideoPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // Playback begins in onCreate itself; the caller must supply the "url" extra, as there is
        // no fallback when it is missing.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
