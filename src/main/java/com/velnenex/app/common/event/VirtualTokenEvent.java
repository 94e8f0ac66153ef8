package com.velnenex.app.common.event;

/**
 * Posted when the virtual user's token has changed.
 */
public class VirtualTokenEvent {
}
