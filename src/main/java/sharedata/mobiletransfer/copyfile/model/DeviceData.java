package sharedata.mobiletransfer.copyfile.model;

/**
 * A device met in a transfer: its name, the neighbour's icon number (an index into
 * Cache.headArray) and the time it was last met.
 */
public class DeviceData {
    /**
     * Plain text as given; nothing here checks it for null or repeats.
     */
    private String name;
    /**
     * Held as text, so nothing here checks it against the size of Cache.headArray.
     */
    private String iconNum;
    private String metTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconNum() {
        return iconNum;
    }

    public void setIconNum(String iconNum) {
        this.iconNum = iconNum;
    }

    public String getMetTime() {
        return metTime;
    }

    public void setMetTime(String metTime) {
        this.metTime = metTime;
    }
}
