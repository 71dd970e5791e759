package jn.app.browser.Russianbrowser.Utils;

import java.util.ArrayList;

import jn.app.browser.Russianbrowser.rest.model.HomeAdsData;

/**
 * Home-ads data loaded by Splash (from the server or the local cache).
 */
public class UpdateUtils {

    public static HomeAdsData homeAdsData;
    // The full-screen ads; stays null until a non-empty list has been loaded.
    public static ArrayList<HomeAdsData.FullAdsSubData> fullAdData = null;
}
