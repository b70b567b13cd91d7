/*
 * Runs the audio-book download screen against a local JDK HttpServer that answers each path with
 * its bytes from files, or with a 404 when the path has none. The meta URL is pointed at that
 * server. heldPath and release let a test freeze one response so a download can be watched while
 * it runs. Work finishes on other threads, so waitFor keeps idling the main looper until a
 * condition holds. Tests cover listing, the language dialog, download and delete, and each error
 * path.
 */
package com.ixvinor.okuma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.Utils;
import com.ixvinor.okuma.service.AudioBookFilesService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The audio-book screen against a download host on 127.0.0.1: a meta JSON for ramazan_FA and
 * tabiat_FA, two parts each (1500 KB in the meta), and a checkpoints file per book.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFilesActivityTest {

    private HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    /** A path whose answer waits for release, so a download can be watched while it runs. */
    private String heldPath;
    /**
     * The latch is counted down only once, after which every held request goes on; stopHost counts
     * it down too, so no handler is left waiting.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void startHost() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build root.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals(heldPath)) {
                // await gives up after 60 seconds, and the response is then sent anyway.
                try { release.await(60, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 sends a 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
            exchange.close();
        });
        server.start();
        String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        StringBuilder meta = new StringBuilder("{");
        for (String book : new String[]{"ramazan", "tabiat"}) {
            // Builds one key per book ("ramazan_FA", "tabiat_FA"); a comma is added only once the
            // builder holds more than the opening brace.
            meta.append(meta.length() > 1 ? "," : "").append("\"").append(book).append("_FA\":[");
            for (int n = 1; n <= 2; n++) {
                // Each part's driveId and checkpointsFileDriveId name files this server serves at
                // root.
                meta.append(n > 1 ? "," : "").append(String.format("{\"driveDirectDownloadLinkRoot\":\"%s\","
                        + "\"bookId\":\"%s\",\"uniqueBookId\":\"%s_FA\",\"langCode\":\"FA\",\"filename\":\"%s_%d.mp3\","
                        + "\"driveId\":\"%s_%d.mp3\",\"checkpointsFileDriveId\":\"%s_cp.json\",\"playlistOrder\":%d,"
                        + "\"filesizeKB\":1500}", root, book, book, book, n, book, n, book, n));
                // The parts are 3001 and 3002 bytes, which lets the download test tell them apart.
                // The size the dialog shows comes from the meta instead: 2 × 1500 KB is shown as
                // "3 MB".
                files.put("/" + book + "_" + n + ".mp3", new byte[3000 + n]);
            }
            meta.append("]");
            files.put("/" + book + "_cp.json", String.format("[{\"audioBookId\":\"%s_FA\",\"src\":\"%s_1.mp3\"},"
                    + "{\"audioBookId\":\"%s_FA\",\"src\":\"%s_2.mp3\"}]", book, book, book, book).getBytes(StandardCharsets.UTF_8));
        }
        files.put("/meta.json", meta.append("}").toString().getBytes(StandardCharsets.UTF_8));
        // The static URL is overwritten in each setup because every test's server gets a new port.
        AudioBookFilesService.AUDIOBOOKS_DOWNLOAD_META_URL = root + "meta.json";
        // Mounted external storage and the write permission are needed before the screen will
        // write part files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopHost() {
        release.countDown();
        server.stop(0);
    }

    @Test
    public void catalogueRowDownloadButtonOpensTheDownloadScreenForThatBook() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView booksRV = activity.findViewById(R.id.booksRV);
        // The first catalogue row is the first big book, so its button is expected to open the
        // download screen for asamusa_FA.
        booksRV.getChildAt(0).findViewById(R.id.downloadAudioBookButton).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadFilesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("asamusa_FA", started.getStringExtra("uniqueBookId"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void listShowsBookNamesAndTheLanguageDialogShowsLanguageAndSize() {
        // With no uniqueBookId, the screen lists one row per book key in the meta.
        DownloadFilesActivity activity = start(null);
        RecyclerView list = activity.findViewById(R.id.audioBooksNamesRV);
        waitFor(() -> list.getChildCount() == 2);

        Set<String> names = new HashSet<>();
        View ramazanRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = text(list.getChildAt(i), R.id.audioBookNameTV);
            names.add(name);
            // Rows are matched by localized name because their order is not asserted.
            if (name.equals(Utils.getBookName("ramazan", activity))) ramazanRow = list.getChildAt(i);
        }
        assertEquals(Set.of(Utils.getBookName("ramazan", activity), Utils.getBookName("tabiat", activity)), names);

        ramazanRow.findViewById(R.id.downloadAudioBookButton).performClick();
        View row = languageRow(activity);
        assertEquals(activity.getString(R.string.langname_FA), text(row, R.id.audioBookLangTV));
        assertEquals("3 MB", text(row, R.id.audioBookDetailsTV));
        assertEquals(activity.getString(R.string.downloadable), text(row, R.id.audioBookFoundTV));
    }

    @Test
    public void downloadWritesPartsAndCheckpointsAndDeleteRemovesThem() {
        DownloadFilesActivity activity = start("ramazan_FA");
        // With a uniqueBookId, the language dialog opens by itself, so the test waits for its
        // fragment tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AudioBookLanguagesDialogFragment") != null);
        // Holding the second part keeps the download running while the progress dialog is checked.
        heldPath = "/ramazan_2.mp3";
        languageRow(activity).findViewById(R.id.downloadAudioBookButton).performClick();
        TextView message = ((ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(android.R.id.message);
        String line = Utils.getBookName("ramazan", activity) + " - " + activity.getString(R.string.langname_FA) + " (";
        waitFor(() -> message.isShown() && message.getText().toString().startsWith(line));
        release.countDown();

        File folder = new File(Environment.getExternalStorageDirectory(), AudioBookFilesService.AUDIOBOOK_ROOT_FOLDER + "/ramazan_FA");
        // The delete button becomes visible only once the download has finished.
        waitFor(() -> languageRow(activity).findViewById(R.id.deleteAudioBookButton).getVisibility() == View.VISIBLE);
        assertEquals(3001, new File(folder, "ramazan_1.mp3").length());
        assertEquals(3002, new File(folder, "ramazan_2.mp3").length());
        assertTrue(new File(folder, AudioBookFilesService.AUDIOBOOK_CHECKPOINTS_FILENAME_TEMPLATE).isFile());
        assertEquals(View.GONE, languageRow(activity).findViewById(R.id.downloadAudioBookButton).getVisibility());

        languageRow(activity).findViewById(R.id.deleteAudioBookButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes the whole book folder, and the row offers the download again.
        assertFalse(folder.exists());
        assertEquals(View.VISIBLE, languageRow(activity).findViewById(R.id.downloadAudioBookButton).getVisibility());
    }

    @Test
    public void aMissingPartEndsTheDownloadWithTheConnectionError() {
        // With the second part answered by a 404, the download must stop with the connection
        // error.
        files.remove("/ramazan_2.mp3");
        DownloadFilesActivity activity = start("ramazan_FA");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AudioBookLanguagesDialogFragment") != null);
        languageRow(activity).findViewById(R.id.downloadAudioBookButton).performClick();

        assertErrorDialogClosesTheScreen(activity, activity.getString(R.string.connectionerror));
        // After the failed download, the book is not reported as found.
        assertFalse(AudioBookFilesService.isAudioBookFilesFound("ramazan_FA"));
    }

    @Test
    public void aStalledPartEndsTheDownloadWithTheConnectionError() {
        // The first part is held until stopHost releases it.
        heldPath = "/ramazan_1.mp3";
        DownloadFilesActivity activity = start("ramazan_FA");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AudioBookLanguagesDialogFragment") != null);
        languageRow(activity).findViewById(R.id.downloadAudioBookButton).performClick();
        // The host does not answer, and the read gives up after its timeout.
        assertErrorDialogClosesTheScreen(activity, activity.getString(R.string.connectionerror));
    }

    @Test
    public void aMetaListThatIsNotJsonOrHasABookWithoutPartsShowsTheConnectionError() {
        // Tries a body that is not JSON, then a book with an empty parts array; each should end
        // with the connection error.
        for (String meta : new String[]{"<html><body>Quota exceeded</body></html>", "{\"ramazan_FA\":[]}"}) {
            files.put("/meta.json", meta.getBytes(StandardCharsets.UTF_8));
            DownloadFilesActivity activity = start(null);
            assertErrorDialogClosesTheScreen(activity, activity.getString(R.string.connectionerror));
        }
    }

    @Test
    public void aBookWithoutAudioOffersContact() {
        // asamusa_FA is not in the meta, so the dialog offers contact, and its negative button
        // closes the screen.
        DownloadFilesActivity activity = start("asamusa_FA");
        waitFor(() -> latestDialog() != null);
        assertEquals(activity.getString(R.string.contact), latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnreachableHostShowsTheConnectionError() {
        // With the server stopped before the screen starts, the meta request fails.
        server.stop(0);
        DownloadFilesActivity activity = start(null);
        assertErrorDialogClosesTheScreen(activity, activity.getString(R.string.connectionerror));
    }

    private static DownloadFilesActivity start(String uniqueBookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFilesActivity.class);
        if (uniqueBookId != null) intent.putExtra("uniqueBookId", uniqueBookId);
        return Robolectric.buildActivity(DownloadFilesActivity.class, intent).setup().get();
    }

    private static void assertErrorDialogClosesTheScreen(DownloadFilesActivity activity, String message) {
        waitFor(() -> latestDialog() != null);
        assertEquals(message, shadowOf(latestDialog()).getMessage().toString());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** The latest showing alert dialog that is not a progress dialog. */
    private static AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded; otherwise a running download's
        // progress dialog would be taken for the error dialog.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    private static View languageRow(DownloadFilesActivity activity) {
        // Idling first lets the dialog's list lay out its rows; each book in the meta has only one
        // language, so exactly one row is expected.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AudioBookLanguagesDialogFragment");
        RecyclerView languages = dialog.getDialog().findViewById(R.id.audioBookLanguagesRV);
        assertEquals(1, languages.getChildCount());
        return languages.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 45 seconds; each round idles the main looper so results posted from other
        // threads arrive, checks the condition, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 45000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }
}
