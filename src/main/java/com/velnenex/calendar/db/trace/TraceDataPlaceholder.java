/*
 * Empty class that declares no fields, methods or behaviour.
 */
package com.velnenex.calendar.db.trace;

public class TraceDataPlaceholder {
}
