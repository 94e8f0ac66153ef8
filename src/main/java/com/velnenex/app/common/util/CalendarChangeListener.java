package com.velnenex.app.common.util;

/**
 * The calendar screens' name for an ExtendOperationListener.
 */
public interface CalendarChangeListener extends ExtendOperationListener {
}
