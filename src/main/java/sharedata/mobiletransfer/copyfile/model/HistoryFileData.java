package sharedata.mobiletransfer.copyfile.model;

/**
 * One file of a past transfer. filePath holds the transfer's time text (to the minute, so the
 * files of one transfer share it) and fileTime the file's path, as the history screens read them.
 */
public class HistoryFileData extends TransferFileData {
    private String filePath;
    private String senderName;
    private String receiverName;
    private String senderIconName;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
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
