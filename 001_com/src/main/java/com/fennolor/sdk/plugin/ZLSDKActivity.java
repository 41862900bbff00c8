package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK screens. Each open screen is tracked by FennoLorSDK, so the whole chain can be
 * closed at once, and each can redraw itself when account data changes.
 */
public class ZLSDKActivity extends Activity {

    private static final List<ZLSDKActivity> openScreens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FennoLorSDK.addActivity(this);
        openScreens.add(this);
        FennoLorSDK.setActivityScreenOrientation(this);
    }

    @Override
    protected void onDestroy() {
        openScreens.remove(this);
        FennoLorSDK.finishActivity(this);
        super.onDestroy();
    }

    /**
     * Closes every open SDK screen.
     */
    public void finishAll() {
        FennoLorSDK.clearActivitys();
    }

    /**
     * Asks every open SDK screen to redraw from the current data.
     */
    public void refreshAllActivityViews() {
        for (ZLSDKActivity screen : new ArrayList<>(openScreens)) {
            screen.refreshViews();
        }
    }

    /**
     * Screens that show account data redraw it here.
     */
    public void refreshViews() {
    }
}
