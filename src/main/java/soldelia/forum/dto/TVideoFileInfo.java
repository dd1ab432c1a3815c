/*
 * Describes one video file by its local path, name, thumbnail path and duration. It also holds a
 * remote URL, folder fields, a video id, and two flags for camera origin and selection. It is a
 * plain Serializable holder: every setter overwrites its field without checks, and toString
 * renders a subset of the fields for logging.
 */
package soldelia.forum.dto;

import java.io.Serializable;

import unnamed.ForumHelper;

public class TVideoFileInfo implements Serializable {
    private long duration;
    private int fileId;
    private String fileName;
    private String filePath;
    private String fileURL;
    private String folderId;
    private String folderName;
    /**
     * Both flags start false and change only through setFromCamera and setSelected.
     */
    private boolean isFromCamera = false;
    private boolean isSelected = false;
    private String thumbPath;
    private String thumbURL;
    private String videoId;

    public TVideoFileInfo() {
    }

    /**
     * Builds an entry from local file data. The int durationMillis widens into the long duration
     * field, while fileURL, folderId, folderName, thumbURL and videoId stay null until their
     * setters run.
     */
    public TVideoFileInfo(int fileId, String filePath, String fileName, String thumbPath, int durationMillis) {
        this.fileId = fileId;
        this.filePath = filePath;
        this.fileName = fileName;
        this.thumbPath = thumbPath;
        this.duration = durationMillis;
    }

    public long getDuration() {
        return this.duration;
    }

    public int getFileId() {
        return this.fileId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getFileURL() {
        return this.fileURL;
    }

    public String getFolderId() {
        return this.folderId;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public String getThumbURL() {
        return this.thumbURL;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public boolean isFromCamera() {
        return this.isFromCamera;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFromCamera(boolean fromCamera) {
        this.isFromCamera = fromCamera;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Builds the text in a StringBuilder through ForumHelper helpers. Each helper call receives a
     * field, a single-quote char and the label of the next field, in the order fileId, filePath,
     * fileName, thumbPath, isSelected, duration, folderId, folderName. The fields fileURL,
     * thumbURL, videoId and isFromCamera never appear in the output.
     */
    @Override
    public String toString() {
        StringBuilder sb = ForumHelper.newBuilderFromString("TVideoFileInfo{fileId=");
        sb.append(this.fileId);
        sb.append(", filePath='");
        ForumHelper.appendStringCharString(sb, this.filePath, '\'', ", fileName='");
        ForumHelper.appendStringCharString(sb, this.fileName, '\'', ", thumbPath='");
        ForumHelper.appendStringCharString(sb, this.thumbPath, '\'', ", isSelected=");
        sb.append(this.isSelected);
        sb.append(", duration=");
        sb.append(this.duration);
        sb.append(", folderId='");
        ForumHelper.appendStringCharString(sb, this.folderId, '\'', ", folderName='");
        // The final helper call receives the closing brace, and its return value is the string
        // this method hands back, so nothing can be appended after it.
        return ForumHelper.appendStringTwoChars(sb, this.folderName, '\'', '}');
    }
}
