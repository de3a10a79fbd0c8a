/*
 * Mutable holder for the token fields of an authorization reply plus two profile fields.
 * WXEntryActivity fills accessToken, openId, refreshToken and scope, then carries the bean as the
 * content of its success event. The shown code never sets nickname or headimgurl, so they stay
 * null unless a caller sets them.
 */
package com.soldalix.netspeedmanager.wxapi;

/**
 * 微信授权得到的token及用户信息
 */
public class WXTokenInfoBean {

    private String accessToken;
    private String openId;
    private String refreshToken;
    private String scope;
    private String nickname;
    private String headimgurl;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
