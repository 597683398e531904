/*
 * Holds one display_resources entry: an image source with its configured width and height, all as
 * strings.
 */
package obvivio.savefrom.savemp4music.PojoModels;

public class DisplayResourses {
    /**
     * Field names match the JSON keys, so Gson binds them without annotations.
     */
    private String config_height;
    private String config_width;
    private String src;

    public String getConfig_height() {
        return this.config_height;
    }

    public String getConfig_width() {
        return this.config_width;
    }

    public String getSrc() {
        return this.src;
    }

    public void setConfig_height(String config_height) {
        this.config_height = config_height;
    }

    public void setConfig_width(String config_width) {
        this.config_width = config_width;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
