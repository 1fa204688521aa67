/*
 * Gathers device identifiers for the caller: a telephony device ID with a pseudo-ID fallback when
 * READ_PHONE_STATE is not granted, a MAC address hashed according to a channel prefix, a
 * source-tagged hashed UUID, and the Android ID. All methods are stateless static helpers that
 * take a Context.
 */
package com.evsanex.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.evsanex.sdk.utils.Logger;
import com.evsanex.sdk.utils.MacAdr;
import com.evsanex.sdk.utils.Utils;

public class XgNative {

    /**
     * Returns the telephony device ID when READ_PHONE_STATE is granted, an empty string if that ID
     * is null or the lookup throws, and Utils.getUniquePsuedoID without the permission.
     */
    public static String getIMEI(Context ctx){
        String imei = "";
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            imei = Utils.getUniquePsuedoID();
        } else {
            TelephonyManager telephonyManager = null;
            try{
                telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if(null!=telephonyManager) {
                    imei = telephonyManager.getDeviceId();
                    if(null==imei){
                        imei = "";
                    }
                }
            }catch (Exception ex){
                imei = "";
            }
        }
        return imei;
    }

    /**
     * For a channel starting with "TT" the MAC has its colons removed, is upper-cased and is then
     * hashed with Utils.md5; for "YYB" it is hashed without upper-casing; other channels and empty
     * MACs are returned unchanged. channel must be non-null.
     */
    public static String getMac(Context context, String channel){
        String mac =  MacAdr.getMac(context);
        if(!Utils.isEmpty(mac)){
            if(channel.startsWith("TT")){
                String plainMac = mac.replaceAll(":","");
                plainMac = plainMac.toUpperCase();
                mac = Utils.md5(plainMac);
            }else if(channel.startsWith("YYB")){
                String plainMac = mac.replaceAll(":","");
                mac = Utils.md5(plainMac);
            }
        }
        return  mac;
    }

    /**
     * Only requests the permission; context must be an Activity or the cast throws, and the result
     * goes to that Activity's onRequestPermissionsResult with request code 1.
     */
    public static void checkSelfPermission(Context context){
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity)context),new String[]{Manifest.permission.READ_PHONE_STATE},1);
        }
    }

    /**
     * Builds a source-tagged ID and then hashes the part after the tag: "i_" for the device ID,
     * "m_" for slot 0's ID and "a_" for the Android ID. For example, "a_xyz" becomes "a_" plus
     * md5("xyz"); untagged values, such as the pseudo ID or "1", are hashed whole.
     */
    public static String getUUID(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String oldUUID = null;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            oldUUID = Utils.getUniquePsuedoID();
        } else if(tm != null){
                String tmDevice = null, tmMedia = null;
                try {
                    tmDevice = tm.getDeviceId();
                    if (tmDevice == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tmMedia = tm.getDeviceId(0);
                        if (tmMedia != null) {
                            oldUUID = "m_" + tmMedia;
                        }
                    } else {
                        oldUUID = "i_" + tmDevice;
                    }
                } catch (Exception e) {
                }
                final String androidId = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // The Android ID is used only when neither telephony ID was obtained, including
                // when the lookups threw.
                if (tmDevice == null && tmMedia == null) {
                    if (androidId != null) {
                        oldUUID = "a_" + androidId;
                    } else {
                        oldUUID = Utils.getUniquePsuedoID();
                    }
                }
        }else{
            oldUUID = "1";
        }
        String newUUID;
        if(oldUUID.startsWith("i") ||oldUUID.startsWith("m") ||oldUUID.startsWith("a")){
            Logger.i("encode:"+oldUUID+"---"+oldUUID.substring(2));
            newUUID = oldUUID.charAt(0)+"_"+Utils.md5(oldUUID.substring(2));
        }else{
            newUUID = Utils.md5(oldUUID);
        }

        return newUUID;
    }

    /**
     * Same lookup as the Android ID step in getUUID, but a null result becomes an empty string.
     */
    public static String getAndroidId(Context context){
        String androidId  = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if(null==androidId){
            androidId = "";
        }
        return androidId;
    }


}
