/*
 * Lets the user pick the lock-screen wallpaper either from a horizontal gallery of built-in
 * backgrounds or from an image chosen through the system picker. Selecting a gallery item records
 * its index and stores its bitmap in the media store under a saved URI. It also sets
 * AppUtils.galleryWallpaper and refreshes the border highlight and the preview. A picked image is
 * decoded, turned upright by its EXIF orientation, fitted to the screen and placed in
 * AppUtils.pickedWallpaper, which clears the gallery bitmap. The save button persists the last
 * gallery index only if one was chosen, then finishes. onCreate must set the screen size before
 * getScaledBitmap can give a usable result.
 */
package com.sybenia.gesturelock.Ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Utils.AppUtils;
import com.sybenia.gesturelock.Utils.LockPreferences;
import com.sybenia.gesturelock.c.BackgroundItem;
import com.sybenia.gesturelock.c.Backgrounds;
import com.sybenia.gesturelock.c.ImageCacheManager;
import com.sybenia.gesturelock.c.PreferenceStore;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DLS_WallpaperActivity
  extends Activity
{
  public static int[] backgroundIds = { R.drawable.background1, R.drawable.background2, R.drawable.background3, R.drawable.background4, R.drawable.background5, R.drawable.background6, R.drawable.background7, R.drawable.background8, R.drawable.background9, R.drawable.background10 };
  /**
   * Static, so it outlives this activity instance within the process; -1 means no gallery item has
   * been selected yet. The selection listener sets it and saveWallpaperSelection reads it.
   */
  private static int lastSelectedIndex = -1;
  private ImageView backgroundImage;
  private int bitmapHeight;
  private int bitmapWidth;
  File cacheFile = null;
  private Gallery gallery;
  private WallpaperGalleryAdapter galleryAdapter;
  private Handler handler = new Handler(Looper.getMainLooper());
  ExifInterface exifInterface = null;
  /**
   * EXIF orientation tag of the picked image, 1 to 8 when present and 0 when the tag or the EXIF
   * data is missing.
   */
  int exifOrientation;
  /**
   * Picked image after orientation correction; getScaledBitmap reads it and onActivityResult takes
   * its size.
   */
  private Bitmap selectedBitmap;
  private int selectedPosition = 0;
  /**
   * Display size in pixels, set in onCreate and used as the bounding box in getScaledBitmap.
   */
  int screenHeight;
  int screenWidth;
  LockPreferences wallpaperHelper;
  
  // Applies the EXIF orientation transform; the source bitmap is recycled when a new one is created
  public static Bitmap applyExifOrientation(Bitmap paramBitmap, int orientation)
  {
    // Orientations 2 to 8 become flips and quarter turns. Value 1, 0 and any other value return
    // the input unchanged, with no new bitmap.
    Matrix localMatrix = new Matrix();
    switch (orientation)
    {
    default: 
      return paramBitmap;
    case 1: 
      return paramBitmap;
    case 2: 
      localMatrix.setScale(-1.0F, 1.0F);
      break;
    case 3: 
      localMatrix.setRotate(180.0F);
      break;
    case 4: 
      localMatrix.setRotate(180.0F);
      localMatrix.postScale(-1.0F, 1.0F);
      break;
    case 5: 
      localMatrix.setRotate(90.0F);
      localMatrix.postScale(-1.0F, 1.0F);
      break;
    case 6: 
      localMatrix.setRotate(90.0F);
      break;
    case 7: 
      localMatrix.setRotate(-90.0F);
      localMatrix.postScale(-1.0F, 1.0F);
      break;
    case 8: 
      localMatrix.setRotate(-90.0F);
      break;
    }
    try
    {
      // Filtering is on, so rotated and mirrored pixels are smoothed. On OutOfMemoryError the
      // source is not recycled and null is returned instead of the original.
      Bitmap localBitmap = Bitmap.createBitmap(paramBitmap, 0, 0, paramBitmap.getWidth(), paramBitmap.getHeight(), localMatrix, true);
      paramBitmap.recycle();
      return localBitmap;
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      ThrowableExtension.printStackTrace(localOutOfMemoryError);
    }
    return null;
  }
  
  /**
   * Restores the stored index (default 0), attaches the listener and adapter, then selects that
   * index without animation. When the background list is empty, setSelection is skipped and
   * AppUtils.wallpaperPosition keeps its old value.
   */
  private void setupGallery()
  {
    this.selectedPosition = PreferenceStore.getInt("KEY_INDEX_WALLPAPER", 0);
    this.backgroundImage = ((ImageView)findViewById(R.id.activity_background_image));
    this.gallery = ((Gallery)findViewById(R.id.gallery1));
    this.gallery.setOnItemSelectedListener(new WallpaperSelectionListener());
    this.galleryAdapter = new WallpaperGalleryAdapter(this, Backgrounds.loadAllBackgrounds(getApplicationContext()));
    this.gallery.setAdapter(this.galleryAdapter);
    if (Backgrounds.loadAllBackgrounds(getApplicationContext()).size() > 0)
    {
      this.gallery.setSelection(this.selectedPosition, false);
      AppUtils.wallpaperPosition = this.selectedPosition;
      Log.e("Wallpaper", "Wallpaper postion:" + AppUtils.wallpaperPosition);
    }
  }
  
  private void highlightSelected(int position)
  {
    // Only children currently laid out are reset, since the Gallery holds views just for the
    // visible items.
    int i = this.gallery.getChildCount();
    for (int j = 0; j < i; j++)
    {
      ImageView localChildView = (ImageView)this.gallery.getChildAt(j);
      localChildView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_border));
      // Padding is set again after each background change because a background drawable with its
      // own padding can replace the view's padding.
      localChildView.setPadding(3, 3, 3, 3);
    }
    // The highlight follows the gallery's selected view, so the previous choice loses its selected
    // frame in the loop above.
    ImageView localImageView = (ImageView)this.gallery.getSelectedView();
    localImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallpaper_bg));
    localImageView.setPadding(3, 3, 3, 3);
  }
  
  /**
   * Choosing a built-in background clears any custom path and turns off the live wallpaper.
   */
  private void saveWallpaperSelection()
  {
    // With no selection made in this process, nothing is stored and no result is set; finish runs
    // either way.
    if (lastSelectedIndex >= 0)
    {
      PreferenceStore.setCustomWallpaperPath(null);
      PreferenceStore.putInt("KEY_INDEX_WALLPAPER", lastSelectedIndex);
      PreferenceStore.putBoolean("KEY_SHOW_LIVEWALLPAPER", false);
      setResult(RESULT_OK);
    }
    finish();
  }
  
  private void showPreviewImage(int position)
  {
    // The position indexes a freshly loaded list, and the drawable must be a BitmapDrawable or the
    // cast throws.
    BitmapDrawable localBitmapDrawable = (BitmapDrawable)Backgrounds.loadAllBackgrounds(getApplicationContext()).get(position).getDrawable();
    // Scaled to 0.9 of the width and 0.7 of the height, e.g. a 1000x2000 drawable becomes 900
    // wide and 1400 tall before FIT_XY stretches it.
    this.backgroundImage.setImageBitmap(Bitmap.createScaledBitmap(localBitmapDrawable.getBitmap(), (int)(localBitmapDrawable.getIntrinsicWidth() * 0.9D), (int)(localBitmapDrawable.getIntrinsicHeight() * 0.7D), false));
    this.backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
  }
  
  private void prepareLayout() {}
  
  // Scales the selected bitmap to fit the screen while keeping its aspect ratio
  public Bitmap getScaledBitmap()
  {
    int width = this.screenWidth;
    int height = this.screenHeight;
    int sourceWidth = this.selectedBitmap.getWidth();
    int sourceHeight = this.selectedBitmap.getHeight();
    // Landscape or square sources fit the width first and portrait sources fit the height first.
    // For example, 2000x1000 on a 1080x1920 screen gives height 540, so 1080x540, and 1000x3000
    // gives width 640, so 640x1920.
    if (sourceWidth >= sourceHeight)
    {
      int scaledHeight = sourceHeight * width / sourceWidth;
      if (scaledHeight > height) {
        // If the fitted height still overflows, width shrinks by the same ratio. For example,
        // 1000x990 on 1080x900 first gives height 1069, then width 1080*900/1069 = 909, so
        // 909x900.
        width = width * height / scaledHeight;
      } else {
        height = scaledHeight;
      }
    }
    else
    {
      int scaledWidth = sourceWidth * height / sourceHeight;
      if (scaledWidth > width) {
        height = height * width / scaledWidth;
      } else {
        width = scaledWidth;
      }
    }
    return Bitmap.createScaledBitmap(this.selectedBitmap, width, height, true);
  }
  
  /**
   * The JPEG stream is filled but not used; the media store is given the bitmap itself. A failed
   * insert gives the empty Uri.
   */
  public Uri insertImageToMedia(Context paramContext, Bitmap paramBitmap)
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    paramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localByteArrayOutputStream);
    String str = MediaStore.Images.Media.insertImage(paramContext.getContentResolver(), paramBitmap, "Title", null);
    return str == null ? Uri.EMPTY : Uri.parse(str);
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only a successful result for request code 2 is handled; other results fall through with no
    // change.
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 2 matches the picker started in onUserBackground.
    if ((resultCode == RESULT_OK) && (requestCode == 2))
    {
      Uri localUri = data.getData();
      try
      {
        // ExifInterface reads the picked content through the resolver; on failure the field is
        // cleared, so no earlier image's orientation is used.
        this.exifInterface = new ExifInterface(getContentResolver().openInputStream(localUri));
      }
      catch (IOException localIOException1)
      {
        this.exifInterface = null;
        ThrowableExtension.printStackTrace(localIOException1);
      }
      try
      {
        // Without readable EXIF data the image is taken as it is
        this.exifOrientation = this.exifInterface != null ? this.exifInterface.getAttributeInt("Orientation", 0) : 0;
        // The bitmap is decoded at full size before any rotation or scaling.
        this.selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
        // The source is recycled when a rotated copy is made, so the copy replaces it.
        this.selectedBitmap = applyExifOrientation(this.selectedBitmap, this.exifOrientation);
        // A picked image and a built-in background are kept exclusive: setting one clears the other.
        AppUtils.pickedWallpaper = getScaledBitmap();
        if (AppUtils.galleryWallpaper != null) {
          AppUtils.galleryWallpaper = null;
        }
        Toast.makeText(this, "Wallpaper Set Successfully", Toast.LENGTH_SHORT).show();
      }
      catch (IOException localIOException2)
      {
        ThrowableExtension.printStackTrace(localIOException2);
        return;
      }
      // Reached only when decoding succeeded, since an IOException returns before these fields
      // change.
      this.bitmapWidth = this.selectedBitmap.getWidth();
      this.bitmapHeight = this.selectedBitmap.getHeight();
    }
  }
  
  /**
   * Takes a View, so it is an overload for a click handler rather than the system back-key
   * callback; it only closes the screen.
   */
  public void onBackPressed(View paramView)
  {
    finish();
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dls_activity_wallpaper);
    // Created before setupGallery, because a gallery selection writes the media URI through it.
    this.wallpaperHelper = new LockPreferences(getApplicationContext());
    Display localDisplay = getWindowManager().getDefaultDisplay();
    // Display width and height are read once here, so a later rotation keeps the old values.
    this.screenWidth = localDisplay.getWidth();
    this.screenHeight = localDisplay.getHeight();
    prepareLayout();
    setupGallery();
  }
  
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  public void onLowMemory()
  {
    // Frees the shared image cache before the default low-memory handling.
    ImageCacheManager.getInstance().clearCache();
    super.onLowMemory();
  }
  
  public void onPause()
  {
    super.onPause();
  }
  
  public void onResume()
  {
    super.onResume();
  }
  
  public void onSaveDone(View paramView)
  {
    saveWallpaperSelection();
  }
  
  protected void onStart()
  {
    super.onStart();
    // A zero-to-zero transition shows the activity without the usual animation.
    overridePendingTransition(0, 0);
  }
  
  public void onUserBackground(View paramView)
  {
    // PICK over external images is wrapped in a chooser; request code 2 ties the result to
    // onActivityResult.
    Intent localIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    startActivityForResult(Intent.createChooser(localIntent, getString(R.string.select_open_source_title)), 2);
  }
  
  /**
   * Shows each BackgroundItem drawable in a fixed 170x280 pixel tile, reusing recycled ImageViews
   * through a holder kept in the view tag.
   */
  public class WallpaperGalleryAdapter
    extends BaseAdapter
  {
    private Activity activity;
    private ArrayList<BackgroundItem> items;
    
    public WallpaperGalleryAdapter(Activity activity, ArrayList<BackgroundItem> backgrounds)
    {
      this.activity = activity;
      this.items = backgrounds;
    }
    
    public int getCount()
    {
      return this.items.size();
    }
    
    public Object getItem(int position)
    {
      return null;
    }
    
    public long getItemId(int position)
    {
      return 0L;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
      GalleryViewHolder localGalleryViewHolder;
      if (convertView == null)
      {
        localGalleryViewHolder = new GalleryViewHolder();
        ImageView localImageView = new ImageView(this.activity);
        localImageView.setPadding(3, 3, 3, 3);
        localGalleryViewHolder.imageView = localImageView;
        // The holder is kept in the tag so a recycled convertView gives back its ImageView without
        // a lookup.
        localImageView.setTag(localGalleryViewHolder);
        convertView = localImageView;
      }
      else
      {
        localGalleryViewHolder = (GalleryViewHolder)convertView.getTag();
      }
      localGalleryViewHolder.imageView.setImageDrawable(this.items.get(position).getDrawable());
      localGalleryViewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      // Size and scale type are set on every bind, so recycled views get them too.
      localGalleryViewHolder.imageView.setLayoutParams(new Gallery.LayoutParams(170, 280));
      return convertView;
    }
    
    class GalleryViewHolder
    {
      ImageView imageView;
      
      private GalleryViewHolder() {}
    }
  }
  
  class WallpaperSelectionListener
    implements AdapterView.OnItemSelectedListener
  {
    WallpaperSelectionListener() {}
    
    /**
     * Every selection, including each new centre item while scrolling, inserts another image into
     * the media store. It also updates three shared indexes and redraws the highlight and preview.
     */
    private void selectWallpaper(int position)
    {
      DLS_WallpaperActivity.this.selectedPosition = position;
      DLS_WallpaperActivity.lastSelectedIndex = position;
      AppUtils.wallpaperPosition = position;
      // The background list is reloaded on each selection and indexed by gallery position.
      BitmapDrawable localBitmapDrawable = (BitmapDrawable)Backgrounds.loadAllBackgrounds(DLS_WallpaperActivity.this.getApplicationContext()).get(position).getDrawable();
      Bitmap localBitmap = localBitmapDrawable.getBitmap();
      // The chosen background is stored in the media store and its URI is remembered
      String str = insertImageToMedia(DLS_WallpaperActivity.this.getApplicationContext(), localBitmap).toString();
      DLS_WallpaperActivity.this.wallpaperHelper.setGalleryPic(str);
      // Mirrors onActivityResult: the built-in background wins and any picked image is dropped.
      AppUtils.galleryWallpaper = localBitmapDrawable.getBitmap();
      if (AppUtils.pickedWallpaper != null) {
        AppUtils.pickedWallpaper = null;
      }
      Log.e("Wallpaper", "Wallpaper postion--:" + AppUtils.wallpaperPosition);
      highlightSelected(DLS_WallpaperActivity.this.selectedPosition);
      showPreviewImage(DLS_WallpaperActivity.this.selectedPosition);
    }
    
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
      selectWallpaper(position);
    }
    
    public void onNothingSelected(AdapterView<?> paramAdapterView) {}
  }
  
  static class EmptyTask
    implements Runnable
  {
    public void run() {}
  }
}
