/*
 * Holds three immutable strings: the consumer key, the consumer secret and the channel id. The
 * constructor sets them once, and callers read them directly as public final fields.
 */
package com.ixlavik.android;

/**
 * The app's credentials and channel that initialize() hands to InitTask.
 */
public class IxlavikSettings {
    public final String consumerKey;
    public final String consumerSecret;
    public final String channelId;

    public IxlavikSettings(String consumerKey, String consumerSecret, String channelId) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.channelId = channelId;
    }
}
