package sharedata.mobiletransfer.copyfile.model;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;

import java.util.List;

/**
 * One row of the transfer screens: the files in flight, who sends them to whom, and the sender's
 * icon number (an index into Cache.headArray, as text).
 */
public class TransferEntity {
    /**
     * The setter keeps the caller's list itself, so changes to it show here too.
     */
    private List<P2PFileInfo> fileList;
    private String sender;
    private String receiver;
    /**
     * Text, as in DeviceData; nothing here checks it against the size of Cache.headArray.
     */
    private String iconNum;

    public List<P2PFileInfo> getFileList() {
        return fileList;
    }

    public void setFileList(List<P2PFileInfo> fileList) {
        this.fileList = fileList;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getIconNum() {
        return iconNum;
    }

    public void setIconNum(String iconNum) {
        this.iconNum = iconNum;
    }
}
