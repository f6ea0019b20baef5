package sharedata.mobiletransfer.copyfile.utils.dialog;

/**
 * A dialog callback with no methods; no dialog calls it.
 */
public interface Marker {
}
