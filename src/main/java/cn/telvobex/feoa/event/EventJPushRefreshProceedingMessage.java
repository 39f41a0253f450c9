package cn.telvobex.feoa.event;

import java.util.List;

/**
 * EventBus event: the list type values (FEEnum.ListRequestType) of the proceeding tabs that
 * should reload.
 */
public class EventJPushRefreshProceedingMessage {
    public List<Integer> types;
}
