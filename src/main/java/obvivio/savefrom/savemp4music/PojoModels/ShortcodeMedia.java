/*
 * Gson target for one post's media object, binding each annotated field to the JSON key named in
 * its SerializedName. Every field starts null, so any key missing from the response leaves its
 * getter returning null, and callers must check before use.
 */
package obvivio.savefrom.savemp4music.PojoModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShortcodeMedia {
    /**
     * Expose only matters when the Gson instance is built to exclude fields lacking it; otherwise
     * every field here binds regardless.
     */
    @Expose
    @SerializedName("__typename")
    String typename = null;

    @Expose
    @SerializedName("dimensions")
    Dimensions dimensions = null;

    /**
     * Each entry carries its own source and size strings, alongside the single displayUrl below.
     */
    @Expose
    @SerializedName("display_resources")
    List<DisplayResourses> displayResourses = null;

    @Expose
    @SerializedName("display_url")
    String displayUrl = null;

    @Expose
    @SerializedName("video_url")
    String videoUrl = null;

    /**
     * Boxed, so an absent is_video key yields null; unboxing getVideo() straight into a boolean
     * would then throw NullPointerException.
     */
    @Expose
    @SerializedName("is_video")
    Boolean video = null;

    @Expose
    @SerializedName("owner")
    Owner owner = null;

    @Expose
    @SerializedName("title")
    String title = null;

    public Dimensions getDimensions() {
        return this.dimensions;
    }

    public List<DisplayResourses> getDisplayResourses() {
        return this.displayResourses;
    }

    public String getDisplayUrl() {
        return this.displayUrl;
    }

    public Owner getOwner() {
        return this.owner;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTypename() {
        return this.typename;
    }

    public Boolean getVideo() {
        return this.video;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setDimensions(Dimensions dimensions) {
        this.dimensions = dimensions;
    }

    public void setDisplayResourses(List<DisplayResourses> displayResourses) {
        this.displayResourses = displayResourses;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public void setVideo(Boolean video) {
        this.video = video;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
