package cn.telvobex.feoa.event;

/**
 * EventBus event posted for every pushed message. type is the message's list type value; a
 * non-negative type makes the notice list reload its new-notice tab.
 */
public class EventJPushRefreshMessageCenter {
    public int type = -1;
}
