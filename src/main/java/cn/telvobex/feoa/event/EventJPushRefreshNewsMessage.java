package cn.telvobex.feoa.event;

/**
 * EventBus event: a news (5) or announcement (6) list type whose tab should reload.
 */
public class EventJPushRefreshNewsMessage {
    public int type = -1;
}
