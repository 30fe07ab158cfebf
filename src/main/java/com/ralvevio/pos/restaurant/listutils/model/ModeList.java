package com.ralvevio.pos.restaurant.listutils.model;

/**
 * Element type of the payment screens' mode lists, which are only created and cleared.
 */
public class ModeList {
}
