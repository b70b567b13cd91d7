/*
 * Shows one card per AudioBook, each a language edition of a book, and lets the user download or
 * delete that edition's files. Each bind asks AudioBookFilesService whether the files exist, then
 * shows either a download button or a delete button with a matching label. Downloads go back to
 * the hosting DownloadFilesActivity, after a choice of storage when an SD card with readable free
 * space is found. Deletions redraw the whole list. The audioBookFound flag, set from outside,
 * highlights the first row.
 */
package com.ixvinor.okuma.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.Utils;
import com.ixvinor.okuma.activity.DownloadFilesActivity;
import com.ixvinor.okuma.model.AudioBook;
import com.ixvinor.okuma.service.AudioBookFilesService;

import java.util.List;

public class AudioBookLanguagesRVAdapter extends RecyclerView.Adapter<AudioBookLanguagesRVAdapter.BookViewHolder> {

    /**
     * Read by position on every bind; the adapter keeps the caller's list object, so the caller's
     * changes show after a notify call.
     */
    List<AudioBook> audioBookList;
    /**
     * Always a DownloadFilesActivity once constructed, so the click handlers can cast it to call
     * downloadAudioBook.
     */
    Context context;

    /**
     * When true, row 0 gets the highlight background.
     */
    boolean audioBookFound = false;

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        /**
         * The card's colour as inflated, kept so that onBindViewHolder can restore it on rows that
         * are not highlighted.
         */
        ColorStateList cardColor;
        TextView bookLang;
        TextView bookDetail;
        TextView bookFound;

        Button deleteButton;
        Button downloadButton;

        public BookViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.audioBookCV);
            cardColor = cv.getCardBackgroundColor();
            bookLang = (TextView) itemView.findViewById(R.id.audioBookLangTV);
            bookDetail = (TextView) itemView.findViewById(R.id.audioBookDetailsTV);
            bookFound = (TextView) itemView.findViewById(R.id.audioBookFoundTV);

            deleteButton = (Button) itemView.findViewById(R.id.deleteAudioBookButton);
            downloadButton = (Button) itemView.findViewById(R.id.downloadAudioBookButton);
        }
    }

    public AudioBookLanguagesRVAdapter(List<AudioBook> audioBookList, Context context) {
        this.audioBookList = audioBookList;

        // Rejecting other contexts at construction keeps the later casts to DownloadFilesActivity
        // from failing when a user taps.
        if (context instanceof DownloadFilesActivity) {
            this.context = context;
        } else {
            throw new IllegalArgumentException("context should be DownloadFilesActivity");
        }


    }

    @Override
    public int getItemCount() {
        return audioBookList.size();
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_audiobook_language, viewGroup, false);
        BookViewHolder bookViewHolder = new BookViewHolder(v);
        return bookViewHolder;
    }

    @Override
    public void onBindViewHolder(final BookViewHolder bookViewHolder, int i) {

        final AudioBook ab = audioBookList.get(i);

        // Every other row takes the card's own colour back, so a recycled holder drops the
        // highlight.
        if (this.isAudioBookFound() && i == 0) {
            // highlight the first card when an audio book was found
            bookViewHolder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.ixvinorBackgroundColor));
        } else {
            bookViewHolder.cv.setCardBackgroundColor(bookViewHolder.cardColor);
        }
        bookViewHolder.bookLang.setText(Utils.getLangName(ab.getLangCode(), context));
        bookViewHolder.bookDetail.setText(ab.getTotalDownloadSizeDisplay());

        // Presence is checked on every bind, so after a delete and notifyDataSetChanged the row
        // switches to the download state.
        if (!AudioBookFilesService.isAudioBookFilesFound(ab.getUniqueBookId())) {
            // files not found


            bookViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // download/askdownloadlocation
                    askDownloadLocationAndDownloadAudioBook(ab);
                }
            });

            // The icon is set again on each bind because holders move between rows.
            bookViewHolder.downloadButton.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(context, R.drawable.download),
                    null,
                    null,
                    null);

            // Exactly one of the two buttons is visible in any row.
            bookViewHolder.downloadButton.setVisibility(View.VISIBLE);
            bookViewHolder.deleteButton.setVisibility(View.GONE);

            bookViewHolder.bookFound.setText(R.string.downloadable);
        } else {
            // files found
            bookViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag has the same sense as in downloadAudioBook, where true is the SD
                    // card choice. Because of ||, the device copy is deleted only when the SD card
                    // call returns false.
                    if (AudioBookFilesService.deleteAudioBookFiles(ab.getUniqueBookId(), true)
                            || AudioBookFilesService.deleteAudioBookFiles(ab.getUniqueBookId(), false)) {
                        // ok deleted
                        Toast.makeText(context,
                                context.getString(R.string.deleted)
                                        + " : "
                                        + bookViewHolder.bookLang.getText()
                                        + " / "
                                        + bookViewHolder.bookDetail.getText(),
                                Toast.LENGTH_LONG).show();

                        notifyDataSetChanged(); // this line refreshes rows in the recycler view
                    }
                }
            });

            bookViewHolder.deleteButton.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(context, R.drawable.delete),
                    null,
                    null,
                    null);

            bookViewHolder.deleteButton.setVisibility(View.VISIBLE);
            bookViewHolder.downloadButton.setVisibility(View.GONE);

            bookViewHolder.bookFound.setText(R.string.downloaded);
        }

    }


    /**
     * asks location, then calls downloadAudioBook
     */
    private void askDownloadLocationAndDownloadAudioBook(AudioBook ab) {

        // Falls back to a plain device download when no SD card path is found or its free space is
        // reported as -1 or less.
        if (
                // there is no external sdcard
                AudioBookFilesService.getSdCardPaths(context, false) == null ||
                        AudioBookFilesService.getMegabytesAvailable(true) <= -1) {
            // download ordinarily, not specified
            ((DownloadFilesActivity) context).downloadAudioBook(ab, false);
            return;
        }


        // else if there is an external storage
        String freeSpace_totalSpaceInfo = "(" + context.getString(R.string.freememory) + ": %s / " + context.getString(R.string.totalmemory) + ": %s" + ")";

        String mbAvailableSdCard_string = String.format(freeSpace_totalSpaceInfo,
                AudioBookFilesService.getMemorySpaceWithUnits(AudioBookFilesService.getMegabytesAvailable(true)),
                AudioBookFilesService.getMemorySpaceWithUnits(AudioBookFilesService.getMegabytesTotal(true)));

        String mbAvailableDevice_string = String.format(freeSpace_totalSpaceInfo,
                AudioBookFilesService.getMemorySpaceWithUnits(AudioBookFilesService.getMegabytesAvailable(false)),
                AudioBookFilesService.getMemorySpaceWithUnits(AudioBookFilesService.getMegabytesTotal(false)));

        // Order matters: position 0 is the SD card and 1 the device, matching the switch below.
        String[] languagesAvailableToDownload =
                {context.getString(R.string.sdcard) + " " + mbAvailableSdCard_string,
                        context.getString(R.string.device) + " " + mbAvailableDevice_string};

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.download).setItems(languagesAvailableToDownload, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        ((DownloadFilesActivity) context).downloadAudioBook(ab, true);
                        break;
                    case 1:
                        ((DownloadFilesActivity) context).downloadAudioBook(ab, false);
                        break;
                }
            }
        });

        dialogBuilder.setCancelable(true);

        AlertDialog dialogObj = dialogBuilder.create();

        // show dialog
        dialogObj.show();

    }

    public boolean isAudioBookFound() {
        return audioBookFound;
    }

    /**
     * Set by the owner before binding; the change shows only after the rows are bound again.
     */
    public void setAudioBookFound(boolean returnFirstAudioBookInList) {
        this.audioBookFound = returnFirstAudioBookInList;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
