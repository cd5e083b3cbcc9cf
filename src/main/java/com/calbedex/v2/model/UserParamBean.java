/*
 * Holds the player's game user id, user id, friend count, role id and a user property string, set
 * through setters only. playerFriendsNum is an int and reads 0 when it is never set; the strings
 * read null.
 */
package com.calbedex.v2.model;

/**
 * The player's ids and properties. Sent as part of a record by CalbeDexV2API.
 */
public class UserParamBean {
    private String vGameUsersid;
    private String vUsersid;
    private int playerFriendsNum;
    private String roleId;
    private String userProperty;

    public void setvGameUsersid(String vGameUsersid) {
        this.vGameUsersid = vGameUsersid;
    }

    public void setvUsersid(String vUsersid) {
        this.vUsersid = vUsersid;
    }

    public void setPlayerFriendsNum(int playerFriendsNum) {
        this.playerFriendsNum = playerFriendsNum;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setUserProperty(String userProperty) {
        this.userProperty = userProperty;
    }
}
