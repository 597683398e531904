/*
 * Lists the .jpg and .jpeg files found in the hidden WhatsApp status folder on external storage.
 * They appear in a vertical RecyclerView through StatusImageAdpater, which receives the file names
 * and the folder path. When no image is found, a help message is shown instead. onCreateView sets
 * the folder before calling getStatusImages, so that method must not run earlier.
 */
package obvivio.savefrom.savemp4music.Fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import obvivio.savefrom.savemp4music.Linkers.StatusImageAdpater;
import obvivio.savefrom.savemp4music.R;

public class WpImagesFragment extends Fragment {

    private File hiddenpath;
    private StatusImageAdpater statusImageAdpater;
    private RecyclerView rcvImages;
    private TextView tvError;

    public WpImagesFragment() {
    }

    public ArrayList<String> getStatusImages() {
        // list() returns null when the folder is missing or unreadable, which yields an empty list
        // rather than an error.
        String[] filesList = hiddenpath.list();
        ArrayList<String> files = new ArrayList<String>();
        try {
            if (filesList != null) {
                for (String file : filesList) {
                    if (isImage(file))
                        files.add(file);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return files;
    }

    public boolean isImage(String str) {
        // The suffix check is case-sensitive, so names such as "A.JPG" or .png files are skipped.
        return (str.endsWith(".jpg") || str.endsWith(".jpeg"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wp_images, container, false);
        hiddenpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/WhatsApp/Media/.Statuses/");

        tvError = view.findViewById(R.id.tverror);
        rcvImages = view.findViewById(R.id.rcvwpImages);

        try {
            ArrayList<String> sList = getStatusImages();
            // getStatusImages never returns null, so the emptiness check alone chooses between the
            // list and the message.
            if(sList != null && !sList.isEmpty()) {
                statusImageAdpater = new StatusImageAdpater(getActivity() , sList, hiddenpath.getAbsolutePath(), true);
                rcvImages.setLayoutManager(new LinearLayoutManager(getActivity()));
                rcvImages.setAdapter(statusImageAdpater);
                tvError.setVisibility(View.GONE);
            } else {
                tvError.setVisibility(View.VISIBLE);
                tvError.setText("No Status Found\n Please Goto whatsapp and watch some status first \n Then you'll be able to download from here");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }
}
