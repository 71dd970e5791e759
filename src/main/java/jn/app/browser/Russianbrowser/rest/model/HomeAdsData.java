/*
 * Data holders for the home-ads payload with getters only; nothing here writes the fields, so each
 * keeps what the parser stored, and one nothing wrote stays null.
 */
package jn.app.browser.Russianbrowser.rest.model;

import java.util.ArrayList;

/**
 * The home-ads JSON: the ads grid on the home screen, the circle ads and the full-screen ads.
 */
public class HomeAdsData {

    private ArrayList<AdsSubData> advDetail;
    private ArrayList<AdsSubData> advDetailCircleAds;
    private ArrayList<FullAdsSubData> fullAdsSubList;

    /**
     * The getters hand out the stored lists themselves, so a caller's changes show here too.
     */
    public ArrayList<AdsSubData> getAdvDetail() {
        return advDetail;
    }

    public ArrayList<AdsSubData> getAdvDetailCircleAds() {
        return advDetailCircleAds;
    }

    public ArrayList<FullAdsSubData> getFullAdsSubList() {
        return fullAdsSubList;
    }

    /**
     * One entry of either the grid list or the circle list; both use the same shape.
     */
    public static class AdsSubData {
        private String appName;
        // Image path relative to the ads host.
        private String appIcon;
        private String appLink;

        public String getAppName() {
            return appName;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public String getAppLink() {
            return appLink;
        }
    }

    /**
     * One full-screen ad; every value, rating included, is kept as a String, so any number must be
     * parsed by the caller.
     */
    public static class FullAdsSubData {
        private String appName;
        // Image paths relative to the ads host.
        private String appIcon;
        private String appBanner;
        private String appRating;
        private String appDownload;
        private String appDescription;
        private String appPackage;

        public String getAppName() {
            return appName;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public String getAppBanner() {
            return appBanner;
        }

        public String getAppRating() {
            return appRating;
        }

        public String getAppDownload() {
            return appDownload;
        }

        public String getAppDescription() {
            return appDescription;
        }

        public String getAppPackage() {
            return appPackage;
        }
    }
}
