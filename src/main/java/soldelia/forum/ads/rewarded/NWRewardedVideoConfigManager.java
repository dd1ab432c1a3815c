/*
 * Stores per-member rewarded video settings in preferences under a single key and keeps a static
 * copy in memory. getWrapper and getMyVideoConfig load that copy on first use. save writes to
 * preferences and replaces the cached copy only when the write succeeds. Entries are matched to
 * the current member by comparing each entry's uuid with the member's uid. getMyVideoConfig
 * creates and saves an entry when none matches.
 */
package soldelia.forum.ads.rewarded;

import android.content.Context;

import androidx.annotation.Nullable;

import soldelia.forum.dto.TMembersRewardedVideoConfig;
import soldelia.forum.dto.TRewardedVideoConfigWrapper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;

public class NWRewardedVideoConfigManager {

    public static final String PREF_FILENAME = "rewarded-video-config";

    public static TMembersRewardedVideoConfig wrapper;

    /**
     * Returns null when context is null, and a new empty config when nothing is stored yet.
     */
    public static TMembersRewardedVideoConfig load(Context context) {
        TMembersRewardedVideoConfig wrapper = null;
        if (context != null) {
            wrapper = (TMembersRewardedVideoConfig) PrefUtil.getClass(context,
                    PREF_FILENAME ,
                    "rewarded_video_config",
                    TMembersRewardedVideoConfig.class);
            if (wrapper == null)
                wrapper = new TMembersRewardedVideoConfig();
        }
        return wrapper;
    }

    public static void setWrapper(TMembersRewardedVideoConfig wrapper) {
        NWRewardedVideoConfigManager.wrapper = wrapper;
    }

    public static boolean save(Context context, TMembersRewardedVideoConfig wrapper) {
        boolean isSaved = false;
        TUtil.log("NWRewardedVideoConfigManager", "save()");
        if (context != null) {
            isSaved = PrefUtil.setClass(context,
                    PREF_FILENAME,
                    "rewarded_video_config",
                    wrapper);
            // The cache is updated only after a successful write, so it matches what is stored.
            if (isSaved) {
                setWrapper(wrapper);
            }
        }
        return isSaved;
    }

    public static TMembersRewardedVideoConfig getWrapper(Context context) {
        if (wrapper == null)
            wrapper = load(context);

        return wrapper;
    }

    @Nullable
    public static TRewardedVideoConfigWrapper getMyVideoConfig(Context context) {
        if (wrapper == null)
            wrapper = load(context);

        // The first entry whose uuid equals the current member's uid is returned.
        String uuid = MemberManager.getInstance(context).getMember().getUid();
        for (TRewardedVideoConfigWrapper model : wrapper.getMembers()) {
            if (model.getUuid().equals(uuid))
                return model;
        }

        TRewardedVideoConfigWrapper newConfig = new TRewardedVideoConfigWrapper(uuid);
        wrapper.getMembers().add(newConfig);
        save(context, wrapper);
        return newConfig;
    }

    /**
     * This overload reads the cached wrapper without loading it, so getWrapper or getMyVideoConfig
     * must run first. If no entry matches, the whole collection is still saved unchanged.
     */
    public static boolean save(Context context, TRewardedVideoConfigWrapper model) {
        String uuid = MemberManager.getInstance(context).getMember().getUid();
        for (TRewardedVideoConfigWrapper member : wrapper.getMembers()) {
            if (member.getUuid().equals(uuid)) {
                member.setVideoConfig(model.getVideoConfig());
                break;
            }
        }
        return save(context, wrapper);
    }

}
