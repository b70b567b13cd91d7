/*
 * Shows a book's bookmarks as rows in a dialog list. Tapping a row turns the bookmark's page
 * number into a section index and asks the host BookMergedWebReadActivity to jump to the
 * bookmark's anchor. The dialog is then dismissed. The click handler casts the context to that
 * activity, so any other context fails with a ClassCastException on the first tap.
 */
package com.ixvinor.okuma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.activity.BookMergedWebReadActivity;
import com.ixvinor.okuma.model.Bookmark;

import java.util.List;

public class FihristArrayAdapter extends ArrayAdapter<Bookmark> {

    private Context activity;
    private List<Bookmark> bookmarks;
    private DialogFragment dialog;

    public FihristArrayAdapter(Context context, List<Bookmark> fihristItems, DialogFragment dialog) {

        super(context,0, fihristItems);

        this.activity = context;
        this.bookmarks = fihristItems;
        this.dialog = dialog;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. The click listener and the
            // text below are reset on every call, because a recycled view may still hold another
            // position's bookmark.
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.row_bookmark,parent, false);
        }

        final Bookmark bookmark = this.bookmarks.get(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pageNumber = bookmark.getPageNumber(); // single section page number
                int sectionPageOffset = ((BookMergedWebReadActivity)activity).sectionPageOffset;
                // Pages per section are sectionPageOffset, and page numbers start at 1. With an
                // offset of 50, pages 1 to 50 map to section 0, and page 120 maps to 119 / 50 = 2.
                // The clamp keeps page numbers of 0 or below at section 0.
                int sectionidx = Math.max(0,pageNumber-1) / sectionPageOffset;

                ((BookMergedWebReadActivity)activity).jumpToFihristOrBookmark(sectionidx, bookmark.getAnchorId()); // anchor (aid) is the location
                dialog.dismiss();
            }
        });

        TextView bookmarkTV = convertView.findViewById(R.id.bookmarkTV);
        bookmarkTV.setText(bookmark.getName());

        ImageView goBookmarkButton = convertView.findViewById(R.id.goBookmarkButton);
        ImageView removeBookmarkButton = convertView.findViewById(R.id.removeBookmarkButton);
        // These rows only navigate, so the remove and refresh buttons of the shared row layout are
        // hidden. GONE removes them from the layout rather than leaving blank space.
        removeBookmarkButton.setVisibility(View.GONE);

        ImageView refreshBookmarkButton = convertView.findViewById(R.id.refreshBookmarkButton);
        refreshBookmarkButton.setVisibility(View.GONE);

        return convertView;

    }
}
