/*
 * Contract for a store of BaseData records. It covers inserting (optionally capped by a limit),
 * reading the current item, tracking the update time, describing the source, counting and
 * clearing.
 */
package com.velnenex.app.common.imanager;

import com.velnenex.app.common.data.BaseData;

public interface DataManager<T extends BaseData> {
    int insert(T data);

    int insertWithLimit(T data, int limit);

    T getCurrent();

    void setUpdateTime(long updateTime);

    long getLastUpdate();

    String getKey();

    String getName();

    boolean isEnabled();

    String getUrl();

    String getTitle();

    String getContent();

    String getDescription();

    int getCount();

    void clear();
}
