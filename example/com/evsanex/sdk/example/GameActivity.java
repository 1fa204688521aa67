package com.evsanex.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.evsanex.sdk.XgConfig;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.login.result.LoginResult;
import com.evsanex.sdk.login.result.XgInitCallback;

/**
 * A game's Activity as a game writes it: fill XgConfig, init the SDK (its own login dialog), bind
 * the game's user id once logged in, then start the statistics.
 */
public class GameActivity extends Activity {
    public LoginResult loginResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XgConfig config = new XgConfig();
        config.setPackageName(getPackageName());
        config.setPackageVersion("1.0.0");
        config.setChannel("TTexample");
        config.setSub_channel("demo");
        config.setGameAppId("example-game");
        config.setUnionMode(2);
        XgSdk.init(this, config, new XgInitCallback() {
            @Override
            public void onSuccess(LoginResult result, boolean needGameId) {
                loginResult = result;
                if (needGameId) {
                    XgSdk.bindGameUserId("role-" + result.getUniqueId());
                } else {
                    XgSdk.uploadInit(result.getGameUserId());
                    XgSdk.uploadEvent("enter_game");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                System.out.println("init failed: " + code + " " + msg);
            }
        });
    }
}
