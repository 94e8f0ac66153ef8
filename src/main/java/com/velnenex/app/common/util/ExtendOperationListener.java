/*
 * A single callback taking an int code and an untyped payload object.
 */
package com.velnenex.app.common.util;

/**
 * Hears the operations ErrorReporter dispatches (a code and its data).
 */
public interface ExtendOperationListener {
    void excuteExtendOperation(int entityType, Object obj);
}
