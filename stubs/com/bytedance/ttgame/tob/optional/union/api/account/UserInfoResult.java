/* Stand-in for the union partner SDK's sign-in result (see IUnionService). */
package com.bytedance.ttgame.tob.optional.union.api.account;

public class UserInfoResult {
    public int code;
    public String message;
    public UserInfo data;

    public static UserInfoResult success(String token, String nickname, String avatarUrl) {
        UserInfoResult result = failure(0, "success");
        result.data = new UserInfo(token, new ExtraData(nickname, avatarUrl));
        return result;
    }

    public static UserInfoResult failure(int code, String message) {
        UserInfoResult result = new UserInfoResult();
        result.code = code;
        result.message = message;
        return result;
    }

    public static class UserInfo {
        private final String token;
        private final ExtraData extraData;

        public UserInfo(String token, ExtraData extraData) {
            this.token = token;
            this.extraData = extraData;
        }

        public String getToken() {
            return token;
        }

        public ExtraData getExtraData() {
            return extraData;
        }
    }

    public static class ExtraData {
        private final String nickname;
        private final String avatarUrl;

        public ExtraData(String nickname, String avatarUrl) {
            this.nickname = nickname;
            this.avatarUrl = avatarUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }
}
