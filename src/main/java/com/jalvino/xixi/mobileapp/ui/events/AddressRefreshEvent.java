/*
 * Fieldless Event; receivers tell it apart only by its class.
 */
package com.jalvino.xixi.mobileapp.ui.events;

public class AddressRefreshEvent implements Event {
}
