/*
 * Drives CommonBaseActivity under Robolectric the way the game would: it calls the activity's
 * public jobs and reads what the activity sends back from the Android log under tag "Unity". Each
 * test starts from a freshly set up activity with an empty log, then uses shadows to set the
 * device state it needs: the active network, memory info and the "isfirst" preference that the
 * tests treat as the user's agreement. messages() drains the log, so each assertion sees only what
 * was sent since the previous drain. Tests idle the main looper before they check broadcasts,
 * dialogs or the clipboard.
 */
package com.lorsaro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The jobs the game calls on CommonBaseActivity; the game's messages are read off tag "Unity". */
@RunWith(RobolectricTestRunner.class)
public class CommonBaseActivityTest {
    private CommonBaseActivity game;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        game = Robolectric.setupActivity(CommonBaseActivity.class);
        // The shadow of this service is what network() and the broadcast test change, so it must
        // come from the same activity.
        connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Drops anything logged while the activity was being set up, so the first messages() call
        // in a test starts empty.
        ShadowLog.clear();
    }

    /**
     * Reads and then clears the log, so two calls in a row never return the same message twice.
     */
    private static List<String> messages() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.add(item.msg);
        }
        ShadowLog.clear();
        return sent;
    }

    /**
     * Builds the same "object.method(data)" text that UnityPlayer.UnitySendMessage logs, for
     * example "SDKManager.OnChangeNetState(wifi)".
     */
    private static String message(String type, String data) {
        return U3DInterface.GAME_OBJECT + "." + type + "(" + data + ")";
    }

    /**
     * Runs every task already queued on the main looper, such as broadcast deliveries and dialog
     * clicks, before a test asserts on their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes 1 under "first" in the "isfirst" preferences; the tests below expect Init to send
     * device data only once this entry is set.
     */
    private void agree() {
        game.getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit().putInt("first", 1).commit();
    }

    /**
     * Keeps the detailed state and the coarse state consistent, so a network is either fully
     * connected or fully disconnected.
     */
    private void network(int type, int subtype, boolean connected) {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * The activity counts as listening when at least one registered receiver matches a
     * CONNECTIVITY_ACTION intent.
     */
    private boolean receiverRegistered() {
        return !shadowOf(game.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty();
    }

    @Test
    public void initSendsNetStateAndDeviceInfoOnlyAfterAgreement() {
        game.Init();
        // Before agreement, Init sends nothing at all but still registers the network receiver.
        assertEquals(Arrays.asList(), messages());
        assertTrue(receiverRegistered());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3221225472 bytes is 3 × 1024 × 1024 × 1024; divided by 1024 × 1024 this gives the "3072"
        // expected in field 3.
        memory.availMem = 3221225472L;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        agree();
        game.Init();
        List<String> sent = messages();
        assertEquals(2, sent.size());
        assertEquals(message(MessageType.ON_CHANGE_NET_STATE, "wifi"), sent.get(0));
        String info = sent.get(1);
        String prefix = U3DInterface.GAME_OBJECT + "." + MessageType.ON_GET_INFO + "(";
        assertTrue(info, info.startsWith(prefix) && info.endsWith(")"));
        // The limit of -1 keeps trailing empty fields, so an empty field 4 still counts toward the
        // six.
        String[] fields = info.substring(prefix.length(), info.length() - 1).split("~", -1);
        assertEquals(6, fields.length);
        assertEquals(Build.MODEL, fields[0]);
        assertEquals(Build.VERSION.RELEASE, fields[1]);
        // Field 2 may be empty, or two-digit lowercase hex groups joined by colons.
        assertTrue(fields[2], fields[2].matches("|([0-9a-f]{2}:)*[0-9a-f]{2}"));
        assertEquals("3072", fields[3]);
        assertEquals("", fields[4]);
        assertEquals(game.GetDeviceID(), fields[5]);
        assertTrue(receiverRegistered());
    }

    @Test
    public void networkBroadcastReportsOnlyChanges() {
        shadowOf(connectivity).setBackgroundDataSetting(true);
        game.Init();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        // Two identical broadcasts yield one message, because the state is reported only when it
        // differs from the last one.
        game.sendBroadcast(change);
        game.sendBroadcast(change);
        idle();
        assertEquals(Arrays.asList(message(MessageType.ON_CHANGE_NET_STATE, "4g")), messages());

        network(ConnectivityManager.TYPE_WIFI, 0, true);
        game.sendBroadcast(change);
        idle();
        assertEquals(Arrays.asList(message(MessageType.ON_CHANGE_NET_STATE, "wifi")), messages());

        // With no active network, the state is the literal text "null", and the repeated broadcast
        // again adds nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        game.sendBroadcast(change);
        game.sendBroadcast(change);
        idle();
        assertEquals(Arrays.asList(message(MessageType.ON_CHANGE_NET_STATE, "null")), messages());
    }

    @Test
    public void getNetStateNamesEachNetworkAndTellsTheGame() {
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        assertEquals("wifi", game.GetNetState());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertEquals("4g", game.GetNetState());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true);
        assertEquals("3g", game.GetNetState());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, true);
        assertEquals("2g", game.GetNetState());
        // An NR subtype has no name of its own and gives "null", the same as a disconnected
        // network.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true);
        assertEquals("null", game.GetNetState());
        network(ConnectivityManager.TYPE_WIFI, 0, false);
        assertEquals("null", game.GetNetState());
        // Unlike the broadcast path, each direct GetNetState call sends its result, repeats
        // included.
        List<String> sent = new ArrayList<>();
        for (String state : Arrays.asList("wifi", "4g", "3g", "2g", "null", "null")) {
            sent.add(message(MessageType.ON_CHANGE_NET_STATE, state));
        }
        assertEquals(sent, messages());
    }

    @Test
    public void deviceIdIsEmptyBeforeAgreementThenOneUuidThatLasts() {
        game.Init();
        // Before agreement, the device id is the empty string.
        assertEquals("", game.GetDeviceID());
        agree();
        game.Init();
        String id = game.GetDeviceID();
        // 36 characters is the UUID text form, 32 hex digits plus 4 hyphens.
        assertEquals(36, id.length());
        assertEquals(id, game.GetDeviceID());
        // A second activity in the same test reads the stored id back instead of making a new one.
        CommonBaseActivity next = Robolectric.setupActivity(CommonBaseActivity.class);
        next.Init();
        assertEquals(id, next.GetDeviceID());
    }

    @Test
    public void roleJobsSetTheRoleFromJson() {
        game.CreateRole("{\"roleId\":\"9\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"rolePower\":\"120\","
                + "\"serverId\":\"2\",\"serverName\":\"S2\",\"gold\":\"50\",\"vip\":\"1\","
                + "\"factionName\":\"Red\",\"CreateRoleTime\":\"1700000000\",\"center_server\":\"c1\"}");
        assertEquals(Arrays.asList("9", "Ann", "3", "120", "2", "S2", "50", "1", "Red", "1700000000", "c1"),
                Arrays.asList(game.roleId, game.roleName, game.roleLevel, game.rolePower, game.serverId,
                        game.serverName, game.gold, game.vip, game.factionName, game.CreateRoleTime,
                        game.center_server));
        // A numeric roleLevel is stored as the text "4", and a key missing from the JSON sets its
        // field to "nullValue".
        game.UpdateLevel("{\"roleId\":\"9\",\"roleLevel\":4}");
        assertEquals("4", game.roleLevel);
        assertEquals("nullValue", game.roleName);
        // Unparseable JSON leaves every role field as it was.
        game.UpdatePlayerInfo("{\"roleId\":\"10\",");
        assertEquals("9", game.roleId);
        assertEquals("4", game.roleLevel);
    }

    @Test
    public void payTakesTheOrderFromJson() {
        game.Pay("{\"money\":\"6\",\"coinNum\":\"60\",\"orderID\":\"A1\",\"orderType\":\"1\","
                + "\"productName\":\"Gems\",\"productID\":\"p60\"}");
        assertEquals(Arrays.asList("6", "60", "A1", "1", "Gems", "p60"), Arrays.asList(game.money,
                game.coinNum, game.orderID, game.orderType, game.productName, game.productID));
    }

    @Test
    public void exitShowsOneDialogAtATimeAndCancelAllowsTheNext() {
        game.Exit();
        // A second Exit while the first dialog is open shows no new dialog.
        game.Exit();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // After Cancel closes the dialog, Exit may show a dialog again, which brings the count to
        // two.
        game.Exit();
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void popupDialogShowsButtonAndMessageAndItsClickTellsTheGame() {
        // The text before the space becomes the positive button's label and the rest becomes the
        // message.
        game.PopupDialog("Retry Network_error");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network_error", shadowOf(dialog).getMessage().toString());
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // An app window on the activity: a system alert needs an overlay right the app lacks.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog.getWindow().getAttributes().type);
        // Showing the dialog sends nothing; only the click sends OnClickRetry, with empty data.
        assertEquals(Arrays.asList(), messages());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(message(MessageType.ON_CLICK_RETRY, "")), messages());
    }

    @Test
    public void setClipboardPutsTheTextUnderLabelData() {
        game.setClipboard("code-42");
        idle();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("data", clipboard.getPrimaryClip().getDescription().getLabel().toString());
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void getFromAssetsReadsAShippedAssetAndEmptyForAMissingOne() throws Exception {
        // Both sides decode the same bytes as UTF-8, so the strings match exactly when the
        // activity returns the whole asset.
        String shipped = new String(Files.readAllBytes(Paths.get("src/main/assets/sdk_splash/1.png")),
                StandardCharsets.UTF_8);
        assertEquals(shipped, game.getFromAssets("sdk_splash/1.png"));
        // A missing asset gives the empty string and does not throw.
        assertEquals("", game.getFromAssets("sdk_splash/none.png"));
    }
}
