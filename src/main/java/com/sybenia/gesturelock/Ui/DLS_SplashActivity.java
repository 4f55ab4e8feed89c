package com.sybenia.gesturelock.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sybenia.gesturelock.R;

/**
 * The lock half's splash: like DLS_Splash, but opens the lock settings after 3 seconds.
 */
public class DLS_SplashActivity extends AppCompatActivity {

    private ImageView gifImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dls_activity_splash);

        gifImage = findViewById(R.id.gifImageLoad);

        Glide.with(DLS_SplashActivity.this).asGif().load(R.drawable.loader2).into(gifImage);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                startActivity(new Intent(DLS_SplashActivity.this, DLS_SettingsActivity.class));
                finish();
            }
        }, 3000);
    }
}
