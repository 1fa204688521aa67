package com.evsanex.sdk.apkCom;

import java.io.File;

/**
 * 下载的apk信息. appState: "0" not installed, "1" installed, "2" dropped by the game.
 */
public class ApkInfo {
    public String apkPath;
    public File file;
    public String appName;
    public String packageName;
    public String iconPath;
    public String appState;

    public ApkInfo(String apkPath, File file) {
        this.apkPath = apkPath;
        this.file = file;
    }
}
