package com.jalvino.xixi.mobileapp.net;

public class URLConfig {

    public static final String IMAGE_SERVER_PUBLIC = "http://image.laundry.example";
    public static final String API_SERVER_PUBLIC = "http://api.laundry.example/shipwash-api/command";
}
