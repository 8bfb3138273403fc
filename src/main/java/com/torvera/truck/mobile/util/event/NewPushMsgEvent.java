/*
 * Empty type whose instances carry no data beyond their class.
 */
package com.torvera.truck.mobile.util.event;

public class NewPushMsgEvent {
}
