/*
 * Holds one audiobook's identity, which it splits out of a combined id, and its list of download
 * files, whose sizes it sums into a whole-megabyte label for display.
 */
package com.ixvinor.okuma.model;

import java.util.List;

public class AudioBook {

    private String bookId;
    private String uniqueBookId;
    private String langCode;
    private List<AudioBookDownloadMeta> downloadMetaList;

    /**
     * Splits at the first underscore, so "12_TR" gives bookId "12" and langCode "TR", and "a_b_c"
     * gives "a" and "b_c". An id with no underscore makes indexOf return -1, and substring then
     * throws.
     */
    public AudioBook(String uniqueBookId) {
        this.uniqueBookId = uniqueBookId;
        this.bookId = uniqueBookId.substring(0, uniqueBookId.indexOf("_"));
        this.langCode = uniqueBookId.substring(uniqueBookId.indexOf("_") + 1);
    }

    public String getTotalDownloadSizeDisplay() {
        int kbSum = 0;

        if (downloadMetaList != null) {
            for (AudioBookDownloadMeta downloadMeta : downloadMetaList) {
                kbSum += downloadMeta.getFilesizeKB();
            }
        }

        // Divides by 1000 and floors, so 2500 KB shows "2 MB" and 999 KB shows "0 MB"; a null list
        // also yields "0 MB".
        return ((int) Math.floor(kbSum / 1000.0)) + " MB";
    }

    /**
     * Getters and Setters
     */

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

    public List<AudioBookDownloadMeta> getDownloadMetaList() {
        return downloadMetaList;
    }

    public void setDownloadMetaList(List<AudioBookDownloadMeta> downloadMetaList) {
        this.downloadMetaList = downloadMetaList;
    }
}
