// Stand-in for the ironSource LevelPlay SDK (not served here): the banner size the code asks for.
package com.ironsource.mediationsdk;

public class ISBannerSize {

    public static final ISBannerSize SMART = new ISBannerSize("SMART");

    public final String description;

    private ISBannerSize(String description) {
        this.description = description;
    }
}
