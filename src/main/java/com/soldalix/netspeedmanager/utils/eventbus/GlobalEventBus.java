/*
 * Returns EventBus's default instance, so every poster and subscriber shares one bus.
 */
package com.soldalix.netspeedmanager.utils.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * 全局事件总线
 */
public class GlobalEventBus {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
