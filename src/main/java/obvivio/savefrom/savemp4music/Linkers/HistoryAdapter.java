/*
 * Fills a list adapter with the saved web addresses at construction; later changes to the history
 * show only in a new adapter.
 */
package obvivio.savefrom.savemp4music.Linkers;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.util.ArrayList;

import obvivio.savefrom.savemp4music.Utils.Functions;

/**
 * One row per address of the saved web history, oldest first, in the given TextView row layout.
 */
public class HistoryAdapter extends ArrayAdapter<String> {

    public HistoryAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
        ArrayList<String> history = Functions.getWebHistory(context);
        // A null history leaves the adapter empty.
        if (history != null) {
            addAll(history);
        }
    }
}
