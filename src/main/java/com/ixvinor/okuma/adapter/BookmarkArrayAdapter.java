package com.ixvinor.okuma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixvinor.okuma.App;
import com.ixvinor.okuma.R;
import com.ixvinor.okuma.activity.BookMergedWebReadActivity;
import com.ixvinor.okuma.model.Bookmark;
import com.ixvinor.okuma.service.BookmarksService;

import java.util.List;

/**
 * Bookmark rows in a dialog, each with go, remove and refresh buttons; the context must be
 * BookMergedWebReadActivity for go and refresh.
 */
public class BookmarkArrayAdapter extends ArrayAdapter<Bookmark> {

    private List<Bookmark> bookmarks;
    private Context activity;
    private DialogFragment dialog;

    public BookmarkArrayAdapter(Context activity, List<Bookmark> bookmarks, DialogFragment dialog) {
        super(activity, 0, bookmarks);

        this.activity = activity;
        this.bookmarks = bookmarks;
        this.dialog = dialog;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Bookmark b = bookmarks.get(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_bookmark, parent, false);
        }

        // Lookup view for data population


        TextView bookmarkTV = convertView.findViewById(R.id.bookmarkTV);

        // Populate the data into the template view using the data object
        bookmarkTV.setText(b.getName() + " / " + App.getContext().getString(R.string.sayfa) +": " + b.getPageNumber()  + " (" + b.getFormattedDate() + ")");

        ImageView goButton = convertView.findViewById(R.id.goBookmarkButton);
        View.OnClickListener goToBookmark = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to bookmark clicked
                int pageNumber = b.getPageNumber();
                // Pages are grouped into sections of this many pages; a value of 0 throws on the
                // division below.
                int sectionPageSize = ((BookMergedWebReadActivity)activity).sectionPageOffset;
                // Page numbers are 1-based; with 10 pages per section, page 10 gives section 0 and
                // page 11 gives section 1. Page 0 or below is clamped to section 0.
                int sectionIndex = Math.max(0,pageNumber-1) / sectionPageSize;

                ((BookMergedWebReadActivity)activity).jumpToFihristOrBookmark(sectionIndex, b.getAnchorId());

                dialog.dismiss();
            }
        };
        goButton.setOnClickListener(goToBookmark);
        bookmarkTV.setOnClickListener(goToBookmark);

        convertView.findViewById(R.id.removeBookmarkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove bookmark
                BookmarksService.removeBookmark(b.getBookId(), b.getName(), activity);
                // The position captured at bind time is used; it stays valid because
                // notifyDataSetChanged rebinds every row with new positions.
                bookmarks.remove(position);
                notifyDataSetChanged();
            }
        });


        convertView.findViewById(R.id.refreshBookmarkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refresh bookmark
                BookMergedWebReadActivity activity = (BookMergedWebReadActivity)BookmarkArrayAdapter.this.activity;

                // Refresh removes and re-adds the bookmark under the same name, so the name stays
                // the key while page and paragraph move to the current reading position.
                BookmarksService.removeBookmark(b.getBookId(), b.getName(), activity);

                // create bookmark object & save to sp
                String paragraphId = activity.currentParagraphId;
                int pageNumber = activity.getNumberFromAnchor(activity.currentPageId);

                Bookmark bookmark = BookmarksService.addBookmark(b.getName(), paragraphId, pageNumber, b.getBookId(), BookmarkArrayAdapter.this.activity);

                // The row takes the refreshed bookmark, so its page and its anchor both move;
                // notifyDataSetChanged rebinds the row, and go then uses the new anchor.
                bookmarks.set(position, bookmark);
                notifyDataSetChanged();
                activity.addBookmarkViewToWebViews(bookmark);

            }
        });


        // Return the completed view to render on screen
        return convertView;
    }


}
