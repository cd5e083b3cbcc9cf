/*
 * Holds two UTM referrer values, campaign and content, with getters, setters and a readable
 * toString. After the no-argument constructor both are null until set, and toString then shows
 * them as the text null.
 */
package com.syrira.sdk.model;

public class Referrer {

    private String utmCampaign;
    private String utmContent;

    public Referrer() {
    }

    public Referrer(String utmCampaign, String utmContent) {
        this.utmCampaign = utmCampaign;
        this.utmContent = utmContent;
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public String getUtmContent() {
        return utmContent;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    public void setUtmContent(String utmContent) {
        this.utmContent = utmContent;
    }

    @Override
    public String toString() {
        return "Referrer{" +
                "utmCampaign='" + utmCampaign + '\'' +
                ", utmContent='" + utmContent + '\'' +
                '}';
    }
}
