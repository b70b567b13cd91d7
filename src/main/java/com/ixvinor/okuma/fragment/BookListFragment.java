/*
 * Shows the books from the BooksService singleton in a grid. The column count depends on the
 * screen size name and the orientation. When there are big books, a button group switches the grid
 * between big and small books, starting on big. Otherwise only small books are loaded and the
 * selector card is hidden. A separate card starts a mail intent for requests.
 */
package com.ixvinor.okuma.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.Utils;
import com.ixvinor.okuma.adapter.BookRVAdapter;
import com.ixvinor.okuma.model.Book;
import com.ixvinor.okuma.service.BooksService;

import java.util.ArrayList;
import java.util.List;

public class BookListFragment extends Fragment {

    ArrayList<Book> books;
    RecyclerView booksRV;
    BookRVAdapter rvAdapter;
    Activity mActivity;
    RadioRealButtonGroup bookCtgSelectGroup;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_book_list, container, false);

        mActivity = getActivity();
        // The adapter keeps this exact list instance. loadBooks changes its contents in place
        // instead of replacing it, so the adapter sees every change.
        books = new ArrayList<>();
        rvAdapter = new BookRVAdapter(books, mActivity);

        booksRV = (RecyclerView)view.findViewById(R.id.booksRV);

        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Columns are 5 or 6 (portrait or landscape) on xlarge screens and 4 or 5 on large ones.
        // Any other name gives 3 or 4. A null name skips the switch entirely, so it stays at 3
        // even in landscape.
        int numberOfColumns = 3;

        String screenSize = Utils.getScreenSizeName(mActivity);
        // Switching on a null String throws a NullPointerException, which is why the null check
        // comes first.
        if (null != screenSize) switch (screenSize) {
            case "xlarge":
                numberOfColumns = 5;
                if (isLandscape) numberOfColumns = 6;
                break;
            case "large":
                numberOfColumns = 4;
                if (isLandscape) numberOfColumns = 5;
                break;
            case "normal":
            case "small":
            default:
                numberOfColumns = 3;
                if (isLandscape) numberOfColumns = 4;
                break;
        }

        GridLayoutManager llm = new GridLayoutManager(mActivity, numberOfColumns);

        booksRV.setLayoutManager(llm);
        booksRV.setAdapter(rvAdapter);
        booksRV.setNestedScrollingEnabled(false);
        booksRV.setItemAnimator(new DefaultItemAnimator());


        this.bookCtgSelectGroup = (RadioRealButtonGroup) view.findViewById(R.id.bookCtgSelectGroup);

        // The selector is shown only when the big-books list has at least one entry.
        boolean showBigFilter = BooksService.getInstance().getBigBooks().size() != 0;

        if (!showBigFilter){
            loadBooks(BooksService.getInstance().getSmallBooks());
            view.findViewById(R.id.bookSelectCV).setVisibility(View.GONE);
        } else {
            bookCtgSelectGroup.setOnClickedButtonListener(new RadioRealButtonGroup.OnClickedButtonListener() {
                @Override
                public void onClickedButton(RadioRealButton button, int position) {
                    switch (button.getId()){
                        case R.id.bigBooksButton:
                            loadBooks(BooksService.getInstance().getBigBooks());
                            break;
                        case R.id.smallBooksButton:
                            loadBooks(BooksService.getInstance().getSmallBooks());
                            break;
                    }
                }
            });
            // A tap on the big-books button is simulated so the listener above loads the big list
            // first. This branch calls loadBooks nowhere else.
            view.findViewById(R.id.bigBooksButton).performClick();
        }


        view.findViewById(R.id.istekTavsiyeCV).setOnClickListener(v -> {
            Utils.sendMailIntent(requireActivity());
        });

        return view;
    }

    public void loadBooks(List<Book> _books){
        // The list is cleared before copying. Passing in this fragment's own books list would
        // therefore leave the grid empty.
        this.books.clear();
        this.books.addAll(_books);
        this.rvAdapter.notifyDataSetChanged();
    }
}
