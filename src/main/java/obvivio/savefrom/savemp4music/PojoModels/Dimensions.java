/*
 * Gson model of a media size; the boxed fields stay null when a key is missing, so check them
 * before unboxing.
 */
package obvivio.savefrom.savemp4music.PojoModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Dimensions {

    @Expose
    @SerializedName("height")
    Integer height = null;

    @Expose
    @SerializedName("width")
    Integer width = null;

    public Integer getHeight() {
        return this.height;
    }

    public Integer getWidth() {
        return this.width;
    }
}
