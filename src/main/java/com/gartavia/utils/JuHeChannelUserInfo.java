/*
 * Holds the four strings a channel reports for a logged-in account, handed to
 * onJuHeChannelLoginSuccess. It has only getters and setters and does no checks.
 */
package com.gartavia.utils;

/**
 * The channel account handed to the game after a login.
 */
public class JuHeChannelUserInfo {
    /**
     * Every field starts null, and a channel that never sets one leaves the game reading null.
     */
    private String channel_userid;
    private String channel_username;
    /**
     * The token is carried through as an opaque string; nothing here checks or refreshes it.
     */
    private String channel_token;
    private String channel_deviceid;

    public String getChannel_userid() {
        return channel_userid;
    }

    public void setChannel_userid(String channel_userid) {
        this.channel_userid = channel_userid;
    }

    public String getChannel_username() {
        return channel_username;
    }

    public void setChannel_username(String channel_username) {
        this.channel_username = channel_username;
    }

    public String getChannel_token() {
        return channel_token;
    }

    public void setChannel_token(String channel_token) {
        this.channel_token = channel_token;
    }

    public String getChannel_deviceid() {
        return channel_deviceid;
    }

    public void setChannel_deviceid(String channel_deviceid) {
        this.channel_deviceid = channel_deviceid;
    }
}
