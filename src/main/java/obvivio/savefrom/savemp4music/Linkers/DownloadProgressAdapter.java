/*
 * Lists downloads by their DownloadManager ids and draws each row's title, progress bar and status
 * line from a fresh query at bind time. The list holds only ids and nothing else about a download,
 * so whoever owns the list can redraw rows to show new progress. A row's status line joins a word
 * for the download state with the percentage, such as Downloading  25%.
 */
package obvivio.savefrom.savemp4music.Linkers;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvivio.savefrom.savemp4music.R;

/**
 * One row per pending download id. Each bind asks DownloadManager afresh, so the redraw that
 * DownloadFragment asks for every second shows the current progress.
 */
public class DownloadProgressAdapter extends RecyclerView.Adapter<DownloadProgressAdapter.Viewholder> {

    /**
     * Shared with the caller, not copied; rows follow its order and its size.
     */
    private ArrayList<Long> downloadIds;
    private DownloadManager downloadManager;

    public DownloadProgressAdapter(Context context, ArrayList<Long> downloadIds) {
        this.downloadIds = downloadIds;
        // The manager is fetched once here and reused by every bind.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public int getItemCount() {
        return downloadIds.size();
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        // Each bind runs one query filtered to this row's id, on the thread that binds, which for
        // RecyclerView is the main thread.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadIds.get(position)));
        try {
            // A download that DownloadManager no longer knows keeps an empty row.
            if (cursor == null || !cursor.moveToFirst()) {
                // Returning here still runs the finally block, so a non-null cursor is closed on
                // this path too.
                return;
            }
            long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // The total is -1 or 0 until the server has sent the size.
            int percent = total > 0 ? (int) (done * 100 / total) : 0;
            holder.tvTitle.setText(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));
            // percent came from long arithmetic, so done * 100 cannot overflow int before
            // dividing; 50 of 200 bytes gives 5000 / 200 = 25.
            holder.pbDownload.setProgress(percent);
            holder.tvStatus.setText(statusText(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) + "  " + percent + "%");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * STATUS_PENDING and any value not listed read as Pending.
     */
    private String statusText(int status) {
        switch (status) {
            case DownloadManager.STATUS_SUCCESSFUL:
                return "Completed";
            case DownloadManager.STATUS_FAILED:
                return "Failed";
            case DownloadManager.STATUS_PAUSED:
                return "Paused";
            case DownloadManager.STATUS_RUNNING:
                return "Downloading";
            default:
                return "Pending";
        }
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false);
        return new Viewholder(view);
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvStatus;
        ProgressBar pbDownload;

        public Viewholder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvtitle);
            pbDownload = itemView.findViewById(R.id.pbdownload);
            tvStatus = itemView.findViewById(R.id.tvstatus);
        }
    }
}
