package jn.app.browser.Russianbrowser.adsconfig;

public class ConstantKey {

    // Play Store developer name for "more apps" links (placeholder, URI-safe).
    public static final String DEV_NAME = "ExampleDeveloper";
}
