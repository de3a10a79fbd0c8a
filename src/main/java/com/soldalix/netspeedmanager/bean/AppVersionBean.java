/*
 * Read-only form of the version-check reply. It has only getters, so its values come from
 * deserialisation. data holds the version name, description, download URL and update flag.
 */
package com.soldalix.netspeedmanager.bean;

/**
 * app版本更新返回
 */
public class AppVersionBean extends BaseCallbackData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String versionName;
        private String versionDesc;
        private String downloadUrl;
        // 1: 强制更新
        private int mustUpdate;

        public String getVersionName() {
            return versionName;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public int getMustUpdate() {
            return mustUpdate;
        }
    }
}
