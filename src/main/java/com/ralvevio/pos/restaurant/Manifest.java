/*
 * Holds the app's custom permission name as a string constant.
 */
package com.ralvevio.pos.restaurant;

public final class Manifest
{
    public final static class permission
    {
        public static final String ACCESS_DATA = "com.ralvevio.pos.restaurant.ACCESS_DATA";
    }
}
