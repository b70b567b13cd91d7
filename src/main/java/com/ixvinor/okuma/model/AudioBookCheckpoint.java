/*
 * Describes one timed span of an audiobook: start and end in milliseconds, tied to a paragraph and
 * to the audio file named by src. AudioBookFilesService reads lists of these from the checkpoints
 * JSON with Gson, which maps JSON keys to these field names.
 */
package com.ixvinor.okuma.model;

public class AudioBookCheckpoint {

    private String audioBookId;
    private int page;
    private int startMillis;
    private int endMillis;
    private String paragraphId;
    /**
     * AudioBookFilesService appends src straight to the book folder path when it checks that each
     * audio file exists, so src holds a file name relative to that folder.
     */
    private String src;

    /**
     * Leaves page at 0; only setPage assigns it.
     */
    public AudioBookCheckpoint(String audioBookId, int start, int end, String paragraphId, String src) {
        this.audioBookId = audioBookId;
        this.startMillis = start;
        this.endMillis = end;
        this.paragraphId = paragraphId;
        this.src = src;
    }

    public String getAudioBookId() {
        return audioBookId;
    }

    public void setAudioBookId(String audioBookId) {
        this.audioBookId = audioBookId;
    }

    public int getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(int startMillis) {
        this.startMillis = startMillis;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getParagraphId() {
        return paragraphId;
    }

    public void setParagraphId(String paragraphId) {
        this.paragraphId = paragraphId;
    }

    public int getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(int endMillis) {
        this.endMillis = endMillis;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
