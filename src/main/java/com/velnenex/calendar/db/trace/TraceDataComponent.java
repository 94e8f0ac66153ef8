/*
 * Common contract for trace tree nodes: composites hold children keyed by string, and leaves hold
 * one change with its date and timestamp.
 */
package com.velnenex.calendar.db.trace;

import java.util.Map;

public interface TraceDataComponent extends Cloneable{
	void setValue(String value);
	String getValue();
	void setKey(String key);
	String getKey();
	boolean isLeaf();
	String getDate();
	boolean removeChild(String key);
	void addChild(TraceDataComponent component);
	void setTimestamp(long time);
	long getTimestamp();
	Map<String, TraceDataComponent> getChildren();
	void clear();
}
