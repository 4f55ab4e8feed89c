/*
 * Shows a grid of seven bundled video themes and asks for any missing runtime permissions.
 * onCreate builds statusUris from raw resources with resourceUri, then setupGrid turns the
 * parallel arrays into VideoItem objects for ThemeGridAdapter. statusUris must exist before
 * setupGrid runs, because buildVideoItems loops over its length. The back arrow and the system
 * back key both end in the default back handling.
 */
package com.sybenia.gesturelock.Ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.sybenia.gesturelock.GestureLockHolder;
import com.sybenia.gesturelock.R;

import java.util.ArrayList;

public class DLS_LiveWallpaerThemSetting extends AppCompatActivity {

    /**
     * Filled in onCreate; it is null until then, so buildVideoItems must not run earlier.
     */
    public String[] statusUris;
    GridView gridView;
    /**
     * Entry i of thumbnailIds, statusNames, statusKeys and statusUris describes the same item, so
     * all four arrays need the same length of seven.
     */
    public int[] thumbnailIds = new int[]{
            R.drawable.t_1,
            R.drawable.t_2,
            R.drawable.t_3,
            R.drawable.t_4,
            R.drawable.t_5,
            R.drawable.t_6,
            R.drawable.t_7

    };
    public String[] statusNames = new String[]{
            "status_1",
            "status_2",
            "status_3",
            "status_4",
            "status_5",
            "status_6",
            "status_7",
    };

    public String[] statusKeys = new String[]{
            "status_1",
            "status_2",
            "status_3",
            "status_4",
            "status_5",
            "status_6",
            "status_7",
    };
    ImageView backButton;


    private void setupGrid() {
        gridView = (GridView) findViewById(R.id.videoGrid);
        ArrayList<VideoItem> items = buildVideoItems();
        ThemeGridAdapter adapter = new ThemeGridAdapter(this, items);
        gridView.setAdapter(adapter);
    }

    private ArrayList<VideoItem> buildVideoItems() {
        ArrayList<VideoItem> items = new ArrayList();

        // The loop length comes from statusUris; any shorter companion array would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < statusUris.length; i++) {
            VideoItem videoItem = new VideoItem();
            // statusKeys supply the name and statusNames the subtitle; here both arrays hold the
            // same strings.
            videoItem.setName(statusKeys[i]);
            videoItem.setUrl(statusUris[i]);
            videoItem.setSubtitle(statusNames[i]);
            videoItem.setImageResId(thumbnailIds[i]);
            items.add(videoItem);
        }

        return items;
    }

    public String resourceUri(int resId) {
        return Uri.parse("android.resource://" + GestureLockHolder.class.getPackage().getName() + "/" + resId).toString();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pas_caller_grid_activity_main);
        Log.e("PAS_MainActivity", "packageName" + getPackageName());

        backButton=(ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        statusUris = new String[]{
                resourceUri(R.raw.status_1),
                resourceUri(R.raw.status_2),
                resourceUri(R.raw.status_3),
                resourceUri(R.raw.status_4),
                resourceUri(R.raw.status_5),
                resourceUri(R.raw.status_6),
                resourceUri(R.raw.status_7)

        };
        setupGrid();
        String[] PERMISSIONS = {
                Manifest.permission.INTERNET,
                Manifest.permission.INTERNET,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        // The request uses request code 1 and is made only when at least one listed permission is
        // not granted.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android M, or with a null context or array, the method reports true without
        // checking; otherwise it returns false at the first permission that is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
