/*
 * A preference screen with one switch that turns the gesture feature on or off. It does this by
 * writing an "ENABLE" flag through AppUtils and sending a broadcast. onCreate loads the switch and
 * registers this fragment as its click listener. onResume resyncs the switch and the stored flag
 * from the accessibility-service and overlay-permission checks. Both onAttach overloads store the
 * context, which the click handler and onResume need before they do anything.
 */
package com.sybenia.gesturelock.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Utils.AppUtils;

public class DLS_EnableFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private SwitchPreference enablePref;
    private Context context;


    private void showToast() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The toast tells the user to tap the app's entry to deactivate when the accessibility
        // service is on, and to activate it when it is off.
        View inflate = layoutInflater.inflate(R.layout.dls_toast, (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
        TextView textView = (TextView) inflate.findViewById(R.id.text);
        if (AppUtils.isAccessibilityServiceEnabled(context)) {
            textView.setText(getString(R.string.please_click) + " " + getString(R.string.app_name) + " " + getString(R.string.to_deactivate));
        } else {
            textView.setText(getString(R.string.please_click) + " " + getString(R.string.app_name) + " " + getString(R.string.to_active));
        }
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(inflate);
        toast.show();
    }


    /**
     * The Activity and Context overloads store the same context, since either callback may be the
     * one delivered.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.start_fragment);
        enablePref = (SwitchPreference) findPreference("enable");
        enablePref.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (context != null && preference == enablePref) {
            // The click inverts the current state. If the service reports enabled, ENABLE becomes
            // 0; otherwise ENABLE becomes 1, and activation may also need the accessibility
            // service.
            if (AppUtils.isServiceEnabled(context)) {
                Log.e("pref", "onPreferenceClick: ENABLED");
                AppUtils.putStoredInt(context, "ENABLE", 0);
            } else {
                Log.e("pref", "onPreferenceClick: ENABLED ELSE");
                AppUtils.putStoredInt(context, "ENABLE", 1);
                if (!AppUtils.isAccessibilityServiceEnabled(context)) {
                    Log.e("pref", "onPreferenceClick: ENABLED ELSE RUNNING NOT ");
                    // The accessibility service is off, so send the user to the system settings
                    Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    if (intent != null) {
                        startActivity(intent);
                    }
                    showToast();
                    // Returning here skips the broadcast. When the user comes back from settings,
                    // onResume sets the switch and flag from the real service state.
                    return true;
                }
                Log.e("pref", "onPreferenceClick: ENABLED ELSE RUNNING");
            }
            // The broadcast goes out after the flag is written, so a receiver reading ENABLE sees
            // the new value.
            AppUtils.sendBroadcastAction(context, "bluebee.iphonexgestures.enable");
            return true;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context == null) {
            return;
        }
        // Resuming overwrites whatever the click stored. For example, if the service is on, the
        // switch is checked, shows enable_on and stores ENABLE=1.
        if (AppUtils.isAccessibilityServiceEnabled(context)) {
            enablePref.setChecked(true);
            enablePref.setSummary("  " + getString(R.string.enable_on));
            AppUtils.putStoredInt(context, "ENABLE", 1);
        } else {
            enablePref.setChecked(false);
            enablePref.setSummary("  " + getString(R.string.enable_off));
            AppUtils.putStoredInt(context, "ENABLE", 0);
        }
        // Without overlay permission, the switch is forced off, ENABLE is stored as 0, and the
        // switch is greyed out so it cannot be toggled.
        if (AppUtils.canDrawOverlays(context)) {
            enablePref.setEnabled(true);
            return;
        }
        enablePref.setChecked(false);
        enablePref.setSummary("  " + getString(R.string.enable_off));
        AppUtils.putStoredInt(context, "ENABLE", 0);
        enablePref.setEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        ListView listView = (ListView) view.findViewById(R.id.addListNumber);
        // Layouts without this list are left unchanged.
        if (listView != null) {
            listView.setVerticalScrollBarEnabled(false);
            listView.setDivider(null);
        }
    }
}
