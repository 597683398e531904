/*
 * Creates a Retrofit implementation of VideoDownloader, with Gson turning JSON replies into the
 * model classes.
 */
package obvivio.savefrom.savemp4music.Utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    /**
     * Built on each call, so a changed Constants.INSTA_BASEURL takes effect on the next request.
     * Callbacks run on the main thread, where the callers touch their views.
     */
    public VideoDownloader getVideoDownloader() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit rejects a base URL without a trailing slash, so INSTA_BASEURL must end with /.
        return new Retrofit.Builder()
                .baseUrl(Constants.INSTA_BASEURL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(VideoDownloader.class);
    }
}
