/*
 * Shows a full-screen slideshow of the images in the sdk_splash assets folder, then hands control
 * to a subclass. onCreate draws the first image into an ImageView inside a RelativeLayout and adds
 * that layout to the window manager as its own overlay window. A main-looper Handler ticks every
 * 2000 ms, using count as the number of images left to show, and swaps the picture each tick. When
 * count reaches zero it removes the overlay and calls onSplashStop.
 */
package com.lorsaro.common;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseSplashActivity extends Activity {
    /**
     * Images still to show, counting the one on screen; the handler and onDestroy read it to tell
     * whether the overlay is still attached.
     */
    private int count = 0;//计数停启动页播放次数
    String assetDir = "sdk_splash";
    /**
     * Starts empty so a failed asset listing leaves length 0 and the slideshow is skipped.
     */
    private String[] assetPaths = {};
    private RelativeLayout layout;
    private Handler handler;

    //这是WindowManager.LayoutParams的生成器
    private ViewGroup.LayoutParams createWMParams() {
        // Translucent, not focusable so key input such as Back goes to the activity window
        // beneath, and fullscreen at full width and height from the top-left corner.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.format = PixelFormat.TRANSLUCENT;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //设置对齐方式
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.x = 0;
        return lp;
    }

    /**
     * Runs on the UI thread after the overlay is removed, or straight from onCreate when the
     * folder has no images.
     */
    public abstract void onSplashStop();

    public abstract int getBackgroundColor();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(getBackgroundColor());
        final ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        layout.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        try {
            assetPaths = getAssets().list(assetDir);
        } catch (Exception e) {
            Log.e("lylx", "load assets splash error\ufffd\ufffd" + e);
        }
        Log.d("lylx", "assetsPaths size " + assetPaths.length);
        count = assetPaths.length;
        if (assetPaths.length > 0) {
            try (InputStream in = getAssets().open(assetDir + "/" + assetPaths[0])) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("lylx", "assets/sdk_splash\ufffd\ufffd\u00fb\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd ");
        }
        //wm 这是WindowManager对象，通过它，把启动页加载到这个Actvity界面上
        final WindowManager wm = getWindowManager();
        wm.addView(layout, createWMParams());

        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                count--;
                if (count > 0) {
                    // Index is length minus the remaining count: with three images, count 2 shows
                    // index 1 and count 1 shows index 2, so each image shows once in list order
                    // for about 2 seconds.
                    try (InputStream in = getAssets().open(assetDir + "/" + assetPaths[assetPaths.length - count])) {
                        imageView.setImageBitmap(BitmapFactory.decodeStream(in));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendEmptyMessageDelayed(count, 2000);
                } else {
                    wm.removeView(layout);
                    Log.w("lylx", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0263\ufffd");
                    onSplashStop();
                }
            }
        };
        // With no images the overlay just added is removed at once.
        if (count > 0) {
            handler.sendEmptyMessageDelayed(count, 2000);
        } else {
            wm.removeView(layout);
            onSplashStop();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the last image (Back, say): while count is above 0 a message is pending and
        // the overlay is up, so both go with the activity.
        if (count > 0) {
            handler.removeCallbacksAndMessages(null);
            getWindowManager().removeView(layout);
        }
    }
}
