/*
 * Gson fills fileName from the JSON key "filename", and with no setter nothing else in the class
 * ever changes it.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One sticker of a sticker pack.
 */
public class TSticker implements Serializable {
    @SerializedName("filename")
    private String fileName;

    public String getFileName() {
        return fileName;
    }

}
