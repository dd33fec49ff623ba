/*
 * Initialises the TapTap wrapper with the activity once the game's activity is created.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

import com.cocos.sdk.TapTapWrapper;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TapTapWrapper.getInstance().init(this);
    }
}
