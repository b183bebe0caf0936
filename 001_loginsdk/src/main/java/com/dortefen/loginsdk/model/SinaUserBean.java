/*
 * Holds a screen name and an extra string, each with plain accessors.
 */
package com.dortefen.loginsdk.model;

public class SinaUserBean implements Model {
    private String screenName;
    private String extra;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Prints only the screen name, under the label SinaBean; extra is left out.
     */
    @Override
    public String toString() {
        return "SinaBean [screen_name=" + screenName + "]";
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
