/*
 * Robolectric tests that drive the reader activity's three dialog paths: the contents tree, the
 * bookmark list, and the text-selection action mode with its copy, bookmark and share actions.
 * Static helpers build a reader at a known position, open a dialog from the menu or the title, and
 * find views inside it. They also feed the answer that the page script would send back. After each
 * click the main looper is idled so posted UI work runs before the next lookup. Several helpers
 * are static so other tests can reuse them.
 */
package com.ixvinor.okuma.activity;

import static com.ixvinor.okuma.activity.BookMergedWebReadActivityTest.finishLoad;
import static com.ixvinor.okuma.activity.BookMergedWebReadActivityTest.open;
import static com.ixvinor.okuma.activity.BookMergedWebReadActivityTest.report;
import static com.ixvinor.okuma.activity.BookMergedWebReadActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.model.Bookmark;
import com.ixvinor.okuma.service.BookmarksService;
import com.unnamed.b.atv.view.TreeNodeWrapperView;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReaderDialogsTest {

    static final String SECTION = BookMergedWebReadActivityTest.SECTION;

    /**
     * Loads the book and finishes the page load, then reports a position. The assertions below
     * rely on that position: the bookmark is placed at active paragraph prg-6, and the list row
     * shows page 3.
     */
    static BookMergedWebReadActivity readerAtPage3() throws Exception {
        BookMergedWebReadActivity a = open("ramazan").get();
        finishLoad(a);
        report(a, new String[]{"f1:::prg-1", "f2:::prg-5"}, "prg-6", "page-3");
        return a;
    }

    /**
     * Each step is followed by an idle, so the card exists before it is clicked and the dialog
     * exists before it is read. The result is whatever dialog was shown last, so a click that
     * opens nothing returns an older dialog or null.
     */
    static Dialog openFromMenu(BookMergedWebReadActivity a, int card) {
        shadowOf(a).clickMenuItem(R.id.action_menuopen);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A tap on the custom title layout in the action bar opens the same contents dialog as the
     * menu card.
     */
    static Dialog openFihristFromTitle(BookMergedWebReadActivity a) {
        a.getSupportActionBar().getCustomView().findViewById(R.id.bookWebReadActionBarLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Walks the tree depth-first in pre-order and adds v itself when it matches. A match nested
     * inside another match is also added, and views come out in layout order.
     */
    static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** The tree node (its wrapper view, which takes the clicks) whose label is the given text. */
    static View node(Dialog d, String label) {
        List<View> labels = new ArrayList<>();
        collect(d.getWindow().getDecorView(), R.id.node_value, labels);
        for (View v : labels) {
            if (((TextView) v).getText().toString().equals(label)) {
                while (!(v instanceof TreeNodeWrapperView)) v = (View) v.getParent();
                return v;
            }
        }
        throw new AssertionError("no node " + label);
    }

    @Test
    public void fihristTreeShowsTheLevelsAndHighlightsTheCurrentEntry() throws Exception {
        BookMergedWebReadActivity a = readerAtPage3();
        Dialog d = openFihristFromTitle(a);
        List<View> labels = new ArrayList<>();
        collect(d.getWindow().getDecorView(), R.id.node_value, labels);
        // The depth assertion below allows only the root at depth 0 and every other label at depth
        // 1. Twelve labels therefore means one root and eleven first-level entries.
        assertEquals(12, labels.size());
        for (View label : labels) {
            int depth = 0;
            // Depth is the number of node_items containers above the label, counted until a parent
            // is no longer a View. The root label sits in none, which gives 0; an entry inside the
            // root's children container gives 1.
            for (View v = label; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getId() == R.id.node_items) depth++;
            }
            String text = ((TextView) label).getText().toString();
            assertEquals(text, text.equals("کتاب نمونه") ? 0 : 1, depth);
            int color = ((TextView) label).getCurrentTextColor();
            // Exactly one label, the current entry, gets the primary dark colour. The long-click
            // step below shows that this entry's anchor is f2 in section 0, matching the f2 pair
            // passed to report.
            assertEquals(text, text.equals("بخش 1"), color == a.getColor(R.color.primaryDarkColor));
        }
    }

    @Test
    public void fihristEntriesAndThePageSliderJumpTheReader() throws Exception {
        BookMergedWebReadActivity a = readerAtPage3();
        // A leaf click loads the entry's section at its anchor.
        Dialog d = openFromMenu(a, R.id.readingmenu_fihrist);
        // Clicking a leaf closes the dialog, loads section 2, and after the load starts the page
        // at anchor f4.
        node(d, "بخش 3").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals(SECTION + "2.html", web(a).getLastLoadedUrl());
        assertEquals("initPage('false', 'f4');", finishLoad(a));
        // The jump button works on a parent entry too.
        d = openFihristFromTitle(a);
        // The parent's jump button loads section 0 instead of expanding the node.
        node(d, "کتاب نمونه").findViewById(R.id.btn_jump).performClick();
        assertEquals(SECTION + "0.html", web(a).getLastLoadedUrl());
        finishLoad(a);
        // Within the loaded section a long click only scrolls there.
        d = openFihristFromTitle(a);
        // The last loaded URL is still section 0 after this step, so a long click inside the
        // current section only evaluates a scroll script and does not reload.
        node(d, "بخش 1").performLongClick();
        assertEquals("scrollToAnchor('f2', 1, function() {});\n", web(a).getLastEvaluatedJavascript());
        assertEquals(SECTION + "0.html", web(a).getLastLoadedUrl());

        d = openFihristFromTitle(a);
        ((IndicatorSeekBar) d.findViewById(R.id.pageNumPicker)).setProgress(40);
        d.findViewById(R.id.jumpPageButton).performClick();
        assertEquals(SECTION + "7.html", web(a).getLastLoadedUrl());
        assertEquals("initPage('false', 'page-40');", finishLoad(a));
    }

    /**
     * The looper is idled before reading because the ListView lays out its rows lazily. The first
     * row is returned, or null when the list is empty.
     */
    static View row(Dialog d) {
        ListView lv = d.findViewById(R.id.bookmarksLV);
        shadowOf(Looper.getMainLooper()).idle();
        return lv.getChildAt(0);
    }

    static String rowText(Dialog d) {
        return ((TextView) row(d).findViewById(R.id.bookmarkTV)).getText().toString();
    }

    @Test
    public void bookmarksAreAddedListedRefreshedVisitedAndRemoved() throws Exception {
        BookMergedWebReadActivity a = readerAtPage3();
        // The last-read place saved on pause is no row of the list.
        a.onPause();
        Dialog d = openFromMenu(a, R.id.readingmenu_bookmark);
        assertEquals(0, ((ListView) d.findViewById(R.id.bookmarksLV)).getAdapter().getCount());
        ((EditText) d.findViewById(R.id.newBookmarkET)).setText("x");
        ((androidx.appcompat.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("showBookmarkLabel('prg-6', 'x');\n", web(a).getLastEvaluatedJavascript());

        d = openFromMenu(a, R.id.readingmenu_bookmark);
        // A row reads label, then the page word, then the page number, then an opening
        // parenthesis. Only this prefix is checked.
        assertTrue(rowText(d).startsWith("x / " + a.getString(R.string.sayfa) + ": 3 ("));
        ((BookMergedWebReadActivity.MyJavaScriptInterface) web(a).getJavascriptInterface("androidInterface")).activePrgChanged("prg-30", "section-2", "page-15");
        shadowOf(Looper.getMainLooper()).idle();
        row(d).findViewById(R.id.refreshBookmarkButton).performClick();
        assertTrue(rowText(d).startsWith("x / " + a.getString(R.string.sayfa) + ": 15 ("));
        Bookmark stored = BookmarksService.getBookmarksOfBook("ramazan", a, false).get(0);
        assertEquals("prg-30", stored.getAnchorId());
        // Going to the bookmark loads the section it was refreshed to (section-2, so 2.html) and
        // starts at prg-30.
        row(d).findViewById(R.id.goBookmarkButton).performClick();
        assertEquals(SECTION + "2.html", web(a).getLastLoadedUrl());
        assertEquals("initPage('false', 'prg-30');", finishLoad(a));

        d = openFromMenu(a, R.id.readingmenu_bookmark);
        // Removing the row empties both the adapter and the stored list.
        row(d).findViewById(R.id.removeBookmarkButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) d.findViewById(R.id.bookmarksLV)).getAdapter().getCount());
        assertTrue(BookmarksService.getBookmarksOfBook("ramazan", a, false).isEmpty());
    }

    /**
     * A minimal ActionMode that records finish() and passes it on to the activity, the way a real
     * mode reports its end. Its Menu comes from a PopupMenu, so the activity gets a real menu to
     * inflate its selection actions into.
     */
    static class Mode extends ActionMode {
        final Menu menu;
        final MenuInflater inflater;
        final BookMergedWebReadActivity a;
        boolean finished;

        Mode(BookMergedWebReadActivity a) {
            this.a = a;
            menu = new PopupMenu(a, a.findViewById(R.id.mergedWebView)).getMenu();
            inflater = a.getMenuInflater();
        }

        @Override public void finish() { finished = true; a.onActionModeFinished(this); }
        @Override public Menu getMenu() { return menu; }
        @Override public MenuInflater getMenuInflater() { return inflater; }
        @Override public void setTitle(CharSequence title) {}
        @Override public void setTitle(int resId) {}
        @Override public void setSubtitle(CharSequence subtitle) {}
        @Override public void setSubtitle(int resId) {}
        @Override public void setCustomView(View view) {}
        @Override public void invalidate() {}
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
    }

    /**
     * Starts the mode, fires the action, and answers the script callback with a JSON-quoted
     * string. The string is a language code and the text, separated by %%%. The callback is the
     * last one registered, so the action must have asked the page for the selection.
     */
    static Mode select(BookMergedWebReadActivity a, int action) {
        Mode mode = new Mode(a);
        a.onActionModeStarted(mode);
        mode.getMenu().performIdentifierAction(action, 0);
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue("\"FA%%%some text\"");
        shadowOf(Looper.getMainLooper()).idle();
        return mode;
    }

    @Test
    public void selectionCopiesAddsABookmarkAndSharesText() throws Exception {
        BookMergedWebReadActivity a = readerAtPage3();
        Mode mode = select(a, R.id.readingaction_copy);
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        // The clipboard holds only the text part, without the quotes or the language prefix.
        assertEquals("some text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.metinkopyalandi),
                ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
        assertTrue(mode.finished);

        // No selection answer is fed here; the add-bookmark action opens the bookmarks dialog
        // directly.
        mode = new Mode(a);
        a.onActionModeStarted(mode);
        mode.getMenu().performIdentifierAction(R.id.readingaction_addbookmark, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bookmarksLV));

        mode = select(a, R.id.readingaction_paylas);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // The share list offers two choices: item 0 is share as image, and item 1 shares the text
        // through a chooser whose inner intent carries the selection.
        assertEquals(2, share.getListView().getAdapter().getCount());
        assertEquals(a.getString(R.string.resimPaylas), share.getListView().getAdapter().getItem(0));
        shadowOf(share).clickOnItem(1);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("some text", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(mode.finished);
    }
}
