/*
 * No fields or methods; instances are distinguishable only by their type.
 */
package com.torvera.truck.mobile.util.event;

public class MsgEvent {
}
