/*
 * Plain data holder for one downloadable audiobook file, filled through the constructor or the
 * setters with no checks on any value. AudioBook.getTotalDownloadSizeDisplay adds up filesizeKB
 * over a list of these.
 */
package com.ixvinor.okuma.model;

public class AudioBookDownloadMeta {

    private String driveId;
    private String checkpointsFileDriveId;
    private String driveDirectDownloadLinkRoot;
    private String filename;
    /**
     * bookId, uniqueBookId and langCode repeat what AudioBook derives from a combined id, but
     * nothing here keeps the three consistent with each other.
     */
    private String bookId;
    private String uniqueBookId;
    private String langCode;
    private int playlistOrder;
    /**
     * Kilobytes; AudioBook sums these into an int and divides by 1000, not 1024, when it shows
     * megabytes.
     */
    private int filesizeKB;

    /**
     * The seven String parameters come in an order that differs from the field declarations, so a
     * swapped argument still compiles. Callers pass link root, bookId, uniqueBookId, langCode,
     * filename and then the two ids.
     */
    public AudioBookDownloadMeta(String driveDirectDownloadLinkRoot, String bookId, String uniqueBookId, String langCode, String filename, String driveId, String checkpointsFileDriveId, int playlistOrder, int filesizeKB) {
        this.driveDirectDownloadLinkRoot = driveDirectDownloadLinkRoot;
        this.bookId = bookId;
        this.uniqueBookId = uniqueBookId;
        this.langCode = langCode;
        this.filename = filename;
        this.driveId = driveId;
        this.checkpointsFileDriveId = checkpointsFileDriveId;
        this.playlistOrder = playlistOrder;
        this.filesizeKB = filesizeKB;
    }

    public String getDriveDirectDownloadLinkRoot() {
        return driveDirectDownloadLinkRoot;
    }

    public void setDriveDirectDownloadLinkRoot(String driveDirectDownloadLinkRoot) {
        this.driveDirectDownloadLinkRoot = driveDirectDownloadLinkRoot;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUniqueBookId() {
        return uniqueBookId;
    }

    public void setUniqueBookId(String uniqueBookId) {
        this.uniqueBookId = uniqueBookId;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getDriveId() {
        return driveId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public String getCheckpointsFileDriveId() {
        return checkpointsFileDriveId;
    }

    public void setCheckpointsFileDriveId(String checkpointsFileDriveId) {
        this.checkpointsFileDriveId = checkpointsFileDriveId;
    }

    public int getPlaylistOrder() {
        return playlistOrder;
    }

    public void setPlaylistOrder(int playlistOrder) {
        this.playlistOrder = playlistOrder;
    }

    public int getFilesizeKB() {
        return filesizeKB;
    }

    public void setFilesizeKB(int filesizeKB) {
        this.filesizeKB = filesizeKB;
    }
}
