/*
 * Declares an empty class in the firebase package.
 */
package com.ralvevio.pos.restaurant.firebase;

public class MyFirebaseInstanceIdService {
}
