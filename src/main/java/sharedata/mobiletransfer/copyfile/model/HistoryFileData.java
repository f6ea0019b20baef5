package sharedata.mobiletransfer.copyfile.model;

/**
 * One file of a past transfer, with the transfer's time text (to the minute, so the files of one
 * transfer share it) and who sent it to whom.
 */
public class HistoryFileData extends TransferFileData {
    /**
     * Kept to the minute, so two transfers in one minute between the same devices share this text.
     */
    private String transferTime;
    private String senderName;
    private String receiverName;
    /**
     * Only the sender's icon is kept here; the receiver has none.
     */
    private String senderIconName;

    public String getTransferTime() {
        return transferTime;
    }

    public void setTransferTime(String transferTime) {
        this.transferTime = transferTime;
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
