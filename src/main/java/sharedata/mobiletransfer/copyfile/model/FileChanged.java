package sharedata.mobiletransfer.copyfile.model;

/**
 * Bus event posted when the selection of files to send has changed.
 */
public class FileChanged {
}
