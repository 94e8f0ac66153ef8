/*
 * Wraps one mutable boolean so it can be shared and changed by reference.
 */
package com.velnenex.period.base.c;

public class BooleanHolder {
    public boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }
}
