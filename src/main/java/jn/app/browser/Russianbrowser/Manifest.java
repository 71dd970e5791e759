/*
 * Holds the name of the C2D_MESSAGE custom permission as a string constant.
 */
package jn.app.browser.Russianbrowser;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "jn.app.browser.Russianbrowser.permission.C2D_MESSAGE";
  }
}
