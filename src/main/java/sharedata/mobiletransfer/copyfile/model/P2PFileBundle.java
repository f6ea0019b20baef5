/*
 * Holds the files of one past transfer along with the four text keys that name that transfer. Two
 * bundles are equal exactly when those keys match. equals and hashCode both read only
 * transferTime, senderName, receiverName and senderIconName, so bundles can act as keys of a hash
 * set or map that gathers files by transfer.
 */
package sharedata.mobiletransfer.copyfile.model;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;

import java.util.List;
import java.util.Objects;

/**
 * One row of the transfer history: the files of one transfer and the four keys that group them.
 * Bundles with the same keys are equal, whatever their files.
 */
public class P2PFileBundle {
    /**
     * The files are left out of equals and hashCode, so adding files does not change a bundle's
     * identity.
     */
    private List<P2PFileInfo> files;
    private String transferTime;
    private String senderName;
    private String receiverName;
    private String senderIconName;

    public List<P2PFileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<P2PFileInfo> files) {
        this.files = files;
    }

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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof P2PFileBundle)) {
            return false;
        }
        P2PFileBundle other = (P2PFileBundle) o;
        // Objects.equals counts two nulls as equal, so keys left unset on both bundles still
        // match.
        return Objects.equals(transferTime, other.transferTime) && Objects.equals(senderName, other.senderName)
                && Objects.equals(receiverName, other.receiverName) && Objects.equals(senderIconName, other.senderIconName);
    }

    @Override
    public int hashCode() {
        // Uses the same four keys that equals compares, so equal bundles share a hash. A key
        // changed while the bundle sits in a hash set leaves it under its old hash.
        return Objects.hash(transferTime, senderName, receiverName, senderIconName);
    }
}
