package sharedata.mobiletransfer.copyfile.model;

/**
 * One file of a past transfer. filePath holds the transfer's time text (to the minute, so the
 * files of one transfer share it) and fileTime the file's path, as the history screens read them.
 */
public class HistoryFileData {
    private long id;
    private String fileName;
    private long fileSize;
    private int fileType;
    private String filePath;
    private String fileTime;
    private String senderName;
    private String receiverName;
    private String senderIconName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileTime() {
        return fileTime;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getSenderIconName() {
        return senderIconName;
    }

    public void setSenderIconName(String senderIconName) {
        this.senderIconName = senderIconName;
    }
}
