/*
 * Holds shared SDK constants: WeChat app settings kept as mutable statics that start as null,
 * integer flags for Alipay and WeChat SDK results, and two enums that pair a name with an int
 * code. getWhatByValue maps a message's what back to its MsgWhat by a linear search and returns
 * null for any code not listed, so callers must handle null.
 */
package com.evsanex.sdk.common;

public class Constants {
    public static String   WX_APP_ID;
    public static String   WX_APP_SECRET;
    public static String   WX_SERIAL_NO;

    /**
     * Four distinct values, 1 to 4, so each result source can be told apart by value alone.
     */
    public static final int ALI_SDK_PAY_FLAG    = 1;
    public static final int ALI_SDK_AUTH_FLAG   = 2;
    public static final int WX_SDK_PAY_FLAG     = 3;
    public static final int WX_SDK_PAY_H5_FLAG  = 4;

    /**
     * what is the code carried in Message.what. The values 1 to 6 are unique, which getWhatByValue
     * needs in order to return a single match.
     */
    public enum MsgWhat {
        SEND_SMS("send_sms",1),
        LOGIN("login",2),
        BIND_PHONE("bind_phone",3),
        REAL_AUTH("real_auth",4),
        GET_OPENID("get_openid",5),
        BIND_GAME_ID("bind_game_id",6)
        ;

        public String name;
        public int what;

        MsgWhat(String name, int what) {
            this.name = name;
            this.what = what;
        }

        public int getWhat() {
            return what;
        }
    }

    public static MsgWhat getWhatByValue(int value) {
        for (Constants.MsgWhat what : Constants.MsgWhat.values()) {
            if (what.getWhat() == value) {
                return what;
            }
        }
        return null;
    }

    /**
     * index runs from 1 to 7 in declaration order, separate from ordinal(), which starts at 0.
     */
    public enum AdType {
        VIDEO("video",1),
        FULLSCREEN("fullscreen",2),
        BANNER("banner",3),
        NATIVE_EXPRESS("native_express",4),
        INSERT("insert",5),
        SPLASH("splash",6),
        REWARD_VERIFY("reward_verify",7)
        ;

        public String name;
        public int index;

        private AdType(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
