package com.ralvevio.pos.restaurant.listutils.model;

/**
 * A stored user row: id, name and session token.
 */
public class UserDetailToken {

    private int userid;
    private String username;
    private String usertoken;

    public UserDetailToken(int userid, String username, String usertoken) {
        this.userid = userid;
        this.username = username;
        this.usertoken = usertoken;
    }
}
