package soldelia.forum.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.app.R;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumFilterOption;
import soldelia.forum.dto.TTypes;

/**
 * Builds the filter and sort choices for one forum's thread list, shows them in single-choice
 * dialogs, and stores the per-forum neutral white-list mode for the current user.
 */
public class ForumFilterManager
{
    public static final String FILTER_ALL          = "";
    public static final String FILTER_NEUTRAL      = "neutral";
    public static final String FILTER_DIGEST       = "digest";
    public static final String FILTER_DISPLAYORDER = "displayorder";
    public static final String FILTER_POLL         = "poll";

    public Context                     mContext;
    public ArrayList<TForumFilterOption> mFilterOptions;
    public ArrayList<TForumFilterOption> mOrderByOptions;

    public static String getSharedPreferenceFileForFilterNeutralWhiteListMode(@Nullable Context context) {
        MemberManager.getInstance(context);
        // The user profile is part of the preferences file name, so each profile keeps its own
        // per-forum modes.
        return String.format("filterNeutralWhiteListMode-v2-%s", MemberManager.getUserProfile(context));
    }

    public static boolean isFilterNeutralWhiteListModeEnabled(@Nullable Context context, @NonNull String fid, int userDefaultThreadModeAll) {
        if (context == null) return true;

        // Feature flag: guests may only save the thread mode when the feature is on.
        if (!MemberManager.getInstance(context).isLogin() && !FeatureManager.shouldFeatureOn(context, "threadlist_save_threadmode_for_guest")) {
            TUtil.logError("ForumFilterManager", String.format("isFilterNeutralWhiteListModeEnabled() This feature is not supported. userDefaultThreadModeAll: %s", userDefaultThreadModeAll));
            // Guests without the feature get a fixed answer instead of a stored one:
            // userDefaultThreadModeAll 0 gives true, and 1 or 2 gives false.
            return !(userDefaultThreadModeAll > 0);
        }

        // Check user settings.
        final String KEY = getSharedPreferenceFileForFilterNeutralWhiteListMode(context);
        // Values are keyed by fid. -1 means nothing has been stored, because the setter only
        // writes 0 or 1.
        int mode = PrefUtil.getInt(context, KEY, fid, -1);

        // Check default settings.
        int final_mode = mode;
        // Falls back to the default when nothing is stored: userDefaultThreadModeAll 1 maps to 0
        // (white list off), and any other value maps to 1 (on).
        if (final_mode == -1) final_mode = userDefaultThreadModeAll == 1? 0 : 1;

        final boolean isWhitelistModeEnabled = final_mode == -1 || final_mode == 1;
        TUtil.log("ForumFilterManager", String.format("isFilterNeutralWhiteListModeEnabled(%s) mode[%s] userDefaultThreadModeAll:[%s] >>> final_mode:[%s]; Is white list mode enabled: %s", fid, mode, userDefaultThreadModeAll, final_mode, isWhitelistModeEnabled));
        return isWhitelistModeEnabled;
    }

    public static boolean isFilterNeutralWhiteListModeSettingInitialized(@Nullable final Context context, @NonNull final String fid) {
        if (context == null) return false;

        final String KEY = getSharedPreferenceFileForFilterNeutralWhiteListMode(context);
        int mode = PrefUtil.getInt(context, KEY, fid, -1);
        // Only tells whether this forum has a stored value; the stored value itself does not
        // matter here.
        final boolean initialzed = mode != -1;
        TUtil.log("ForumFilterManager", String.format("isFilterNeutralWhiteListModeSettingInitialized(%s) mode[%s] initialzed: %s", fid, mode, initialzed));
        return initialzed;
    }

    public static void setFilterNeutralWhiteListModeEnabled(@Nullable Context context, @NonNull String fid, boolean enable) {
        // An invalid fid is ignored, so nothing is written under an empty key.
        if (context == null || !AppUtil.isValidStr(fid)) return;

        // Feature flag: guests may only save the thread mode when the feature is on.
        if (!MemberManager.getInstance(context).isLogin() && !FeatureManager.shouldFeatureOn(context, "threadlist_save_threadmode_for_guest")) {
            TUtil.logError("ForumFilterManager", "setFilterNeutralWhiteListModeEnabled() This feature is not supported.");
            return;
        }

        // Write user settings.
        final String KEY = getSharedPreferenceFileForFilterNeutralWhiteListMode(context);
        // The value is 1 or 0, never -1, so a stored value always counts as initialized.
        PrefUtil.setInt(context, KEY, fid, enable? 1 : 0);

        TUtil.log("ForumFilterManager", String.format("setFilterNeutralWhiteListModeEnabled(%s) enable: %s", fid, enable? 1 : 0));
    }

    public ForumFilterManager(final Context context, final String fid)
    {
        mContext = context;
        mFilterOptions = new ArrayList<>();

        // Generate default filters.
        int allResId = R.string.xd_threadList_filter_all;
        // Special handling of the discuss news forum
        if (AppUtil.isDiscussNewsFid(fid)) {
            // Old type 'Neutral'
            TForumFilterOption item = new TForumFilterOption(context.getString(R.string.xd_threadList_filter_neutral), FILTER_ALL, false);
            // The discuss news forum gets an extra first option that shares FILTER_ALL's value and
            // differs only by its thread mode. The plain "all" option is then relabelled "all
            // media".
            item.setThreadMode(FILTER_NEUTRAL);
            mFilterOptions.add(item);
            // New type 'All media'
            allResId = R.string.xd_threadList_filter_allmedia;
        }
        mFilterOptions.add(new TForumFilterOption(context.getString(allResId), FILTER_ALL, false));
        mFilterOptions.add(new TForumFilterOption(context.getString(R.string.xd_threadList_filter_digest), FILTER_DIGEST, false));
        mFilterOptions.add(new TForumFilterOption(context.getString(R.string.xd_threadList_filter_top), FILTER_DISPLAYORDER, false));
        mFilterOptions.add(new TForumFilterOption(context.getString(R.string.xd_threadList_filter_poll), FILTER_POLL, false));

        // Generate order by options
        mOrderByOptions = new ArrayList<>();
        mOrderByOptions.add(new TForumFilterOption(context.getString(R.string.xd_threadList_sort_reply_time), "lastpost", false));
        mOrderByOptions.add(new TForumFilterOption(context.getString(R.string.xd_threadList_sort_post_time),
                "dateline", false));
        mOrderByOptions.add(new TForumFilterOption(context.getString(R.string.xd_threadList_sort_reply_num),
                "replies", false));
        mOrderByOptions.add(new TForumFilterOption(context.getString(R.string.xd_threadList_sort_view_num),
                "views", false));

        // The forum's own thread types arrive later and are appended after the fixed options. A
        // dialog opened before this returns, or after it fails, shows only the fixed options.
        ForumDetailsManager.newInstance(context, fid, new ForumDetailsManager.Callbacks() {
            @Override
            public void onInitDone(boolean success, final TForum tForum, VolleyError error) {
                if (success) {
                    if (tForum == null || tForum.getThreadType() == null) {
                        TUtil.logError("ForumFilterListener", "init data EMPTY!");
                        return;
                    }
                    ArrayList<TForumFilterOption> tempList = new ArrayList<>();
                    ArrayList<TTypes> types = tForum.getThreadType().getTypes();
                    if (types == null) return;

                    for (int i = 0; i < types.size(); i++) {
                        // A thread type shows its value as the label and uses its id as the filter
                        // value. The last flag marks it as a type rather than a fixed filter.
                        mFilterOptions.add(new TForumFilterOption(types.get(i).getValue(), types.get(i).getId(), true));
                    }
                } else {
                    if(error != null) {
                        // A failure without an error object stays silent.
                        AppUtil.showSimpleErrorDialog(context, error);
                    }
                }
            }
        });
    }

    /** Create a Dialog by passing a optionList and its type. It also mark selected class if passed in.*/
    public final void createListDialog(ForumFilterListener filterListener, TForumFilterOption selectedOption,
                                  final List<TForumFilterOption> options, String title) {
        // An option that carries only a value is first swapped for the matching list entry, so it
        // has a display name for the match below.
        selectedOption = checkIfUpdateSelectedFilterOptionIsNeeded(selectedOption, options);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        int selectedIndex = -1;
        // The resource id is unused, because OptionAdapter.getView inflates its own cell layout.
        final OptionAdapter filterAdapter = new OptionAdapter(mContext, -1, options);
        if (options != null && selectedOption != null) {
            for (int index = 0; index < options.size(); index ++) {
                // Options are matched by display name and the first match wins. With no match the
                // index stays -1 and no row is marked.
                if (options.get(index).getDisplayName().equals(selectedOption.getDisplayName())) {
                    selectedIndex = index;
                    break;
                }
            }
        }
        filterAdapter.mSelection = selectedIndex;
        builder.setAdapter(filterAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (filterListener != null) {
                    // "which" indexes the same list given to the adapter.
                    filterListener.onSelectOption(options.get(which));
                }
            }
        });
        builder.show();
    }

    /**
     * Returns a list of filter categories.
     */
    public List<TForumFilterOption> getFilterOptions() {
        // Returns the live list, which the constructor's callback may still extend, not a copy.
        return mFilterOptions;
    }

    /**
     * Returns a list of order by categories.
     */
    public List<TForumFilterOption> getOrderByOptions() {
        return mOrderByOptions;
    }

    /**
     * Returns the matching order by option for the given option, or the given option itself.
     * @param selectedOption The currently selected order by option.
     */
    public TForumFilterOption getUpdatedFilterOption(final @NonNull TForumFilterOption selectedOption) {
        return getUpdatedFilterOption(selectedOption, false);
    }

    /**
     * Display the filter list dialog. The selected filter is passed to the listener.
     * If you need to display an order by list dialog, see showOrderByDialog().
     * @param filterListener The listener callback when selection is made.
     * @param selectedOption The currently selected filter option.
     */
    public void showFilterDialog(ForumFilterListener filterListener, final TForumFilterOption selectedOption) {
        createListDialog(filterListener, selectedOption, mFilterOptions, mContext.getString(R.string.xd_threadList_filterButtonTitle));
    }

    /**
     * Display the order by list dialog. The selected order by is passed to the listener.
     * If you need to display a filter list dialog, see showFilterDialog().
     * @param orderByListener The listener callback when selection is made.
     * @param selectedOption The currently selected order by.
     */
    public void showOrderByDialog(ForumFilterListener orderByListener, final TForumFilterOption selectedOption) {
        createListDialog(orderByListener, selectedOption, mOrderByOptions, mContext.getString(R.string.xd_threadList_sortButtonTitle));
    }

    /**
     * Returns the option from the filter or order by list whose value matches the given option,
     * or the given option itself if no update is needed.
     * @param selectedOption The selected option to look up.
     * @param forFilterList true to look up in the filter list, false for the order by list.
     */
    public TForumFilterOption getUpdatedFilterOption(final @NonNull TForumFilterOption selectedOption, boolean forFilterList) {
        return checkIfUpdateSelectedFilterOptionIsNeeded(selectedOption, forFilterList? mFilterOptions : mOrderByOptions);
    }

    /**
     * Applies only to an option that has no display name but a valid value. It then returns the
     * first list entry whose value matches, ignoring case. Otherwise the option comes back
     * unchanged.
     */
    public final TForumFilterOption checkIfUpdateSelectedFilterOptionIsNeeded(TForumFilterOption selectedOption, List<TForumFilterOption> options) {
        if (selectedOption != null &&
                options != null &&
                !AppUtil.isValidStr(selectedOption.getDisplayName()) &&
                AppUtil.isValidStr(selectedOption.getValue())) {
            for (int index = 0; index < options.size(); index ++) {
                if (selectedOption.getValue().equalsIgnoreCase(options.get(index).getValue())) {
                    selectedOption = options.get(index);
                    TUtil.log("ForumFilterManager", ("checkIfUpdateSelectedFilterOptionIsNeeded selectedOption typeid matched, typeid: ")+ selectedOption.getValue());
                    break;
                }
            }
        }
        return selectedOption;
    }

    public class OptionAdapter extends ArrayAdapter<TForumFilterOption>
    {
        public int mSelection;

        public OptionAdapter(Context context, int textViewResourceId, List<TForumFilterOption> objects)
        {
            super(context, textViewResourceId, objects);
            mSelection = -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            if(view == null) {
                final LayoutInflater viewInflater = LayoutInflater.from(getContext());
                view = viewInflater.inflate(R.layout.cell_custom_filter, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView)view.findViewById(R.id.tvDisplayName);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if(holder.tvName != null) {
                holder.tvName.setText(getItem(position).getDisplayName());
                // Recycled views keep their old icon, so every row sets its icon each time it is
                // bound.
                if (position == mSelection) {
                    holder.tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.select_btn_on, 0, 0, 0);
                } else {
                    holder.tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.select_btn_off, 0, 0, 0);
                }
            }

            return view;
        }

        public class ViewHolder {
            public TextView tvName;
        }
    }

    public interface ForumFilterListener
    {
        void onSelectOption(final TForumFilterOption tForumFilterOption);
    }
}
