/*
 * A bare video player screen: one VideoView with the standard media controller, fed from the
 * intent.
 */
package obvivio.savefrom.savemp4music.VideoPlayer;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import obvivio.savefrom.savemp4music.R;

/**
 * Plays the file of the "path" extra with playback controls, titled with the "title" extra.
 */
public class MediaMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_main);
        setTitle(getIntent().getStringExtra("title"));
        VideoView videoView = findViewById(R.id.videoview);
        MediaController controller = new MediaController(this);
        // Anchoring places the controls over the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        // start may come before the file is prepared; VideoView then begins playback once
        // preparation ends.
        videoView.start();
    }
}
