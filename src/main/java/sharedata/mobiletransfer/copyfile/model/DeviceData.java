package sharedata.mobiletransfer.copyfile.model;

/**
 * A device met in a transfer: address holds the neighbour's icon number (an index into
 * Cache.headArray) and type the time it was last met.
 */
public class DeviceData {
    private String name;
    private String address;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
