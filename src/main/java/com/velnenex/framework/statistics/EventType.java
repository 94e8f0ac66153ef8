/*
 * Three event kinds; the enum carries no values or behaviour beyond its constants.
 */
package com.velnenex.framework.statistics;

/**
 * Kinds of statistics events.
 */
public enum EventType {
    TYPE_EVENT,
    TYPE_ACTIVITY,
    TYPE_FRAGMENT
}
