/*
 * Splash screen with a black background that opens CommonBaseActivity when the slideshow ends and
 * finishes itself, so Back does not return here.
 */
package com.lorsaro.common;

import android.content.Intent;
import android.graphics.Color;

public class CommonSplashActivity extends BaseSplashActivity {
    @Override
    public void onSplashStop() {
        Intent intent = new Intent(this, CommonBaseActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }

}
