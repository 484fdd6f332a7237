/*
 * Device helpers that read the model name, turn mobile data on through reflection with a fallback
 * to the system settings screen, and build an MD5 fingerprint from telephony, settings, Wi-Fi and
 * build values. The fingerprint includes getDeviceModel's result, so the emulator substitution
 * there also changes it.
 */
package com.mellerex.freewifi.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mellerex.libs.security.MD5;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DeviceUtils
{

    /** 首选APN的URI */
    public static Uri PREFERRED_APN_URI  = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * 获取系统ro.product.model的属性值
     */
    public static String getDeviceModel()
    {
        String model = Build.MODEL;
        // A Build.MODEL equal to sdk is replaced by XT800; every other value is returned
        // unchanged.
        if ("sdk".equals(model))
        { // 模拟器
            return "XT800";
        }

        return model;
    }

    /** 开启移动网络，失败时打开系统设置 */
    public static void enableMobileData(Context context)
    {
        boolean mobileDataEnabled = true;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try
        {
            // The reflective path reads ConnectivityManager's private mService field and calls
            // setMobileDataEnabled(true) on the object it holds. getDeclaredMethod looks only at
            // that object's own class, not at its superclasses.
            Class<?> cmClass = Class.forName(cm.getClass().getName());
            Field conMangerField = cmClass.getDeclaredField("mService");
            conMangerField.setAccessible(true);
            Object iConnectivityManager = conMangerField.get(cm);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass()
                    .getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod(
                    "setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            mobileDataEnabled = false;
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
            mobileDataEnabled = false;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            mobileDataEnabled = false;
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            mobileDataEnabled = false;
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();

            mobileDataEnabled = false;
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
            mobileDataEnabled = false;
        }
        // Any of the six caught reflection failures opens the general system settings screen
        // instead; exceptions of other types are not caught here and reach the caller.
        if (!mobileDataEnabled)
        {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }
    }

    /**
     * 获取当前Android系统的唯一指纹
     */
    public static String getDeviceFingerprint(Context context)
    {
        String subscribeId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getSubscriberId();
        // A null or empty subscriber ID is replaced by none, so the fingerprint still starts with
        // a fixed token.
        if (TextUtils.isEmpty(subscribeId))
        {
            subscribeId = "none";
        }
        // 用户识别码
        String fingerprint = subscribeId;
        // 硬件ANDROID_ID
        fingerprint += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // 设备号
        String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
        // String concatenation turns a null device ID, ANDROID_ID or MAC address into the text
        // null rather than failing.
        fingerprint += deviceId;
        // 设备型号
        fingerprint += getDeviceModel();

        // Mac地址
        WifiManager mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = mWifiManager.getConnectionInfo();
        String macAddress = info.getMacAddress();
        fingerprint += macAddress;
        // 产品名
        fingerprint += Build.DEVICE;
        // ROM名
        fingerprint += Build.DISPLAY;

        // The parts are joined without separators in a fixed order and hashed with MD5.crypt;
        // changing the order or any part gives the same device a different fingerprint.
        return MD5.crypt(fingerprint);
    }
}
