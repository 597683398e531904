/*
 * Retrofit GET call whose target comes entirely from the url argument, with the body converted to
 * InstagramRes.
 */
package obvivio.savefrom.savemp4music.Utils;

import obvivio.savefrom.savemp4music.PojoModels.InstagramRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface VideoDownloader {
    public static final String BASEURl = "https://www.instagram.com/";
    public static final String ENDPOINT = "/?__a=1";

    @GET
    Call<InstagramRes> getInstaPostfeed(@Url String url);
}
