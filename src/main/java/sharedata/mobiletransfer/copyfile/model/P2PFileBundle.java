package sharedata.mobiletransfer.copyfile.model;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;

import java.util.List;
import java.util.Objects;

/**
 * One row of the transfer history: the files of one transfer and the four keys that group them
 * (HistoryFragment puts the time text in name, the sender in path, the receiver in sender and the
 * sender's icon number in iconPath). Bundles with the same keys are equal, whatever their files.
 */
public class P2PFileBundle {
    private List<P2PFileInfo> files;
    private String name;
    private String path;
    private String sender;
    private String iconPath;

    public List<P2PFileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<P2PFileInfo> files) {
        this.files = files;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof P2PFileBundle)) {
            return false;
        }
        P2PFileBundle other = (P2PFileBundle) o;
        return Objects.equals(name, other.name) && Objects.equals(path, other.path)
                && Objects.equals(sender, other.sender) && Objects.equals(iconPath, other.iconPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, path, sender, iconPath);
    }
}
