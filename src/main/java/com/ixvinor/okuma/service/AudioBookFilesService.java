/*
 * Finds, checks, lists and deletes audiobook folders on device storage, and reports storage space.
 * getAudioBookFolderPath builds each path under a fixed root folder, either on primary storage or
 * on a secondary volume taken from getSdCardPaths, and creates that root folder as a side effect.
 * findAudioBookDirPath prefers primary storage when the folder exists in both places.
 * isAudioBookFilesFound checks the folder, its checkpoints JSON and every audio file that JSON
 * names, and getAudioBookMP3FilePaths lists files only after that check passes.
 */
package com.ixvinor.okuma.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.ixvinor.okuma.App;
import com.ixvinor.okuma.Utils;
import com.ixvinor.okuma.model.AudioBookCheckpoint;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class AudioBookFilesService {

    /**
     * Commonly used paths, folder names
     */

    public static String AUDIOBOOKS_DOWNLOAD_META_URL = "https://drive.google.com/uc?export=download&confirm=no_antivirus&id=1rQET21lrbycT0IcnUc89PIuaxzDgOpPh";
    public static final String AUDIOBOOK_ROOT_FOLDER = "RNurKarsilastirmaliSesler";
    /**
     * Non-Turkish books use this name as it is; Turkish ones put the uniqueBookId and two
     * underscores in front of it (see getAudiobookCheckpointsFilename).
     */
    public static final String AUDIOBOOK_CHECKPOINTS_FILENAME_TEMPLATE = "audioBook-checkpoints.json";

    /**
     * File finder
     */

    public static boolean isAudioBookFilesFound(String uniqueBookId) {
        // Requires, in order, an existing book folder, its checkpoints file, a parsed checkpoint
        // list and each audio file the list refers to. It returns false at the first missing
        // piece, and true for an empty list.
        String folderPath = AudioBookFilesService.findAudioBookDirPath(uniqueBookId);

        if (folderPath != null) {
            File checkFile = new File(folderPath);
            if (checkFile == null || !checkFile.exists() || !checkFile.isDirectory()) {
                return false;
            }
        } else {
            return false;
        }

        if (!AudioBookFilesService.isFileFound(folderPath + getAudiobookCheckpointsFilename(uniqueBookId))) {
            return false;
        }

        List<AudioBookCheckpoint> audioBookCheckpointList = getAudioBookCheckpointList(uniqueBookId);

        if (audioBookCheckpointList != null) {
            String lastChapterNo = "";
            // Each src is compared only with the one before it, so back-to-back repeats are
            // checked once; srcs a, a, b, a check a, then b, then a again.
            for (AudioBookCheckpoint checkpoint : audioBookCheckpointList) {
                if (!lastChapterNo.equals(checkpoint.getSrc())) {
                    lastChapterNo = checkpoint.getSrc();

                    if (!AudioBookFilesService.isFileFound(folderPath + lastChapterNo)) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Returns a path ending in a slash, or null when neither candidate is an existing directory.
     * Both candidates are built first, so both root folders get created even when the primary one
     * matches.
     */
    public static String findAudioBookDirPath(String uniqueBookId) {
        // Audio Files can be in external sd card or in regular path
        String testExternalSd = getAudioBookFolderPath(uniqueBookId, true);
        String testRegularPath = getAudioBookFolderPath(uniqueBookId, false);

        // Check if Audio files can be found in first or second location and return the path
        if (testRegularPath != null) {
            File file = new File(testRegularPath);

            if (file != null && file.exists() && file.isDirectory()) {
                return testRegularPath;
            }
        }

        if (testExternalSd != null) {
            File file = new File(testExternalSd);

            if (file != null && file.exists() && file.isDirectory()) {
                return testExternalSd;
            }
        }

        return null;
    }

    public static boolean isFileFound(String filepath) {
        File file = new File(filepath);

        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For a TR book the name is uniqueBookId + "__" + the template, so "X" gives
     * "X__audioBook-checkpoints.json"; every other language uses the template alone.
     */
    public static String getAudiobookCheckpointsFilename(String uniqueBookId) {
        if (Utils.getLangCodeFromUniqueId(uniqueBookId).equals("TR")) {
            return uniqueBookId + "__" + AUDIOBOOK_CHECKPOINTS_FILENAME_TEMPLATE;
        } else {
            return AUDIOBOOK_CHECKPOINTS_FILENAME_TEMPLATE;
        }
    }

    /**
     * Turkish books share a folder named commonBookId plus "_TR", looked up through BooksService.
     * A null or empty commonBookId returns null, which makes getAudioBookFolderPath return null as
     * well.
     */
    public static String getTurkishAudioBookFolderName(String uniqueBookId) {
        String commonBookId = BooksService.getInstance().getBook(uniqueBookId).getCommonBookId();

        if (commonBookId != null && commonBookId.length() > 0) {
            String folderName = commonBookId + "_TR";

            File folder = new File(folderName + "/");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            return folderName;
        } else {
            return null;
        }
    }

    /**
     * Audio Book File Operations
     */

    public static boolean deleteAudioBookFiles(String uniqueBookId, boolean isExternalSd) {
        // Deletes the whole book folder on the chosen storage and returns true only when a path
        // was found and every delete worked. If a delete fails partway, whatever was already
        // removed stays gone. A folder that does not exist also yields false, because File.delete
        // fails on it.
        try {
            String audiobookFolderPath = AudioBookFilesService.getAudioBookFolderPath(uniqueBookId, isExternalSd);

            if (audiobookFolderPath != null) {
                deleteFileRecursive(
                        new File(audiobookFolderPath)
                );

                return true;
            }

            return false;
        } catch (IOException e) {
            Log.d("DELETE FAILED", e.getMessage());
        }

        return false;
    }

    /**
     * Generic File Operations
     */

    private static void deleteFileRecursive(File fileOrDirectory) throws IOException {
        // Children are removed first because File.delete cannot remove a directory that still has
        // entries. If listFiles returns null, only the final delete is tried.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    deleteFileRecursive(child);
        }

        if (!fileOrDirectory.delete()) {
            throw new IOException("Failed to delete " + fileOrDirectory);
        }
    }

    public static String getAudioBookFolderPath(String uniqueBookId, boolean isExternalSd) {
        // Builds the storage root, then AUDIOBOOK_ROOT_FOLDER + "/", then the book's folder + "/".
        // A null or empty id returns only the root folder path. The trailing slash lets callers
        // append file names directly.
        String folderPath = null;

        if (isExternalSd) {
            // Asks for secondary volumes only and takes the first one; when getSdCardPaths returns
            // null, the path stays null and the method returns null.
            List<String> sdcardPaths = AudioBookFilesService.getSdCardPaths(App.getContext(), false);

            if (sdcardPaths != null) {
                folderPath = sdcardPaths.get(0) + File.separator + AudioBookFilesService.AUDIOBOOK_ROOT_FOLDER + "/";
            }
        } else {
            folderPath = Environment.getExternalStorageDirectory() + File.separator + AudioBookFilesService.AUDIOBOOK_ROOT_FOLDER + "/";
        }

        if (folderPath == null) {
            return null;
        }

        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // append audio book folder path if the uniqueBookId is passed
        if (uniqueBookId != null && uniqueBookId.length() != 0) {
            if (Utils.getLangCodeFromUniqueId(uniqueBookId).equals("TR")) {
                String audioBookFolderName = AudioBookFilesService.getTurkishAudioBookFolderName(uniqueBookId);

                if (audioBookFolderName != null) {
                    folderPath += audioBookFolderName + "/";
                } else {
                    return null;
                }
            } else {
                folderPath += uniqueBookId + "/";
            }
        }

        return folderPath;
    }

    @SuppressLint("DefaultLocale")
    public static String getMemorySpaceWithUnits(long mb) {
        // Takes megabytes. Above 1024 it prints gigabytes with one decimal, so 2048 gives "2.0
        // GB", while exactly 1024 gives "1024 MB" because the test is strictly greater than 1.
        String result = "";
        DecimalFormat format = new DecimalFormat("0.0");

        double convertedNumber = mb;

        convertedNumber = convertedNumber / 1024;

        if (convertedNumber > 1) {
            result += format.format(convertedNumber);

            result = result.concat(" GB");
        } else {
            result += String.format("%d MB", mb);
        }

        return result;
    }

    @SuppressWarnings("deprecation")
    public static long getMegabytesAvailable(boolean isExternalStorage) {
        // Treats index 1 of the list, with inner storage included, as the external card; -1 means
        // fewer than two paths were found. Free bytes are block size times available blocks,
        // divided by 1024 * 1024 with the remainder dropped.
        String path;
        List<String> sdCardPaths = getSdCardPaths(App.getContext(), true);

        if (isExternalStorage && sdCardPaths.size() > 1) {
            path = sdCardPaths.get(1); // external sd card path
        } else {
            if (isExternalStorage) {
                return -1; // no external sd card found
            }

            path = sdCardPaths.get(0);
        }

        StatFs stat = new StatFs(path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return (stat.getBlockSizeLong() * stat.getAvailableBlocksLong()) / (1024 * 1024);
        } else {
            // The older getters return int, so both factors are cast to long before multiplying,
            // which keeps large volumes from overflowing.
            return ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks()) / (1024 * 1024);
        }
    }

    @SuppressWarnings("deprecation")
    public static long getMegabytesTotal(boolean isExternalStorage) {
        // Uses the same volume choice and -1 rule as getMegabytesAvailable, but multiplies by the
        // total block count, so it reports the full size of the volume.
        String path;
        List<String> sdCardPaths = getSdCardPaths(App.getContext(), true);

        if (isExternalStorage && sdCardPaths.size() > 1) {
            path = sdCardPaths.get(1); // external sd card path
        } else {
            if (isExternalStorage) {
                return -1; // no external sd card found
            }

            path = sdCardPaths.get(0);
        }

        StatFs stat = new StatFs(path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return (stat.getBlockSizeLong() * stat.getBlockCountLong()) / (1024 * 1024);
        } else {
            return ((long) stat.getBlockSize() * (long) stat.getBlockCount()) / (1024 * 1024);
        }
    }

    // Helper methods

    /**
     * Method to get the list of SDCard Paths (inner and external sd card)
     *
     * @param context            context
     * @param includeInnerSdCard pass true, If you want to get all the SdCard paths (inner and external)
     *                           pass false, If you want to get the list of external SDCard paths only
     * @return List of SdCard paths
     */
    public static List<String> getSdCardPaths(final Context context, final boolean includeInnerSdCard) {
        // Index 0 is the primary storage's cache dir; any index can be null when unmounted. A
        // missing primary is listed by its storage root, so index 0 stays the inner storage.
        final File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);

        if (externalCacheDirs == null || externalCacheDirs.length == 0)
            return null;

        // With a single cache dir there is no secondary volume. That dir must be mounted, and when
        // only external cards are wanted, an emulated primary storage counts as none, so the
        // method returns null.
        if (externalCacheDirs.length == 1) {
            if (externalCacheDirs[0] == null)
                return null;

            final String storageExternalState = EnvironmentCompat.getStorageState(externalCacheDirs[0]);
            if (!Environment.MEDIA_MOUNTED.equals(storageExternalState))
                return null;

            if (!includeInnerSdCard) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                        Environment.isExternalStorageEmulated())
                    return null;
            }
        }

        final List<String> sdCardPaths = new ArrayList<>();
        // The inner root is also added when it is the only volume, so a single non-emulated
        // primary storage is returned even without includeInnerSdCard.
        if (includeInnerSdCard || externalCacheDirs.length == 1) {
            sdCardPaths.add(getRootOfInnerSdCardFolder(externalCacheDirs[0]));
        }

        for (int i = 1; i < externalCacheDirs.length; ++i) {
            final File file = externalCacheDirs[i];
            if (file == null)
                continue;

            // Each mounted secondary volume is listed by the parent of its cache dir, which is the
            // app's own folder on that volume rather than the volume root. Null or unmounted
            // entries are skipped.
            final String storageState = EnvironmentCompat.getStorageState(file);
            if (Environment.MEDIA_MOUNTED.equals(storageState))
                sdCardPaths.add(externalCacheDirs[i].getParentFile().getAbsolutePath());
        }
        if (sdCardPaths.isEmpty())
            return null;

        return sdCardPaths;
    }

    // Method to get the root path of inner SDCard
    private static String getRootOfInnerSdCardFolder(File file) {
        if (file == null)
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        // Climbs parent folders while they report the same total size as the starting folder; the
        // first parent with a different size, or no parent at all, marks the top of that volume.
        final long totalSpace = file.getTotalSpace();
        while (true) {
            final File parentFile = file.getParentFile();
            if (parentFile == null || parentFile.getTotalSpace() != totalSpace)
                return file.getAbsolutePath();
            file = parentFile;
        }
    }

    public static ArrayList<String> getAudioBookMP3FilePaths(String uniqueBookId) {
        ArrayList<String> mp3Paths = new ArrayList<>();

        // first search the regular path and then the external sd card
        String folderPath = findAudioBookDirPath(uniqueBookId);
        Log.d("Files", "Path: " + folderPath);

        // Returns null unless the folder passes the full isAudioBookFilesFound check; a passing
        // folder can still give an empty list.
        if (folderPath != null && isAudioBookFilesFound(uniqueBookId)) // if the audiobook files are valid and fully downloaded
        {
            // Scan files and get mp3, ogg, wav, mp4 file paths
            File directory = new File(folderPath);
            File[] fileNames = directory.listFiles();

            if (fileNames != null) {
                Log.d("Files", "Size: " + fileNames.length);

                for (int i = 0; i < fileNames.length; i++) {
                    Log.d("Files", "FileName:" + fileNames[i].getPath());

                    // Takes the text after the last dot and lowercases it, so "Part1.MP3" gives
                    // "mp3"; a name with no dot keeps its whole name, because lastIndexOf returns
                    // -1.
                    String fileExtension = fileNames[i].getName().substring(fileNames[i].getName().lastIndexOf(".")+1).toLowerCase().trim();

                    if (fileExtension.equals("mp3") || fileExtension.equals("ogg") ||
                            fileExtension.equals("wav") || fileExtension.equals("mp4")) {
                        mp3Paths.add(fileNames[i].getPath());
                    }
                }
            }

            return mp3Paths;
        }

        return null;
    }

    /**
     * Opens the checkpoints file in the found book folder and lets Gson map it to a list. Any
     * IOException gives null, including when no folder is found and the path begins with the text
     * "null". Gson also returns null for an empty file.
     */
    public static List<AudioBookCheckpoint> getAudioBookCheckpointList(String uniqueBookId) {
        // The reader is closed on every path.
        try (JsonReader reader = new JsonReader(
                    new FileReader(findAudioBookDirPath(uniqueBookId) + getAudiobookCheckpointsFilename(uniqueBookId))
            )) {
            Gson gson = new Gson();

            List<AudioBookCheckpoint> audioBookCheckpointList =
                    gson.fromJson(reader, new TypeToken<ArrayList<AudioBookCheckpoint>>(){}.getType());
            return audioBookCheckpointList;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
