package com.lorsaro.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test: Robolectric hosts Android, and this does the game's part. It launches
 * the manifest's launcher activity, lets the splash run, opens the activity it starts, then makes
 * the calls a Unity game makes, with the Android log (the game's messages under tag "Unity") on
 * standard output. Run it with the README's start command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonStart {

    private static void print(String call, Object result) {
        System.out.println("game> " + call + (result == null ? "" : " -> \"" + result + "\""));
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch);
        while (!splash.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        launch(shadowOf(splash).getNextStartedActivity());

        CommonBaseActivity game = (CommonBaseActivity) UnityPlayer.currentActivity;
        game.Init();
        print("Init()", null);
        game.CreateRole("{\"roleId\":\"1001\",\"roleName\":\"Hero\",\"roleLevel\":\"1\",\"serverId\":\"7\"}");
        print("CreateRole(...)", "roleId=" + game.roleId + " roleName=" + game.roleName);
        game.UpdateLevel("{\"roleId\":\"1001\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"serverId\":\"7\"}");
        print("UpdateLevel(...)", "roleLevel=" + game.roleLevel + " vip=" + game.vip);
        game.Pay("{\"money\":\"6\",\"coinNum\":\"60\",\"orderID\":\"A1\",\"productName\":\"60 gems\"}");
        print("Pay(...)", "money=" + game.money + " orderID=" + game.orderID + " productID=" + game.productID);
        print("GetNetState()", game.GetNetState());
        print("GetDeviceID()", game.GetDeviceID());
        game.ShieldPush("true");
        print("ShieldPush(\"true\"); GetPushOpen()", game.GetPushOpen());
        game.PopupDialog("Retry Network_error");
        ShadowLooper.idleMainLooper();
        print("PopupDialog(\"Retry Network_error\")", null);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("android> start " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
