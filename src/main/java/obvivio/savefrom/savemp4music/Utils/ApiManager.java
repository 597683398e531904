/*
 * Holds one shared RestClient, reached through getInstance; the holder class creates the instance
 * when first loaded.
 */
package obvivio.savefrom.savemp4music.Utils;

public class ApiManager {

    private static class SingletonHelper {
        private static final ApiManager uniqInstance = new ApiManager();
    }

    public static ApiManager getInstance() {
        return SingletonHelper.uniqInstance;
    }

    public RestClient restClient = new RestClient();
}
