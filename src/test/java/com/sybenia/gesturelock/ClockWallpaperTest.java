/*
 * Robolectric tests run with native graphics, so bitmaps hold real pixels. They cover the clock,
 * wallpaper and live-wallpaper screens, the colour picker's flag, and how each choice shows on the
 * lock screen LockViewFactory builds. setUp initialises PreferenceStore and clears the two static
 * wallpaper bitmaps in AppUtils, so one test's picture cannot carry into the next. tearDown
 * releases any lock view a test built. Clock styles are told apart by the text size of their time
 * view, and backgrounds by the colour of one pixel.
 */
package com.sybenia.gesturelock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.skydoves.colorpickerview.AlphaTileView;
import com.skydoves.colorpickerview.ColorPickerView;
import com.sybenia.gesturelock.Ui.DLS_ClockActivity;
import com.sybenia.gesturelock.Ui.DLS_LiveWallpaerThemSetting;
import com.sybenia.gesturelock.Ui.DLS_WallpaperActivity;
import com.sybenia.gesturelock.Ui.DLS_WallpaperPriview;
import com.sybenia.gesturelock.Ui.FlagColorView;
import com.sybenia.gesturelock.Utils.AppUtils;
import com.sybenia.gesturelock.Utils.LockPreferences;
import com.sybenia.gesturelock.View.DLS_ClockView;
import com.sybenia.gesturelock.c.LockHost;
import com.sybenia.gesturelock.c.LockViewFactory;
import com.sybenia.gesturelock.c.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWallpaperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by lockScreen, so tearDown knows a view needs releasing.
     */
    private View lock;

    @Before
    public void setUp() {
        PreferenceStore.init(app);
        // Static fields outlive a test, and a picked bitmap left here would win over the built-in
        // background on the lock screen.
        AppUtils.pickedWallpaper = null;
        AppUtils.galleryWallpaper = null;
        // No media provider under Robolectric: give the media store inserts somewhere to write.
        ShadowContentResolver media = shadowOf(app.getContentResolver());
        for (int id = 0; id < 5; id++) {
            // Ids 0 to 4 get a stream, so an insert given any other id has nowhere to write.
            media.registerOutputStreamSupplier(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id), ByteArrayOutputStream::new);
        }
    }

    @After
    public void tearDown() {
        // releaseView runs only after createView, since it unregisters the time receiver with the
        // context createView stored.
        if (lock != null) LockViewFactory.getInstance().releaseView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView time(View clock) {
        return (TextView) clock.findViewById(R.id.clock_time);
    }

    private float styleSize(int layout) {
        // Inflates a fresh copy of the layout and reads its time text size, which identifies the
        // style.
        return time(DLS_ClockView.create(app, layout)).getTextSize();
    }

    private static int pixel(ImageView view) {
        // Colour at (1, 1) of the shown bitmap; the drawable must be a BitmapDrawable or the cast
        // throws.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    /** The lock screen as the lock service builds it. */
    private View lockScreen() {
        // The host does nothing, so an unlock in these tests has no effect.
        lock = LockViewFactory.getInstance().createView(app, new LockHost() {
            public void unlock(boolean stopService) {}
            public void handleIntent(Intent intent) {}
        });
        return lock;
    }

    @Test
    public void clockScreenShowsStylesAndDoneSetsLockClock() {
        DLS_ClockActivity a = Robolectric.setupActivity(DLS_ClockActivity.class);
        Gallery gallery = (Gallery) a.findViewById(R.id.gallery1);
        // Six clock styles are offered.
        assertEquals(6, gallery.getCount());
        ViewGroup first = null;
        for (int i = 0; i < 7; i++) {
            // The seventh pass scrolls cell 0 back in as position 4, while cell 5 still shows its clock.
            int pos = i < 6 ? i : 4;
            ViewGroup cell = (ViewGroup) gallery.getAdapter().getView(pos, i < 6 ? null : first, gallery);
            if (i == 0) first = cell;
            // Each cell holds the style's image and a container with its small clock.
            assertEquals(2, cell.getChildCount());
            assertTrue(((ImageView) cell.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
            View tiny = ((ViewGroup) cell.getChildAt(1)).getChildAt(0);
            // The small clock must match this position's tiny layout, including in the reused
            // cell, which must drop position 0's style.
            assertEquals(styleSize(DLS_ClockActivity.tinyClockLayouts[pos]), time(tiny).getTextSize(), 0f);
        }

        // Selecting position 3 swaps the large preview; idling lets the selection callback run.
        gallery.setSelection(3);
        idle();
        ViewGroup frame = (ViewGroup) a.findViewById(R.id.frame_clock);
        // Exactly one clock: the previous style is replaced, not stacked.
        assertEquals(1, frame.getChildCount());
        assertEquals(styleSize(DLS_ClockActivity.clockStyleLayouts[3]), time(frame.getChildAt(0)).getTextSize(), 0f);
        // The preview shows the current time in the system time format, so it was filled after
        // inflation.
        assertEquals(DateFormat.getTimeFormat(a).format(new Date()), time(frame.getChildAt(0)).getText().toString());
        // background4 is forest green
        assertEquals(Color.rgb(34, 139, 34), pixel((ImageView) a.findViewById(R.id.activity_background_image)));

        a.findViewById(R.id.clock_done).performClick();
        // Done stores the selected gallery position as the clock index.
        assertEquals(3, PreferenceStore.getInt("KEY_INDEX_CLOCK", 0));
        assertTrue(a.isFinishing());
        // The lock screen then builds the stored style in frame_clock_container.
        FrameLayout lockClock = (FrameLayout) lockScreen().findViewById(R.id.frame_clock_container);
        assertEquals(styleSize(DLS_ClockActivity.clockStyleLayouts[3]), time(lockClock.getChildAt(0)).getTextSize(), 0f);
    }

    @Test
    public void clockScreenOpensOnStoredStyleAndBackKeepsIt() {
        // Stored before opening, so the gallery and preview must start at style 2.
        PreferenceStore.putInt("KEY_INDEX_CLOCK", 2);
        DLS_ClockActivity a = Robolectric.setupActivity(DLS_ClockActivity.class);
        Gallery gallery = (Gallery) a.findViewById(R.id.gallery1);
        assertEquals(2, gallery.getSelectedItemPosition());
        ViewGroup frame = (ViewGroup) a.findViewById(R.id.frame_clock);
        assertEquals(styleSize(DLS_ClockActivity.clockStyleLayouts[2]), time(frame.getChildAt(0)).getTextSize(), 0f);

        gallery.setSelection(5);
        idle();
        assertEquals(1, frame.getChildCount());
        a.findViewById(R.id.clock_back).performClick();
        assertTrue(a.isFinishing());
        // Back finishes without storing, so 2 stays although 5 was selected.
        assertEquals(2, PreferenceStore.getInt("KEY_INDEX_CLOCK", 0));
    }

    @Test
    public void wallpaperScreenDoneSetsBackgroundAndTurnsLiveWallpaperOff() {
        // Turned on first, to show that Done turns it off.
        PreferenceStore.putBoolean("KEY_SHOW_LIVEWALLPAPER", true);
        DLS_WallpaperActivity a = Robolectric.setupActivity(DLS_WallpaperActivity.class);
        Gallery gallery = (Gallery) a.findViewById(R.id.gallery1);
        // Ten built-in backgrounds.
        assertEquals(10, gallery.getCount());

        gallery.setSelection(7);
        idle();
        // background8 is purple
        assertEquals(Color.rgb(128, 0, 128), pixel((ImageView) a.findViewById(R.id.activity_background_image)));
        // Selecting a background also inserts it into the media store and keeps its content Uri as
        // gallery_pic.
        assertTrue(new LockPreferences(app).prefs.getString("gallery_pic", "").startsWith("content://media/"));
        // A media store that refuses the insert (no stream for id 5) leaves no media Uri.
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(5);
        gallery.setSelection(6);
        idle();
        // After the refused insert, gallery_pic no longer holds the earlier Uri.
        assertEquals("", new LockPreferences(app).prefs.getString("gallery_pic", null));
        // Back to position 7 before Done, so 7 is the index stored.
        gallery.setSelection(7);
        idle();
        a.findViewById(R.id.wallpaper_done).performClick();
        assertEquals(7, PreferenceStore.getInt("KEY_INDEX_WALLPAPER", 0));
        // With live wallpaper off, the lock screen falls back to the picture branches.
        assertFalse(PreferenceStore.getBoolean("KEY_SHOW_LIVEWALLPAPER", true));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // With no picked bitmap, the lock screen shows backgroundIds[7], the same purple.
        assertEquals(Color.rgb(128, 0, 128), pixel((ImageView) lockScreen().findViewById(R.id.lock_background)));
    }

    @Test
    public void wallpaperScreenPickedImageBecomesLockBackground() throws Exception {
        DLS_WallpaperActivity a = Robolectric.setupActivity(DLS_WallpaperActivity.class);
        // Opening the screen fills galleryWallpaper; a picked image clears it below.
        assertNotNull(AppUtils.galleryWallpaper);
        a.findViewById(R.id.wallpaper_gallery).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        // The gallery button opens a chooser that wraps an ACTION_PICK on external images.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // A cancelled picker leaves everything as it was.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(AppUtils.pickedWallpaper);
        // A photo taken turned right: a JPEG whose EXIF orientation is 6, padded to a photo's size.
        // Robolectric's MediaStore shadow decodes it.
        byte[] jpeg = Arrays.copyOf(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xD9}, 8000);
        // A media-store content Uri, served by the stream registered on the next line.
        Uri picked = Uri.parse("content://media/external/images/media/9");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg));
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The field is private, so it is read by reflection to confirm the tag was parsed.
        Field orientation = DLS_WallpaperActivity.class.getDeclaredField("exifOrientation");
        orientation.setAccessible(true);
        assertEquals(6, orientation.getInt(a));
        // The bitmap must stay usable after the activity has handled it, since the lock screen
        // draws it later.
        assertFalse(AppUtils.pickedWallpaper.isRecycled());
        // Picking an image clears the screen's own gallery bitmap.
        assertNull(AppUtils.galleryWallpaper);
        ImageView background = (ImageView) lockScreen().findViewById(R.id.lock_background);
        // The same object, not a copy: LockViewFactory sets AppUtils.pickedWallpaper on the view
        // directly.
        assertSame(AppUtils.pickedWallpaper, ((BitmapDrawable) background.getDrawable()).getBitmap());
    }

    @Test
    public void liveWallpaperGridPreviewAppliesThemeVideo() {
        DLS_LiveWallpaerThemSetting a = Robolectric.setupActivity(DLS_LiveWallpaerThemSetting.class);
        GridView grid = (GridView) a.findViewById(R.id.videoGrid);
        // Idling lets the grid lay out its children so getChildAt returns them.
        idle();
        // Seven theme videos.
        assertEquals(7, grid.getAdapter().getCount());
        // Child 2 is the third theme; the URL below shows its video is R.raw.status_3.
        ImageView thumb = (ImageView) grid.getChildAt(2).findViewById(R.id.video_images);
        // t_3 is blue
        assertEquals(Color.BLUE, pixel(thumb));
        thumb.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(DLS_WallpaperPriview.class.getName(), open.getComponent().getClassName());
        // A raw resource Uri: the android.resource scheme, the package name, then the resource id.
        String url = "android.resource://com.sybenia.gesturelock/" + R.raw.status_3;
        assertEquals(url, open.getStringExtra("video_url"));

        DLS_WallpaperPriview preview = Robolectric.buildActivity(DLS_WallpaperPriview.class, open).setup().get();
        VideoView video = (VideoView) preview.findViewById(R.id.video_theme);
        assertEquals(url, shadowOf(video).getVideoURIString());
        // The shadow never prepares on its own; calling the listener simulates a ready player, and
        // the preview must then start playback.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // Applying stores the URL as the theme video path, which LockViewFactory plays when live
        // wallpaper is on.
        preview.findViewById(R.id.caller_theme).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(url, new LockPreferences(app).getThemeVideoPath());

        // The grid screen's back button finishes it.
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickerHostsTheFlagAndATapShowsThePickedColourOnIt() {
        FlagColorView flag = new FlagColorView(app, R.layout.dls_flag_color);
        // A 600 by 600 picker with the flag attached, measured and laid out by hand because it
        // sits in no window.
        ColorPickerView picker = new ColorPickerView.Builder(app).setFlagView(flag).setWidth(600).setHeight(600).build();
        picker.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 600, 600);
        idle();
        long t = SystemClock.uptimeMillis();
        // A tap away from the centre, so the picked colour is not white.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 450, 200, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 450, 200, 0));
        idle();
        int picked = picker.getColor();
        assertNotEquals(Color.WHITE, picked);
        // The flag shows # and eight uppercase hex digits, alpha first: opaque red reads
        // #FFFF0000.
        assertEquals(String.format("#%08X", picked), ((TextView) flag.findViewById(R.id.flag_color_code)).getText().toString());
        AlphaTileView tile = (AlphaTileView) flag.findViewById(R.id.flag_color_layout);
        // The tile is sized 24 by 24 and drawn into a bitmap so its centre pixel can be read.
        tile.measure(View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY));
        tile.layout(0, 0, 24, 24);
        Bitmap drawn = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(drawn));
        // Its centre pixel must equal the picked colour.
        assertEquals(picked, drawn.getPixel(12, 12));
    }
}
