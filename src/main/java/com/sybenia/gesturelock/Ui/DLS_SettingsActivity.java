/*
 * Settings screen for a lock-screen app. On create it loads a banner and an interstitial ad and
 * shows a recovery-key dialog on first run. It then requests missing runtime permissions, mirrors
 * stored PreferenceStore flags into switch views and attaches one listener per switch. Each
 * listener writes its flag and updates the matching subtitle. Turning the gesture lock off, or the
 * lock screen off while a gesture is set, first launches DLS_GestureLockActivity, and
 * onActivityResult settles the switch and flag from the result code. Enabling the lock starts
 * DLS_LockStateService and broadcasts "ENABLED" to this package, and disabling it broadcasts
 * "DISABLED". A DLS_LockScreenReceiver registered in onCreate is unregistered in onDestroy.
 */
package com.sybenia.gesturelock.Ui;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.helper.AdRequestFactory;
import com.sybenia.gesturelock.R;
import com.sybenia.gesturelock.Service.DLS_LockStateService;
import com.sybenia.gesturelock.Service.DLS_ScreenLockService;
import com.sybenia.gesturelock.Utils.AppUtils;
import com.sybenia.gesturelock.Utils.LockPreferences;
import com.sybenia.gesturelock.common.AppActions;
import com.sybenia.gesturelock.c.PreferenceStore;
import com.sybenia.gesturelock.reciver.DLS_LockScreenReceiver;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sevenheaven.iosswitch.ShSwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * The inner listener classes read the subtitle fields and interstitialAd directly, so
 * loadInterstitialAd and initViews must both run in onCreate before any switch event can reach
 * them.
 */
public class DLS_SettingsActivity extends AppCompatActivity {
    RelativeLayout notificationLayout, mainLayout;
    LinearLayout rateBtn, shareBtn;
    private TextView soundSubtitle;
    private TextView emergencySubtitle;
    public TextView vibrationSubtitle;
    private TextView lockSubtitle;
    private TextView gestureSubtitle;
    private TextView secTitle;
    private TextView secSubtitle;
    /**
     * Scratch value reused by onActivityResult for codes 13 and 14. It is true when the verifying
     * activity did not return RESULT_OK, which keeps the feature on.
     */
    private boolean switchStateFlag;
    BroadcastReceiver lockScreenReceiver;
    AdView bannerAd;
    InterstitialAd interstitialAd;
    /**
     * These three fields are filled by showAutoStartDialog's brand branch and read later by its
     * Allow button, so they hold the settings screen of the last brand detected.
     */
    String autoStartMessage;
    String autoStartPackage;
    String autoStartActivity;
    /**
     * Set by the first back press; only a later press in the same instance reaches the default
     * back behaviour.
     */
    boolean backPressedOnce = false;
    private ShSwitchView switchView;
    /**
     * Checked one by one in requestRequiredPermissions, and only entries not yet granted are
     * requested, in one batch under code 10. Install-time permissions in this list, such as
     * INTERNET, already pass checkSelfPermission and so drop out of that request.
     */
    String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.DISABLE_KEYGUARD,
            Manifest.permission.READ_CONTACTS,};
    /**
     * Created in onCreate before requestRequiredPermissions and initViews, which both read it. It
     * holds the autostart, floating-window, recovery-key and live-wallpaper flags.
     */
    LockPreferences prefs;

    /**
     * Shared by initViews, GestureSwitchListener and onActivityResult code 13, so the subtitle,
     * the security row and its two labels follow one enabled value. When enabled and the autostart
     * prompt is not yet marked, it also offers the autostart dialog and opens notification
     * listener settings if this package is not yet a listener.
     */
    private void updateGestureState(boolean enabled) {
        gestureSubtitle.setText(enabled ? R.string.s_gesture_lock_enabled : R.string.s_gesture_lock_disabled);
        findViewById(R.id.rel_security).setEnabled(enabled);
        secTitle.setEnabled(enabled);
        secSubtitle.setEnabled(enabled);
        if (enabled && !prefs.isAutostartState()) {
            showAutoStartDialog();
            checkNotificationAccess();
        }
    }

    private void initViews() {
        // PreferenceStore is initialised with the application context here, before the getBoolean
        // calls below read from it.
        PreferenceStore.init(getApplicationContext());
        rateBtn = findViewById(R.id.rateBtn);
        shareBtn = findViewById(R.id.shareBtn);
        mainLayout = findViewById(R.id.mainLayout);
        notificationLayout = findViewById(R.id.rel_notification);
        lockSubtitle = findViewById(R.id.tv_lock_subtitle);
        soundSubtitle = findViewById(R.id.tv_sound_subtitle);
        emergencySubtitle = findViewById(R.id.tv_emergency_subtitle);
        vibrationSubtitle = findViewById(R.id.tv_vibration_subtitle);
        gestureSubtitle = findViewById(R.id.tv_gesture_subtitle);
        secTitle = findViewById(R.id.tv_sec_title);
        secSubtitle = findViewById(R.id.tv_sec_subtitle);
        // A stored enabled lock restarts the lock state service and rebroadcasts ENABLED each time
        // this screen is built, so the service follows the stored flag whenever the settings open.
        boolean lockEnabled = PreferenceStore.getBoolean("KEY_ENABLE_LOCKSCREEN", false);
        if (lockEnabled) {
            Intent intent = new Intent(this.getApplicationContext(), DLS_LockStateService.class);
            // API 26 and later need startForegroundService to start a service from here; earlier
            // versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            // setPackage limits this broadcast to receivers inside this app.
            sendBroadcast(new Intent("ENABLED").setPackage(getPackageName()));
        }
        ((ShSwitchView) findViewById(R.id.check_lock)).setOn(lockEnabled);
        lockSubtitle.setText(lockEnabled ? R.string.s_lockscreen_enabled : R.string.s_lockscreen_disabled);
        ((ShSwitchView) findViewById(R.id.check_sound)).setOn(PreferenceStore.getBoolean("KEY_ENABLE_SOUND", true));
        // Sound, quick unlock and vibration default to true when never stored, while lock, live
        // wallpaper and gesture default to false. Each subtitle reads the same key with the same
        // default as its switch, so the two agree.
        soundSubtitle.setText(PreferenceStore.getBoolean("KEY_ENABLE_SOUND", true) ? R.string.s_on : R.string.s_off);
        ((ShSwitchView) findViewById(R.id.check_rel_emergency)).setOn(PreferenceStore.getBoolean("KEY_QUICK_UNLOCK", true));
        emergencySubtitle.setText(PreferenceStore.getBoolean("KEY_QUICK_UNLOCK", true) ? R.string.s_enabled : R.string.s_disabled);
        ((ShSwitchView) findViewById(R.id.check_vibration)).setOn(PreferenceStore.getBoolean("KEY_ENABLE_VIBRATION", true));
        vibrationSubtitle.setText(PreferenceStore.getBoolean("KEY_ENABLE_VIBRATION", true) ? R.string.s_on : R.string.s_off);
        ((ShSwitchView) findViewById(R.id.check_livewallpaper)).setOn(PreferenceStore.getBoolean("KEY_SHOW_LIVEWALLPAPER", false));
        // Every switch gets its stored state before any listener is attached further down, so
        // these restores cannot reach the listeners or their ad calls. With gesture on,
        // updateGestureState here can also raise the autostart dialog on first display.
        boolean isGestureEnabled = PreferenceStore.getBoolean("ENABLE_GESTURE", false);
        ((ShSwitchView) findViewById(R.id.check_gesture)).setOn(isGestureEnabled);
        updateGestureState(isGestureEnabled);
        // A tap on the background layout opens DLS_StartActivity and finishes this screen.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            DLS_SettingsActivity activity=new DLS_SettingsActivity();
            public void onClick(View v) {
                activity.finish();
                startActivity(new Intent(DLS_SettingsActivity.this, DLS_StartActivity.class));
                finish();
            }
        });
        ((ShSwitchView) findViewById(R.id.check_gesture)).setOnSwitchStateChangeListener(new GestureSwitchListener(this));
        ((ShSwitchView) findViewById(R.id.check_lock)).setOnSwitchStateChangeListener(new LockScreenSwitchListener(this));
        ((ShSwitchView) findViewById(R.id.check_sound)).setOnSwitchStateChangeListener(new SoundSwitchListener(this));
        ((ShSwitchView) findViewById(R.id.check_vibration)).setOnSwitchStateChangeListener(new VibrationSwitchListener(this));
        ((ShSwitchView) findViewById(R.id.check_livewallpaper)).setOnSwitchStateChangeListener(new LiveWallpaperSwitchListener(this));
        ((ShSwitchView) findViewById(R.id.check_rel_emergency)).setOnSwitchStateChangeListener(new QuickUnlockSwitchListener(this));
        notificationLayout.setOnClickListener(new NotificationClickListener(this));
        shareBtn.setOnClickListener(new ShareClickListener(this));
        rateBtn.setOnClickListener(new RateClickListener(this));
    }

    /**
     * On one vendor's devices it first opens the floating-window settings, but only while prefs
     * has not marked that as done. It then collects the permissions that checkSelfPermission
     * reports as not granted. An empty list makes no request at all.
     */
    private void requestRequiredPermissions() {
        if (Build.MANUFACTURER.equals("OPPO") && !prefs.isFloatingState()) {
            openFloatWindowSettings();
        }
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : this.requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        // toArray sized to the list gives a String[] of exactly the missing permissions, e.g. two
        // ungranted entries give a two-element request.
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 10);
        }
    }

    // Tries the known OPPO / ColorOS floating window permission screens one after another.
    private void openFloatWindowSettings() {
        try {
            // The floating state is set before each launch attempt, so even when all three
            // launches throw, requestRequiredPermissions will not call this again. Each fallback
            // runs only when the previous startActivity threw, for example because that component
            // is not installed.
            prefs.setFloatingState(true);
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.floatwindow.FloatWindowListActivity"));
            startActivity(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            try {
                prefs.setFloatingState(true);
                Intent intent = new Intent("action.coloros.safecenter.FloatWindowListActivity");
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity"));
                startActivity(intent);
            } catch (Exception e2) {
                ThrowableExtension.printStackTrace(e2);
                try {
                    prefs.setFloatingState(true);
                    Intent intent = new Intent("com.coloros.safecenter");
                    intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
                    startActivity(intent);
                } catch (Exception e3) {
                    ThrowableExtension.printStackTrace(e3);
                }
            }
        }
    }

    private void checkSdkVersion() {
        int i = Build.VERSION.SDK_INT;
    }

    private void setupOptionalFeatures() {
    }

    private void setupOptionalViews() {
    }

    /**
     * Must run after setContentView, since adView is looked up in the inflated layout.
     */
    private void loadBannerAd() {
        this.bannerAd = findViewById(R.id.adView);
        this.bannerAd.loadAd(AdRequestFactory.buildAdRequest(this));
    }

    /**
     * Loaded once in onCreate. The listeners call show only when isLoaded is true, so switch
     * events before loading finishes show no ad.
     */
    private void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        this.interstitialAd.loadAd(AdRequestFactory.buildAdRequest(this));
    }

    /**
     * Called from onCreate only on first run. The OK button saves the entered text as the recovery
     * key and dismisses the dialog; empty input sets an error on the field and leaves the dialog
     * open.
     */
    public void showRecoveryDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dls_recovery_layout);
        dialog.setTitle("Android Custom Dialog Box");
        TextView textView = dialog.findViewById(R.id.delete_text);
        final EditText editText = dialog.findViewById(R.id.edit_query);
        ((Button) dialog.findViewById(R.id.btn_ans_ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any non-empty text is accepted, so even a single space is stored as the key.
                if (editText.getText().length() > 0) {
                    prefs.setRecoveryKey(editText.getText().toString());
                    dialog.dismiss();
                } else {
                    editText.setError("Enter something here");
                }
            }
        });
        dialog.show();
    }

    /**
     * Below API 23 the lock service is started in preview mode directly. From API 23 it needs the
     * overlay permission; without it the app's manage-overlay screen opens under code 159, which
     * onActivityResult ignores, so preview must be tapped again after granting.
     */
    public void showPreviewLock() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent(this, DLS_ScreenLockService.class);
            startService(intent.setAction("PREVIEW_LOCK"));
        } else if (Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(this, DLS_ScreenLockService.class);
            startService(intent.setAction("PREVIEW_LOCK"));
        } else {
            startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 159);
        }
    }

    /**
     * The title is set from autoStartMessage once the brand branch below has filled it. Unknown
     * brands return without marking the autostart state, so they are asked again on each later
     * check.
     */
    public void showAutoStartDialog() {
        // The first check reads MANUFACTURER and the others read BRAND, case-insensitively. The
        // first match wins and sets all three autoStart fields together.
        String manufacturer = Build.MANUFACTURER;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("This devices require additional auto start permission to work properly.");
        // The Allow handler reads autoStartPackage and autoStartActivity when tapped, after the
        // branch below has set them. If the component cannot be started, the exception is caught
        // before the toast, so nothing is shown.
        builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(autoStartPackage, autoStartActivity));
                    startActivity(intent);
                    Toast.makeText(DLS_SettingsActivity.this, "Turn on autostart for this app from the list", Toast.LENGTH_SHORT).show();
                } catch(Exception e){}
            }
        });
        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            autoStartMessage = "Xiaomi device detected";
            autoStartPackage = "com.miui.securitycenter";
            autoStartActivity = "com.miui.permcenter.autostart.AutoStartManagementActivity";
        } else if (Build.BRAND.equalsIgnoreCase("Letv")) {
            autoStartMessage = "Letv device detected";
            autoStartPackage = "com.letv.android.letvsafe";
            autoStartActivity = "com.letv.android.letvsafe.AutobootManageActivity";
        } else if (Build.BRAND.equalsIgnoreCase("vivo")) {
            autoStartMessage = "vivo device detected";
            autoStartPackage = "com.vivo.permissionmanager";
            autoStartActivity ="com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
        } else if (Build.BRAND.equalsIgnoreCase("oppo")) {
            autoStartMessage = "oppo device detected";
            autoStartPackage = "com.coloros.safecenter";
            autoStartActivity ="com.coloros.safecenter.permission.startup.StartupAppListActivity";
        } else {
            return;
        }
        // The state is marked before the dialog is shown, so a matching device sees the prompt
        // once even if it is dismissed without tapping Allow.
        prefs.setAutostartState(true);
        builder.setTitle(autoStartMessage);
        builder.show();
    }

    /**
     * Opens the notification listener settings whenever this package is absent from the enabled
     * listener packages. It is called only together with the autostart prompt from
     * updateGestureState.
     */
    public void checkNotificationAccess() {
        if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
    }

    /**
     * Code 12 and code 14 come back from verification and code 13 from gesture verification. Code
     * 4 returns from the wallpaper screen and code 159 from the overlay permission screen. Codes
     * 3, 18 and 123 reach no action here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 12 opens the security screen once a check succeeds.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                startActivityForResult(new Intent(this, DLS_SecureActivity.class), 3);
            }
        } else if (requestCode == 14) {
            // Only a successful verification stores the lock as off. Any other result leaves the
            // stored flag on and puts the switch back on, for example RESULT_CANCELED (0) gives
            // switchStateFlag true, the switch on and the enabled subtitle.
            if (resultCode == RESULT_OK) {
                PreferenceStore.putBoolean("KEY_ENABLE_LOCKSCREEN", false);
            }
            switchView = findViewById(R.id.check_lock);
            if (resultCode != RESULT_OK) {
                this.switchStateFlag = true;
            } else {
                this.switchStateFlag = false;
            }
            // This restores the switch the user had flipped off before verifying, or confirms it
            // off after success.
            switchView.setOn(this.switchStateFlag);
            lockSubtitle.setText(resultCode != RESULT_OK ? R.string.s_lockscreen_enabled : R.string.s_lockscreen_disabled);
        } else if (requestCode == 159) {
        } else {
            if (requestCode == 18 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            } else if (requestCode == 4 && resultCode == RESULT_OK) {
                ((ShSwitchView) findViewById(R.id.check_livewallpaper)).setOn(PreferenceStore.getBoolean("KEY_SHOW_LIVEWALLPAPER", false));
            } else if (requestCode == 13) {
                // For code 13, one result decides the stored flag, updateGestureState and the
                // gesture switch. RESULT_OK (-1) stores ENABLE_GESTURE false and turns everything
                // off. Any other code, such as leaving the gesture screen with back, stores true
                // and keeps the gesture lock on, which can raise the autostart prompt if not yet
                // marked.
                if (resultCode != RESULT_OK) {
                    this.switchStateFlag = true;
                } else {
                    this.switchStateFlag = false;
                }
                PreferenceStore.putBoolean("ENABLE_GESTURE", this.switchStateFlag);
                if (resultCode != RESULT_OK) {
                    this.switchStateFlag = true;
                } else {
                    this.switchStateFlag = false;
                }
                updateGestureState(this.switchStateFlag);
                switchView = findViewById(R.id.check_gesture);
                if (resultCode != RESULT_OK) {
                    this.switchStateFlag = true;
                } else {
                    this.switchStateFlag = false;
                }
                switchView.setOn(this.switchStateFlag);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first press opens DLS_StartActivity and finishes this screen instead of going back.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        backPressedOnce = true;
        startActivity(new Intent(this, DLS_StartActivity.class));
        finish();
    }

    /**
     * Takes a View in the signature used by click handlers; it only finishes, without opening
     * DLS_StartActivity.
     */
    public void onBackPressed(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Order matters: setContentView comes before the ad view and the other lookups, and prefs
        // is created before requestRequiredPermissions and initViews, which both read it.
        super.onCreate(bundle);
        setContentView(R.layout.dls_activity_settings);
        prefs = new LockPreferences(this);
        loadBannerAd();
        loadInterstitialAd();
        // The first-run flag lives in its own "PREFERENCE" file. commit writes it synchronously,
        // so the recovery dialog is offered only once even if it is left without a key.
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("firstrun", true)) {
            // setFirstState receives the current pincode before the recovery dialog opens.
            prefs.setFirstState(prefs.getPincode());
            showRecoveryDialog();
            sharedPreferences.edit().putBoolean("firstrun", false).commit();
        }
        requestRequiredPermissions();
        initViews();
        setupOptionalViews();
        setupOptionalFeatures();
        // Each activity instance registers its own receiver for the screen, unlock and boot
        // actions, paired with unregisterReceiver in onDestroy.
        lockScreenReceiver = new DLS_LockScreenReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
        intentFilter.addAction("android.intent.action.ACTION_BOOT_COMPLETED");
        registerReceiver(lockScreenReceiver, intentFilter);
        Log.e("Setting", " Receiver register");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this unregister the registration made in onCreate would outlive the activity;
        // here the receiver stops when this screen is destroyed.
        unregisterReceiver(lockScreenReceiver);
    }

    /**
     * A RelativeLayout row stops at its first ShSwitchView child and inverts it, so a row holding
     * a switch never reaches the id switch below. Other views, and rows without a switch, fall
     * through to the id switch.
     */
    public void onItemClicked(View view) {
        // A tapped row that holds a switch just toggles that switch.
        if (view instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) view;
            int i = 0;
            while (i < relativeLayout.getChildCount()) {
                if (relativeLayout.getChildAt(i) instanceof ShSwitchView) {
                    if (((ShSwitchView) relativeLayout.getChildAt(i)).isOn()) {
                        ((ShSwitchView) relativeLayout.getChildAt(i)).setOn(false);
                        return;
                    } else {
                        ((ShSwitchView) relativeLayout.getChildAt(i)).setOn(true);
                        return;
                    }
                }
                i++;
            }
        }
        // Only code 4 from the wallpaper screen is acted on in onActivityResult, where it
        // refreshes the live-wallpaper switch. Codes 123 and 3 get no handling there.
        switch (view.getId()) {
            case R.id.rel_clock:
                startActivityForResult(new Intent(getApplicationContext(), DLS_ClockActivity.class), 123);
                return;
            case R.id.rel_disablesystem:
                // If no activity handles the security settings action, the exception skips the
                // toast and is swallowed.
                try {
                    startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                    Toast.makeText(this, "Set Screen Lock \"None\" to avoid multiple lock", Toast.LENGTH_SHORT).show();
                } catch(Exception ignored){}
                return;
            case R.id.rel_live_wallpaper:
                startActivity(new Intent(getApplicationContext(), DLS_LiveWallpaerThemSetting.class));
                return;
            case R.id.rel_previewlock:
                showPreviewLock();
                return;
            case R.id.rel_security:
                startActivityForResult(new Intent(getApplicationContext(), DLS_SecureActivity.class), 3);
                return;
            case R.id.rel_wallpaper:
                startActivityForResult(new Intent(getApplicationContext(), DLS_WallpaperActivity.class), 4);
                return;
            default:
                return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        checkSdkVersion();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 10, the code requestRequiredPermissions uses, passes this guard.
        if (requestCode != 10) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A flip that matches the stored flag only updates the security row and state. Switching on
     * stores true directly. Switching off needs verification under code 13 and returns before
     * updateGestureState, leaving ENABLE_GESTURE true until onActivityResult decides.
     */
    class GestureSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
        final DLS_SettingsActivity activity;

        GestureSwitchListener(DLS_SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwitchStateChange(boolean isOn) {
            activity.gestureSubtitle.setText(isOn ? R.string.s_gesture_lock_enabled : R.string.s_gesture_lock_disabled);
            // Example: stored false and the user turns the switch on; isOn true differs and is not
            // off, so the else branch stores true and updateGestureState(true) follows.
            if (isOn == PreferenceStore.getBoolean("ENABLE_GESTURE", false)) {
                activity.findViewById(R.id.rel_security).setEnabled(isOn);
            } else if (!isOn) {
                activity.startActivityForResult(new Intent(activity, DLS_GestureLockActivity.class), 13);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                return;
            } else {
                PreferenceStore.putBoolean("ENABLE_GESTURE", isOn);
            }
            activity.updateGestureState(isOn);
        }
    }

    /**
     * Turning the lock off while a gesture is set goes through a gesture check under code 14, and
     * the switch state is settled in onActivityResult.
     */
    class LockScreenSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
        final DLS_SettingsActivity activity;

        LockScreenSwitchListener(DLS_SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwitchStateChange(boolean isOn) {
            // Example: stored true with a gesture set and the user flips off; the states differ
            // and gesture is on, so verification starts under code 14 and nothing is stored or
            // broadcast yet. Stored false and the user flips on stores true, starts the service
            // and broadcasts ENABLED.
            boolean storedState = PreferenceStore.getBoolean("KEY_ENABLE_LOCKSCREEN", false);
            lockSubtitle.setText(isOn ? R.string.s_lockscreen_enabled : R.string.s_lockscreen_disabled);
            // Equal states skip the write but still run the service start or the DISABLED
            // broadcast below.
            if (isOn == storedState) {
                isOn = storedState;
            } else {
                if (!isOn && PreferenceStore.getBoolean("ENABLE_GESTURE", false)) {
                    activity.startActivityForResult(new Intent(activity.getApplicationContext(),
                                    DLS_GestureLockActivity.class).putExtra("verify_n_create", false),
                            14);
                    return;
                }
                PreferenceStore.putBoolean("KEY_ENABLE_LOCKSCREEN", isOn);
            }
            if (isOn) {
                Intent intent = new Intent(getApplicationContext(), DLS_LockStateService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                sendBroadcast(new Intent("ENABLED").setPackage(getPackageName()));
                return;
            }
            // Reached when the lock is turned off without a gesture set, or when the off state
            // already matched.
            sendBroadcast(new Intent("DISABLED").setPackage(getPackageName()));
        }
    }

    class SoundSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
        final DLS_SettingsActivity activity;

        SoundSwitchListener(DLS_SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwitchStateChange(boolean isOn) {
            // Sound needs no verification, so the flag is stored as soon as the switch moves.
            PreferenceStore.putBoolean("KEY_ENABLE_SOUND", isOn);
            activity.soundSubtitle.setText(isOn ? R.string.s_on : R.string.s_off);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    class VibrationSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
        final DLS_SettingsActivity activity;

        VibrationSwitchListener(DLS_SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwitchStateChange(boolean isOn) {
            PreferenceStore.putBoolean("KEY_ENABLE_VIBRATION", isOn);
            activity.vibrationSubtitle.setText(isOn ? R.string.s_on : R.string.s_off);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    class LiveWallpaperSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
        final DLS_SettingsActivity activity;

        LiveWallpaperSwitchListener(DLS_SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwitchStateChange(boolean isOn) {
            // KEY_SHOW_LIVEWALLPAPER in PreferenceStore and the live-wallpaper flag in prefs
            // receive the same value, so both stores stay in step.
            PreferenceStore.putBoolean("KEY_SHOW_LIVEWALLPAPER", isOn);
            // Turning the live wallpaper on clears the gallery and picked wallpapers held in
            // AppUtils.
            if (isOn) {
                prefs.setLiveWallpaper(true);
                AppUtils.galleryWallpaper = null;
                AppUtils.pickedWallpaper = null;
            } else {
                prefs.setLiveWallpaper(false);
            }
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    class QuickUnlockSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
        final DLS_SettingsActivity activity;

        QuickUnlockSwitchListener(DLS_SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwitchStateChange(boolean isOn) {
            // Quick unlock is the only switch here whose change neither starts another screen nor
            // shows the interstitial.
            PreferenceStore.putBoolean("KEY_QUICK_UNLOCK", isOn);
            emergencySubtitle.setText(isOn ? R.string.s_enabled : R.string.s_disabled);
        }
    }

    class NotificationClickListener implements View.OnClickListener {
        final DLS_SettingsActivity activity;

        NotificationClickListener(DLS_SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Opens the listener settings on every tap, unlike checkNotificationAccess, which
            // first checks whether this package is already enabled.
            activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
    }

    class ShareClickListener implements View.OnClickListener {
        final DLS_SettingsActivity activity;

        ShareClickListener(DLS_SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Passes this activity to AppActions.shareApp.
            AppActions.shareApp(activity);
        }
    }

    class RateClickListener implements View.OnClickListener {
        final DLS_SettingsActivity activity;

        RateClickListener(DLS_SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Passes this activity to AppActions.rateApp.
            AppActions.rateApp(activity);
        }
    }
}
