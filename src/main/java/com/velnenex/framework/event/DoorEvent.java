package com.velnenex.framework.event;

/**
 * Posted on the EventBus when the door (feature switch) config has been updated.
 */
public class DoorEvent {
}
