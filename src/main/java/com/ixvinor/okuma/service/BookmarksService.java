/*
 * Stores each book's bookmarks in the app's SharedPreferences as a set of Gson JSON strings under
 * "bookmark:" plus the book id. It also reads table-of-contents entries from a text asset. A
 * bookmark named LAST_READ_LABEL records the last page read, and setLastReadBookmark replaces it
 * by removing the old one before adding the new one. Writes never change the set returned by
 * getStringSet; they build a new set and store that.
 */
package com.ixvinor.okuma.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvinor.okuma.App;
import com.ixvinor.okuma.R;
import com.ixvinor.okuma.model.Bookmark;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BookmarksService {

	public static final String LAST_READ_LABEL = "LAST_READ_LABEL";

	/**
	 * Reads books/<bookId>/fihrist.txt from assets line by line, skipping any line without three
	 * "::"-separated parts and a non-empty first and second part. The first part loses its first
	 * character and the rest is parsed as the page number. So "p12::A::B" gives page 12, with A
	 * and B placed in the book-name and bookmark-name slots that addBookmark uses. A missing asset
	 * is caught and gives an empty list.
	 */
	public static List<Bookmark> getFihrist(String bookId) {

		List<Bookmark> fihristBookmarks = new ArrayList<>();

		AssetManager assetManager = App.getContext().getAssets();

		// The reader is closed on every path.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager
					.open("books/" + bookId + "/fihrist.txt"), "UTF-8"))) {

			String mLine;
			while ((mLine = reader.readLine()) != null) {
				String[] split = TextUtils.split(mLine, "::");
				if (split.length >= 3 && !split[0].equals("")
						&& !split[1].equals(""))
					fihristBookmarks.add(new Bookmark(split[1].trim(), bookId,
							0L, split[2].trim(), Integer.parseInt(split[0]
									.trim().substring(1))));

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fihristBookmarks;
	}

	/**
	 * Adds the new entry's JSON to a copy of the stored set, because the set returned by
	 * getStringSet must not be modified. Since the JSON includes the current time, adding the same
	 * name twice keeps two entries.
	 */
	public static Bookmark addBookmark(String bookmarkName, String bookName,
			int page, String bookId, Context context) {
		Log.d("addBookmark", bookId + " " + bookmarkName + "page: " + page);

		SharedPreferences shp = context.getSharedPreferences(
				context.getString(R.string.shared_preferences),
				Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = shp.edit();

		Date date = new Date();

		Bookmark bookmark = new Bookmark(bookName, bookId, date.getTime(),
				bookmarkName, page);

		Gson gson = new Gson();
		String json = gson.toJson(bookmark);

		Set<String> bookmarksSet = shp.getStringSet(
				"bookmark:" + bookId,
				new HashSet<String>()); // <bookmark>

		Set<String> newSet = new HashSet<String>();
		newSet.addAll(bookmarksSet);

		newSet.add(json);

		edit.putStringSet(
				"bookmark:" + bookId, newSet);

		edit.apply();

		return bookmark;
	}

	public static List<Bookmark> getBookmarksOfBook(String bookId,
			Context context, boolean getLastReadBookmarks) {

		SharedPreferences shp = context.getSharedPreferences(
				context.getString(R.string.shared_preferences),
				Context.MODE_PRIVATE);
		Gson gson = new Gson();

		Set<String> bookmarksSet = shp.getStringSet(
				"bookmark:" + bookId,
				new HashSet<String>());

		List<Bookmark> bookmarkList = new ArrayList<Bookmark>();

		// Iterates a HashSet, so the order of the returned list is unspecified. Entries that fail
		// to parse are skipped, and last-read entries are kept only when the flag is true.
		for (String bookmarkStr : bookmarksSet) {
			Bookmark bookmark;

			try {
				bookmark = gson.fromJson(bookmarkStr, Bookmark.class);

				if (bookmark.getName().equals(LAST_READ_LABEL)) {
					if (getLastReadBookmarks == false)
						continue;
				}

				bookmarkList.add(bookmark);
			} catch (JsonSyntaxException e) {
				// DO NOT ADD IT TO THE LIST IF CANNOT PARSE
			}

		}

		return bookmarkList;
	}

	public static void setLastReadBookmark(String bookId, String lastReadBookName, int pageNo,
			Context context) {

		// apply updates the in-memory preferences at once, so the add below already sees the
		// removal; a null or empty name only removes.
		removeBookmark(bookId, LAST_READ_LABEL, context); // remove previous
															// LAST_READ_LABEL

		if (lastReadBookName != null && lastReadBookName.length() > 0)
			addBookmark(LAST_READ_LABEL, lastReadBookName, pageNo, bookId, context);

        Log.d("setLastReadBookmark", bookId + "page " + pageNo);
    }

	// Function that returns the last bookmark of a book.
	public static Bookmark getLastReadBookmark(String bookId, Context context) {
		// Returns the first last-read entry found, or null when there is none.
		List<Bookmark> bookmarksOfBook = getBookmarksOfBook(bookId, context, true);
		Bookmark bookmarkToReturn = null;

		for (Bookmark bookmark : bookmarksOfBook) {
			if (bookmark.getName().equals(LAST_READ_LABEL)) {
				bookmarkToReturn = bookmark;
                Log.d("getLastReadBookmark", bookId + "page " + bookmark.getPageNumber());
				break;
			}
		}

		return bookmarkToReturn;
	}

	// Function that removes a bookmark from the bookmark list
	public static void removeBookmark(String bookId, String bookmarkName,
			Context context) {

		SharedPreferences shp = context.getSharedPreferences(
				context.getString(R.string.shared_preferences),
				Context.MODE_PRIVATE);

		Gson gson = new Gson();
		Bookmark bookmark;

		Set<String> bookmarksSet = shp.getStringSet(
				"bookmark:" + bookId,
				new HashSet<String>());

		Set<String> newBookmarksSet = new HashSet<String>();

		for (String bookmarkString : bookmarksSet) {
			try {
				bookmark = gson.fromJson(bookmarkString, Bookmark.class);

				// Removes every entry whose name and bookId both match, not only the first. Kept
				// entries are serialized again, and entries that fail to parse are left out of the
				// new set, so they are dropped from storage.
				if (bookmark.getName().equals(bookmarkName)
						&& bookmark.getBookId().equals(bookId))
					Log.d("removeBookmark", bookId + " " + bookmark.getName() + "page: " + bookmark.getPageNumber());
				else
					newBookmarksSet.add(gson.toJson(bookmark));
			} catch (JsonSyntaxException e) {
				// NO NEED TO DO ANYTHING
			}

		}
		SharedPreferences.Editor editor = shp.edit();

		editor.putStringSet(
				"bookmark:" + bookId,
				newBookmarksSet);

		editor.apply();
	}

}
