/*
 * Drives the reader activity for the ramazan book while the test plays the WebView's side by hand.
 * finishLoad calls the client's onPageFinished and returns the script the activity evaluated;
 * report calls the JavaScript bridge the way the page would. Tests check which section file loads,
 * the veil and the title labels after a report, the last-read place saved on pause and used on
 * reopen, the reading menu, pinch zoom, and volume keys at the ends of the book. Night mode is
 * global in AppCompatDelegate, so it is reset around each test.
 */
package com.ixvinor.okuma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.model.Bookmark;
import com.ixvinor.okuma.service.BookmarksService;
import com.ixvinor.okuma.service.UserTrackingService;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BookMergedWebReadActivityTest {

    /**
     * Tests append a section index and ".html"; for example, page 56 is expected to load section
     * 11.
     */
    static final String SECTION = "file:///android_asset/books/ramazan/ramazan-section-";

    static ActivityController<BookMergedWebReadActivity> open(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookMergedWebReadActivity.class);
        intent.putExtra("bookId", bookId);
        ActivityController<BookMergedWebReadActivity> c = Robolectric.buildActivity(BookMergedWebReadActivity.class, intent).setup();
        // Idling after setup lets work the activity posted run before a test inspects the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static ShadowWebView web(BookMergedWebReadActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.mergedWebView));
    }

    /** Finishes the page load as the WebView would; returns the script the reader then ran. */
    static String finishLoad(BookMergedWebReadActivity a) {
        ShadowWebView w = web(a);
        // The shadow WebView never finishes a load on its own, so the client is called with the
        // last loaded URL.
        w.getWebViewClient().onPageFinished((WebView) a.findViewById(R.id.mergedWebView), w.getLastLoadedUrl());
        return w.getLastEvaluatedJavascript();
    }

    /** Reports as the page script does from initPage, on a bridge thread of its own. */
    static void report(BookMergedWebReadActivity a, String[] mapping, String prg, String page) throws Exception {
        BookMergedWebReadActivity.MyJavaScriptInterface bridge =
                (BookMergedWebReadActivity.MyJavaScriptInterface) web(a).getJavascriptInterface("androidInterface");
        // The one-slot array lets the lambda hand a failure back to the test thread, where
        // assertNull reports it after the join.
        Throwable[] failure = new Throwable[1];
        // The bridge is called from a separate thread, not the main one; anything it posts to the
        // main looper runs only at the idle() after join.
        Thread t = new Thread(() -> {
            try {
                bridge.receiveFihristPrgMapping(mapping);
                bridge.receiveLastPrgOfSection(prg);
                bridge.receiveCurrentPrgAndPage(prg, page);
                bridge.initPageFinished();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failure[0]);
    }

    static String label(BookMergedWebReadActivity a, int id) {
        // The title labels live in the action bar's custom view, not in the content layout.
        return ((TextView) a.getSupportActionBar().getCustomView().findViewById(id)).getText().toString();
    }

    /**
     * Running before and after each test keeps one test's night-mode change from recreating
     * activities left over from another test.
     */
    @Before
    @After
    public void dayMode() throws Exception {
        MainActivityTest.forgetEarlierActivities();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void opensAtTheDefaultPageAndShowsThePagesReport() throws Exception {
        // A book with no saved place opens at section 0 and asks initPage for 'page-1'; the veil
        // stays up until the report, and one read is counted.
        BookMergedWebReadActivity a = open("ramazan").get();
        assertEquals(SECTION + "0.html", web(a).getLastLoadedUrl());
        assertEquals("initPage('false', 'page-1');", finishLoad(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.loadingVeil).getVisibility());
        assertEquals(1, UserTrackingService.getBookReadActivityCount(a));

        report(a, new String[]{"f1:::prg-1", "f2:::prg-5"}, "prg-6", "page-3");
        assertEquals(View.GONE, a.findViewById(R.id.loadingVeil).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mergedWebView).getVisibility());
        // The expected label is the localized word for page, the number from "page-3", " | " and
        // the book name.
        assertEquals(a.getString(R.string.sayfa) + " 3 | " + a.book.getName(), label(a, R.id.bookNameTV));
        assertEquals("بخش 1", label(a, R.id.fihristNameTV));
    }

    @Test
    public void pausingSavesThePlaceAndTheNextOpeningResumesThere() throws Exception {
        ActivityController<BookMergedWebReadActivity> c = open("ramazan");
        finishLoad(c.get());
        report(c.get(), new String[]{"f4:::prg-21"}, "prg-24", "page-12");
        // Destroying the activity stores the reported anchor and page as the last-read bookmark
        // for the book id.
        c.pause().stop().destroy();
        Bookmark last = BookmarksService.getLastReadBookmark("ramazan", c.get());
        assertEquals("prg-24", last.getAnchorId());
        assertEquals(12, last.getPageNumber());

        BookMergedWebReadActivity again = open("ramazan").get();
        // On reopen, section 2 is loaded and initPage gets the saved anchor prg-24 instead of
        // 'page-1', and the read count goes up to 2.
        assertEquals(SECTION + "2.html", web(again).getLastLoadedUrl());
        assertEquals("initPage('false', 'prg-24');", finishLoad(again));
        assertEquals(2, UserTrackingService.getBookReadActivityCount(again));
        // A restore from the saved state reloads the place and counts no new read.
        again.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, UserTrackingService.getBookReadActivityCount(again));
    }

    @Test
    public void readingMenuActsOnTheReader() throws Exception {
        ActivityController<BookMergedWebReadActivity> c = open("ramazan");
        BookMergedWebReadActivity a = c.get();
        finishLoad(a);
        report(a, new String[]{}, "prg-1", "page-1");

        shadowOf(a).clickMenuItem(R.id.action_menuopen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rightMenuFrameLayout).getVisibility());
        IndicatorSeekBar size = a.findViewById(R.id.textSizeSeekBar);
        size.setProgress(150);
        // The seek bar's progress goes straight into the WebView's text zoom percent, so 150 stays
        // 150.
        assertEquals(150, ((WebView) a.findViewById(R.id.mergedWebView)).getSettings().getTextZoom());

        // Full screen hides the action bar, sets FLAG_FULLSCREEN and closes the side menu; the
        // back press then leaves full screen, with the action bar showing again.
        a.findViewById(R.id.readingmenu_fullscreen).performClick();
        assertFalse(a.getSupportActionBar().isShowing());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, a.findViewById(R.id.rightMenuFrameLayout).getVisibility());
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportActionBar().isShowing());

        shadowOf(a).clickMenuItem(R.id.action_menuopen);
        shadowOf(Looper.getMainLooper()).idle();
        // The night-mode card both sends changeNightMode(true) to the page and sets the global
        // mode to YES, which is why dayMode resets it.
        a.findViewById(R.id.readingmenu_nightmode_cv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("changeNightMode(true);", web(a).getLastEvaluatedJavascript());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void aSlightOutwardPinchGrowsTheStoredZoom() {
        // A stored zoom of 160 must be applied to the WebView as soon as the activity opens.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication()
                .getString(R.string.shared_preferences), 0).edit().putInt("textZoomPreference", 160).commit();
        BookMergedWebReadActivity a = open("ramazan").get();
        WebView view = a.findViewById(R.id.mergedWebView);
        assertEquals(160, view.getSettings().getTextZoom());
        // Two fingers 400 px apart: spread to 440 px the pinch begins, and 12 percent more follows.
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, 400);
        // A second finger goes down with pointer index 1 shifted into the action bits.
        touch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400);
        touch(view, down, MotionEvent.ACTION_MOVE, 440);
        touch(view, down, MotionEvent.ACTION_MOVE, 493);
        // The second move widens the span from 440 to 493 px; 160 × 493 / 440 ≈ 179.3, which is
        // asserted as 179.
        assertEquals(179, view.getSettings().getTextZoom());
    }

    /** One event of a two-finger pinch, the fingers span px apart on a line. */
    static void touch(View view, long down, int action, float span) {
        // ACTION_DOWN carries only the first finger; every later event carries both.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            // The fingers sit symmetrically about x = 500, so their distance is the span; a span
            // of 400 puts them at 300 and 700.
            at[i].x = 500 + (i == 0 ? -span : span) / 2;
            at[i].y = 500;
        }
        // Every event shares the same downTime, so together they make one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, ids, at,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void volumeKeysStayAtTheFirstAndLastSections() throws Exception {
        BookMergedWebReadActivity a = open("ramazan").get();
        finishLoad(a);
        report(a, new String[]{}, "prg-1", "page-1");
        // The WebView of the host has no content, so it is at its top and at its bottom at once.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // At the first section, volume up loads nothing and the veil stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.loadingVeil).getVisibility());
        assertEquals(SECTION + "0.html", web(a).getLastLoadedUrl());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SECTION + "1.html", web(a).getLastLoadedUrl());

        // Jumping to page 56 loads section 11, the last one; volume down there leaves the same URL
        // and brings back no veil.
        a.loadWebViewsByPage(56);
        assertEquals(SECTION + "11.html", web(a).getLastLoadedUrl());
        finishLoad(a);
        report(a, new String[]{}, "prg-111", "page-56");
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SECTION + "11.html", web(a).getLastLoadedUrl());
        assertEquals(View.GONE, a.findViewById(R.id.loadingVeil).getVisibility());
    }
}
