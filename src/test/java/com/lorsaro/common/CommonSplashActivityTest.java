/*
 * Checks the splash activity's timing and clean-up under Robolectric, using the window manager's
 * shadow to find the overlay and the main looper's clock to step through time. The three splash
 * images are solid colours, so reading one centre pixel tells which image is showing. One test
 * lets the splash run to the end and expects CommonBaseActivity to start; the other presses back
 * partway through and expects the overlay to be gone and no activity to start.
 */
package com.lorsaro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CommonSplashActivityTest {

    /** The splash images are solid squares: red, green, blue (assets/sdk_splash/1..3.png). */
    private static final int[] COLOURS = {0xFFDC2828, 0xFF28B43C, 0xFF325ADC};

    /**
     * Pixel (32, 32) is read from the bitmap itself, so any point inside the solid image would
     * give the same colour.
     */
    private static int centre(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(32, 32);
    }

    /** The splash's overlay window, or null once it is removed. */
    private static RelativeLayout overlay(CommonSplashActivity splash) {
        // Returns the first RelativeLayout among the views added through the window manager; its
        // first child is the splash image.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(splash.getWindowManager())).getViews()) {
            if (view instanceof RelativeLayout) {
                return (RelativeLayout) view;
            }
        }
        return null;
    }

    @Test
    public void showsEachImageForTwoSecondsThenStartsTheGame() {
        CommonSplashActivity splash = Robolectric.setupActivity(CommonSplashActivity.class);
        ImageView image = (ImageView) overlay(splash).getChildAt(0);
        for (int i = 0; i < COLOURS.length; i++) {
            assertEquals("image " + i, COLOURS[i], centre(image));
            assertFalse(splash.isFinishing());
            // After 1999 ms the same image still shows, and one more millisecond moves on, so each
            // image lasts exactly 2000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
            assertEquals("image " + i, COLOURS[i], centre(image));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CommonBaseActivity.class.getName(), next.getComponent().getClassName());
        assertNull(overlay(splash));
    }

    @Test
    public void backDuringTheSplashRemovesTheOverlayAndStartsNothing() {
        ActivityController<CommonSplashActivity> controller =
                Robolectric.buildActivity(CommonSplashActivity.class).setup();
        CommonSplashActivity splash = controller.get();
        // At 2000 ms the second image is showing when back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        splash.onBackPressed();
        controller.pause().stop().destroy();
        assertNull(overlay(splash));
        // Six more seconds would cover the remaining images, yet no activity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
