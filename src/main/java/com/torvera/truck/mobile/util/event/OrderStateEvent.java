/*
 * Mutable holder for one int state, zero until set.
 */
package com.torvera.truck.mobile.util.event;

public class OrderStateEvent {
    int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
