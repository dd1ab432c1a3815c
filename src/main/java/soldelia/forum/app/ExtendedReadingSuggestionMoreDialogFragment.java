/*
 * Full-screen dialog that lists extended-reading suggestions for a thread. newInstance packs the
 * thread and list into the arguments, and onViewCreated unpacks them and wires the root and the
 * close button. onActivityCreated then builds an ExtendedReadingListView in loContainer with ads
 * off, fills it, sets its title and hides its divider. It calls dismiss when the thread or the
 * list is missing or empty.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import soldelia.forum.dto.TThread;
import soldelia.forum.ui.ExtendedReadingListView;

import unnamed.ExtendedReadingItemClickListener;
import unnamed.ReadingSuggestionDismissClickListener;

public class ExtendedReadingSuggestionMoreDialogFragment extends FullScreenDialogFragment {
    public static final String TAG = ExtendedReadingSuggestionMoreDialogFragment.class.getSimpleName();
    public ExtendedReadingListView mExtendedReadingListView;
    public ViewGroup loContainer;
    public ImageView btnClose;

    public TThread mThreadInfo;
    /**
     * Starts empty rather than null and is filled by addAll from the arguments.
     */
    public ArrayList<TThread> mExtendedReadingList = new ArrayList<>(0);

    public static final String KEY_THREADINFO = "KEY_THREADINFO";
    public static final String KEY_EXTENDED_READING_LIST = "KEY_EXTENDED_READING_LIST";

    public ExtendedReadingSuggestionMoreDialogFragment() {
    }

    /**
     * The data travels in arguments so that it survives when the system recreates the fragment
     * through the no-argument constructor.
     */
    public static ExtendedReadingSuggestionMoreDialogFragment newInstance(TThread threadInfo, ArrayList<TThread> extendedReadingList) {
        ExtendedReadingSuggestionMoreDialogFragment fragment = new ExtendedReadingSuggestionMoreDialogFragment();
        Bundle extras = new Bundle();
        extras.putSerializable(KEY_THREADINFO, threadInfo);
        extras.putSerializable(KEY_EXTENDED_READING_LIST, extendedReadingList);
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_extended_reading_suggestion_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mThreadInfo = (TThread) getArguments().getSerializable(KEY_THREADINFO);
            // The arguments must carry a non-null list, because addAll throws on null.
            mExtendedReadingList.addAll((ArrayList<TThread>) getArguments().getSerializable(KEY_EXTENDED_READING_LIST));
        }

        // Consume clicks on the root so they do not reach the views behind.
        getView().findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnClose = view.findViewById(R.id.img_cancel_fp);
        btnClose.setOnClickListener(new ReadingSuggestionDismissClickListener(this));

        loContainer = view.findViewById(R.id.loContainer);
    }

    /**
     * Runs after onViewCreated, so the unpacked data and loContainer are already set here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Validation.
        if (mThreadInfo == null || mExtendedReadingList == null || mExtendedReadingList.isEmpty()) {
            dismiss();
        }

        // Clearing the container first leaves only the list view built below inside it.
        loContainer.removeAllViews();

        mExtendedReadingListView = new ExtendedReadingListView(getLifecycleActivity());
        mExtendedReadingListView.setShowAd(false);
        mExtendedReadingListView.setOnItemClickListener(ExtendedReadingItemClickListener.INSTANCE);
        loContainer.addView(mExtendedReadingListView);

        mExtendedReadingListView.setThread(mThreadInfo);
        // An empty list goes in as the second data set, so only the suggestions are supplied.
        mExtendedReadingListView.setData(mExtendedReadingList, new ArrayList<>(0));

        // The title and divider are part of the list view's own layout, so they are looked up
        // through it after it has been built.
        TextView tvTitle = mExtendedReadingListView.findViewById(R.id.tvFurtherTopicsTitle);
        tvTitle.setText(R.string.xd_postList_extendedReading_suggestion_title);

        // Handle the divider view.
        View divider = mExtendedReadingListView.findViewById(R.id.divider);
        if (divider != null) divider.setVisibility(View.GONE);
    }
}
