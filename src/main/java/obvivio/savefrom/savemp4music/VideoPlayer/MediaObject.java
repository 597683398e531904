/*
 * Data holder for one file of the media list: the identity fields come in through the constructor,
 * the measured values through setters.
 */
package obvivio.savefrom.savemp4music.VideoPlayer;

import obvivio.savefrom.savemp4music.Utils.MediaType;

/**
 * One media store file: its id, path, kind and date, with the duration in milliseconds, the size
 * in bytes and the resolution that the list reads from the store.
 */
public class MediaObject {
    private int id;
    private String path;
    private MediaType type;
    private long dateTaken;
    private long duration;
    private long size;
    private String resolution;

    /**
     * Duration and size stay 0 and resolution stays null until their setters are called.
     */
    public MediaObject(int id, String path, MediaType type, long dateTaken) {
        this.id = id;
        this.path = path;
        this.type = type;
        this.dateTaken = dateTaken;
    }

    public long getDuration() {
        return this.duration;
    }

    public int getId() {
        return this.id;
    }

    public String getPath() {
        return this.path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
