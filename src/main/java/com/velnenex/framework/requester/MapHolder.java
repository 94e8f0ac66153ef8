/*
 * Supplies a String map as RequestParams and creates it on first use. mapType picks its kind: 1
 * gives a LinkedHashMap that keeps insertion order, 2 gives a key-sorted TreeMap, and 0 or any
 * other value gives a HashMap.
 */
package com.velnenex.framework.requester;

import com.velnenex.sdk.common.http.RequestParams;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class MapHolder implements RequestParams {

    private Map<String, String> map;
    private int mapType;

    public MapHolder() {}

    public MapHolder(int mapType) {
        this.mapType = mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    @Override
    public Map<String, String> getParams() {
        // The map is created only once, so calling setMapType after the first getParams has no
        // effect on the map already returned.
        if(map == null){
            switch (mapType) {
                case 0:
                    this.map = new HashMap();
                    break;
                case 1:
                    this.map = new LinkedHashMap();
                    break;
                case 2:
                    this.map = new TreeMap();
                    break;
                default:
                    this.map = new HashMap();
                    break;
            }
        }
        return map;
    }



}
