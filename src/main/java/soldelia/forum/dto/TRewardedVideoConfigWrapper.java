/*
 * Pairs a uuid with a member rewarded-video config. Gson can read it from JSON, and it can pass
 * between Android components as a Parcelable. The Parcel constructor reads the fields in the same
 * order writeToParcel writes them: uuid, then config. save refreshes the config through update
 * before persisting through NWRewardedVideoConfigManager, while saveTimestamp persists without
 * calling update.
 */
package soldelia.forum.dto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import soldelia.forum.ads.rewarded.NWRewardedVideoConfigManager;

public class TRewardedVideoConfigWrapper implements Serializable, Parcelable {
    @SerializedName("uuid")
    private String uuid;

    @SerializedName("video")
    private MemberRewardedVideoConfig videoConfig;

    /**
     * These reads must mirror the write order in writeToParcel; swapping them would misread the
     * parcel.
     */
    public TRewardedVideoConfigWrapper(Parcel in) {
        this.uuid = in.readString();
        this.videoConfig = in.readParcelable(MemberRewardedVideoConfig.class.getClassLoader());
    }

    public String getUuid() {
        return uuid;
    }

    public MemberRewardedVideoConfig getVideoConfig() {
        return videoConfig;
    }

    /**
     * Needs a non-null videoConfig, since update is called on it before the manager saves this
     * wrapper.
     */
    public void save(Context context) {
        this.videoConfig.update();
        NWRewardedVideoConfigManager.save(context, this);
    }

    public void saveTimestamp(Context context) {
        NWRewardedVideoConfigManager.save(context, this);
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVideoConfig(MemberRewardedVideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    @Override
        public int describeContents() {
            return 0;
        }

    @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(uuid);
            parcel.writeParcelable(videoConfig, i);
        }

    public static final Creator<TRewardedVideoConfigWrapper> CREATOR =
        new Creator<TRewardedVideoConfigWrapper>() {
            @Override
            public TRewardedVideoConfigWrapper createFromParcel(Parcel parcel) {
                return new TRewardedVideoConfigWrapper(parcel);
            }

            @Override
            public TRewardedVideoConfigWrapper[] newArray(int i) {
                return new TRewardedVideoConfigWrapper[i];
            }
        };

    /**
     * Starts with a new default-constructed config, so getVideoConfig returns non-null right after
     * this constructor.
     */
    public TRewardedVideoConfigWrapper(String uuid) {
        this.uuid = uuid;
        this.videoConfig = new MemberRewardedVideoConfig();
    }
}
