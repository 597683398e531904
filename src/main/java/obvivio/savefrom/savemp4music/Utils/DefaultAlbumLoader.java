/*
 * Draws video thumbnails into image views through Glide.
 */
package obvivio.savefrom.savemp4music.Utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads thumbnails of local media files.
 */
public class DefaultAlbumLoader {

    /**
     * Shows a still frame of the video at path, decoded at width x height. The id is the media
     * store's and is not needed to find the file.
     */
    public void loadVideo(ImageView imageView, String path, int id, int width, int height) {
        // asBitmap makes Glide decode a single frame, and override fixes the decoded size so a
        // large video is not decoded at full resolution.
        Glide.with(imageView.getContext()).asBitmap().load(path).override(width, height).into(imageView);
    }
}
