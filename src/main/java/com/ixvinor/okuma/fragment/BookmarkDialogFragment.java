/*
 * Lists one book's saved bookmarks and lets the user add a new one at the current reading
 * position. The bookmarks come from BookmarksService by the "bookId" argument and are shown
 * through BookmarkArrayAdapter, which is handed this fragment. The add button stores a bookmark
 * with the typed name, the host's current paragraph id and a page number taken from the current
 * page anchor. It then asks the host to draw the new bookmark in its web views. The host must be a
 * BookMergedWebReadActivity.
 */
package com.ixvinor.okuma.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.activity.BookMergedWebReadActivity;
import com.ixvinor.okuma.adapter.BookmarkArrayAdapter;
import com.ixvinor.okuma.model.Bookmark;
import com.ixvinor.okuma.service.BookmarksService;

import java.util.List;

public class BookmarkDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_bookmarks, null);
        final EditText newBookmarkET = (EditText)dialogView.findViewById(R.id.newBookmarkET);
        final ListView bookmarksLV = (ListView)dialogView.findViewById(R.id.bookmarksLV);

        // The arguments must be set and must contain "bookId", or this throws on a null Bundle.
        Bundle args = this.getArguments();
        final String bookId = args.getString("bookId");

        List<Bookmark> bookmarks = BookmarksService.getBookmarksOfBook(bookId, getActivity(), false);
        bookmarksLV.setAdapter(new BookmarkArrayAdapter(getActivity(), bookmarks, this));

        builder.setView(dialogView)
                .setPositiveButton(R.string.isaretekle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        BookMergedWebReadActivity parent = ((BookMergedWebReadActivity)getActivity());
                        // The bookmark is stored first, because the returned object is what gets
                        // drawn on the next line. The page number comes from getNumberFromAnchor
                        // applied to the current page anchor.
                        Bookmark bookmark = BookmarksService.addBookmark(newBookmarkET.getText().toString(), parent.currentParagraphId, parent.getNumberFromAnchor(parent.currentPageId), bookId, parent);
                        parent.addBookmarkViewToWebViews(bookmark);
                    }
                })
                .setNegativeButton(R.string.iptalet, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling only closes the dialog, and no bookmark is written.
                        BookmarkDialogFragment.this.getDialog().cancel();
                    }
                });
        builder.setTitle(R.string.yerisaretleri);

        return builder.create();
    }
}
