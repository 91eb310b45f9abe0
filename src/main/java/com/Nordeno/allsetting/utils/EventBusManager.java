/*
 * Gives every caller the library's process-wide default EventBus, so posts and subscribers meet on
 * one instance.
 */
package com.Nordeno.allsetting.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The one EventBus the app posts on and registers with.
 */
public class EventBusManager {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
