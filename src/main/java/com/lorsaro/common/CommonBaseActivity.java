/*
 * Bridges a Unity player activity and Android services. Public methods take role and payment data
 * as JSON strings, report device and network details, and show exit, notice and clipboard actions;
 * results go out through U3DInterface.SendMessage with a MessageType. Init reads a stored flag to
 * set isAgreePrivate, which gates device reporting and the device ID, and registers a connectivity
 * receiver once. The receiver shares lastType with its own checks so only changes of network type
 * reach GetNetState, and onDestroy unregisters it.
 */
package com.lorsaro.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonBaseActivity extends UnityPlayerActivity implements ISDK {
    /**
     * While true, every Print call logs at debug level; otherwise Print does nothing.
     */
    private static boolean isDebug = true;
    public String httpUrl = "http://sdk-hub.example/api";

    /**
     * Network type last seen by the receiver, or -1 for no usable network; starting at -1 means
     * the first broadcast that finds a usable network reports it.
     */
    protected int lastType = -1;
    /**
     * Set while the exit dialog is up so repeated Exit calls do not stack dialogs; only the cancel
     * button clears it.
     */
    protected boolean isOpenExit = false;
    protected String dialogData =  "";
    /**
     * Kept as text rather than a boolean: ShieldPush stores whatever it is given and GetPushOpen
     * returns it unchanged.
     */
    protected String isPush = "false";
    /**
     * While false, GetDeviceID returns an empty string and Init skips network and device
     * reporting.
     */
    protected boolean isAgreePrivate = false;
    /**
     * Keeps registerReceiver and unregisterReceiver paired, since Init may run more than once and
     * onDestroy must not unregister a receiver that was never registered.
     */
    private boolean isRegisterReceiver = false;

    //角色信息
    public String CreateRoleTime;
    /**
     * These defaults hold only until the first SetPlayerInfo call, which overwrites every role
     * field, including those whose keys are missing.
     */
    public String roleId = "0";
    public String roleName = "";
    public String roleLevel = "1";
    public String serverId = "1";
    public String serverName = "测试服";
    public String gold = "0";
    public String vip = "0";
    public String factionName = "无";
    public String rolePower;
    public String center_server;
    public String orderID;
    public String money;
    public String coinNum;
    public String orderType;
    public String productName;
    public String productID;
    /**
     * Created lazily by GetDeviceID, and only after the privacy agreement.
     */
    private DeviceUuidFactory deviceUuidFactory;

    /**
     * Active only between Init and onDestroy. Example: a switch from wifi to mobile data changes
     * the type and reports once, while further broadcasts on the same network are ignored.
     */
    private BroadcastReceiver unityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Print("CommanBaseActivity.onReceive"+ intent.getAction());
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = conn.getActiveNetworkInfo();
            // A network counts only if one is active and background data is allowed; otherwise the
            // state becomes -1, and a loss is reported once rather than on every broadcast.
            if (network != null && conn.getBackgroundDataSetting()) {
                if (lastType != network.getType()) {//如果前后两次网络状态不一致,则表示发生变化
                    lastType = network.getType();
                    GetNetState();
                }
            }else {
                if(lastType != -1){
                    lastType = -1;
                    GetNetState();
                }
            }
        }
    };

    public static void Print(String log){
        if(isDebug){
            Log.d("lylx",log);
        }
    }

    private void GetMobileInfo(){
        // Six fields joined by '~': model, OS release, wlan0 MAC, available memory in MB, an empty
        // slot, then device ID, e.g. model~release~0a:ff:...~3072~~id. Init calls this only after
        // agreement, so the ID slot is filled there.
        String deviceInfo =android.os.Build.MODEL +"~"+
                android.os.Build.VERSION.RELEASE +"~"+getWifiMacAddress()+"~"+GetAvailMemory()+"~"+""+"~"+GetDeviceID();
        System.out.print("info的值"+deviceInfo);
        U3DInterface.SendMessage(MessageType.ON_GET_INFO,deviceInfo);
    }

    private String getWifiMacAddress(){
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the wlan0 interface is read; if it is absent, has no hardware address, or
                // enumeration throws, the result is an empty string.
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two lowercase hex digits and a colon, e.g. {0x0a,
                        // 0xff} gives 0a:ff: before the trailing colon is removed below.
                        mac.append(String.format("%02x:", b));
                    }
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return mac.toString();
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    private long GetAvailMemory() {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes; integer division by 1024*1024 gives whole megabytes, e.g.
        // 3221225472 bytes becomes 3072.
        return mi.availMem / (1024*1024);// 将获取的内存大小规格化

    }
    /**
     * Reads the first meminfo line, e.g. "MemTotal: 3882456 kB", which splits on whitespace into
     * three tokens; the kB figure in tokens[1] divided by 1024 gives 3791 MB. Any read or parse
     * failure, including a figure too large for int, returns 0.
     */
    private long GetTotalMemory() {
        String file="/proc/meminfo";
        long megabytes=0;
        try {
            FileReader fr = new FileReader(file);// 解析内存信息的文件
            BufferedReader reader = new BufferedReader(fr, 8192);//缓存文件
            String firstLine = reader.readLine();// 读取meminfo第一行信息就是内存总大小
            String[] tokens = firstLine.split("\\s+");//对该行数据进行解析
            for (int i = 0; i < tokens.length; i++)
                Log.i(firstLine, tokens[i] + "\t");
            megabytes = Integer.parseInt(tokens[1]) / 1024;
            reader.close();
        } catch (Exception e) {

        }
        return megabytes;// 将获取的内存大小规格化
    }
    /**
     * CreateRole, UpdateLevel and UpdatePlayerInfo differ only in their log line; each replaces
     * the role fields through SetPlayerInfo.
     */
    public void CreateRole(String sRoleInfo) {
        Print("CommanBaseActivity.CreateRole--" + sRoleInfo);
        SetPlayerInfo(sRoleInfo);
    }

    /**
     * Optional hook run just before the process exits from the exit dialog; when null it is
     * skipped.
     */
    public OnSureExitListener exitListener;
    public interface OnSureExitListener{
        void onSureExit();
    }
    /**
     * Builds the dialog with this activity as context but posts it to the UI thread of
     * UnityPlayer.currentActivity. It cannot be cancelled, so only a button closes it: confirm
     * runs exitListener, dismisses and ends the process with System.exit(0), while cancel
     * dismisses and clears isOpenExit so the next Exit can show it again.
     */
    public void Exit() {
        if(!isOpenExit) {
            isOpenExit = true;
            Print("CommanBaseActivity.Exit");
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(CommonBaseActivity.this).setTitle("退出")
                            .setMessage("确定要退出游戏吗?")
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (exitListener != null) {
                                        exitListener.onSureExit();
                                    }
                                    dialog.dismiss();
                                    System.exit(0);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isOpenExit = false;
                                }
                            }).create().show();
                }
            });
        }
    }

    public String GetDeviceID(){
        //判断是不是同意了隐私协议
        if(isAgreePrivate) {
            // Built once and reused on later calls.
            if (deviceUuidFactory == null) {
                deviceUuidFactory = new DeviceUuidFactory(this);
            }
            System.out.print("GetDeviceID" + deviceUuidFactory.getDeviceUuid().toString());
            return deviceUuidFactory.getDeviceUuid().toString();
        }else{
            return "";
        }
    }

    /**
     * Also sends the label to the game on every call, so the receiver's calls act as change
     * notifications. No connection, an unlisted mobile subtype such as HSPA, or any type other
     * than mobile or wifi gives the text "null"; mobile with subtype LTE gives 4g.
     */
    public String GetNetState() {
        String netType = "null";
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_MOBILE://mobile 数据网络
                            switch (info.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_EVDO_0://电信的2G 3G
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_HSDPA://联通的3G
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                    netType = "3g";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE://4G
                                    netType = "4g";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_CDMA://电信2g
                                case TelephonyManager.NETWORK_TYPE_EDGE: //移动和联通的2G
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                    netType = "2g";
                                    break;
                            }
                            break;
                        case ConnectivityManager.TYPE_WIFI://wifi网络
                            netType = "wifi";
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        Print("CommanBaseActivity.GetNetState: " + netType);
        U3DInterface.SendMessage(MessageType.ON_CHANGE_NET_STATE,netType);
        return netType;
    }

    public String GetPushOpen() {
        return isPush;
    }

    public void Init() {
        Print("CommanBaseActivity.Init");
        // The stored int decides agreement: 0, which is also the value when the key is unset,
        // means not agreed, and any other value means agreed.
        SharedPreferences share = getSharedPreferences("isfirst", Activity.MODE_PRIVATE);
        int isFirst = share.getInt("first", 0);
        //判断是第一次启动还是非第一次启动
        if(isFirst == 0) {
            isAgreePrivate = false;
        }else{
            isAgreePrivate = true;
        }
        if(isAgreePrivate) {
            GetNetState();//获取一下当前的网络
            GetMobileInfo();//获取手机的DeviceInfo
        }
        // The guard stops a second Init from registering the same receiver twice.
        if(!isRegisterReceiver) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(unityBroadcastReceiver, filter);
            isRegisterReceiver = true;
        }
    }

    /**
     * The Login variants, LoginOut and ShowCenter only log in this class.
     */
    public void Login() {
        Print("CommanBaseActivity.Login");
    }

    public void Login(String loginData) {
        Print("CommanBaseActivity.LoginBylatform");
    }

    public void LoginOut() {
        Print("CommanBaseActivity.LoginOut");
    }


    /**
     * Parses like SetPlayerInfo: each order field takes its JSON value as text, or "nullValue"
     * when the key is absent. Null input changes nothing, and malformed JSON throws in the
     * JSONObject constructor, so no field changes.
     */
    public void Pay(String sPayinfo) {
        Print("CommanBaseActivity.Pay: " + sPayinfo);
        try {
            if (sPayinfo != null) {
                JSONObject payInfo = new JSONObject(sPayinfo);
                money = (payInfo.has("money")) ? payInfo.getString("money") : "nullValue";
                coinNum = (payInfo.has("coinNum")) ? payInfo.getString("coinNum") : "nullValue";
                orderID = (payInfo.has("orderID")) ? payInfo.getString("orderID") : "nullValue";
                orderType = (payInfo.has("orderType")) ? payInfo.getString("orderType") : "nullValue";
                productName = (payInfo.has("productName")) ? payInfo.getString("productName") : "nullValue";
                productID = (payInfo.has("productID")) ? payInfo.getString("productID") : "nullValue";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void PopupDialog(final String data) {
        // This is kept in a field until the button is clicked, which clears it. The dialog, built
        // later on the UI thread, reads its own data, so a second call does not change it.
        dialogData = data;
        final Activity currentActivity = UnityPlayer.currentActivity;
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Format: "<buttonText> <message>" split on single spaces. With one token the
                // message is empty, and anything after the second token is dropped, so the
                // message cannot contain spaces.
                String[] btnDialogInfo = data.split(" ");
                String buttonText= btnDialogInfo[0];
                String dialogMessageString = btnDialogInfo.length > 1 ? btnDialogInfo[1] : "";
                String title = "提示";
                Print("CommanBaseActivity.PopupDialog: " + buttonText + "-" + dialogMessageString);
                AlertDialog alertDialog = new AlertDialog.Builder(currentActivity)
                        .setTitle(title)
                        .setCancelable(false)
                        .setMessage(dialogMessageString)
                        .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Print("CommanBaseActivity.PopupDialog: onClick");
                                dialog.dismiss();
                                // The game gets ON_CLICK_RETRY with an empty payload; the button
                                // text and message are not sent back.
                                U3DInterface.SendMessage(MessageType.ON_CLICK_RETRY,"");
                                dialogData = null;
                            }
                        })
                        .create();
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                alertDialog.show();
            }
        });

    }

    /**
     * Each missing key writes "nullValue", so partial JSON wipes the defaults: {"roleId":"7"} sets
     * roleId to 7 and every other role field to nullValue, including the CreateRoleTime set in
     * onCreate. Null input changes nothing, and malformed JSON fails in the constructor before any
     * field changes.
     */
    public void SetPlayerInfo(String sRoleInfo) {
        try {
            if (sRoleInfo != null) {
                JSONObject roleInfo = new JSONObject(sRoleInfo);
               roleId = (roleInfo.has("roleId"))? roleInfo.getString("roleId"): "nullValue";
               roleName = (roleInfo.has("roleName"))? roleInfo.getString("roleName"): "nullValue";
               roleLevel = (roleInfo.has("roleLevel"))? roleInfo.getString("roleLevel"): "nullValue";
               rolePower = (roleInfo.has("rolePower"))? roleInfo.getString("rolePower"): "nullValue";
               serverId = (roleInfo.has("serverId"))? roleInfo.getString("serverId"): "nullValue";
               serverName = (roleInfo.has("serverName"))? roleInfo.getString("serverName"): "nullValue";
               gold = (roleInfo.has("gold"))? roleInfo.getString("gold"): "nullValue";
               vip = (roleInfo.has("vip"))? roleInfo.getString("vip"): "nullValue";
               factionName = (roleInfo.has("factionName"))? roleInfo.getString("factionName"): "nullValue";
               CreateRoleTime = (roleInfo.has("CreateRoleTime"))? roleInfo.getString("CreateRoleTime"): "nullValue";
                center_server = (roleInfo.has("center_server"))? roleInfo.getString("center_server"): "nullValue";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the value as given; GetPushOpen returns it.
     */
    @Override
    public void ShieldPush(String isPush) {
        this.isPush = isPush;
        Print("CommanBaseActivity.ShieldPush " + this.isPush);
    }

    public void ShowCenter() {
        Print("CommanBaseActivity.ShowCenter");
    }

    public void UpdateLevel(String sRoleInfo) {
        Print("CommanBaseActivity.UpdateLevel--" + sRoleInfo);
        SetPlayerInfo(sRoleInfo);
    }

    public void UpdatePlayerInfo(String sRoleInfo) {
        Print("CommanBaseActivity.UpdatePlayerInfo--" + sRoleInfo);
        SetPlayerInfo(sRoleInfo);
    }

    /**
     * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8; a failure to
     * open or read returns an empty string, the same as an empty file.
     */
    public String getFromAssets(String fileName) {
        String result = "";
        try {
            InputStream in = getResources().getAssets().open(fileName);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            result = new String(buffer, "UTF-8");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Print("CommanBaseActivity.onCreate");
        super.onCreate(savedInstanceState);
        // Whole seconds since the epoch, as text; serves as the role creation time until
        // SetPlayerInfo replaces it.
        CreateRoleTime = System.currentTimeMillis()/1000+"";
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮
        int ori = getRequestedOrientation();
        // The orientation is only changed when something other than landscape was requested.
        if(ori != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

   @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only a receiver that Init registered, then resets the flag so a repeat call
        // does nothing.
        if(isRegisterReceiver) {
            unregisterReceiver(unityBroadcastReceiver);
            isRegisterReceiver = false;
        }
    }

    protected void setClipboard(final String text) {
        // Runs on the UI thread of UnityPlayer.currentActivity; the clip is plain text labelled
        // data.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("data", text));
            }
        });
    }

}
