package com.velnenex.app.common.data;

/**
 * Marks the data types a DataManager handles.
 */
public interface BaseData {
}
