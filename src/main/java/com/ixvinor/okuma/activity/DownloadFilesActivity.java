/*
 * Lists downloadable audiobooks from a remote JSON index and downloads the chosen book's parts to
 * device storage. onCreate starts FetchAudioBooksMeta. That task saves the index to a cache temp
 * file, parses it into audioBooks and fills commonBookIdsList, which backs the list adapter. If
 * the launching intent named a book, the task then opens the language dialog or a contact prompt.
 * showAudioBookLangsDialog and downloadAudioBook are the public entry points. downloadAudioBook
 * checks storage and write permission, then runs DownloadAudioBookAllParts for one book or for all
 * Turkish books that share a common id. A finished, uncanceled download calls update() on every
 * registered observer.
 */
package com.ixvinor.okuma.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.ixvinor.okuma.Observer;
import com.ixvinor.okuma.R;
import com.ixvinor.okuma.Subject;
import com.ixvinor.okuma.Utils;
import com.ixvinor.okuma.adapter.AudioBookNamesRVAdapter;
import com.ixvinor.okuma.fragment.AudioBookLanguagesDialogFragment;
import com.ixvinor.okuma.model.AudioBook;
import com.ixvinor.okuma.model.AudioBookDownloadMeta;
import com.ixvinor.okuma.service.AudioBookFilesService;
import com.ixvinor.okuma.service.BooksService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the Subject for download completion: observers are held in a lazily created list, and
 * each gets update() once a download ends without error or cancel.
 */
public class DownloadFilesActivity extends LocaleAppCompatActivity implements EasyPermissions.PermissionCallbacks, Subject {

    private static final String TAG = DownloadFilesActivity.class.getSimpleName();

    /**
     * Built over the same commonBookIdsList instance, so changes to that list show after
     * notifyDataSetChanged.
     */
    public AudioBookNamesRVAdapter audioBookNamesRVAdapter;
    /**
     * Filled by parseAudioBookMeta, and only with entries whose unique id BooksService returned a
     * book for.
     */
    private List<AudioBook> audioBooks;
    private RecyclerView audioBooksNamesRV;
    /**
     * After parsing, holds one entry per distinct common id. Its order comes from HashSet
     * iteration, so it can differ between runs.
     */
    List<String> commonBookIdsList;
    /**
     * Cleared and rebuilt by each showAudioBookLangsDialog call, so it only holds books of the
     * last requested common id.
     */
    public List<AudioBook> filteredAudioBooks;

    private static final String DRIVE_DOWNLOAD_ROOT_URL = "https://drive.google.com/uc?export=download&confirm=no_antivirus&id=";
    /**
     * Sentinel that both tasks return instead of a result; each onPostExecute compares against it
     * to choose the error alert.
     */
    private static final String CONNECTION_ERROR = "CONNECTION_ERROR";
    private static final int WRITE_REQUEST_CODE = 300;
    /**
     * Saved together with the next field while the permission prompt is open, so
     * onPermissionsGranted can replay downloadAudioBook; only the latest request is kept.
     */
    private AudioBook requestedAudioBook;
    private boolean requestedDownloadOnSDCard;
    /**
     * Stays null until the first registerObserver call creates it.
     */
    List<Observer> observers;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);


        getSupportActionBar();

        filteredAudioBooks = new ArrayList<>();
        audioBooks = new ArrayList<>();
        commonBookIdsList = new ArrayList<>();

        audioBooksNamesRV = (RecyclerView) findViewById(R.id.audioBooksNamesRV);
        // parseAudioBookMeta clears and refills this list in place, so the field must keep
        // pointing to the same instance the adapter holds.
        audioBookNamesRVAdapter = new AudioBookNamesRVAdapter(commonBookIdsList, this);
        audioBooksNamesRV.setAdapter(audioBookNamesRVAdapter);
        RecyclerView.LayoutManager mylayoutManager = new LinearLayoutManager(this);
        audioBooksNamesRV.setLayoutManager(mylayoutManager);

        audioBooksNamesRV.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        audioBooksNamesRV.setItemAnimator(new DefaultItemAnimator());

        // Runs asynchronously, so the list stays empty until the index has been fetched and
        // parsed.
        new FetchAudioBooksMeta().execute();


    }

    //method to show lang filter dialog
    public void showAudioBookLangsDialog(String commonBookId) {
        // Every non-Turkish book with this common id is added, but at most one Turkish book. That
        // is the first Turkish book whose files are not found. If every Turkish book already has
        // files, the last one seen is appended at the end. Example: TR1 without files, TR2 with
        // files, then EN gives TR1, EN. If both Turkish books have files, the result is EN, TR2.
        filteredAudioBooks.clear();

        AudioBook keepAudioBookLast = null;

        boolean onlyAddOnce = false;

        for (AudioBook audioBook : audioBooks) {
            // getBook is expected to return a book here, because audioBooks only holds ids that
            // BooksService knew when the index was parsed.
            if (BooksService.getInstance().getBook(audioBook.getUniqueBookId()).getCommonBookId().equals(commonBookId)) {
                if (audioBook.getLangCode().equals("TR")) {
                    if (!onlyAddOnce && !AudioBookFilesService.isAudioBookFilesFound(audioBook.getUniqueBookId())) {
                        filteredAudioBooks.add(audioBook);
                        onlyAddOnce = true;
                        continue;
                    }
                    keepAudioBookLast = audioBook;
                } else {
                    filteredAudioBooks.add(audioBook);
                }
            }
        }

        if (!onlyAddOnce && keepAudioBookLast != null) {
            filteredAudioBooks.add(keepAudioBookLast);
        }

        AudioBookLanguagesDialogFragment audioBookLanguagesDialogFragment = new AudioBookLanguagesDialogFragment();
        final Bundle args = new Bundle();
        // The dialog learns the book only through its name in the arguments. The book list itself
        // stays in filteredAudioBooks on this activity.
        args.putString("bookName", BooksService.getInstance().getBookNameByCommonId(commonBookId));
        audioBookLanguagesDialogFragment.setArguments(args);

        // The dialog registers itself too, and registerObserver keeps one entry; the dialog
        // removes itself when it is detached, so closed dialogs are not notified.
        registerObserver(audioBookLanguagesDialogFragment);
        audioBookLanguagesDialogFragment.show(getSupportFragmentManager(), "AudioBookLanguagesDialogFragment");
    }

    public List<AudioBook> findAllTurkishAudioBooksOfCommonBookId(String commonBookId) {
        // Returns null instead of an empty list when nothing matches; downloadAudioBook checks for
        // that null before starting a task.
        List<AudioBook> result = new ArrayList<>();
        for (AudioBook audioBook : audioBooks) {
            if (audioBook.getLangCode().equals("TR") && commonBookId.equals(BooksService.getInstance().getBook(audioBook.getUniqueBookId()).getCommonBookId())) {
                result.add(audioBook);
            }
        }
        if (result.size() > 0) {
            return result;
        }
        return null;
    }

    public void downloadAudioBook(AudioBook audioBook, boolean downloadOnSDCard) {

        // Stops with a toast if no SD card is reported, or if no folder path can be resolved for
        // the chosen storage.
        if (!Utils.isSDCardPresent() || AudioBookFilesService.getAudioBookFolderPath(audioBook.getUniqueBookId(), downloadOnSDCard) == null) {
            Toast.makeText(getApplicationContext(), "SD Card not found", Toast.LENGTH_LONG).show();
            return;
        }

        // A Turkish book pulls in every Turkish book of its common id, all run in one task in
        // audioBooks order. Any other language downloads only the chosen book.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (audioBook.getLangCode().equals("TR")) {
                List<AudioBook> allTRAudioBooks = findAllTurkishAudioBooksOfCommonBookId(BooksService.getInstance().getBook(audioBook.getUniqueBookId()).getCommonBookId());
                if (allTRAudioBooks != null) {
                    new DownloadAudioBookAllParts(downloadOnSDCard).execute(allTRAudioBooks.toArray(new AudioBook[0]));
                }
            } else {
                new DownloadAudioBookAllParts(downloadOnSDCard).execute(audioBook);
            }
        } else {

            requestedAudioBook = audioBook;
            requestedDownloadOnSDCard = downloadOnSDCard;
            // Asks for read and write storage together. The answer comes back through
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, getString(R.string.write_file),
                    WRITE_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


    }


    /**
     * Downloads each book's parts one after another, then the book's checkpoints file, showing a
     * horizontal progress dialog with a cancel button. The first timeout or I/O error ends the
     * whole task with CONNECTION_ERROR. Files already completed before that stay on disk.
     */
    private class DownloadAudioBookAllParts extends AsyncTask<AudioBook, Integer, String> {

        private ProgressDialog progressDialog;
        private String fileName;
        /**
         * Last folder written to; the success message ends with this path.
         */
        private String folder;

        private boolean isDownloaded;
        /**
         * Part list of the book being downloaded. downloadProcess reads it for the size fallback,
         * and onProgressUpdate reads it to build the dialog message.
         */
        private List<AudioBookDownloadMeta> metaList;

        /**
         * Index into metaList of the part in progress; doInBackground never moves it past the last
         * index.
         */
        private int countFilesDownloaded = 0;

        /**
         * volatile because the cancel button sets it on the UI thread while the download loop
         * reads it on the background thread.
         */
        private volatile boolean canceled = false;

        private boolean downloadOnSDCard;

        public DownloadAudioBookAllParts(boolean downloadOnSDCard) {
            this.downloadOnSDCard = downloadOnSDCard;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DownloadFilesActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Progress is shown in percent, 0 to 100 per file.
            progressDialog.setMax(100);
            // Back and outside touches can't close the dialog, so the cancel button is the only
            // way to set canceled.
            progressDialog.setCancelable(false);
            canceled = false;
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.iptalet), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is set before the dialog closes. The download loop sees it before
                    // its next 1 KB read.
                    canceled = true;
                    progressDialog.cancel();
                }
            });
            // A dialog first shown without a message drops its message view, so the line that
            // onProgressUpdate sets would never show.
            progressDialog.setMessage("");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(AudioBook... audioBooks) {

            String checkpointsFilename = "";
            for (AudioBook audioBook : audioBooks) {
                // A cancel also skips the books after the current one.
                if (canceled) break;
                try {
                    //delete previous files if any
                    if (downloadOnSDCard) {
                        AudioBookFilesService.deleteAudioBookFiles(audioBook.getUniqueBookId(), false);
                    } else {
                        AudioBookFilesService.deleteAudioBookFiles(audioBook.getUniqueBookId(), true);
                    }

                    // Progress restarts at zero for each book.
                    progressDialog.setProgress(0);
                    metaList = audioBook.getDownloadMetaList();
                    String bookId = audioBook.getUniqueBookId();
                    countFilesDownloaded = 0;
                    String folderPath = null;
                    String checkpointsUrl = null;
                    // The first part's meta supplies both the checkpoints URL and the folder for
                    // the whole book. Parts already present are skipped, so a rerun continues
                    // where it stopped.
                    for (AudioBookDownloadMeta meta : metaList) {
                        if (checkpointsUrl == null) {
                            checkpointsUrl = meta.getDriveDirectDownloadLinkRoot() + meta.getCheckpointsFileDriveId();
                        }
                        if (folderPath == null) {
                            folderPath = AudioBookFilesService.getAudioBookFolderPath(meta.getUniqueBookId(), downloadOnSDCard);
                            folder = folderPath;
                        }
                        // Only a file under its final name counts as present. A part that stopped
                        // midway exists only with the _TEMP suffix, so it is fetched again.
                        if (!AudioBookFilesService.isFileFound(folderPath + meta.getFilename())) {
                            downloadProcess(meta.getFilename(),
                                    meta.getDriveDirectDownloadLinkRoot() + meta.getDriveId(),
                                    folderPath);
                        }
                        // Moves to the next part but stops at the last index. With 3 parts,
                        // downloads run at 0, 1 and 2, and the index stays 2 for the checkpoints
                        // file, so metaList.get never goes past the end.
                        if (countFilesDownloaded < metaList.size() - 1) {
                            countFilesDownloaded++;
                        }
                    }

                    checkpointsFilename = AudioBookFilesService.getAudiobookCheckpointsFilename(bookId);

                    // The checkpoints file is fetched last and only if it is missing, using the
                    // URL taken from the first part.
                    if (!AudioBookFilesService.isFileFound(folderPath + checkpointsFilename)) {

                        downloadProcess(checkpointsFilename,
                                checkpointsUrl,
                                folderPath);
                    }
                } catch (SocketTimeoutException e) {

                    // A timeout, a bad URL or any other I/O error stops this book and every book
                    // after it.
                    return CONNECTION_ERROR;
                } catch (MalformedURLException e) {
                    Log.e("MalformedURLException:", e.getMessage());

                    return CONNECTION_ERROR;
                } catch (IOException e) {
                    Log.e("IOException : ", e.getMessage());

                    return CONNECTION_ERROR;
                }
            }


            // The folder field is set for each book, so the message names a folder even when every
            // file already existed.
            return getString(R.string.downloaded) + ": " + folder;
        }

        /**
         * Streams one URL into a _TEMP file and renames it to folder+filename only when the read
         * ends without a cancel. The folder and the name are joined as plain strings, so
         * foldertemp must end with a separator. Otherwise the containment check below rejects
         * every name.
         */
        private void downloadProcess(String filename, String downloadLink, String foldertemp) throws MalformedURLException, IOException, SocketTimeoutException {
            Log.d("DOWNLOAD", filename + " / " + downloadLink + " / " + foldertemp);
            // After a cancel, no further part is requested and no temp file is made.
            if (canceled) return;
            File baseDir = new File(foldertemp);
            // Names whose paths resolve outside the folder, such as ones with ".." segments, are
            // refused before any network request.
            if (!isInsideFolder(baseDir, new File(foldertemp + filename))
                    || !isInsideFolder(baseDir, new File(foldertemp + filename + "_TEMP"))) {
                throw new IOException("Invalid file name: " + filename);
            }
            URL url = new URL(downloadLink);
            URLConnection connection = url.openConnection();
            // Connects within 8 s, and each read waits at most 30 s; a SocketTimeoutException
            // propagates to doInBackground.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(30000);
            connection.connect();
            int fileLength = connection.getContentLength();

            // When the server reports no length (-1) or fewer than 1000 bytes, the size comes from
            // the current part's filesizeKB; for example, 2048 KB gives 2,097,152 bytes. For the
            // checkpoints file the index stays on the last part, so that part's size is used.
            if (fileLength < 1000) {
                fileLength = metaList.get(countFilesDownloaded).getFilesizeKB() * 1024;
            }
            // The body is read from the same connection, so a stalled server ends the read with
            // the timeout.
            InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
            // Records the folder so the final success message can name it.
            folder = foldertemp;
            File dir = new File(folder);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File tempfile = new File(folder + filename + "_TEMP");

            // Any _TEMP file left by an earlier try is overwritten from the start.
            OutputStream output = new FileOutputStream(tempfile);
            try {
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // canceled is checked before every read, so a cancel stops the transfer within one
                // 1 KB chunk.
                while (!canceled && (count = input.read(data)) != -1) {
                    total += count;
                    // Computed in long so total*100 can't overflow int; for example, 512,000 of
                    // 1,024,000 bytes gives 50. If the fallback size is smaller than the real
                    // body, the value can go above 100.
                    int progress = (int) ((total * 100) / fileLength);
                    publishProgress(progress);
                    Log.d(TAG, "Progress: " + progress);
                    output.write(data, 0, count);
                }
                output.flush();
                // After a cancel, the partial _TEMP file stays and no file gets the final name, so
                // this part is downloaded again next time.
                if (!canceled) {
                    tempfile.renameTo(new File(folder + filename));
                }
            } finally {
                // Closed on every path, a failed read or write too.
                output.close();
                input.close();
            }

        }

        private boolean isInsideFolder(File dir, File file) throws IOException {
            // Canonical paths resolve ".." and symbolic links. The trailing separator keeps a
            // sibling such as /a/bc from passing as inside /a/b.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressDialog.setProgress(progress[0]);

            // Shows book name, language and a 1-based part counter, for example "(2/3)" while the
            // index is 1 of 3 parts.
            runOnUiThread(() -> progressDialog.setMessage(Utils.getBookName(metaList.get(countFilesDownloaded).getBookId(), DownloadFilesActivity.this)
                    + " - " + Utils.getLangName(metaList.get(countFilesDownloaded).getLangCode(), DownloadFilesActivity.this) + " (" + (countFilesDownloaded + 1) + "/" + metaList.size() + ")"));
        }

        @Override
        protected void onPostExecute(String u) {

            // Guarded because the cancel button may already have closed the dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // An error opens an alert whose button closes the whole activity.
            if (u.equals(CONNECTION_ERROR)) {
                showConnectionErrorAlertMessage();
            } else {

                // Only a finished, uncanceled run notifies observers. A canceled run returns the
                // normal result string, but shows the cancel text instead.
                if (!canceled) {
                    Toast.makeText(getApplicationContext(), u, Toast.LENGTH_LONG).show();

                    notifyObservers();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.iptalet), Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    public void showConnectionErrorAlertMessage() {

        // The alert can't be dismissed by back or outside touch, so pressing its button, which
        // closes the activity, is the only way out.
        showErrorAlertDialog(getString(R.string.connectionerror), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                DownloadFilesActivity.this.finish();
            }
        });


    }


    /**
     * Downloads the index JSON into a cache temp file behind a spinner. The JSON is then parsed on
     * the UI thread in onPostExecute.
     */
    private class FetchAudioBooksMeta extends AsyncTask<String, Integer, String> {

        private ProgressDialog progressDialog;
        private boolean isDownloaded;
        private File tempFile;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DownloadFilesActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                // Fetched with the same 8 s connect and 30 s read timeouts as the part downloads.
                URL url = new URL(AudioBookFilesService.AUDIOBOOKS_DOWNLOAD_META_URL);
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(30000);
                connection.connect();
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                // createTempFile adds a generated part to this prefix, and a null suffix becomes
                // ".tmp", so runs don't share a file.
                tempFile = File.createTempFile("audiobook_downloadmeta.json", null, getApplicationContext().getCacheDir());
                output = new FileOutputStream(tempFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is published, but this task's onProgressUpdate does nothing with
                    // it; the spinner shows no value.
                    int progress = (int) (total * 100 / fileLength);
                    publishProgress(progress);
                    Log.d(TAG, "Progress: " + progress);
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

                // The path is returned only as a success marker; parseAudioBookMeta reads the
                // tempFile field itself.
                return tempFile.getPath();
            } catch (SocketTimeoutException e) {

                return CONNECTION_ERROR;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());

                return CONNECTION_ERROR;
            } finally {
                // Closed on every path, an error or a timeout too.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    Log.e("Error: ", e.getMessage());
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(String u) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (u.equals(CONNECTION_ERROR)) {
                showConnectionErrorAlertMessage();
            } else {

                // Parsing happens only after a successful fetch; the temp file is deleted in both
                // cases.
                parseAudioBookMeta();
            }
            // Only parseAudioBookMeta reads the temp file, so it is deleted once that is done.
            if (tempFile != null) {
                tempFile.delete();
            }

        }

        /**
         * Reads a map from unique book ids to part lists. Ids that BooksService doesn't know are
         * dropped, each list is attached to its book, and the distinct common ids are collected
         * for the adapter.
         */
        protected void parseAudioBookMeta() {
            try {
                if (tempFile != null) {

                    Gson gson = new Gson();

                    Map<String, List<AudioBookDownloadMeta>> map;
                    try (JsonReader jsonReader = new JsonReader(new FileReader(tempFile))) {
                        map = gson.fromJson(
                                jsonReader,
                                new TypeToken<Map<String, List<AudioBookDownloadMeta>>>() {
                                }.getType()
                        );
                    }

                    AudioBook audioBook;
                    for (String key : map.keySet()) {
                        // Each key becomes an AudioBook, which is kept only if BooksService
                        // returns a book for its unique id.
                        audioBook = new AudioBook(key);
                        if (BooksService.getInstance().getBook(audioBook.getUniqueBookId()) != null) {
                            audioBooks.add(audioBook);
                        }
                    }
                    for (List<AudioBookDownloadMeta> downloadMetaList : map.values()) {
                        // Each list is matched to its book through its first entry's unique id, so
                        // an empty list throws here and the list is shown as a connection error.
                        String bookId = downloadMetaList.get(0).getUniqueBookId();
                        // A list whose first entry matches no kept book is dropped; a book that
                        // matches no list keeps no download list.
                        for (AudioBook book : audioBooks) {
                            if (book.getUniqueBookId().equals(bookId)) {
                                book.setDownloadMetaList(downloadMetaList);
                            }
                        }
                    }

                    String commonBookId;
                    for (AudioBook book : audioBooks) {
                        commonBookId = BooksService.getInstance().getBook(book.getUniqueBookId()).getCommonBookId();
                        commonBookIdsList.add(commonBookId);
                    }

                    // Deduplicating through a HashSet loses the earlier order of the ids.
                    Set<String> commonBookIdsWithoutDuplicate = new HashSet<>(commonBookIdsList);

                    // Refilled in place because the adapter holds this same list instance.
                    commonBookIdsList.clear();
                    commonBookIdsList.addAll(commonBookIdsWithoutDuplicate);

                    // Opening the screen with a "uniqueBookId" extra goes straight to that book's
                    // language dialog if it has audio. Otherwise it shows a prompt that offers to
                    // send an email or closes the screen.
                    String uniqueBookId = getIntent().getStringExtra("uniqueBookId");
                    if (uniqueBookId != null) {
                        boolean bookIncludesAudio = false;
                        for (int i = 0; i < audioBooks.size(); i++) {
                            if (audioBooks.get(i).getUniqueBookId().equals(uniqueBookId)) {
                                bookIncludesAudio = true;
                                break;
                            }
                        }
                        if (bookIncludesAudio) {
                            showAudioBookLangsDialog(BooksService.getInstance().getBook(uniqueBookId).getCommonBookId());
                        } else {
                            new AlertDialog.Builder(DownloadFilesActivity.this)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.contact, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ACTION_SENDTO with a mailto URI offers only mail
                                            // apps, and the chooser lets the user pick one.
                                            Intent Email = new Intent(Intent.ACTION_SENDTO,
                                                    Uri.fromParts("mailto", "feedback@mail.example", null));
                                            Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.istektavsiye_title));
                                            startActivity(Intent.createChooser(Email, "Email servisi seçin:"));
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.tamam), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            DownloadFilesActivity.this.finish();
                                        }
                                    })
                                    .create().show();
                        }
                    }

                    // Called after the lists are filled, whether or not one of the dialogs above
                    // was opened.
                    audioBookNamesRVAdapter.notifyDataSetChanged();
                }

            } catch (IOException e) {
                // A failure reading the temp file only shows a toast; the activity stays open with
                // an empty list.
                Toast.makeText(getApplicationContext(), "Dosyalar bulunamadi: " + e.getMessage(), Toast.LENGTH_LONG).show();
            } catch (JsonParseException | IndexOutOfBoundsException | NullPointerException e) {
                // A page that is not the JSON list (an empty one gives a null map) or a book with
                // no parts is a wrong answer from the host, shown as the connection error.
                showConnectionErrorAlertMessage();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the result into calls to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // downloadAudioBook checks the write permission again, so if it is still missing, a new
        // request is made.
        downloadAudioBook(requestedAudioBook, requestedDownloadOnSDCard);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Nothing else happens on denial; the saved request stays until the next download attempt.
        Log.d(TAG, "Permission has been denied");
    }

    @Override
    public void registerObserver(Observer observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        // The contains check keeps each observer in the list only once, even when it is registered
        // again.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        for (Observer observer : observers) {
            observer.update();
        }
    }

    @Override
    public void sendErrorObservers(String message) {

    }
}
