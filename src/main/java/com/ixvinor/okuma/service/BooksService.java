/*
 * Builds a fixed catalogue of books in memory the first time getInstance is called, and answers
 * lookups against it. Each Book is added to allBooks and to exactly one of bigBooks or smallBooks,
 * so the two category lists together hold the same objects as allBooks. getBook and
 * getBookNameByCommonId scan allBooks in insertion order and return the first match, or null. The
 * list getters hand out the live lists, so a caller that changes them changes the shared
 * catalogue.
 */
package com.ixvinor.okuma.service;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.Utils;
import com.ixvinor.okuma.model.Book;

import java.util.ArrayList;

public class BooksService {

    /**
     * Created once by getInstance and never replaced or cleared afterwards.
     */
    private static BooksService instance;
    private ArrayList<Book> bigBooks;
    private ArrayList<Book> smallBooks;
    private ArrayList<Book> allBooks;

    private BooksService() {
    }

    /**
     * The method is synchronized and initBooks runs inside it, so any thread waiting on the lock
     * receives an instance whose lists are already filled.
     */
    public static synchronized BooksService getInstance() {
        if (instance == null) {
            instance = new BooksService();
            instance.initBooks();
        }
        return instance;
    }

    private void initBooks() {

        // Insertion order here becomes the order of getBigBooks, getSmallBooks and the lookup
        // scans.
        allBooks = new ArrayList<>();
        smallBooks = new ArrayList<>();
        bigBooks = new ArrayList<>();

        // Eight entries go to bigBooks and sixteen to smallBooks, 24 in allBooks in total. Entries
        // with an eighth argument use a different Book constructor from the seven-argument ones.
        Book book = new Book("asamusa", "FA", "asamusa", R.drawable.frs_asamusa_new_k, 328, 5, false, 7);
        allBooks.add(book);
        bigBooks.add(book);

        book = new Book("lemalar", "FA", "lemalar", R.drawable.frs_lemalar_new_k, 489, 5, false, 8);
        allBooks.add(book);
        bigBooks.add(book);

        book = new Book("mektubat", "FA", "mektubat", R.drawable.frs_mektubat_new_k, 622, 5, false);
        allBooks.add(book);
        bigBooks.add(book);

        book = new Book("sualar", "FA", "sualar", R.drawable.frs_sualar_k, 909, 5, false, 12);
        allBooks.add(book);
        bigBooks.add(book);

        book = new Book("tarihce", "FA", "tarihce", R.drawable.frs_tarihce_k, 870, 5, false, 6);
        allBooks.add(book);
        bigBooks.add(book);

        book = new Book("emirdag", "FA", "emirdag", R.drawable.frs_emirdag_new_k, 698, 5, false);
        allBooks.add(book);
        bigBooks.add(book);

        book = new Book("barla", "FA", "barla", R.drawable.frs_barla_new_k, 489, 5, false);
        allBooks.add(book);
        bigBooks.add(book);

        book = new Book("kastamonu", "FA", "kastamonu", R.drawable.frs_kastamonu_new_k, 345, 5, false);
        allBooks.add(book);
        bigBooks.add(book);

        // From this entry on, books go to smallBooks instead of bigBooks.
        book = new Book("genclik", "FA", "genclik", R.drawable.frs_genclik_k, 319, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("ramazan", "FA", "ramazan", R.drawable.frs_ramazan_k, 56, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("mukayese", "FA", "mukayese", R.drawable.frs_mukayese_k, 136, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("meyve", "FA", "meyve", R.drawable.frs_meyve_k, 206, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("ksozler", "FA", "ksozler", R.drawable.frs_ksozler_k, 96, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("vesvese", "FA", "vesvese", R.drawable.frs_vesvese_k, 75, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("tabiat", "FA", "tabiat", R.drawable.frs_tabiat_k, 61, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("ismazam", "FA", "ismazam", R.drawable.frs_ism_azam_k, 233, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("iman", "FA", "iman", R.drawable.frs_iman_k, 109, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("ihlas", "FA", "ihlas", R.drawable.frs_ihlas_k, 120, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("hutbe", "FA", "hutbe", R.drawable.frs_hutbe_k, 183, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("hastalar", "FA", "hastalar", R.drawable.frs_hastalar_k, 182, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("hasir", "FA", "hasir", R.drawable.frs_hasir_k, 168, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("hanimlar", "FA", "hanimlar", R.drawable.frs_hanimlar_k, 191, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("ayetkubra", "FA", "ayetkubra", R.drawable.frs_ayetkubra_k, 238, 5, false);
        allBooks.add(book);
        smallBooks.add(book);

        book = new Book("22soz", "FA", "22soz", R.drawable.frs_22soz_k, 87, 5, false);
        allBooks.add(book);
        smallBooks.add(book);
    }

    /**
     * Returns null when no book has this id. A null argument throws NullPointerException, because
     * equals is called on it. The id is a plain book id or a unique id ("<bookId>_<LANG>").
     */
    public Book getBook(String uniqueBookId) {
        Book result = null;
        for (Book book : allBooks) {
            // Utils.getUniqueBookId is recomputed for every entry scanned. The plain-id test runs
            // first, and the loop stops at the first book that matches either form.
            if (uniqueBookId.equals(book.getBookId()) || uniqueBookId.equals(Utils.getUniqueBookId(book.getBookId(), book.getLangCode()))) {
                result = book;
                break;
            }
        }
        return result;
    }

    public String getBookNameByCommonId(String commonBookId) {
        String result = null;
        for (Book book : allBooks) {
            // equals is called on the stored book's value, not on the argument, so a null
            // commonBookId matches nothing and the method returns null.
            if (book.getCommonBookId().equals(commonBookId)) {
                // The result is the display name that Utils.getBookName gives for the matched
                // book's id, not the common id itself.
                result = Utils.getBookName(book.getBookId());
                break;
            }
        }
        return result;
    }

    /**
     * This is the stored list itself, so adding or removing here alters what every later caller
     * sees.
     */
    public ArrayList<Book> getBigBooks() {
        return bigBooks;
    }

    public ArrayList<Book> getSmallBooks() {
        return smallBooks;
    }
}
