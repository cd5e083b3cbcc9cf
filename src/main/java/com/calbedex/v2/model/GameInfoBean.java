/*
 * Holds where a record comes from: channel, client version, game server, game app key and id,
 * zone, player uid, level and a band flag. Every field has a setter and none has a getter, and a
 * string left unset stays null.
 */
package com.calbedex.v2.model;

/**
 * The game and channel a record comes from, and the player's place in it. Sent as part of a record by CalbeDexV2API.
 */
public class GameInfoBean {
    private String channelID;
    private String clientVersion;
    private String gameSvrId;
    private String vGameAppkey;
    private String vGameId;
    private String zoneId;
    private String uid;
    /**
     * An int, so a record with no level set carries 0, which looks the same as a real level 0.
     */
    private int level;
    private String bandFlag;

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setGameSvrId(String gameSvrId) {
        this.gameSvrId = gameSvrId;
    }

    public void setvGameAppkey(String vGameAppkey) {
        this.vGameAppkey = vGameAppkey;
    }

    public void setvGameId(String vGameId) {
        this.vGameId = vGameId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBandFlag(String bandFlag) {
        this.bandFlag = bandFlag;
    }
}
