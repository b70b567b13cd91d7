/*
 * Lists books by common id as cards with a download button. Tapping the button hands the id to the
 * hosting DownloadFilesActivity, which shows the languages available for that book. Names come
 * from the BooksService singleton on each bind.
 */
package com.ixvinor.okuma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.activity.DownloadFilesActivity;
import com.ixvinor.okuma.service.BooksService;

import java.util.List;

public class AudioBookNamesRVAdapter extends RecyclerView.Adapter<AudioBookNamesRVAdapter.BookViewHolder> {

    /**
     * Ids are shown in list order; each one is also the key for the name lookup and the language
     * dialog.
     */
    List<String> commonBookIdsList;
    DownloadFilesActivity parentActivity;

    boolean audioBookFound = false;

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView bookName;
        TextView bookDetail;

        Button downloadButton;

        public BookViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.audioBookCV);
            bookName = (TextView) itemView.findViewById(R.id.audioBookNameTV);
            bookDetail = (TextView) itemView.findViewById(R.id.audioBookDetailsTV);
            downloadButton = (Button) itemView.findViewById(R.id.downloadAudioBookButton);
        }
    }

    public AudioBookNamesRVAdapter(List<String> commonBookIdsList, Context context) {
        this.commonBookIdsList = commonBookIdsList;

        // Accepting only DownloadFilesActivity gives the button handler a typed parent to call.
        if (context instanceof DownloadFilesActivity) {
            this.parentActivity = (DownloadFilesActivity) context;
        } else {
            throw new IllegalArgumentException("context should be DownloadFilesActivity");
        }
    }

    @Override
    public int getItemCount() {
        return commonBookIdsList.size();
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_audiobookcommonname, viewGroup, false);
        BookViewHolder bookViewHolder = new BookViewHolder(v);
        return bookViewHolder;
    }

    @Override
    public void onBindViewHolder(final BookViewHolder bookViewHolder, int i) {

        // Final so that the click listener created below captures this row's id.
        final String commonBookId = commonBookIdsList.get(i);

        bookViewHolder.bookName.setText(BooksService.getInstance().getBookNameByCommonId(commonBookId));


        bookViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // let the user choose a language of this book
                parentActivity.showAudioBookLangsDialog(commonBookId);
            }
        });

        // Set again on each bind because holders move between rows.
        bookViewHolder.downloadButton.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(parentActivity, R.drawable.download),
                null,
                null,
                null);

        bookViewHolder.downloadButton.setVisibility(View.VISIBLE);

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
