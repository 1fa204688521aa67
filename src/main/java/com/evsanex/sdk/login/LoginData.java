/*
 * Keeps the logged-in user's profile as one shared instance and merges updates into it from server
 * JSON or from a cached copy. updateFromJson and loadFromPrefs apply the same rule: an integer
 * replaces the stored value only when non-zero, and a string only when non-empty. A partial
 * response therefore never erases fields already known. updateFromJson can also write the whole
 * merged object as JSON into the "login" preferences under a key chosen by the caller, and
 * loadFromPrefs reads such an entry back.
 */
package com.evsanex.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.evsanex.sdk.utils.Utils;

public class LoginData {
    public int authType;
    public int isAdult;
    public int sex;
    public String uniqueId;
    public String gameUserId;//游戏内用户id
    public String createTime;//用户创建时间
    public String unionid;
    public String phoneNum;
    public String threeId;
    public String loginType;
    public int age;

    /**
     * Phone logins always use uniqueId; other logins prefer threeId and fall back to uniqueId. For
     * example, loginType "wx" with an empty threeId returns uniqueId.
     */
    public String getLoginKey() {
        if("phone".equals(loginType)) {
            return uniqueId;
        }
        return Utils.isEmpty(threeId)?uniqueId:threeId;
    }

    /**
     * Created by getInstance on its first call and reused afterwards; the field is public, so it
     * can also be assigned directly.
     */
    public static LoginData loginData;

    public static LoginData getInstance() {
        if (loginData == null) {
            loginData = new LoginData();
        }
        return loginData;
    }

    /**
     * Empty input is ignored rather than stored, so the previous value survives a merge; the other
     * string setters below follow the same rule.
     */
    public void setLoginType(String loginType) {
        if (Utils.isEmpty(loginType)) {
            return;
        }
        this.loginType = loginType;
    }

    public void setPhoneNum(String phoneNum) {
        if (Utils.isEmpty(phoneNum)) {
            return;
        }
        this.phoneNum = phoneNum;
    }

    public void setUnionid(String unionid) {
        if (Utils.isEmpty(unionid)) {
            return;
        }
        this.unionid = unionid;
    }

    public void setThreeId(String threeId) {
        if (Utils.isEmpty(threeId)) {
            return;
        }
        this.threeId = threeId;
    }

    public void setGameUserId(String gameUserId) {
        if (Utils.isEmpty(gameUserId)) {
            return;
        }
        this.gameUserId = gameUserId;
    }

    public void setCreateTime(String createTime) {
        if (Utils.isEmpty(createTime)) {
            return;
        }
        this.createTime = createTime;
    }

    public void updateFromJson(JSONObject data,Activity activity,String cacheKey) {
        // getIntValue yields 0 for a missing key, so zero counts as "no value" and never
        // overwrites an earlier one. For example, isAdult stays 1 if a response omits is_adult.
        int tmp = data.getIntValue("auth_type");
        if (tmp != 0) {
            authType = tmp;
        }
        tmp = data.getIntValue("is_adult");
        if (tmp != 0) {
            isAdult = tmp;
        }
        tmp = data.getIntValue("sex");
        if (tmp != 0) {
            sex = tmp;
        }
        // The local variable shadows the field; only a non-empty value is copied through
        // this.uniqueId.
        String uniqueId = data.getString("unique_id");
        if (!Utils.isEmpty(uniqueId)) {
            this.uniqueId = uniqueId;
        }
        setGameUserId( data.getString("game_userid"));
        setCreateTime( data.getString("create_time"));
        setUnionid( data.getString("unionid"));
        setPhoneNum( data.getString("phoneNum"));
        setThreeId( data.getString("threeId"));
        setLoginType( data.getString("loginType"));
        tmp = data.getIntValue("age");
        if (tmp != 0) {
            age = tmp;
        }
        // Persists only when an activity and a non-empty key are both given, and stores the merged
        // object rather than the raw response. apply() updates the in-memory preferences at once
        // but writes the file asynchronously.
        if (activity != null && !Utils.isEmpty(cacheKey)) {
            String json = JSONObject.toJSONString(this);
            SharedPreferences preferences = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(cacheKey,json);
            editor.apply();
        }
    }

    /**
     * Merges instead of replacing, so fields already set in memory stay when the cached copy lacks
     * them. A missing or empty entry leaves this object unchanged, and the method returns this for
     * chaining.
     */
    public LoginData loadFromPrefs(Activity activity,String cacheKey) {
        SharedPreferences preferences = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        String json = preferences.getString(cacheKey,"");
        if (!Utils.isEmpty(json)) {
            // Parses into a temporary instance, then copies its fields over with the same zero and
            // empty checks as updateFromJson.
            LoginData loginData = JSONObject.parseObject(json,LoginData.class);
            int tmp = loginData.authType;
            if (tmp != 0) {
                this.authType = tmp;
            }
            tmp = loginData.isAdult;
            if (tmp != 0) {
                this.isAdult = tmp;
            }
            tmp = loginData.sex;
            if (tmp != 0) {
                this.sex = tmp;
            }
            String uniqueId = loginData.uniqueId;
            if (!Utils.isEmpty(uniqueId)) {
                this.uniqueId = uniqueId;
            }
            setGameUserId(loginData.gameUserId);
            setCreateTime(loginData.createTime);
            setUnionid(loginData.unionid);
            setPhoneNum(loginData.phoneNum);
            setThreeId(loginData.threeId);
            setLoginType(loginData.loginType);
            tmp = loginData.age;
            if (tmp != 0) {
                this.age = tmp;
            }
        }
        return this;
    }
}
