/*
 * Plain model for one menu row: an icon resource id, a title, content text and an optional target
 * activity class. A new instance has canOpt true and every other field zero or null, so a row
 * needs setActivityClass before it has anything to open.
 */
package com.soldalix.netspeedmanager.bean;

/**
 * "我的"页面的菜单项
 */
public class OtherViewItemBean {

    private int imgResId;
    private String title;
    private String content;
    private Class<?> activityClass;
    // 可点击打开activityClass; 默认可以
    private boolean canOpt = true;

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public boolean isCanOpt() {
        return canOpt;
    }

    public void setCanOpt(boolean canOpt) {
        this.canOpt = canOpt;
    }
}
