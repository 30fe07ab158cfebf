/*
 * Builds URL strings from a host value, using the HTTPS prefix when the image flag is true and
 * HTTP otherwise.
 */
package com.ralvevio.pos.restaurant.config;

public class AppConfig {

    public static String HTTP = "http://";
    public static String HTTPS = "https://";

    public static String Main_Link;

    public static String getAPI(String url,boolean isImageUrl){
        if (isImageUrl){
            return HTTPS+url+"/api/";
        }else {
            return HTTP+url+"/api/";
        }

    }

    /**
     * Same scheme choice as getAPI, but without the api suffix.
     */
    public static String getPath(String url,boolean isImageUrl) {
        if (isImageUrl) {
            return HTTPS + url ;
        } else {
            return HTTP + url;
        }
    }
}
