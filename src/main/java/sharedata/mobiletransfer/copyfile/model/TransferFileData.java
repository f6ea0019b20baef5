/*
 * Describes one file as plain fields with getters and setters and no checks: an id, name, size,
 * numeric type and path.
 */
package sharedata.mobiletransfer.copyfile.model;

/**
 * A received file.
 */
public class TransferFileData {
    private long id;
    private String fileName;
    /**
     * A long holds sizes beyond Integer.MAX_VALUE.
     */
    private long fileSize;
    /**
     * Nothing here limits the range of fileType.
     */
    private int fileType;
    private String filePath;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
