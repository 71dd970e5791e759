package jn.app.browser.Russianbrowser.rest;

import jn.app.browser.Russianbrowser.rest.model.VersionData;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    // Raw home-ads JSON; Splash parses it into HomeAdsData and caches it.
    @GET("homeads")
    Call<ResponseBody> getHomeAdsData(@Query("aId") String packageName);

    @GET("version")
    Call<VersionData> getVersionData(@Query("aId") String packageName);
}
