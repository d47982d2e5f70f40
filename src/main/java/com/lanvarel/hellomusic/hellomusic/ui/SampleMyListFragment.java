/*
 * Shows the play queue owned by MainListActivity and lets the user edit it. Drag and swipe
 * gestures go straight to that shared adapter. The edit buttons switch the adapter between normal
 * mode and edit mode. Edit state lives in two places, each item's selected flag and the adapter's
 * edit mode, and setEditMode keeps them in step while the button label and the edit bar follow.
 * Because the adapter belongs to the activity, the queue outlives this fragment's views.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvarel.hellomusic.hellomusic.R;

import java.util.ArrayList;

/**
 * The MYLIST tab: the play queue that MainListActivity owns. The edit button selects every item
 * and shows the checkboxes and the edit bar; OK removes the selected items, cancel leaves edit
 * mode. Dragging a card moves it, swiping it away removes it.
 */
public class SampleMyListFragment extends Fragment {

    /**
     * The tests find a page by reading "position" back from its arguments, so this key has to stay
     * as it is.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_TITLE = "title";

    private PlaybackQueueAdapter mPlaybackQueueAdapter;
    LinearLayout linearLayout_edit_setting_bar;
    AppCompatButton mEditButton;

    /**
     * Arguments go in a Bundle so the system can recreate the fragment with the same values.
     */
    public static SampleMyListFragment newInstance(int position, String title) {
        SampleMyListFragment fragment = new SampleMyListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.youtube_recycler_view_fragment, container, false);

        // The cast requires that MainListActivity hosts this fragment. The adapter is shared
        // rather than created here, so rebuilding this view keeps the queue.
        mPlaybackQueueAdapter = ((MainListActivity) getActivity()).mPlaybackQueueAdapter;
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.youtube_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mPlaybackQueueAdapter);

        // Up and down drags reorder items; a swipe to the left or right removes one. Both pass
        // adapter positions, which read NO_POSITION (-1) while a layout change is pending.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The adapter's answer decides whether the drag counts as a move.
                return mPlaybackQueueAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                mPlaybackQueueAdapter.onItemDismiss(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(mRecyclerView);

        linearLayout_edit_setting_bar = (LinearLayout) rootView.findViewById(R.id.edit_setting_bak);
        // Hidden until edit mode starts.
        linearLayout_edit_setting_bar.setVisibility(View.GONE);

        mEditButton = (AppCompatButton) rootView.findViewById(R.id.btn_edit);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: a second press leaves edit mode and clears every check.
                setEditMode(!mPlaybackQueueAdapter.Get_EditMode());
            }
        });

        AppCompatButton btn_editcancel = (AppCompatButton) rootView.findViewById(R.id.btn_editcancel);
        btn_editcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });

        AppCompatButton btn_editok = (AppCompatButton) rootView.findViewById(R.id.btn_editok);
        btn_editok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the end, so the positions still to visit do not shift.
                ArrayList<VideoItem> PlayQueue = mPlaybackQueueAdapter.ExportPlayQueueData();
                for (int idx = PlayQueue.size() - 1; idx >= 0; idx--) {
                    if (PlayQueue.get(idx).isSelected()) {
                        mPlaybackQueueAdapter.delete(idx);
                    }
                }
                // Leaving edit mode afterwards clears the selected flag on every item that is
                // left.
                setEditMode(false);
            }
        });

        return rootView;
    }

    /**
     * Entering edit mode selects every item; leaving it clears the selection.
     */
    private void setEditMode(boolean bEditMode) {
        // Entering edit mode checks every item, so pressing OK straight away empties the queue;
        // unchecking items first keeps them.
        for (VideoItem playItem : mPlaybackQueueAdapter.ExportPlayQueueData()) {
            playItem.setSelected(bEditMode);
        }
        mPlaybackQueueAdapter.Set_EditMode(bEditMode);
        // mylist_edit_text_4 is the label while editing and mylist_edit_text_2 otherwise; the
        // tests check the first.
        mEditButton.setText(getString(bEditMode ? R.string.mylist_edit_text_4 : R.string.mylist_edit_text_2));
        linearLayout_edit_setting_bar.setVisibility(bEditMode ? View.VISIBLE : View.GONE);
        // Redraws every row so the checkboxes appear or disappear together and show the new flags.
        mPlaybackQueueAdapter.notifyDataSetChanged();
    }
}
