package cn.telvobex.feoa.event;

/**
 * EventBus event: shows or hides the red tip on the main menu's proceeding (事项) entry.
 */
public class EventJPushRefreshProceedingMenu {
    public boolean isProceedingMenuShow;
}
