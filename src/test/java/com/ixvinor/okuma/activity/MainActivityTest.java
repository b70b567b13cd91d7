package com.ixvinor.okuma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.Utils;
import com.ixvinor.okuma.model.Book;
import com.ixvinor.okuma.service.BooksService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheFirstTabsBookNames() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView booksRV = activity.findViewById(R.id.booksRV);
        List<Book> bigBooks = BooksService.getInstance().getBigBooks();
        assertEquals(bigBooks.size(), booksRV.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.bigBooksButton).isSelected());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < booksRV.getChildCount(); i++) {
            shown.add(((TextView) booksRV.getChildAt(i).findViewById(R.id.book_name_original)).getText().toString());
        }
        assertTrue(shown.size() > 0);
        for (int i = 0; i < shown.size(); i++) {
            assertEquals(Utils.getBookName(bigBooks.get(i).getBookId(), activity), shown.get(i));
        }
        assertEquals("Asa-yı Musa", shown.get(0));
    }
}
