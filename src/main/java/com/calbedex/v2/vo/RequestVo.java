/*
 * A value object built with the default no-argument constructor, so every field starts at its
 * default: null for strings, 0 for level and playerFriendsNum. Only vGameId, vUsersid, vOpenId and
 * userProperty have setters; the other fields have getters alone and nothing in this class assigns
 * them.
 */
package com.calbedex.v2.vo;

/**
 * What a player login, logout or register tells CalbeDexV2API; PlayerLoginHandler copies the fields that are set.
 */
public class RequestVo {
    private String extStr1;
    private String guestFlag;
    private String channelOpenId;
    private String innerExtProps;
    private String loginType;
    private String gameSvrId;
    private String vGameId;
    private String vUsersid;
    private String zoneId;
    /**
     * An int that defaults to 0; unlike the strings, it has no null to mark it as missing.
     */
    private int level;
    /**
     * Has the same int default as level: it reads 0 both when it is unset and when the player has
     * no friends.
     */
    private int playerFriendsNum;
    private String vOpenId;
    private String vGameUsersid;
    private String roleId;
    private String userProperty;
    private String bandFlag;

    public String getExtStr1() {
        return extStr1;
    }

    public String getGuestFlag() {
        return guestFlag;
    }

    public String getChannelOpenId() {
        return channelOpenId;
    }

    public String getInnerExtProps() {
        return innerExtProps;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getGameSvrId() {
        return gameSvrId;
    }

    public String getvGameId() {
        return vGameId;
    }

    public void setvGameId(String vGameId) {
        this.vGameId = vGameId;
    }

    public String getvUsersid() {
        return vUsersid;
    }

    public void setvUsersid(String vUsersid) {
        this.vUsersid = vUsersid;
    }

    public String getZoneId() {
        return zoneId;
    }

    public int getLevel() {
        return level;
    }

    public int getPlayerFriendsNum() {
        return playerFriendsNum;
    }

    public String getvOpenId() {
        return vOpenId;
    }

    public void setvOpenId(String vOpenId) {
        this.vOpenId = vOpenId;
    }

    public String getvGameUsersid() {
        return vGameUsersid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getUserProperty() {
        return userProperty;
    }

    public void setUserProperty(String userProperty) {
        this.userProperty = userProperty;
    }

    public String getBandFlag() {
        return bandFlag;
    }
}
