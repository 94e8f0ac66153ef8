package com.velnenex.framework.event;

/**
 * Posted when the framework finds a signed-in user.
 */
public class FIUserEvent {
}
