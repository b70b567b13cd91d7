/*
 * Builds the reader's right-hand slide menu and hands each choice to the host
 * BookMergedWebReadActivity. onViewCreated reads the book id, page count and night-mode flag from
 * the arguments, then wires four cards. The table-of-contents and bookmark cards open dialog
 * fragments with the book id, and the contents dialog also gets page data. The fullscreen card
 * toggles the activity, and the night-mode card switches to the other mode. Each card closes the
 * slide menu before it acts, and a seek bar sets the web views' zoom while it is dragged.
 */
package com.ixvinor.okuma.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.activity.BookMergedWebReadActivity;
import com.ixvinor.okuma.service.LocaleHelper;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class ReadingRightMenuFragment extends Fragment {

    /**
     * Set in onViewCreated by casting the host activity; every click handler below relies on that
     * cast.
     */
    BookMergedWebReadActivity parentActivity;



    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reading_slidemenu_right, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        parentActivity = (BookMergedWebReadActivity) getActivity();
        // Read once per view; the click handlers capture these values, so they stay fixed for this
        // view's lifetime.
        String bookId = getArguments().getString("bookId");
        int bookPageCount = getArguments().getInt("bookPageCount");

        boolean isLandscape = getArguments().getBoolean("isLandscape");
        boolean isInNightMode = getArguments().getBoolean("isInNightMode");

        CardView fihristCV = view.findViewById(R.id.readingmenu_fihrist);
        fihristCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.closeSlideMenu();
                DialogFragment fihristDialogFrag = new FihristDialogFragment();
                Bundle args = new Bundle();
                args.putString("bookId",bookId);
                args.putInt("bookPageCount",bookPageCount);
                // The current page is looked up at click time from the activity's current page id,
                // so the dialog opens at the page being read then, not at the page from when the
                // menu was built.
                args.putInt("bookCurrentPage",parentActivity.getNumberFromAnchor(parentActivity.currentPageId));
                fihristDialogFrag.setArguments(args);
                fihristDialogFrag.show(parentActivity.getSupportFragmentManager(), "fihrist");
            }
        });
        CardView fullscreenCV = view.findViewById(R.id.readingmenu_fullscreen);
        fullscreenCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.closeSlideMenu();
                parentActivity.triggerFullscreen();
            }
        });
        CardView bookmarkCV = view.findViewById(R.id.readingmenu_bookmark);
        bookmarkCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.closeSlideMenu();
                DialogFragment bookmarkDialogFrag = new BookmarkDialogFragment();
                Bundle args = new Bundle();
                args.putString("bookId",bookId);
                bookmarkDialogFrag.setArguments(args);
                bookmarkDialogFrag.show(parentActivity.getSupportFragmentManager(), "bookmarks");
            }
        });

        CardView nightModeCV = view.findViewById(R.id.readingmenu_nightmode_cv);
        ImageView nightModeIV = view.findViewById(R.id.readingmenu_nightmode_iv);
        TextView nightModeTV = view.findViewById(R.id.readingmenu_nightmode_tv);

        // Label, icon and target mode are fixed from the argument when the view is created: in
        // night mode the card offers day mode and calls changeNightMode(false), otherwise it
        // offers night mode and passes true.
        if (isInNightMode) {
            nightModeIV.setImageResource(R.drawable.sun);
            nightModeTV.setText(getString(R.string.gunduzmod));
            nightModeCV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parentActivity.closeSlideMenu();
                    parentActivity.changeNightMode(false);
                }
            });
        } else {
            nightModeIV.setImageResource(R.drawable.night);
            nightModeTV.setText(getString(R.string.gecemod));
            nightModeCV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parentActivity.closeSlideMenu();
                    parentActivity.changeNightMode(true);
                }
            });
        }


        /* Zoom slider ranges from half to three times the default zoom. */
        IndicatorSeekBar zoomSeekBar = view.findViewById(R.id.textSizeSeekBar);
        // Example: a defaultZoom of 100 gives a range of 50 to 300.
        float min = parentActivity.defaultZoom /2;
        float max = parentActivity.defaultZoom *3;
        zoomSeekBar.setMin(min);
        zoomSeekBar.setMax(max);
        zoomSeekBar.setProgress(parentActivity.currentZoom);
        // The bar runs right to left only when the persisted locale equals "ar".
        zoomSeekBar.setR2L(LocaleHelper.getPersistedLocale(parentActivity).equals("ar"));
        zoomSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Zoom is applied on every seek step while dragging, not only when the touch ends,
                // so the text resizes live.
                parentActivity.setZoomWebViews(seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }
}
