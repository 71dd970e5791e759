/*
 * Holds five strings for one banner entry, all set together by the constructor and each readable
 * and replaceable through a matching getter and setter. No field is checked or copied, so whatever
 * the caller passes, null included, is stored and returned as is.
 */
package jn.app.browser.Russianbrowser.bean;

public class BannerAdd {

    String AppName;
    String PackageName;
    String ShortDiscription;
    String Logo;
    String Banner;

    /**
     * Arguments are assigned in field order, and since all five are Strings, passing two in the
     * wrong order compiles but swaps fields.
     */
    public BannerAdd(String AppName, String PackageName, String ShortDiscription, String Logo, String Banner) {
        this.AppName = AppName;
        this.PackageName = PackageName;
        this.ShortDiscription = ShortDiscription;
        this.Logo = Logo;
        this.Banner = Banner;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }

    public String getShortDiscription() {
        return ShortDiscription;
    }

    public void setShortDiscription(String shortDiscription) {
        ShortDiscription = shortDiscription;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getBanner() {
        return Banner;
    }

    public void setBanner(String banner) {
        Banner = banner;
    }

}
