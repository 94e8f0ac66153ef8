/*
 * Adds no behavior of its own; it only forwards the context and name to the superclass
 * constructor.
 */
package com.velnenex.sdk.common.database;

import android.content.Context;

/**
 * The DAO under its other name (name: the provider authority, the package name).
 */
public class SimpleDAO extends BaseDAOImpl {
    public SimpleDAO(Context context, String name) {
        super(context, name);
    }
}
