/*
 * Login reply: data holds the session token and a user_info block with a nickname and an avatar.
 * Only UserInfoBean has setters, so those two values can be changed after parsing while the token
 * cannot.
 */
package com.soldalix.netspeedmanager.bean;

/**
 * 登录返回; DataBean也作为登录信息保存在本地
 */
public class LoginCallbackData extends BaseCallbackData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        private UserInfoBean user_info;

        public String getToken() {
            return token;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public static class UserInfoBean {
            private String nickname;
            private String avatar;

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }
    }
}
