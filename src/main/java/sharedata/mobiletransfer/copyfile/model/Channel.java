package sharedata.mobiletransfer.copyfile.model;

import java.io.Serializable;

/**
 * One tab of the file screen: id is the file type code (0 file, 1 video, 2 app, 3 picture, 4
 * music) and name its title from file_indicator.
 */
public class Channel implements Serializable {
    /**
     * One of the type codes 0 to 4 named above.
     */
    public int id;
    public String name;
}
