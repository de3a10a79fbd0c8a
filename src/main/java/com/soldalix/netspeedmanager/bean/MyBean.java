/*
 * Profile reply: data.userInfo gives the nickname and the avatar, read-only here, unlike the
 * settable copy in LoginCallbackData; the field is camelCase userInfo there as opposed to
 * user_info.
 */
package com.soldalix.netspeedmanager.bean;

/**
 * 我的(个人信息)返回
 */
public class MyBean extends BaseCallbackData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private UserInfoBean userInfo;

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public static class UserInfoBean {
            private String nickname;
            private String avatar;

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }
        }
    }
}
