package com.fendavex.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Gives the screens the process-wide default greenrobot EventBus.
 */
public class EventBusHelper {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
