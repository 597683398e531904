/*
 * Wraps the shortcode_media object of a parsed post response; the field stays null when that key
 * is absent.
 */
package obvivio.savefrom.savemp4music.PojoModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Graphql {

    @SerializedName("shortcode_media")
    @Expose
    ShortcodeMedia shortcodeMedia = null;

    public ShortcodeMedia getShortcodeMedia() {
        return this.shortcodeMedia;
    }

    public void setShortcodeMedia(ShortcodeMedia shortcodeMedia) {
        this.shortcodeMedia = shortcodeMedia;
    }
}
