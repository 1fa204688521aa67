/*
 * Scans a fixed set of download directories for APK files modified today and builds an in-memory
 * list of their package name, label, icon path and state, which the install, launch and state
 * methods then work on. Every method reads the static activity, so init must run first; init also
 * fills apkInfos, which the lookup, install and launch methods search. Per-package states live in
 * the "user" SharedPreferences under a key that appends today's yyyyMMdd date to the package name,
 * so a stored state only applies on the day it was written. installApk and launchApp set static
 * pause flags before starting the external activity.
 */
package com.evsanex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.evsanex.sdk.apkCom.ApkInfo;
import com.evsanex.sdk.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XgApkUtils {
    /**
     * Host activity that supplies the files dirs, PackageManager, SharedPreferences and
     * startActivity for every method; set by init.
     */
    public static Activity activity;
    /**
     * APKs found by the latest scan; getApkInfo replaces the whole list, while the state methods
     * change entries' appState in place.
     */
    public static List<ApkInfo> apkInfos;
    /**
     * Package most recently passed to installApk or launchApp for which a cached entry existed.
     */
    public static String curPackageName ;
    /**
     * Set to true just before the installer is started; no method in this class clears it.
     */
    public static boolean installAppPause = false;
    /**
     * Set to true before a launch attempt and back to false when starting the launch intent
     * throws.
     */
    public static boolean launchAppPause = false;

    /**
     * Turns a drawable into a PNG under files/iconPic named after fileName and returns its
     * absolute path; an existing file is reused as is, so a changed icon for the same name is not
     * rewritten.
     */
    public static String createIconFile(Drawable d, String fileName) throws IOException {
        Bitmap bitmap;
        if (d instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) d).getBitmap();
        } else {
            // 从drawable中获取bitmap
            bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            // Other drawables, such as vector or adaptive icons, are rendered at their intrinsic
            // size onto a fresh ARGB canvas; setBounds must come before draw, because with the
            // default empty bounds the drawable would cover no pixels.
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }

        File file = new File(activity.getFilesDir() + File.separator + "iconPic", fileName + ".png");
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        // The bitmap is written only when the file is new, so a second call for the same package
        // returns the cached path without writing anything.
        if(!file.exists()){
            file.createNewFile();
            //将bitmap写入iconPath指定的位置
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // PNG is lossless, so the quality argument 0 is ignored by compress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
            fos.close();
        }
        Logger.i("XgApkUtils.createIconFile---"+file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Returns the package names of every cached entry whose state is not "2", in scan order;
     * setApkState returns this list.
     */
    public static List getAllPackageName(){
        List packageNameList = new ArrayList<String>();
        if(apkInfos.size()>0){
            for (ApkInfo item : apkInfos) {
                if (!"2".equals(item.appState)) {
                    packageNameList.add(item.packageName);
                }
            }
        }

        return packageNameList;
    }

    /**
     * Linear search of apkInfos that returns the first entry with this package name, or null when
     * the list is null or has no match; packageName must be non-null because equals is called on
     * it.
     */
    public static  ApkInfo getApkByPackageName(String packageName){
        ApkInfo retApk = null;
        if(apkInfos!=null){
            for (ApkInfo apkInfo : apkInfos) {
                if (packageName.equals(apkInfo.packageName)) {
                    retApk = apkInfo;
                    break;
                }
            }
        }
        return retApk;
    }

    /**
     * Rebuilds apkInfos from scratch, then scans four locations when external storage is mounted,
     * or three internal ones otherwise; an APK found in more than one directory is added once per
     * directory.
     */
    public static void getApkInfo() {
        apkInfos  = new ArrayList<ApkInfo>();

        //判断是否有SD卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String dir = Environment.getExternalStorageDirectory()
                    + File.separator+"ByteDownload";
            getFileApk(dir);
            dir =activity.getExternalFilesDir(null) +File.separator+"Download" ;
            getFileApk(dir);

            // This path uses the external cache dir, while the other external paths use the
            // external files dir.
            dir =activity.getExternalCacheDir() +File.separator+"com_qq_e_download"+File.separator+"apk";
            getFileApk(dir);

            dir =activity.getExternalFilesDir(null) +File.separator+"ksadsdk"+File.separator+"Download";
            getFileApk(dir);

        } else {//没有SD卡
            String dir =activity.getFilesDir() +File.separator+"Download" ;
                    getFileApk(dir);

            dir =activity.getCacheDir() +File.separator+"com_qq_e_download"+File.separator+"apk";
            getFileApk(dir);

            dir =activity.getFilesDir() +File.separator+"ksadsdk"+File.separator+"Download";
            getFileApk(dir);
        }
    }

    /**
     * Copies the first matching entry's fields into a string map; an empty map means no entry
     * matched.
     */
    public static Map<String, String> getApkInfoByName(String packageName){
        HashMap<String, String> retApk = new HashMap<String, String>();
        if(apkInfos.size()>0){
            for (ApkInfo apkInfo : apkInfos) {
                if (apkInfo.packageName.equals(packageName)) {
                    retApk.put("packageName", apkInfo.packageName);
                    retApk.put("iconPath", apkInfo.iconPath);
                    retApk.put("appName", apkInfo.appName);
                    retApk.put("appState", apkInfo.appState);
                    break;
                }
            }
        }
        return retApk;
    }
    /**
     * Adds each .apk file in path whose last-modified day equals today's, compared as yyyy-MM-dd
     * strings in the default time zone, after reading its metadata through setAPKInfo. For
     * example, a file modified ten minutes before midnight yesterday is skipped. A missing or
     * unlistable directory adds nothing.
     */
    public static void getFileApk(String path) {
        String apkSuffix = ".apk";
        File targetFile = new File(path);
        if (targetFile.exists()) {
            File[] files = targetFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(apkSuffix)) {
                        Date d = new Date(file.lastModified());
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        if(dateFormat.format(d).equals(dateFormat.format(new Date()))){
                            // An archive that could not be parsed leaves packageName null and is
                            // dropped, as is one whose stored state for today is "2".
                            ApkInfo apkInfo = new ApkInfo(file.getAbsolutePath(), file);
                            setAPKInfo(apkInfo);

                            String appState = getLocalApkState(apkInfo.packageName);
                            if (apkInfo.packageName != null && !"2".equals(appState)) {
                                apkInfo.appState = appState;
                                apkInfos.add(apkInfo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads today's stored state, defaulting to "0"; for package p the key is p followed by
     * yyyyMMdd, so the value falls back to "0" once the day changes.
     */
    public static String getLocalApkState(String packageName) {
        SharedPreferences sharedPref = activity.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        return sharedPref.getString(packageName+new SimpleDateFormat("yyyyMMdd").format(new Date()), "0");
    }

    /**
     * Must be called before any other method; it also runs the first scan.
     */
    public static void init(Activity ac) {
        activity = ac;
        getApkInfo();
    }

    /**
     * Starts the system installer for a cached APK and ignores unknown packages. From Android N a
     * FileProvider content URI with authority "<host package>.provider" is used, because exposing
     * a file URI to another app throws FileUriExposedException there; the read-grant flag lets the
     * installer open it.
     */
    public static void installApk(String packageName){
        Logger.i("XgApkUtils.installApk---"+packageName);
        ApkInfo apkInfo = getApkByPackageName(packageName);
        if(apkInfo != null){
            curPackageName = packageName;
            File f = apkInfo.file;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".provider", f);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
            }
            installAppPause = true;
            activity.startActivity(intent);
        }
    }

    /**
     * Returns "1" if the package manager knows the package, otherwise "0", and also "0" for
     * packages that are not cached. The stored and cached state is rewritten unless it is already
     * "1" and the app is installed: state "2" with the app installed becomes "1", and state "1"
     * with the app removed becomes "0".
     */
    public static String isAppInstalled(String packageName) {
        ApkInfo apkInfo = getApkByPackageName(packageName);
        String ret = "0";
        if(apkInfo != null){
            boolean  installed =true;
            PackageManager packageManager = activity.getPackageManager();
            try {
                packageManager.getPackageInfo(apkInfo.packageName, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                installed =false;
            }
            if(installed){
                Logger.i("XgApkUtils.isAppInstalled---"+apkInfo.appName+"已安装");
            }else{
                Logger.i("XgApkUtils.isAppInstalled---"+apkInfo.appName+"未安装");
            }
            if(!"1".equals(apkInfo.appState) || !installed){
                ret = installed?"1":"0";
                setLocalApkState(packageName, ret);
                apkInfo.appState = ret;
            }else{
                ret = "1";
            }
        }

        return ret;
    }

    /**
     * Calls installApk when isAppInstalled reports "0", which includes uncached packages, where
     * installApk does nothing; otherwise starts the app's launch intent. isAppInstalled also
     * updates the stored state as a side effect.
     */
    public static void launchApp(String packageName){
        ApkInfo apkInfo = getApkByPackageName(packageName);
        if("0".equals(isAppInstalled(packageName))){
            installApk(packageName);
        }else if(apkInfo != null){
        curPackageName = packageName ;
        // Any exception from resolving or starting the launch intent clears launchAppPause and is
        // only logged.
        try {
            Intent launchIntent = activity.getPackageManager()
                    .getLaunchIntentForPackage(apkInfo.packageName);
            launchAppPause = true;
            activity.startActivity(launchIntent);
        }catch (Exception ex){
            launchAppPause = false;
            Logger.i("XgApkUtils.launchApp---"+apkInfo.appName+"启动失败");
        }
        }
    }

    /**
     * Parses the archive without installing it and copies its label, package name and icon path
     * into apkInfo; when parsing fails those fields keep their previous values.
     */
    public static void setAPKInfo(ApkInfo apkInfo) {

        String apkPath = apkInfo.apkPath;
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing sourceDir and publicSourceDir at the archive lets PackageManager load the
            // label and icon resources from the uninstalled APK.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            String appName = pm.getApplicationLabel(appInfo).toString();
            String packageName = appInfo.packageName;
            Drawable icon = pm.getApplicationIcon(appInfo);
            String iconPath = null;
            try{
                // If writing the icon fails, iconPath stays null, but the name fields are still
                // filled.
                iconPath = createIconFile(icon, packageName);
            }catch(IOException e){
                e.printStackTrace();
            }

            apkInfo.appName = appName;
            apkInfo.packageName = packageName;
            apkInfo.iconPath = iconPath;
        }
    }

    /**
     * Stores the new state for today both in preferences and in the cached entry, then returns the
     * refreshed package list; for an unknown package nothing is stored and an empty list is
     * returned.
     */
    public static List setApkState(String packageName, String appState){
        List<String> packageNameList = new ArrayList<String>();

        ApkInfo apkInfo = getApkByPackageName(packageName);
        if(apkInfo != null){
            setLocalApkState(packageName, appState);

            apkInfo.appState = appState;
            packageNameList = getAllPackageName();
        }
        return packageNameList;

    }

    /**
     * Writes under the same package-plus-yyyyMMdd key that getLocalApkState reads; apply() saves
     * to disk asynchronously.
     */
    public static void setLocalApkState(String packageName, String state) {
        SharedPreferences sharedPref = activity.getSharedPreferences(
                "user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(packageName+new SimpleDateFormat("yyyyMMdd").format(new Date()), state);
        editor.apply();
    }

}
