/*
 * Each of four lifecycle callbacks runs the superclass step first, then hands the same call to the
 * ThirdPlatform singleton. Android calls onCreate before onResume, so init(this) reaches the hub
 * before any resume, pause or activity result does.
 */
package com.riceball.gpdungeonbrave;

import android.content.Intent;
import android.os.Bundle;

import com.eldavo.thirdplatform.ThirdPlatform;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: creates the platform hub and forwards its lifecycle to it.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThirdPlatform.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThirdPlatform.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThirdPlatform.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens the hub starts, such as Google sign-in, come back here, and the hub
        // sorts them by request code.
        ThirdPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
