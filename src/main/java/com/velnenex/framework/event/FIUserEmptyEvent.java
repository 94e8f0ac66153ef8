package com.velnenex.framework.event;

/**
 * Posted when the framework finds no signed-in user.
 */
public class FIUserEmptyEvent {
}
