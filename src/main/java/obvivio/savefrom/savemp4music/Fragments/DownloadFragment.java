/*
 * Shows a list of downloads whose ids come from the same "downloadlist" preference that
 * DownloadCompleteReceiver prunes. The view hands a snapshot of the stored ids to
 * DownloadProgressAdapter. A Timer asks the adapter to redraw once per second on the UI thread.
 * onResume shows or hides the empty message based on the stored list at that moment. The timer
 * starts in onCreateView and is cancelled in onDestroyView, so it runs only while the view exists.
 */
package obvivio.savefrom.savemp4music.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import obvivio.savefrom.savemp4music.Linkers.DownloadProgressAdapter;
import obvivio.savefrom.savemp4music.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class DownloadFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private DownloadProgressAdapter adapter;
    private RecyclerView rvDownloads;

    private String mParam1;
    private String mParam2;
    private Timer timer;
    private RelativeLayout rlEmptyMsg;

    public static DownloadFragment newInstance(String param1, String param2) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when nothing has been stored under the key, so each caller checks before use.
     */
    public ArrayList<Long> getArrayList(String key, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return new Gson().fromJson(prefs.getString(key, null), new TypeToken<ArrayList<Long>>(){}.getType());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_download, container, false);
        ArrayList<Long> downloadList = getArrayList("downloadlist", getActivity());
        // The timer must exist before startTimer schedules on it.
        timer = new Timer();
        startTimer();
        // A missing preference becomes an empty list so the adapter never receives null.
        if (downloadList == null) {
            downloadList = new ArrayList<>();
        }

        rlEmptyMsg=v.findViewById(R.id.rlempty);
        rvDownloads = v.findViewById(R.id.rcvdownload);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvDownloads.setLayoutManager(linearLayoutManager);
        adapter = new DownloadProgressAdapter(getActivity(), downloadList);
        rvDownloads.setAdapter(adapter);
        return v;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // Cancelling stops the once-per-second redraw so it no longer reaches a destroyed view;
        // purge drops the cancelled task and the field is cleared.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer=null;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            // The empty message is visible for a missing or zero-length stored list and hidden
            // otherwise; for example [] shows it and [42] hides it.
            if (getArrayList("downloadlist", getActivity())!=null) {
                if (getArrayList("downloadlist", getActivity()).size() < 1) {
                    rlEmptyMsg.setVisibility(View.VISIBLE);
                } else {
                    rlEmptyMsg.setVisibility(View.INVISIBLE);
                }
            }
            else{
                rlEmptyMsg.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Start the timer
     */
    public void startTimer() {
        // Tell the timer what to do ( Update )
        timer.schedule(new TimerTask() {
            // Runs first with no delay, then every 1000 ms on the Timer's own background thread.
            @Override
            public void run() {
                try{
                    update();
                }catch (Exception e){e.printStackTrace();}
            }
        }, 0, 1000);
    }

    /**
     * Update the ui
     */
    public void update() {
        try{
            // The adapter is touched only through runOnUiThread because the timer thread may not
            // change views; once detached, getActivity returns null and the resulting exception is
            // caught and printed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }
}
