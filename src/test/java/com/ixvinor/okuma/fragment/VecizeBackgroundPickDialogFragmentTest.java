/*
 * Tests the background picker end to end against a local HTTP server. The server answers the
 * backgrounds list path with two JSON entries and every other path with PNG bytes. Setup points
 * the background service at the server, resets its singleton and builds the reader activity. The
 * tests then reach the picker either from the selection share menu or by showing it directly with
 * reader-style arguments. awaitGrid polls the main looper because the list arrives from the
 * network asynchronously.
 */
package com.ixvinor.okuma.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.burhanrashid52.imageeditor.EditImageActivity;
import com.ixvinor.okuma.R;
import com.ixvinor.okuma.activity.BookMergedWebReadActivity;
import com.ixvinor.okuma.service.VecizeBgImageService;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J10: the backgrounds service fills the picker, and a pick (or a gallery image) opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class VecizeBackgroundPickDialogFragmentTest {
    /**
     * These bytes are served for every image path, so each thumbnail and full-image request gets a
     * successful response.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNQSFgAAAHEASFiX4r9AAAAAElFTkSuQmCC");
    private HttpServer server;
    private String base;
    private BookMergedWebReadActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the base URL is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The list holds two entries. Picking position 1 must hand the second entry's full URL,
        // bg/2.png, to the editor.
        String json = "[{\"thumbnailUrl\":\"" + base + "bg/1s.png\",\"fullUrl\":\"" + base + "bg/1.png\"},"
                + "{\"thumbnailUrl\":\"" + base + "bg/2s.png\",\"fullUrl\":\"" + base + "bg/2.png\"}]";
        server.createContext("/", exchange -> {
            // Only this exact path returns the JSON list, so the service must request it relative
            // to the base URL.
            byte[] body = exchange.getRequestURI().getPath().equals("/ezansaatleri/api/backgrounds.json")
                    ? json.getBytes("UTF-8") : PNG;
            // The exact length is sent before the body is written, so the client reads a complete
            // response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The singleton reads the URL once, when first created: start each test with a new one.
        VecizeBgImageService.FEYYAZ_BACKGROUND_SERVICE_URL = base;
        // The field is static, so it is read with reflection and cleared with a null receiver. The
        // next getInstance then builds a new service that reads the new URL.
        Field instance = VecizeBgImageService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(BookMergedWebReadActivity.class,
                new Intent().putExtra("bookId", "ramazan")).setup().get();
    }

    @After
    public void tearDown() {
        // A zero delay stops the server at once, so each test starts with its own port.
        server.stop(0);
    }

    @Test
    public void shareAsImageFromTheSelectionMenuOpensTheEditorWithThePickedBackground() throws Exception {
        // A PopupMenu supplies a real Menu for the activity to fill with its selection actions.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.mergedWebView)).getMenu();
        activity.onActionModeStarted(new ActionMode() {
            public void setTitle(CharSequence title) {}
            public void setTitle(int resId) {}
            public void setSubtitle(CharSequence subtitle) {}
            public void setSubtitle(int resId) {}
            public void setCustomView(View view) {}
            public void invalidate() {}
            public void finish() {}
            public Menu getMenu() { return menu; }
            public CharSequence getTitle() { return null; }
            public CharSequence getSubtitle() { return null; }
            public View getCustomView() { return null; }
            public MenuInflater getMenuInflater() { return activity.getMenuInflater(); }
        });
        // Share asks the page for the selection; the chooser dialog only appears after the
        // callback below is answered.
        menu.performIdentifierAction(R.id.readingaction_paylas, 0);
        // the page answers getSelectionTextAndItsLangCode() with "<LANG>%%%<text>"
        shadowOf((WebView) activity.findViewById(R.id.mergedWebView)).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("\"FA%%%some text\"");
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        VecizeBackgroundPickDialogFragment picker = (VecizeBackgroundPickDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("bgpickdialog");
        RecyclerView grid = awaitGrid(picker);
        // Clicking the card of position 1 selects the second background, and the positive button
        // then opens the editor with it.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(base + "bg/2.png", editor.getStringExtra("imageUrl"));
        assertEquals("some text", editor.getStringExtra("vecizeText"));
        // The FA code in the selection answer ends up as the RTL flag being true.
        assertTrue(editor.getBooleanExtra("isSharedTextRTL", false));
    }

    @Test
    public void galleryImageOpensTheEditorAndOkWithNothingPickedOpensNothing() throws Exception {
        VecizeBackgroundPickDialogFragment picker = showPicker();
        awaitGrid(picker);
        ((AlertDialog) picker.getDialog()).findViewById(R.id.pickFromGallery).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked.toString(), editor.getStringExtra("imageUrl"));
        assertEquals("some text", editor.getStringExtra("vecizeText"));

        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aClosedPickerIsNotUpdatedByALaterFetch() throws Exception {
        VecizeBackgroundPickDialogFragment picker = showPicker();
        awaitGrid(picker);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("bgpickdialog"));
        // what a later fetch does once its list has arrived
        VecizeBgImageService.getInstance().notifyObservers();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the picker with the arguments the reader passes for a Farsi selection. */
    private VecizeBackgroundPickDialogFragment showPicker() {
        VecizeBackgroundPickDialogFragment fragment = new VecizeBackgroundPickDialogFragment();
        Bundle args = new Bundle();
        // These are the arguments the reader passes for an FA selection: the backgrounds mode, the
        // text, and the RTL flag set.
        args.putInt("ACTION", VecizeBackgroundPickDialogFragment.MODE_VECIZEBACKGROUNDS);
        args.putString("sharedText", "some text");
        args.putBoolean("isSharedTextRTL", true);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "bgpickdialog");
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Idles the main looper until the service's list has filled the grid with both backgrounds. */
    private static RecyclerView awaitGrid(VecizeBackgroundPickDialogFragment fragment) throws Exception {
        RecyclerView grid = fragment.getDialog().findViewById(R.id.vecizeBackgroundRV);
        // The loop runs for up to 10 seconds and waits for both two items and a laid-out holder at
        // position 1, which the click test needs. The 20 ms sleep lets the fetch run between
        // idles. On timeout only the count is asserted, so a missing holder would surface later as
        // a null.
        long end = System.currentTimeMillis() + 10000;
        while ((grid.getAdapter().getItemCount() < 2 || grid.findViewHolderForAdapterPosition(1) == null)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, grid.getAdapter().getItemCount());
        return grid;
    }
}
