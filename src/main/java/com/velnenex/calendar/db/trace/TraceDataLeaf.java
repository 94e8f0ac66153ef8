/*
 * Terminal node of a trace tree holding one property change: key, new and previous value, date and
 * timestamp. Child operations only log and return false or null.
 */
package com.velnenex.calendar.db.trace;

import com.velnenex.sdk.core.Logger;

import java.util.Map;

public class TraceDataLeaf implements TraceDataComponent {
	private String key;
	private String value;
	private String preValue;
	private String date;

	private long timestamp;
	
	public TraceDataLeaf() {
	}

	/**
	 * Shallow copy through Object.clone, allowed because TraceDataComponent extends Cloneable. The
	 * fields are strings and a long, so a copy keeps its values after clear on the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
	
	@Override
	public void addChild(TraceDataComponent component) {
		Logger.log("TraceDataLeaf", "TraceDataLeaf Don't save TraceDataComponent");

	}

	@Override
	public Map<String, TraceDataComponent> getChildren() {
		Logger.log("TraceDataLeaf", "TraceDataLeaf Don't getCompositeMap");
		// collectLeaves only asks composites for children, and its null check covers this return.
		return null;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public boolean removeChild(String key) {
		Logger.log("TraceDataLeaf", "TraceDataLeaf Don't removeComposite");
		return false;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public void clear() {
		// Nulls key and value and zeroes the timestamp; preValue and date are left as they were.
		Logger.log("TraceDataLeaf", "TraceDataLeaf Don't removeComposite");
		key = null;
		value = null;
		timestamp = 0;
	}

	@Override
	public String getDate() {
		return date;
	}

	public String getPreValue() {
		return preValue;
	}

	public void setPreValue(String preValue) {
		this.preValue = preValue;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * 复制
	 *
	 * @return 拷贝
	 * @throws CloneNotSupportedException
	 */
	public TraceDataComponent copy() throws CloneNotSupportedException {
		return (TraceDataComponent) super.clone();
	}
}
