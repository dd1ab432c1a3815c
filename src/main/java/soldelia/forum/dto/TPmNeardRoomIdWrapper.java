/*
 * Extends TStatusWrapper; roomId is read as a string from "room_id" and is null when the key is
 * missing.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of getPmNeardRoomIdByUid: the chat room with a user.
 */
public class TPmNeardRoomIdWrapper extends TStatusWrapper {
    @SerializedName("room_id")
    private String roomId;

    public String getRoomId() {
        return roomId;
    }

}
