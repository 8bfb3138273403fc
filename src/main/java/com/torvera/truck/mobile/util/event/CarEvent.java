/*
 * Holds no data; an instance signals purely through its class type.
 */
package com.torvera.truck.mobile.util.event;

public class CarEvent {
}
