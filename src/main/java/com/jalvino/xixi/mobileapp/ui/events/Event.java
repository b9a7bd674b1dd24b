/*
 * Common marker interface for the event classes; it declares no methods.
 */
package com.jalvino.xixi.mobileapp.ui.events;

public interface Event {
}
