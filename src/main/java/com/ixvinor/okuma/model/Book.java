/*
 * Describes a readable book: its identity, language, cover photo id, page count and how its pages
 * split into fixed-size sections. The main constructor checks and uppercases the language code and
 * works out the section count. The shorter constructors call it with default values.
 */
package com.ixvinor.okuma.model;

import com.ixvinor.okuma.Utils;

public class Book {
	private String bookId;
    private String commonBookId; // for audio book path resolution
	private String langCode;
	private String assetId;
	private int photoId;
	private int pageCount;
	private int sectionOffset;
	private int totalSections;
	private boolean isNew;
    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly.
     */
    int defaultPage;
	
	/**
	 * totalSections is computed only here, so later calls to setPageCount or setSectionOffset
	 * leave it unchanged unless setTotalSections is also called. The division runs before the
	 * language check, so a zero offset throws before any language error can.
	 */
	public Book(String bookId, String langCode, String commonBookId, int photoId, int pageCount, int sectionOffset, boolean isNew, int defaultPage) {
		this.bookId = bookId;
		this.commonBookId = commonBookId;
		this.photoId = photoId;
        this.pageCount = pageCount;
        this.sectionOffset = sectionOffset;
        // Integer division, then plus one: 25 pages with offset 10 gives (24/10)+1 = 3 sections.
        // An offset of 0 throws ArithmeticException.
        this.totalSections = (pageCount - 1) / this.sectionOffset + 1;
        this.isNew = isNew;
        this.defaultPage = defaultPage;

        // Stores the code uppercased, so "ar" becomes "AR", and isRTL relies on this; setLangCode,
        // by contrast, stores its argument unchanged.
        if (Utils.isLangSupported(langCode)) this.langCode = langCode.toUpperCase();
        else throw new IllegalArgumentException("unaccepted langcode = " + langCode);

		// assetId starts equal to bookId, and only setAssetId can make them differ.
		this.assetId = bookId;
	}

	public Book(String bookId, String langCode, String commonBookId, int photoId, int pageCount, int sectionOffset, boolean isNew) {
		this(bookId, langCode, commonBookId, photoId, pageCount, sectionOffset, isNew, 1);
	}

    /**
     * Defaults to sections of 10 pages, not new, and opening on page 1.
     */
    public Book(String bookId, String langCode, String commonBookId, int photoId, int pageCount) {
        this(bookId, langCode, commonBookId, photoId, pageCount, 10, false, 1);
    }

    /**
     * The comparison is case-sensitive, so it is true only for exactly "AR" or "FA".
     */
    public boolean isRTL(){
	    return langCode.equals("AR") || langCode.equals("FA");
    }

    public int getDefaultPage() {
        return defaultPage;
    }

    public void setDefaultPage(int defaultPage) {
        this.defaultPage = defaultPage;
    }

    /**
     * The name is looked up by bookId, not by commonBookId.
     */
    public String getName(){
		return Utils.getBookName(bookId);
	}

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public int getPhotoId() {
        return photoId;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getTotalSections() {
        return totalSections;
    }

    public void setTotalSections(int totalSections) {
        this.totalSections = totalSections;
    }

    public int getSectionOffset() {
        return sectionOffset;
    }

    public void setSectionOffset(int sectionOffset) {
        this.sectionOffset = sectionOffset;
    }

    public String getCommonBookId() {
        return commonBookId;
    }

    public void setCommonBookId(String commonBookId) {
        this.commonBookId = commonBookId;
    }
}
