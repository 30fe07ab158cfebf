package com.ralvevio.pos.restaurant.listutils.model;

/**
 * A user (id and name) for user and complimentary pickers. Sorted by id, so the placeholder entry
 * with a negative id stays first.
 */
public class UserDetailList implements Comparable<UserDetailList> {

    private int userid;
    private String username;

    public UserDetailList(int userid, String username) {
        this.userid = userid;
        this.username = username;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public int compareTo(UserDetailList other) {
        return Integer.compare(userid, other.userid);
    }
}
