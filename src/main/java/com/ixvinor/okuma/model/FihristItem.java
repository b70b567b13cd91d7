package com.ixvinor.okuma.model;

/**
 * One fihrist (table of contents) entry, read from a line of the book's fihrist.txt.
 */
public class FihristItem {

    private String bookId;
    private String anchorId;
    private String label;
    private int pageNumber;
    /**
     * Number of underscores in front of the label in fihrist.txt; 1 is the top level.
     */
    private int depthLevel;

    public FihristItem(String bookId, String anchorId, String label, int pageNumber, int depthLevel) {
        this.bookId = bookId;
        this.anchorId = anchorId;
        this.label = label;
        this.pageNumber = pageNumber;
        this.depthLevel = depthLevel;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The text shown for the entry in the tree and the reader's title bar.
     */
    public String getMergedLabels() {
        return label;
    }

    public String getBookId() {
        return bookId;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getDepthLevel() {
        return depthLevel;
    }
}
