/*
 * Mutable holder for a single int index, zero until set.
 */
package com.torvera.truck.mobile.util.event;

public class TaskEvent {

    int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
