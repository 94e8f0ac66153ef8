/*
 * Loads the region tree once from the asset text file and answers name and child lookups from
 * memory. Each line id,parent,name is stored as a name by id and appended to its parent's child
 * list in file order. init must run before the getters, which otherwise see empty maps.
 */
package com.velnenex.account.login;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Provinces, cities and areas of the address (asset regions_account.txt: id,parent,name). */
public class RegionManager {
    private static RegionManager instance;
    private final Map<Integer, String> names = new LinkedHashMap<Integer, String>();
    private final Map<Integer, List<Integer>> children = new LinkedHashMap<Integer, List<Integer>>();

    public static synchronized RegionManager getInstance() {
        if (instance == null) {
            instance = new RegionManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // Once anything is loaded, later calls return at once; a load that stored nothing is tried
        // again on the next call.
        if (!names.isEmpty()) return;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("regions_account.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Comment lines starting with # and blank lines are skipped.
                if (line.startsWith("#") || line.trim().length() == 0) continue;
                // A line with fewer than three fields or a non-numeric id throws, which ends the
                // whole load; rows read before it stay.
                String[] f = line.split(",");
                int id = Integer.parseInt(f[0].trim());
                int parent = Integer.parseInt(f[1].trim());
                names.put(id, f[2].trim());
                List<Integer> list = children.get(parent);
                if (list == null) {
                    list = new ArrayList<Integer>();
                    children.put(parent, list);
                }
                list.add(id);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Name of a region, "" for 0 or an unknown id. */
    public String getName(int regionId) {
        String name = names.get(regionId);
        return name == null ? "" : name;
    }

    /** Ids under a region (0: the provinces). */
    public List<Integer> getChildren(int parentId) {
        List<Integer> list = children.get(parentId);
        // An unknown parent gets a new empty list; a known one gets the stored list itself, so
        // changes to it change the table.
        return list == null ? new ArrayList<Integer>() : list;
    }
}
