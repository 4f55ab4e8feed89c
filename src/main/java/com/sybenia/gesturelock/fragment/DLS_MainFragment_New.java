/*
 * Shows a preference screen that maps each of nine gestures (up, left and right swipes, three
 * downward swipes and three holds) to an action index, and opens dialogs for vibration length,
 * overlay size and color. Every choice is stored through AppUtils under a fixed key, and some are
 * followed by a named broadcast action. onCreate binds each preference from R.xml.main_fragment
 * and registers this fragment as its listener. onResume rereads storage so that list values,
 * summaries, app icons and the color preview match what is saved, including after a return from
 * DLS_AppActivity. The stored index is also the position in the listValues and listEntries arrays,
 * so those two arrays must stay aligned.
 */
package com.sybenia.gesturelock.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.c.a.c_2;
import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Ui.DLS_AppActivity;
import com.sybenia.gesturelock.Ui.DLS_MainActivity;
import com.sybenia.gesturelock.Utils.AppUtils;
import com.sybenia.gesturelock.View.DLS_CheckBoxPreferenceIcon;
import com.sybenia.gesturelock.View.DLS_ListPreferenceIcon;
import com.sybenia.gesturelock.View.DLS_PreferenceScreenIcon;
import com.sybenia.gesturelock.View.DLS_PreferenceScreenIconColor;

public class DLS_MainFragment_New extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
    /**
     * Set each time a dialog is built and read by that dialog's slider listeners, so they always
     * point at the labels of the most recently inflated dialog.
     */
    TextView vibrationValueView, heightValueView, widthValueView;
    /**
     * Each list is bound in onCreate and paired with an int key and an app-package key in
     * refreshSummaries and onPreferenceChange.
     */
    private DLS_ListPreferenceIcon swipeUpPref, swipeLeftPref, swipeRightPref, upDownPref, leftDownPref, rightDownPref, upHoldPref, leftHoldPref, rightHoldPref;
    /**
     * vibrationPref and changeSizePref are bound in onCreate and open the vibration and size
     * dialogs when clicked.
     */
    private DLS_PreferenceScreenIcon
            vibrationPref, changeSizePref, unusedScreenPref;
    /**
     * Clicking either checkbox flips a stored 0/1 int in onPreferenceClick; the stored int is what
     * gets toggled, not the checkbox's own checked state.
     */
    private DLS_CheckBoxPreferenceIcon invisiblePref, keyboardPref;
    /**
     * Shows the current color as a preview drawable; showColorDialog and onResume both check it
     * for null before use.
     */
    private DLS_PreferenceScreenIconColor changeColorPref;
    /**
     * The host cast in onAttach; every storage, resource and broadcast call passes it as the
     * Context, so those calls need the fragment to be attached.
     */
    private DLS_MainActivity activity;
    /**
     * Working values of the open dialogs: height and width are slider steps from 0 to 50 that are
     * displayed with 50 added, and vibrationDuration is 0 to 100 ms; the slider listeners
     * overwrite them on each move.
     */
    private int height = 0, vibrationDuration = 0, width = 0;

    /**
     * For each gesture, reads the stored index, uses it to pick both the list value and the
     * visible label from the parallel arrays, then sets or clears the app icon. The stored index
     * must lie inside both arrays, or the array access throws. Example: with SWIPE_UP unset, the
     * default 1 selects listValues[1] and listEntries[1].
     */
    private void refreshSummaries() {
        int swipeUp = AppUtils.getStoredInt(activity, "SWIPE_UP", 1);
        swipeUpPref.setValue(activity.getResources().getStringArray(R.array.listValues)[swipeUp]);
        swipeUpPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[swipeUp]);

        // Index 12 means "open an app": show the chosen app's icon
        if (swipeUp == 12) {
            String packageName = AppUtils.getStoredString(activity, "SWIPE_UP_APP", "");
            swipeUpPref.setAppIcon(AppUtils.getAppIcon(activity, packageName));
        } else {
            swipeUpPref.setAppIcon(null);
        }

        // The left swipe defaults to index 1, like the up swipe; the gestures below default to 0.
        int swipeLeft = AppUtils.getStoredInt(activity, "SWIPE_LEFT", 1);
        swipeLeftPref.setValue(activity.getResources().getStringArray(R.array.listValues)[swipeLeft]);
        swipeLeftPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[swipeLeft]);
        if (swipeLeft == 12) {
            String packageName = AppUtils.getStoredString(activity, "SWIPE_LEFT_APP", "");
            swipeLeftPref.setAppIcon(AppUtils.getAppIcon(activity, packageName));
        } else {
            swipeLeftPref.setAppIcon(null);
        }

        int swipeRight = AppUtils.getStoredInt(activity, "SWIPE_RIGHT", 0);
        swipeRightPref.setValue(activity.getResources().getStringArray(R.array.listValues)[swipeRight]);
        swipeRightPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[swipeRight]);
        if (swipeRight == 12) {
            String packageName = AppUtils.getStoredString(activity, "SWIPE_RIGHT_APP", "");
            swipeRightPref.setAppIcon(AppUtils.getAppIcon(activity, packageName));
        } else {
            swipeRightPref.setAppIcon(null);
        }

        int upDown = AppUtils.getStoredInt(activity, "UP_DOWN", 0);
        upDownPref.setValue(activity.getResources().getStringArray(R.array.listValues)[upDown]);
        upDownPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[upDown]);
        if (upDown == 12) {
            String packageName = AppUtils.getStoredString(activity, "UP_DOWN_APP", "");
            upDownPref.setAppIcon(AppUtils.getAppIcon(activity, packageName));
        } else {
            upDownPref.setAppIcon(null);
        }

        int swipeLeftDown = AppUtils.getStoredInt(activity, "LEFT_DOWN", 0);
        leftDownPref.setValue(activity.getResources().getStringArray(R.array.listValues)[swipeLeftDown]);
        leftDownPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[swipeLeftDown]);
        if (swipeLeftDown == 12) {
            String packageName = AppUtils.getStoredString(activity, "LEFT_DOWN_APP", "");
            leftDownPref.setAppIcon(AppUtils.getAppIcon(activity, packageName));
        } else {
            leftDownPref.setAppIcon(null);
        }

        // The right-down gesture reads its package from FAST_SWIPE_APP, and onPreferenceChange
        // clears that same key, so the two places must be changed together.
        int swipeRightDown = AppUtils.getStoredInt(activity, "RIGHT_DOWN", 0);
        rightDownPref.setValue(activity.getResources().getStringArray(R.array.listValues)[swipeRightDown]);
        rightDownPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[swipeRightDown]);
        if (swipeRightDown == 12) {
            String packageName = AppUtils.getStoredString(activity, "FAST_SWIPE_APP", "");
            rightDownPref.setAppIcon(AppUtils.getAppIcon(activity, packageName));
        } else {
            rightDownPref.setAppIcon(null);
        }

        int swipeUpHold = AppUtils.getStoredInt(activity, "UP_HOLD", 0);
        upHoldPref.setValue(activity.getResources().getStringArray(R.array.listValues)[swipeUpHold]);
        upHoldPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[swipeUpHold]);
        if (swipeUpHold == 12) {
            String packageName = AppUtils.getStoredString(activity, "UP_HOLD_APP", "");
            upHoldPref.setAppIcon(AppUtils.getAppIcon(activity, packageName));
        } else {
            upHoldPref.setAppIcon(null);
        }

        int swipeLeftHold = AppUtils.getStoredInt(activity, "LEFT_HOLD", 0);
        leftHoldPref.setValue(activity.getResources().getStringArray(R.array.listValues)[swipeLeftHold]);
        leftHoldPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[swipeLeftHold]);
        if (swipeLeftHold == 12) {
            String packageName = AppUtils.getStoredString(activity, "LEFT_HOLD_APP", "");
            leftHoldPref.setAppIcon(AppUtils.getAppIcon(activity, packageName));
        } else {
            leftHoldPref.setAppIcon(null);
        }

        int swipeRightHold = AppUtils.getStoredInt(activity, "RIGHT_HOLD", 0);
        rightHoldPref.setValue(activity.getResources().getStringArray(R.array.listValues)[swipeRightHold]);
        rightHoldPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[swipeRightHold]);
        if (swipeRightHold == 12) {
            String packageName = AppUtils.getStoredString(activity, "RIGHT_HOLD_APP", "");
            rightHoldPref.setAppIcon(AppUtils.getAppIcon(activity, packageName));
        } else {
            rightHoldPref.setAppIcon(null);
        }

    }

    /**
     * Builds a dialog with one slider that starts from AppUtils.getVibrateLevel. Moves snap to
     * multiples of 5 ms and trigger a vibration as feedback. The VIBRATE key is written only by
     * the OK listener.
     */
    private void showVibrationDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dls_vibrate_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.vibration));
        vibrationValueView = (TextView) view.findViewById(R.id.sizeValue);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        vibrationDuration = AppUtils.getVibrateLevel(activity);
        seekBar.setProgress(0);
        seekBar.incrementProgressBy(5);
        // The max is set before the stored level is applied, so that level is placed against the 0
        // to 100 range.
        seekBar.setMax(100);
        seekBar.setProgress(vibrationDuration);
        int value = vibrationDuration;
        vibrationValueView.setText(value + " ms");

        // The listener is attached after the initial progress is set, so opening the dialog
        // neither vibrates nor changes vibrationDuration.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Snaps down to a multiple of 5. For example, 37 becomes 7 * 5 = 35, and 3 becomes
                // 0, which also moves the bar to 0. Only 100 exceeds 95, so the upper branch keeps
                // 100. Between the two ends the bar itself is not moved, so it may rest at 37
                // while the label shows 35.
                int temp = progress / 5;
                progress = temp * 5;
                if (progress < 5) {
                    progress = 0;
                    seekBar.setProgress(progress);
                } else if (progress > 95) {
                    progress = 100;
                    seekBar.setProgress(progress);
                }

                vibrationDuration = progress;
                vibrationValueView.setText(vibrationDuration + " ms");

                // Runs on every change, including each step of a drag, so the user feels the
                // current length; at the left end a duration of 0 is passed.
                AppUtils.vibrate(activity, vibrationDuration);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Vibrates once more on release with the last snapped value.
                AppUtils.vibrate(activity, vibrationDuration);
            }
        });

        // Pressing OK is the only path that persists the chosen duration.
        builder.setPositiveButton(getString(R.string.ok), new VibrationDialogOkListener());
        builder.show();
    }

    /**
     * Builds a dialog with a height slider and a width slider, each 0 to 50 in steps of 5 and
     * shown as 50% to 100%. Unlike the vibration dialog, each move stores the value and sends the
     * size broadcast at once, so changes take effect live and OK has nothing left to save.
     */
    private void showSizeDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dls_change_size_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.change_size));
        heightValueView = (TextView) view.findViewById(R.id.heightValue);
        SeekBar seekBarHeight = (SeekBar) view.findViewById(R.id.seekBarHeight);
        // Default 25 gives a label of 25 + 50 = 75%.
        height = AppUtils.getStoredInt(activity, "HEIGHT", 25);
        seekBarHeight.setProgress(0);
        seekBarHeight.incrementProgressBy(5);
        // setMax(50) comes before setProgress, so a stored value above 50 puts the bar at its end,
        // while height keeps the raw stored value until the first move.
        seekBarHeight.setMax(50);
        seekBarHeight.setProgress(height);
        int value = height + 50;
        heightValueView.setText(value + "%");

        seekBarHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: 23 becomes 20 and shows 70%; 48 becomes 45 and shows 95%; only 50
                // exceeds 45, giving 100%; 2 becomes 0, shows 50% and resets the bar.
                int temp = progress / 5;
                progress = temp * 5;
                if (progress < 5) {
                    progress = 0;
                    seekBar.setProgress(progress);
                } else if (progress > 45) {
                    progress = 50;
                    seekBar.setProgress(progress);
                }

                height = progress;
                int value = height + 50;
                heightValueView.setText(value + "%");
                // Written and broadcast on every change, so one drag can store and broadcast many
                // times.
                AppUtils.putStoredInt(activity, "HEIGHT", height);
                AppUtils.sendBroadcastAction(activity, "bluebee.iphonexgestures.size");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The width slider mirrors the height slider, with its own WIDTH key and the same
        // broadcast action.
        widthValueView = (TextView) view.findViewById(R.id.widthValue);
        SeekBar seekBarWidth = (SeekBar) view.findViewById(R.id.seekBarWidth);
        width = AppUtils.getStoredInt(activity, "WIDTH", 25);
        seekBarWidth.setProgress(0);
        seekBarWidth.incrementProgressBy(5);
        seekBarWidth.setMax(50);
        seekBarWidth.setProgress(width);
        int widthValue = width + 50;
        widthValueView.setText(widthValue + "%");

        seekBarWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same snapping as height; seekBarWidth is the captured local and is the same
                // object as the seekBar parameter.
                int temp = progress / 5;
                progress = temp * 5;
                if (progress < 5) {
                    progress = 0;
                    seekBarWidth.setProgress(progress);
                } else if (progress > 45) {
                    progress = 50;
                    seekBarWidth.setProgress(progress);
                }

                width = progress;
                int value = width + 50;
                widthValueView.setText(value + "%");
                AppUtils.putStoredInt(activity, "WIDTH", width);
                AppUtils.sendBroadcastAction(activity, "bluebee.iphonexgestures.size");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // OK only closes the dialog, because both sizes were stored while sliding.
        builder.setPositiveButton(getString(R.string.ok), new SizeDialogOkListener());
        builder.show();
    }

    /**
     * Returns early when the fragment is not attached or the color preference is not bound.
     */
    private void showColorDialog() {

        if (activity == null || changeColorPref == null)
            return;

        // The chain receives the title, the stored COLOR (falling back to the red resource when
        // unset), the listener objects defined at the end of this class, and an empty label paired
        // with NeutralClickListener. Its result is then shown.
        com.c.a.a.b.a(activity).
                a(getString(R.string.choose_color)).
                a(AppUtils.getStoredInt(activity, "COLOR", activity.getResources().getColor(R.color.red))).
                a(c_2.a.FLOWER).
                b(12).
                a(new ColorSelectedListener()).
                a(getString(R.string.ok), new ColorPickerListener()).
                a("", new NeutralClickListener()).
                a().
                show();
    }

    /**
     * Casts the host to DLS_MainActivity, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null)
            this.activity = (DLS_MainActivity) activity;
    }

    /**
     * On newer platforms this overload runs as well, and the framework's own onAttach(Context)
     * forwards to the Activity overload when there is a host activity, so the field gets the same
     * object twice.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (DLS_MainActivity) activity;
    }

    /**
     * Inflates the preferences and binds each one by key. Each key must exist in
     * R.xml.main_fragment with the matching custom class, or the cast throws or the listener call
     * hits null. The lists get change listeners; the rest get click listeners.
     */
    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        addPreferencesFromResource(R.xml.main_fragment);

        swipeUpPref = (DLS_ListPreferenceIcon)
                findPreference("swipe_up");
        swipeUpPref.setOnPreferenceChangeListener(this);
        swipeLeftPref = (DLS_ListPreferenceIcon)
                findPreference("swipe_left");
        swipeLeftPref.setOnPreferenceChangeListener(this);
        swipeRightPref = (DLS_ListPreferenceIcon)
                findPreference("swipe_right");
        swipeRightPref.setOnPreferenceChangeListener(this);
        upDownPref = (DLS_ListPreferenceIcon)
                findPreference("up_down");
        upDownPref.setOnPreferenceChangeListener(this);
        rightDownPref = (DLS_ListPreferenceIcon)
                findPreference("right_down");
        rightDownPref.setOnPreferenceChangeListener(this);
        leftDownPref = (DLS_ListPreferenceIcon)
                findPreference("left_down");
        leftDownPref.setOnPreferenceChangeListener(this);
        upHoldPref = (DLS_ListPreferenceIcon)
                findPreference("up_hold");
        upHoldPref.setOnPreferenceChangeListener(this);
        leftHoldPref = (DLS_ListPreferenceIcon)
                findPreference("left_hold");
        leftHoldPref.setOnPreferenceChangeListener(this);
        rightHoldPref = (DLS_ListPreferenceIcon)
                findPreference("right_hold");
        rightHoldPref.setOnPreferenceChangeListener(this);

        changeSizePref = (DLS_PreferenceScreenIcon)
                findPreference("change_size");
        changeSizePref.setOnPreferenceClickListener(this);

        changeColorPref = (DLS_PreferenceScreenIconColor)
                findPreference("change_color");
        changeColorPref.setOnPreferenceClickListener(this);

        // The checkboxes use click listeners, so their toggling happens in onPreferenceClick
        // rather than onPreferenceChange.
        invisiblePref = (DLS_CheckBoxPreferenceIcon)
                findPreference("invisible");
        invisiblePref.setOnPreferenceClickListener(this);

        keyboardPref = (DLS_CheckBoxPreferenceIcon)
                findPreference("keyboard");
        keyboardPref.setOnPreferenceClickListener(this);

        vibrationPref = (DLS_PreferenceScreenIcon)
                findPreference("vibration");
        vibrationPref.setOnPreferenceClickListener(this);
    }

    /**
     * Parses the new value as an int, so every listValues entry must be an integer string or
     * parseInt throws NumberFormatException. For the matching gesture, value 12 launches
     * DLS_AppActivity and returns without storing anything. Any other value stores the index,
     * clears that gesture's app key, updates the value and summary, and clears the icon. Returning
     * true lets the framework accept the change.
     */
    @Override
    public boolean onPreferenceChange(Preference pref, Object val) {
        Log.e("ddd", "onPreferenceChange: ");
        DLS_ListPreferenceIcon target = null;
        int value = Integer.parseInt(val.toString());

        // The "from" codes used below are 0 up, 1 left, 2 right, 3 up-down, 4 left-down, 5
        // right-down, 7 up-hold, 8 left-hold and 9 right-hold.
        if (pref == swipeUpPref) {
            if (value == 12) {
                Intent openApp = new Intent(activity, DLS_AppActivity.class);
                openApp.putExtra("from", 0);
                startActivity(openApp);
                // Nothing is stored on this path; when the user comes back, onResume rebuilds the
                // row from whatever is in storage then.
                return true;
            }

            AppUtils.putStoredInt(activity, "SWIPE_UP", value);
            // Drops the package remembered for this gesture, since it no longer opens an app.
            AppUtils.putStoredString(activity, "SWIPE_UP_APP", "");
            swipeUpPref.setValue(activity.getResources().getStringArray(R.array.listValues)[value]);
            swipeUpPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[value]);

            target = swipeUpPref;
        } else if (pref == swipeLeftPref) {
            if (value == 12) {
                Intent openApp = new Intent(activity, DLS_AppActivity.class);
                openApp.putExtra("from", 1);
                startActivity(openApp);
                return true;
            }

            AppUtils.putStoredInt(activity, "SWIPE_LEFT", value);
            AppUtils.putStoredString(activity, "SWIPE_LEFT_APP", "");

            swipeLeftPref.setValue(activity.getResources().getStringArray(R.array.listValues)[value]);
            swipeLeftPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[value]);

            target = swipeLeftPref;
        } else if (pref == swipeRightPref) {
            if (value == 12) {
                Intent openApp = new Intent(activity, DLS_AppActivity.class);
                openApp.putExtra("from", 2);
                startActivity(openApp);
                return true;
            }

            AppUtils.putStoredInt(activity, "SWIPE_RIGHT", value);
            AppUtils.putStoredString(activity, "SWIPE_RIGHT_APP", "");

            swipeRightPref.setValue(activity.getResources().getStringArray(R.array.listValues)[value]);
            swipeRightPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[value]);

            target = swipeRightPref;
        } else if (pref == upDownPref) {
            if (value == 12) {
                Intent openApp = new Intent(activity, DLS_AppActivity.class);
                openApp.putExtra("from", 3);
                startActivity(openApp);
                return true;
            }

            AppUtils.putStoredInt(activity, "UP_DOWN", value);
            AppUtils.putStoredString(activity, "UP_DOWN_APP", "");

            upDownPref.setValue(activity.getResources().getStringArray(R.array.listValues)[value]);
            upDownPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[value]);

            target = upDownPref;
        } else if (pref == leftDownPref) {
            if (value == 12) {
                Intent openApp = new Intent(activity, DLS_AppActivity.class);
                openApp.putExtra("from", 4);
                startActivity(openApp);
                return true;
            }

            AppUtils.putStoredInt(activity, "LEFT_DOWN", value);
            AppUtils.putStoredString(activity, "LEFT_DOWN_APP", "");

            leftDownPref.setValue(activity.getResources().getStringArray(R.array.listValues)[value]);
            leftDownPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[value]);

            target = leftDownPref;
        } else if (pref == rightDownPref) {
            if (value == 12) {
                Intent openApp = new Intent(activity, DLS_AppActivity.class);
                openApp.putExtra("from", 5);
                startActivity(openApp);
                return true;
            }

            AppUtils.putStoredInt(activity, "RIGHT_DOWN", value);
            // Clears FAST_SWIPE_APP, the key that refreshSummaries reads for this gesture.
            AppUtils.putStoredString(activity, "FAST_SWIPE_APP", "");

            rightDownPref.setValue(activity.getResources().getStringArray(R.array.listValues)[value]);
            rightDownPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[value]);

            target = rightDownPref;
        } else if (pref == upHoldPref) {
            if (value == 12) {
                Intent openApp = new Intent(activity, DLS_AppActivity.class);
                openApp.putExtra("from", 7);
                startActivity(openApp);
                return true;
            }

            AppUtils.putStoredInt(activity, "UP_HOLD", value);
            AppUtils.putStoredString(activity, "UP_HOLD_APP", "");

            upHoldPref.setValue(activity.getResources().getStringArray(R.array.listValues)[value]);
            upHoldPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[value]);

            target = upHoldPref;
        } else if (pref == leftHoldPref) {
            if (value == 12) {
                Intent openApp = new Intent(activity, DLS_AppActivity.class);
                openApp.putExtra("from", 8);
                startActivity(openApp);
                return true;
            }

            AppUtils.putStoredInt(activity, "LEFT_HOLD", value);
            AppUtils.putStoredString(activity, "LEFT_HOLD_APP", "");

            leftHoldPref.setValue(activity.getResources().getStringArray(R.array.listValues)[value]);
            leftHoldPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[value]);

            target = leftHoldPref;
        } else if (pref == rightHoldPref) {
            if (value == 12) {
                Intent openApp = new Intent(activity, DLS_AppActivity.class);
                openApp.putExtra("from", 9);
                startActivity(openApp);
                return true;
            }

            AppUtils.putStoredInt(activity, "RIGHT_HOLD", value);
            AppUtils.putStoredString(activity, "RIGHT_HOLD_APP", "");

            rightHoldPref.setValue(activity.getResources().getStringArray(R.array.listValues)[value]);
            rightHoldPref.setSummary(activity.getResources().getStringArray(R.array.listEntries)[value]);

            target = rightHoldPref;
        } else {
            // A preference that is none of the nine lists is accepted unchanged.
            return true;
        }

        // Reached only for values other than 12; removes any app icon left from an earlier app
        // choice.
        target.setAppIcon(null);
        return true;
    }

    @Override
    public boolean onPreferenceClick(final Preference pref) {
        if (pref == changeSizePref) {
            showSizeDialog();
            return true;
        }
        if (pref == vibrationPref) {
            showVibrationDialog();
            return true;
        }
        if (pref == changeColorPref) {
            showColorDialog();
            return true;
        }

        if (pref == keyboardPref) {
            // Any stored value other than 1 becomes 1, and 1 becomes 0. The keyboard toggle then
            // sends the same size action as the size sliders.
            if (AppUtils.getStoredInt(activity, "KEYBOARD", 0) == 1) {
                AppUtils.putStoredInt(activity, "KEYBOARD", 0);
            } else {
                AppUtils.putStoredInt(activity, "KEYBOARD", 1);
            }
            AppUtils.sendBroadcastAction(activity, "bluebee.iphonexgestures.size");
            return true;
        }

        if (pref == invisiblePref) {
            // Same 0/1 toggle as the keyboard row, followed by its own invisible broadcast action.
            if (AppUtils.getStoredInt(activity, "INVISIBLE", 0) == 1) {
                AppUtils.putStoredInt(activity, "INVISIBLE", 0);
            } else {
                AppUtils.putStoredInt(activity, "INVISIBLE", 1);
            }
            AppUtils.sendBroadcastAction(activity, "bluebee.iphonexgestures.invisible");
            return true;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (changeColorPref != null && activity != null) {
            changeColorPref.setColorPreview(new ColorDrawable(AppUtils.getStoredInt(activity, "COLOR", activity.getResources().getColor(R.color.black))));
        }
        refreshSummaries();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ListView lv = (ListView) view.findViewById(R.id.addListNumber);
        if (lv != null) {
            lv.setVerticalScrollBarEnabled(false);
            lv.setDivider(null);
        }
    }

    /**
     * Stores the chosen color and sends the color broadcast; the preview is updated by
     * ColorPickerListener and onResume, not here.
     */
    class ColorSelectedListener implements com.c.a.e {

        @Override
        public void a(int selectedColor) {
            AppUtils.putStoredInt(activity, "COLOR", selectedColor);
            AppUtils.sendBroadcastAction(activity, "bluebee.iphonexgestures.color");
        }

    }

    /**
     * Updates only the preview from the color argument; allColors is not used, and storage is
     * handled by ColorSelectedListener.
     */
    class ColorPickerListener implements com.c.a.a.a {

        @Override
        public void a(DialogInterface dialog, int color, Integer[] allColors) {
            changeColorPref.setColorPreview(new ColorDrawable(color));
        }
    }

    /**
     * Paired with the empty label in showColorDialog.
     */
    class NeutralClickListener implements
            DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Nothing to do here...
        }
    }

    /**
     * The only place VIBRATE is written; it saves the vibrationDuration last set by the slider.
     */
    class VibrationDialogOkListener implements
            DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AppUtils.putStoredInt(activity, "VIBRATE", vibrationDuration);
        }
    }

    /**
     * Attached to the size dialog's OK button; the sizes were already saved during sliding.
     */
    class SizeDialogOkListener implements
            DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }
}
