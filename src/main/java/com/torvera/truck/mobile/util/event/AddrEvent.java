/*
 * Empty class with no fields, so only its type carries meaning.
 */
package com.torvera.truck.mobile.util.event;

public class AddrEvent {
}
