/*
 * Builds a fresh Retrofit client on each call, reading the base address from AppPrefs then, with
 * Gson converting response bodies; Retrofit rejects a base address not ending in '/'.
 */
package jn.app.browser.Russianbrowser.rest;

import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.adsconfig.AppController;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    // Retrofit on the API address stored in AppPrefs.
    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(new AppPrefs(AppController.getInstance()).getApiURL())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
