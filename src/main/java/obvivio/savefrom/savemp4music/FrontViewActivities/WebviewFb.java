package obvivio.savefrom.savemp4music.FrontViewActivities;

/**
 * The Facebook browser is the same site browser as WebActivity: HomeFragment opens it with the
 * "url" and "dirfolder" extras and no web tag, so the download button stays.
 */
public class WebviewFb extends WebActivity {
}
