/*
 * Base for tab fragments: onCreateView inflates fragment_abstract_tab, binds its content,
 * empty-state, list and progress views to fields, then calls the subclass hook. setProgress can be
 * called from any thread because it posts to the main thread, while contentLoaded touches the
 * views directly and so must run on the main thread.
 */
package com.qualarex.baby.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualarex.baby.R;

/**
 * A list with a progress bar while it loads, and an empty state.
 */
public abstract class AbstractTabFragment extends Fragment {

    LinearLayout contentLL;
    LinearLayout emptyLL;
    TextView emptyTitleTV;
    TextView emptyTV;
    ListView fragmentFollowLV;
    private ProgressBar progressBar;
    private TextView progressTV;
    /**
     * Bound to the main looper, so Runnables posted from background threads update the views on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abstract_tab, container, false);
        contentLL = (LinearLayout) view.findViewById(R.id.contentLL);
        emptyLL = (LinearLayout) view.findViewById(R.id.emptyLL);
        emptyTitleTV = (TextView) view.findViewById(R.id.emptyTitleTV);
        emptyTV = (TextView) view.findViewById(R.id.emptyTV);
        fragmentFollowLV = (ListView) view.findViewById(R.id.fragmentFollowLV);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressTV = (TextView) view.findViewById(R.id.progressTV);
        // Runs after every field is bound, so the subclass can set listeners on fragmentFollowLV
        // and the other views here.
        setOnClickListenerUnfollowers();
        return view;
    }

    protected abstract void setOnClickListenerUnfollowers();

    /**
     * Shows done of sum as a percentage; safe from any thread.
     */
    protected void setProgress(final double done, final double sum) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Example: done 3 of sum 4 gives 75; a done larger than sum is capped at 100; and
                // a sum of 0 or less shows 100, which avoids dividing by zero.
                int percent = sum > 0 ? (int) Math.min(100, done * 100 / sum) : 100;
                progressBar.setProgress(percent);
                progressTV.setText(percent + "%");
            }
        });
    }

    void contentLoaded() {
        progressBar.setVisibility(View.GONE);
        progressTV.setVisibility(View.GONE);
    }
}
