package sharedata.mobiletransfer.copyfile.utils.dialog;

/**
 * Has no members and is not used by the code shown here.
 */
public interface Marker {
}
