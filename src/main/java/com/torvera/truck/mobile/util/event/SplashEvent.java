/*
 * Carries no data; only the type itself distinguishes it.
 */
package com.torvera.truck.mobile.util.event;

public class SplashEvent {
}
