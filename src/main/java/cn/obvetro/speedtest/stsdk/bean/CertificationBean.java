/*
 * Holds the app record returned by certification and is filled only through setters. getToken is
 * its one reader and returns the key field.
 */
package cn.obvetro.speedtest.stsdk.bean;

/**
 * 认证返回的应用信息
 */
public class CertificationBean {
    private String appId;
    private String appType;
    private String createdAt;
    private int id;
    /**
     * key doubles as the token that getToken returns.
     */
    private String key;
    private String status;
    private String updatedAt;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * 认证通过后服务器确认的 key 即令牌
     */
    public String getToken() {
        return key;
    }
}
