package com.ixvinor.okuma.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A named place in a book: the paragraph anchor and the page it is on. Stored as JSON by
 * BookmarksService, so the field names are the stored keys.
 */
public class Bookmark {

    private String anchorId;
    private String bookId;
    private long date;
    private String name;
    private int pageNumber;

    public Bookmark(String anchorId, String bookId, long date, String name, int pageNumber) {
        this.anchorId = anchorId;
        this.bookId = bookId;
        this.date = date;
        this.name = name;
        this.pageNumber = pageNumber;
    }

    public String getFormattedDate() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ENGLISH).format(new Date(date));
    }

    public String getAnchorId() {
        return anchorId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
