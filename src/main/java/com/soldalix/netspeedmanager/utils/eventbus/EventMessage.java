/*
 * Plain event payload posted on GlobalEventBus. Subscribers switch on msgType, and content stays
 * null unless set, as with the 105 re-login event from BasePresentImpl.
 */
package com.soldalix.netspeedmanager.utils.eventbus;

/**
 * 全局事件: msgType为事件类型, content为附带内容
 */
public class EventMessage {

    private int msgType;
    private Object content;

    public EventMessage() {
    }

    public EventMessage(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
