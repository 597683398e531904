package obvivio.savefrom.savemp4music.Utils;

public class Constants {

    public static String ROOT_DIRECTORY = "AllVideoDownloader";
    public static String SUB_DIR_VIDEO = "AvdVideos";

    /**
     * Fragment tags. Application.startTimer finds the download fragment by DOWNLOADFRAGTAG, so the
     * tag used when adding it must match.
     */
    public static String HOMEFRAGTAG = "HomeFragment";
    public static String DOWNLOADFRAGTAG = "DownloadFragment";
    public static String DIRECTORYFRAGTAG = "DirectoryFragment";
    public static String DASHBOARDFRAGTAG = "DashboardFragment";
    public static String ABOUTFRAGTAG = "AboutFragment";

    /**
     * Service addresses, read when each call is made, so a run can point them at another host.
     */
    public static String INSTA_BASEURL = VideoDownloader.BASEURl;
    public static String EXTRACT_LINKS_URL = "https://www.saveitoffline.com/process/";
}
