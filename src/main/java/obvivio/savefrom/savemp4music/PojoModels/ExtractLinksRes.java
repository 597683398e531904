/*
 * Plain bean without Gson annotations, filled only through its setters, so each field is null
 * until set.
 */
package obvivio.savefrom.savemp4music.PojoModels;

/**
 * One video link of a page, as the link-extraction service lists it. WebActivity fills every
 * field, and the page's title and thumbnail are the same on each entry.
 */
public class ExtractLinksRes {
    private String title;
    private String thumbnail;
    private String url;
    private String quality;

    public String getQuality() {
        return this.quality;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
