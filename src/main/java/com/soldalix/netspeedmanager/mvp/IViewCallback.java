package com.soldalix.netspeedmanager.mvp;

/**
 * 界面回调: Presenter把接口返回交给界面
 */
public interface IViewCallback {

    // code: 接口返回的code; interfaceName: 接口名; data: 解析后的返回实体
    void statusChange(int code, String interfaceName, Object data);

    /**
     * Called instead of statusChange when the request itself fails, with text for the user.
     */
    void showNetworkError(String errorTip);

    // 界面是否仍可接收回调
    boolean isActive();
}
