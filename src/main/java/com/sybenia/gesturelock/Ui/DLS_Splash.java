package com.sybenia.gesturelock.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sybenia.gesturelock.R;

public class DLS_Splash extends AppCompatActivity {

    private ImageView gifImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dls_activity_splash);

        gifImage = findViewById(R.id.gifImageLoad);

        Glide.with(DLS_Splash.this).asGif().load(R.drawable.loader2).into(gifImage);

        // Opens the next screen after 3000 ms, which is 3 seconds, and finishes the splash so back
        // does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                startActivity(new Intent(DLS_Splash.this, nextScreen()));
                finish();
            }
        }, 3000);
    }

    /**
     * The screen the splash opens; the lock half's splash opens another.
     */
    protected Class<?> nextScreen() {
        return DLS_MainActivity.class;
    }
}
