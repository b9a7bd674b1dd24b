/*
 * Fixed base addresses for the public image server and the command-style API endpoint.
 */
package com.jalvino.xixi.mobileapp.net;

public class URLConfig {

    public static final String IMAGE_SERVER_PUBLIC = "https://image.laundry.example";
    public static final String API_SERVER_PUBLIC = "https://api.laundry.example/shipwash-api/command";
}
