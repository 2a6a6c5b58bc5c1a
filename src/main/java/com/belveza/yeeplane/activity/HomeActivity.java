/*
 * Start screen that routes the user by network state. The settings and start buttons read Wi-Fi
 * through WifiManager and pick their target or extras from the SSID and the device's IPv4 address.
 * The photo button opens the media picker tagged so that closing it reopens this screen, and help
 * opens HelpActivity. intToIp turns the WifiInfo address into dotted text and falls back to
 * getLocalIpAddress when Wi-Fi reports no address. The sound preference is reread in every onStart
 * so that a change made in settings applies on return.
 */
package com.belveza.yeeplane.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpv.MainFPVActivity;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;
import com.runtop.ui.RtBaseActivity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class HomeActivity extends RtBaseActivity implements View.OnClickListener {

    private ImageView set_view;
    private ImageView start_view;
    private ImageView photo_view;
    private ImageView help_view;
    /**
     * Copied from SaveData.getRing() in onStart; playVoice checks it before playing.
     */
    boolean isRing;
    TextView farui_tv_version;
    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        bindEvent();
        // Taken from the application context; onClick relies on this field being set before any
        // tap.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // initView has to run first because it finds farui_tv_version.
        farui_tv_version.setText("v" + getVersion());
        SoundPlayUtils.init(this);
    }
    /**
     * 获取版本号
     *
     * @return
     */
    private String getVersion() {
        PackageManager m = getApplicationContext().getPackageManager();
        try {
            return m.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, so it is expected to succeed; the error is
            // not caught anywhere here.
            throw new AssertionError();
        }
    }

    @Override
    public void OnServiceConnected() {
    }

    /**
     * 初始化界面
     */
    public void initView() {
        set_view = findViewById(R.id.home_set_iv);
        start_view = findViewById(R.id.home_start_iv);
        photo_view = findViewById(R.id.home_photo_iv);
        help_view = findViewById(R.id.home_help_iv);
        farui_tv_version = findViewById(R.id.farui_tv_version);
    }

    /**
     * 添加事件
     */
    public void bindEvent() {
        set_view.setOnClickListener(this);
        start_view.setOnClickListener(this);
        photo_view.setOnClickListener(this);
        help_view.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRing = SaveData.getRing();
    }

    @Override
    public void onClick(View v) {
        Log.d("test","onClick");
        switch (v.getId()) {
            case R.id.home_set_iv:
                Intent intent = new Intent(HomeActivity.this, Setting2Activity.class);
                if (wifiManager.getConnectionInfo().getSSID().contains("FH")){
                    intent.putExtra("FH", true);
                }else{
                    intent.putExtra("FH", false);
                    if (wifiManager.isWifiEnabled()) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        int ipAddress = wifiInfo.getIpAddress();
                        String ip = intToIp(ipAddress);
                        Log.d("test", "ip = " + ip);
                        if (ip != null && ip.contains("192.168.99")) {
                            intent.putExtra("FH", false);
                        } else {
                            intent.putExtra("FH", true);
                        }
                    }
                }

                startActivity(intent);
                break;
            case R.id.home_start_iv:
                playVoice();
                // MainActivity is the default, used when Wi-Fi is off or the address matches
                // neither test below.
                Intent finalIntent = new Intent(HomeActivity.this, MainActivity.class);
                // 根据本机IP网段选择对应的控制界面
                if (wifiManager.isWifiEnabled()) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    String ip = intToIp(ipAddress);
                    Log.d("test", "ip = " + ip);
                    if (ip!=null && ip.contains("172.16.")) {
                        finalIntent = new Intent(HomeActivity.this, MainFHActivity.class);
                        finalIntent.putExtra("FH", true);
                    }else if(ip!=null && ip.contains("192.168.1.")){
                        finalIntent = new Intent(HomeActivity.this, MainFPVActivity.class);
                        finalIntent.putExtra("FPV", true);
                    }
                }
                startActivity(finalIntent);
                break;
            case R.id.home_photo_iv:
                Intent photoIntent = new Intent(HomeActivity.this, FileMediaPickActivity.class);
                // The "rt" tag makes FileMediaPickActivity reopen this screen when it finishes.
                photoIntent.putExtra("activityName", "rt");
                startActivity(photoIntent);
                break;
            case R.id.home_help_iv:
                Intent helpIntent = new Intent(HomeActivity.this, HelpActivity.class);
                startActivity(helpIntent);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public String intToIp(int ipAddress) {

        return (ipAddress != 0) ? ((ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF)) : getLocalIpAddress();
    }

    /**
     * Returns the host address of the first non-loopback, non-link-local address in interface
     * order, which can be an IPv6 or non-Wi-Fi address. Returns null when none exists or the
     * enumeration throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 播放声音
     */
    private void playVoice() {
        if (isRing) {
            SoundPlayUtils.play(SoundPlayUtils.SOUND_DING);
        }
    }
}
