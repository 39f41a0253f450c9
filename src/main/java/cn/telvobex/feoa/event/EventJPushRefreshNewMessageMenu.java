package cn.telvobex.feoa.event;

/**
 * EventBus event: shows or hides the red tip on the main menu's message (通知) entry.
 */
public class EventJPushRefreshNewMessageMenu {
    public boolean isNewMessageMenuShow;
}
