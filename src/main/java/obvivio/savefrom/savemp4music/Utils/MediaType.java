/*
 * Three media kinds: video, photo and audio.
 */
package obvivio.savefrom.savemp4music.Utils;

public enum MediaType {
    VIDEO,
    PHOTO,
    AUDIO
}
