/*
 * Shows a looping, full-screen, portrait preview of the video whose URL comes in the video_url
 * extra, and lets the user apply it. The URL is also copied into AppUtils.previewVideoUrl. The
 * apply button stores it as the theme video path through LockPreferences and closes. The button
 * spans the screen width, is sized from display metrics and is pinned to the bottom.
 */
package com.sybenia.gesturelock.Ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Utils.AppUtils;
import com.sybenia.gesturelock.Utils.LockPreferences;

public class DLS_WallpaperPriview
  extends android.support.v7.app.AppCompatActivity
{
  AudioManager audioManager;
  Button applyButton;
  private boolean paused = false;
  LockPreferences wallpaperHelper;
  VideoView videoView;
  public String videoName;
  public String videoUrl;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.pas_caller_screen_perview);
    this.wallpaperHelper = new LockPreferences(getApplicationContext());
    // The service name "audio" is the string value of Context.AUDIO_SERVICE.
    this.audioManager = ((AudioManager)getSystemService("audio"));
    Intent localIntent = getIntent();
    this.videoUrl = localIntent.getStringExtra("video_url");
    AppUtils.previewVideoUrl = this.videoUrl;
    this.videoName = localIntent.getStringExtra("video_name");
    Log.e("VIDEO_VIEW", "Intent_id : " + localIntent.getIntExtra("video_id", 0));
    this.applyButton = ((Button)findViewById(R.id.caller_theme));
    this.videoView = ((VideoView)findViewById(R.id.video_theme));
    this.videoView.setVideoURI(Uri.parse(this.videoUrl));
    // Seeking to 100 ms shows an early frame before playback starts; tapping the video jumps back
    // to the same point.
    this.videoView.seekTo(100);
    this.videoView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        DLS_WallpaperPriview.this.videoView.seekTo(100);
      }
    });
    // Playback starts only once the player is prepared, and looping is set on that player so the
    // preview repeats.
    this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
    {
      public void onPrepared(MediaPlayer mediaPlayer)
      {
        mediaPlayer.setLooping(true);
        DLS_WallpaperPriview.this.videoView.start();
      }
    });
    this.applyButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // The stored path is the URL received in the intent, not a local copy.
        DLS_WallpaperPriview.this.wallpaperHelper.setThemeVideoPath(DLS_WallpaperPriview.this.videoUrl);
        Toast.makeText(DLS_WallpaperPriview.this, "Video Apply as LiveWallpaper", Toast.LENGTH_SHORT).show();
        DLS_WallpaperPriview.this.finish();
      }
    });
    // Sizes are scaled from a 1080x1920 reference: full width and 160/1920 of screen height, e.g.
    // 240 pixels on a 2880-high screen.
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(1080 * getResources().getDisplayMetrics().widthPixels / 1080, getResources().getDisplayMetrics().heightPixels * 160 / 1920);
    // Pins the resized button to the bottom edge of its parent with no margins.
    localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    localLayoutParams.setMargins(0, 0, 0, 0);
    this.applyButton.setLayoutParams(localLayoutParams);
  }
  
  protected void onPause()
  {
    this.paused = true;
    super.onPause();
  }
  
  protected void onResume()
  {
    super.onResume();
    this.paused = false;
  }
}
