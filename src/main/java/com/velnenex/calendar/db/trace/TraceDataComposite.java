/*
 * Node of a trace tree owned by a Traceable. It records property changes as leaves dated with the
 * owner's primary key, and registers itself with the TraceDataControl singleton so they can later
 * be collected and uploaded.
 */
package com.velnenex.calendar.db.trace;

import java.util.HashMap;
import java.util.Map;

public class TraceDataComposite implements TraceDataComponent {

	private Traceable owner = null;

	private String key;
	private String value;
	private HashMap<String, TraceDataComponent> children = new HashMap<>();
	private long timestamp;

	/**
	 * Starts false, so addChild and addLeaf do nothing until setEnabled(true) is called.
	 */
	private boolean enabled = false;

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void addChild(TraceDataComponent component) {
		if (!enabled)
			return;
		if(component != null) {
			// Children are keyed by leaf key plus owner primary key, so a second change to the
			// same property on the same date replaces the first. Each add reports this composite
			// to the control again.
			children.put(component.getKey() + getDate(), component);
			TraceDataControl.getInstance().addTrace(owner, this);
		}
	}

	@Override
	public Map<String, TraceDataComponent> getChildren() {
		return children;
	}

	public void addLeaf(String propertyName, String afterValue, String preValue) {
		if(!enabled) {
			return;
		}
		TraceDataLeaf leaf = new TraceDataLeaf();
		leaf.setKey(propertyName);
		leaf.setValue(afterValue);
		leaf.setTimestamp(System.currentTimeMillis());
		leaf.setPreValue(preValue);
		leaf.setDate(getDate());
		this.addChild(leaf);
	}

	public TraceDataComposite(Traceable owner) {
		this.owner = owner;
	}

	@Override
	public boolean isLeaf() {
		return false;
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
		return children.remove(key) != null;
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
		// Each child is cleared first, which nulls a leaf's key and value, and then the map is
		// emptied. This composite's own key, value and timestamp are kept.
		for(Map.Entry<String, TraceDataComponent> entry: children.entrySet()) {
			TraceDataComponent component = entry.getValue();
			if(component != null) {
				component.clear();
			}
		}
		children.clear();
	}

	@Override
	public String getDate() {
		// Falls back to an empty string when there is no owner.
		return owner != null ? owner.getPrimaryKey() : "";
	}
}
