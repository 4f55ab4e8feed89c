/*
 * Grid adapter for live-wallpaper theme videos. Each cell shows the item's thumbnail resource, and
 * a tap opens DLS_WallpaperPriview with the video's URL, name and position as extras. The tap also
 * records the URL in AppUtils.selectedVideoUrl. Tile size comes from half the screen width, for
 * example 540 pixels on a 1080-wide display.
 */
package com.sybenia.gesturelock.Ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Utils.AppUtils;
import com.sybenia.gesturelock.Utils.LockPreferences;

import java.util.ArrayList;

public class ThemeGridAdapter
  extends BaseAdapter
{
  private Context context;
  private MediaController controller;
  private ArrayList<VideoItem> items;
  int screenHeight;
  int screenWidth;
  int thumbSize;
  DisplayMetrics metrics;
  LockPreferences wallpaperHelper;
  
  public ThemeGridAdapter(DLS_LiveWallpaerThemSetting activity, ArrayList<VideoItem> videoItems)
  {
    this.context = activity;
    this.controller = new MediaController(this.context);
    this.items = videoItems;
    this.controller.show();
    this.wallpaperHelper = new LockPreferences(this.context);
    this.metrics = this.context.getResources().getDisplayMetrics();
    this.screenHeight = this.metrics.heightPixels;
    this.screenWidth = this.metrics.widthPixels;
    // Half the screen width, giving two tiles per row, for example 540 on a 1080-pixel-wide
    // screen.
    this.thumbSize = (this.metrics.widthPixels / 2);
  }
  
  public int getCount()
  {
    return this.items.size();
  }
  
  public Object getItem(int position)
  {
    // The item is the boxed position and the id equals the position.
    return Integer.valueOf(position);
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    View localView = convertView;
    if (convertView == null) {
      // Inflates only when no recycled view is given; with a null parent the row gets no parent
      // layout params, and the image size is set below.
      localView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.pas_theme_video_grid_row_layout, null);
    }
    ImageView localImageView = (ImageView)localView.findViewById(R.id.video_images);
    localImageView.setImageResource(this.items.get(position).getImageResId());
    // A new listener is set on every bind and captures this position, so a recycled view opens the
    // item it now shows.
    localImageView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Intent localIntent = new Intent(ThemeGridAdapter.this.context, DLS_WallpaperPriview.class);
        // NEW_TASK is needed when the context used is not an activity.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.putExtra("video_url", ThemeGridAdapter.this.items.get(position).getUrl());
        AppUtils.selectedVideoUrl = null;
        AppUtils.selectedVideoUrl = ThemeGridAdapter.this.items.get(position).getUrl();
        localIntent.putExtra("video_name", ThemeGridAdapter.this.items.get(position).getName());
        localIntent.putExtra("video_id", position);
        ThemeGridAdapter.this.context.startActivity(localIntent);
      }
    });
    ViewGroup.LayoutParams localLayoutParams;
    // From API 19 the tile is 50 pixels shorter than it is wide and centred horizontally; older
    // versions use a square tile.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      // For example, a 1080-wide screen gives a 540x490 tile.
      RelativeLayout.LayoutParams localRelativeParams = new RelativeLayout.LayoutParams(this.thumbSize, this.thumbSize - 50);
      localLayoutParams = localRelativeParams;
      localRelativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    }
    else
    {
      localLayoutParams = new AbsListView.LayoutParams(this.thumbSize, this.thumbSize);
    }
    localImageView.setLayoutParams(localLayoutParams);
    localImageView.requestLayout();
    return localView;
  }
}
