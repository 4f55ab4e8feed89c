/*
 * Lets the user pick a clock style from a horizontal Gallery of preview backgrounds, each drawn
 * with a small clock on top. onCreate inflates the layout, and initViews wires the Gallery to
 * ClockAdapter and ItemSelectionListener, then restores the stored index from PreferenceStore key
 * KEY_INDEX_CLOCK. Every selection runs applySelection, which records the position in
 * selectedIndex and in the static savedIndex, re-borders the gallery cells and redraws the large
 * preview in clockFrame. The save button writes the index back under the same key and closes the
 * screen; the back button closes it without writing.
 */
package com.sybenia.gesturelock.Ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.View.DLS_ClockView;
import com.sybenia.gesturelock.c.BackgroundItem;
import com.sybenia.gesturelock.c.Backgrounds;
import com.sybenia.gesturelock.c.PreferenceStore;

import java.util.ArrayList;

public class DLS_ClockActivity extends Activity {

    /**
     * Static, so it outlives this activity instance within the process; it is -1 until some
     * gallery item has been selected, and saveAndFinish writes the preference only once it is 0 or
     * more.
     */
    private static int savedIndex = -1;
    /**
     * Gallery position last selected; it also indexes clockStyleLayouts and the preview background
     * list, so it must stay below six and below the list size.
     */
    private int selectedIndex = 0;
    private ImageView backgroundImage;
    private Gallery gallery;
    RelativeLayout clockFrame;
    private ClockAdapter adapter;
    /**
     * Full-size clock layouts by position, inflated into clockFrame by showClock; gallery position
     * n uses entry n, so positions above 5 have no layout.
     */
    public static int[] clockStyleLayouts = {
            R.layout.dls_layout_clock_style1,
            R.layout.dls_layout_clock_style2,
            R.layout.dls_layout_clock_style3,
            R.layout.dls_layout_clock_style4,
            R.layout.dls_layout_clock_style5,
            R.layout.dls_layout_clock_style6};
    /**
     * Small clock layouts drawn over each gallery thumbnail by ClockAdapter.getView, indexed by
     * the same position as clockStyleLayouts.
     */
    public static int[] tinyClockLayouts = {
            R.layout.dls_layout_clock_tiny1,
            R.layout.dls_layout_clock_tiny2,
            R.layout.dls_layout_clock_tiny3,
            R.layout.dls_layout_clock_tiny4,
            R.layout.dls_layout_clock_tiny5,
            R.layout.dls_layout_clock_tiny6};

    private void initPlaceholder() {
    }

    private void initViews() {
        // Restores the stored choice, or 0 when nothing is stored; it is only the starting
        // position, and savedIndex is not touched here.
        selectedIndex = PreferenceStore.getInt("KEY_INDEX_CLOCK", 0);
        this.backgroundImage = ((ImageView) findViewById(R.id.activity_background_image));
        this.gallery = ((Gallery) findViewById(R.id.gallery1));
        this.clockFrame = ((RelativeLayout) findViewById(R.id.frame_clock));
        // The listener is attached before the adapter and the selection, so the selection made
        // below goes through applySelection like a user choice.
        this.gallery.setOnItemSelectedListener(new ItemSelectionListener(this));
        this.adapter = new ClockAdapter(this, Backgrounds.loadPreviewBackgrounds(getApplicationContext()));
        this.gallery.setAdapter(this.adapter);
        // setSelection is skipped on an empty list, where no position is valid; passing false for
        // animate jumps straight to the stored item.
        if (Backgrounds.loadPreviewBackgrounds(getApplicationContext()).size() > 0) {
            this.gallery.setSelection(this.selectedIndex, false);
        }
    }

    private void showClock(int index) {
        // Reloads the preview list and takes the item at index; the cast assumes its drawable is a
        // BitmapDrawable.
        BitmapDrawable drawable = (BitmapDrawable) Backgrounds.loadPreviewBackgrounds(getApplicationContext()).get(index).getDrawable();
        Bitmap src = drawable.getBitmap();
        // Scaled to 0.9 of the width and 0.7 of the height, e.g. a 1000x2000 source gives a
        // 900x1400 bitmap; FIT_XY then stretches it to the view.
        backgroundImage.setImageBitmap(
                Bitmap.createScaledBitmap(src,
                        (int) (drawable.getIntrinsicWidth() * 0.9),
                        (int) (drawable.getIntrinsicHeight() * 0.7),
                        false));
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so no layout params come from a root; the old clock is removed
        // first, so clockFrame holds exactly one clock.
        final DLS_ClockView clockView = (DLS_ClockView) inflater.inflate(clockStyleLayouts[index], null);
        clockFrame.removeAllViews();
        clockFrame.addView(clockView);
        clockView.refresh();
    }

    public void onBackPressed(View v) {

        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dls_activity_clock);
        initPlaceholder();
        initViews();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveDone(View v) {

        saveAndFinish();
    }

    protected void onStart() {
        super.onStart();
        // Passing 0 for both animations shows the screen without a transition each time it starts.
        overridePendingTransition(0, 0);
    }

    // Stores the chosen clock only once a selection has been made.
    private void saveAndFinish() {
        // For example, after the user selects position 3, savedIndex is 3 and 3 is stored; while
        // savedIndex is still -1, nothing is written and the stored value stays as it was.
        if (this.savedIndex >= 0) {
            this.savedIndex = this.selectedIndex;
            PreferenceStore.putInt("KEY_INDEX_CLOCK", this.savedIndex);
        }
        finish();
    }

    private void highlightSelected(int index) {
        // Gallery children are only the cells currently laid out, so each of them is reset to the
        // plain border before the selected cell gets the wallpaper_bg frame; getSelectedView is
        // assumed non-null.
        int childCount = this.gallery.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RelativeLayout view = (RelativeLayout) this.gallery.getChildAt(i);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_border));
            view.setPadding(3, 3, 3, 3);
        }
        RelativeLayout selectedView = (RelativeLayout) this.gallery.getSelectedView();
        selectedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallpaper_bg));
        selectedView.setPadding(3, 3, 3, 3);
    }

    /**
     * Supplies one 200x300 gallery cell per preview background: the background stretched as a
     * thumbnail, with a tiny clock centered near its top.
     */
    public class ClockAdapter extends BaseAdapter {
        private ArrayList<BackgroundItem> items;
        private Activity context;
        LayoutInflater inflater;
        RelativeLayout itemContainer;
        ImageView thumbnail;
        RelativeLayout detailContainer;
        /**
         * holder and clockView are shared fields overwritten on every getView call, so they only
         * ever refer to the last cell built.
         */
        ClockViewHolder holder;
        DLS_ClockView clockView;

        public ClockAdapter(Activity activity, ArrayList<BackgroundItem> backgrounds) {
            this.context = activity;
            this.items = backgrounds;
            this.inflater = DLS_ClockActivity.this.getLayoutInflater();
        }

        public int getCount() {
            return this.items.size();
        }

        /**
         * Items are addressed by position only; getItem and getItemId carry no data.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Each call inflates the clock style of its own position; a recycled row keeps its image
         * and container children and only swaps the clock inside the container.
         */
        public View getView(int index, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                holder = new ClockViewHolder();
                itemContainer = new RelativeLayout(context);
                itemContainer.setPadding(3, 3, 3, 3);
                holder.root = itemContainer;
                thumbnail = new ImageView(context);
                holder.image = thumbnail;
                detailContainer = new RelativeLayout(context);
                holder.clockContainer = detailContainer;
                itemContainer.setTag(holder);
            } else {
                holder = (ClockViewHolder) view.getTag();
            }

            // Layout params are reset on every call, so a recycled cell also keeps the 200x300
            // size.
            holder.root.setLayoutParams(new Gallery.LayoutParams(200, 300));
            holder.image.setImageDrawable(this.items.get(index).getDrawable());
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = 10;
            holder.clockContainer.setLayoutParams(params);
            holder.clockContainer.removeAllViews();
            // Indexed by gallery position, so position 4 shows the fifth tiny style over the fifth
            // background.
            clockView = (DLS_ClockView) inflater.inflate(tinyClockLayouts[index], null);
            holder.clockContainer.addView(clockView);
            clockView.refresh();
            // A recycled root already holds these children, and addView on a view that has a
            // parent throws IllegalStateException, so they are added to a new root only.
            if (convertView == null) {
                holder.root.addView(holder.image);
                holder.root.addView(holder.clockContainer);
            }
            return holder.root;
        }

        /**
         * Keeps a cell's three views together; it is stored as the root's tag, so a recycled root
         * gives them back.
         */
        class ClockViewHolder {
            public ImageView image;
            public RelativeLayout root;
            public RelativeLayout clockContainer;
        }
    }

    /**
     * Routes each selection to applySelection; clearing the selection does nothing, so the last
     * choice stays in place.
     */
    class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            applySelection(position);
        }

        public void onNothingSelected(AdapterView<?> adapterView) {

        }

        ItemSelectionListener(DLS_ClockActivity activity) {
        }

            /**
             * Both indexes are set before drawing, so the highlight and the large preview always
             * refer to the position just chosen.
             */
            private void applySelection(int position) {
            DLS_ClockActivity.this.selectedIndex = position;
            DLS_ClockActivity.savedIndex = position;
            highlightSelected(DLS_ClockActivity.this.selectedIndex);
            showClock(DLS_ClockActivity.this.selectedIndex);
        }

    }
}
