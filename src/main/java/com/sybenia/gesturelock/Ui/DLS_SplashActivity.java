package com.sybenia.gesturelock.Ui;

/**
 * The lock half's splash: shows DLS_Splash's loader, then opens the lock settings after the same
 * delay.
 */
public class DLS_SplashActivity extends DLS_Splash {

    @Override
    protected Class<?> nextScreen() {
        // The screen the splash opens once its delay has passed.
        return DLS_SettingsActivity.class;
    }
}
