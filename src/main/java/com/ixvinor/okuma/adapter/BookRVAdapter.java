/*
 * Binds Book objects to cards that show the book's name, a cover loaded with Glide and a "new"
 * label. Tapping the card opens BookMergedWebReadActivity with the book id. The audio book button
 * opens DownloadFilesActivity with a unique id built from the book id and its language code.
 */
package com.ixvinor.okuma.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvinor.okuma.R;
import com.ixvinor.okuma.Utils;
import com.ixvinor.okuma.activity.BookMergedWebReadActivity;
import com.ixvinor.okuma.activity.DownloadFilesActivity;
import com.ixvinor.okuma.model.Book;

import java.util.List;

public class BookRVAdapter extends RecyclerView.Adapter<BookRVAdapter.BookViewHolder> {

    List<Book> books;
    Context context;

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        ConstraintLayout bookRowLL;
        TextView bookName;
        TextView bookNewLabel;
        ImageView bookPhoto;

        Button downloadAudioBookButton;

        public BookViewHolder(View itemView) {
            super(itemView);
            bookRowLL = (ConstraintLayout) itemView.findViewById(R.id.bookRowLL);
            bookName = (TextView) itemView.findViewById(R.id.book_name_original);
            bookNewLabel = (TextView) itemView.findViewById(R.id.book_new_label);
            bookPhoto = (ImageView) itemView.findViewById(R.id.book_photo);

            downloadAudioBookButton = (Button) itemView.findViewById(R.id.downloadAudioBookButton);
        }
    }

    public BookRVAdapter(List<Book> books, Context context) {
        this.books = books;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_book, viewGroup, false);
        BookViewHolder bookViewHolder = new BookViewHolder(v);
        return bookViewHolder;
    }

    @Override
    public void onBindViewHolder(BookViewHolder bookViewHolder, int i) {
        // Holders are not recycled, so state set on one row, such as a visible new label, never
        // carries over to another book.
        bookViewHolder.setIsRecyclable(false);

        final Book b = books.get(i);


        // The displayed name comes from Utils by book id, not from a field of Book.
        bookViewHolder.bookName.setText(Utils.getBookName(b.getBookId()));


        // The label is only ever made visible here; that is enough because this holder is not
        // reused for another book.
        if (b.isNew()) {
            bookViewHolder.bookNewLabel.setVisibility(View.VISIBLE);
        }

        // Glide loads the photo id into the ImageView asynchronously, tied to this context's
        // lifecycle.
        Glide.with(context).load(b.getPhotoId()).into(bookViewHolder.bookPhoto);

        bookViewHolder.bookRowLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                intent = new Intent(context.getApplicationContext(), BookMergedWebReadActivity.class);
                // Needed because the intent is started from the application context, which is not
                // an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Only the id is passed; the extra key must match the one the reader activity
                // looks up.
                intent.putExtra("bookId", b.getBookId());
                context.startActivity(intent);
            }
        });

        bookViewHolder.downloadAudioBookButton.setOnClickListener(v -> {
            Intent intent = new Intent(context.getApplicationContext(), DownloadFilesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Combines the book id and language code into the single key DownloadFilesActivity
            // receives as uniqueBookId.
            intent.putExtra("uniqueBookId", Utils.getUniqueBookId(b.getBookId(), b.getLangCode()));
            context.startActivity(intent);
        });


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
