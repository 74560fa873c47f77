// Stand-in for com.vdocipher.aegis.offline.VdoDownloadManager of the VdoCipher player SDK (DRM
// video player and offline downloads): downloads videos one at a time into the folder each request
// names, keeps a record of every download on disk, answers queries and removes downloads.
package com.vdocipher.aegis.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.vdocipher.aegis.media.MediaInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Keeps downloads in a map by media id and runs them one at a time from a queue on the main
 * thread. It writes a JSON record for each download, so downloads are found again after a restart.
 * Unlike VdoCipher's SDK, which fetches a video's encrypted media from its servers, nothing here
 * uses the network: each download only fills a local file with zero bytes on a timer.
 */
public class VdoDownloadManager {

    /** Status of a finished download; the player stand-in queries it to play downloaded copies. */
    public static final int STATUS_COMPLETED = 4;
    private static final int STATUS_PENDING = 2;
    private static final int STATUS_DOWNLOADING = 3;
    private static final int STATUS_FAILED = 5;
    private static final int REASON_NONE = 0;
    private static final int REASON_FILE_ERROR = 1;

    /** The parent folders requests have named, so that records are found again after a restart. */
    private static final String PREFS = "vdo_offline_downloads";
    private static final String KEY_FOLDERS = "folders";
    /** Each download lives in <folder>/<mediaId>/: its record and its media. */
    private static final String RECORD_FILE = "download.json";
    private static final String MEDIA_FILE = "media.dat";
    private static final int STEP_PERCENT = 10;
    private static final long STEP_MS = 200;
    private static final int CHUNK_BYTES = 8 * 1024;

    private static VdoDownloadManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final Map<String, Download> downloads = new LinkedHashMap<>();
    private final Deque<Download> queue = new ArrayDeque<>();
    private final Runnable step = this::step;
    private Download active;

    private VdoDownloadManager(Context context) {
        this.context = context;
        for (String folder : prefs().getStringSet(KEY_FOLDERS, Collections.emptySet())) {
            File[] dirs = new File(folder).listFiles();
            if (dirs == null) {
                continue;
            }
            for (File dir : dirs) {
                Download download = readRecord(dir);
                if (download == null) {
                    continue;
                }
                downloads.put(download.mediaInfo.mediaId, download);
                // A download cut off by the end of the process goes on where it stopped.
                if (download.status == STATUS_PENDING || download.status == STATUS_DOWNLOADING) {
                    download.status = STATUS_PENDING;
                    queue.add(download);
                }
            }
        }
        handler.post(this::startNext);
    }

    /** One manager per application, that is, per process. */
    public static synchronized VdoDownloadManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new VdoDownloadManager(appContext);
        }
        return instance;
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Queues the download; events follow on the main thread: onQueued, onChanged, onCompleted. */
    public void enqueue(DownloadRequest request) {
        MediaInfo mediaInfo = request.selections.downloadOptions.mediaInfo;
        Download old = downloads.get(mediaInfo.mediaId);
        if (old != null && (old.status == STATUS_PENDING || old.status == STATUS_DOWNLOADING)) {
            throw new IllegalStateException("Already downloading " + mediaInfo.mediaId);
        }
        Set<String> folders = new HashSet<>(prefs().getStringSet(KEY_FOLDERS, Collections.emptySet()));
        folders.add(request.localFolderPath);
        prefs().edit().putStringSet(KEY_FOLDERS, folders).apply();

        Download download = new Download(mediaInfo, new File(request.localFolderPath, mediaInfo.mediaId));
        downloads.put(mediaInfo.mediaId, download);
        new File(download.folder, MEDIA_FILE).delete();
        try {
            if (!download.folder.isDirectory() && !download.folder.mkdirs()) {
                throw new IOException("Cannot create " + download.folder);
            }
            writeRecord(download);
        } catch (IOException e) {
            fail(download);
            return;
        }
        queue.add(download);
        DownloadStatus status = download.snapshot();
        notifyListeners(l -> l.onQueued(mediaInfo.mediaId, status));
        startNext();
    }

    /** Cancels the download if it still runs, deletes its files and reports onDeleted. */
    public void remove(String mediaId) {
        Download download = downloads.remove(mediaId);
        if (download == null) {
            return;
        }
        queue.remove(download);
        if (active == download) {
            handler.removeCallbacks(step);
            active = null;
        }
        deleteRecursive(download.folder);
        notifyListeners(l -> l.onDeleted(mediaId));
        startNext();
    }

    /** Answers, on the main thread, the downloads whose status the query names. */
    public void query(Query query, QueryResultListener listener) {
        List<DownloadStatus> result = new ArrayList<>();
        Iterator<Download> it = downloads.values().iterator();
        while (it.hasNext()) {
            Download download = it.next();
            // A finished download whose files were deleted from outside is gone.
            if ((download.status == STATUS_COMPLETED || download.status == STATUS_FAILED)
                    && !new File(download.folder, RECORD_FILE).isFile()) {
                it.remove();
                continue;
            }
            if (query.matches(download.status)) {
                result.add(download.snapshot());
            }
        }
        handler.post(() -> listener.onQueryResult(result));
    }

    private void startNext() {
        if (active != null || queue.isEmpty()) {
            return;
        }
        active = queue.poll();
        active.status = STATUS_DOWNLOADING;
        try {
            writeRecord(active);
        } catch (IOException e) {
            fail(active);
            return;
        }
        handler.postDelayed(step, STEP_MS);
    }

    /** Writes the next part of the active download's media. */
    private void step() {
        Download download = active;
        // Each timer tick adds 10 percent, so a download finishes after 10 ticks of 200 ms, about
        // two seconds, however long the video is; min keeps the value at 100.
        download.downloadPercent = Math.min(100, download.downloadPercent + STEP_PERCENT);
        if (download.downloadPercent == 100) {
            download.status = STATUS_COMPLETED;
        }
        try (FileOutputStream out = new FileOutputStream(new File(download.folder, MEDIA_FILE), true)) {
            // The media is filler: 10 chunks of 8 KB of zero bytes make an 80 KB file that holds
            // no video data.
            out.write(new byte[CHUNK_BYTES]);
        } catch (IOException e) {
            fail(download);
            return;
        }
        try {
            writeRecord(download);
        } catch (IOException e) {
            fail(download);
            return;
        }
        String mediaId = download.mediaInfo.mediaId;
        DownloadStatus status = download.snapshot();
        notifyListeners(l -> l.onChanged(mediaId, status));
        if (download.status == STATUS_COMPLETED) {
            notifyListeners(l -> l.onCompleted(mediaId, status));
            active = null;
            startNext();
        } else {
            handler.postDelayed(step, STEP_MS);
        }
    }

    private void fail(Download download) {
        download.status = STATUS_FAILED;
        download.reason = REASON_FILE_ERROR;
        queue.remove(download);
        if (active == download) {
            active = null;
        }
        String mediaId = download.mediaInfo.mediaId;
        DownloadStatus status = download.snapshot();
        notifyListeners(l -> l.onFailed(mediaId, status));
        startNext();
    }

    private void notifyListeners(Consumer<EventListener> event) {
        handler.post(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                event.accept(listener);
            }
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void writeRecord(Download download) throws IOException {
        JSONObject record = new JSONObject();
        try {
            record.put("mediaId", download.mediaInfo.mediaId);
            record.put("title", download.mediaInfo.title);
            record.put("duration", download.mediaInfo.duration);
            record.put("status", download.status);
            record.put("downloadPercent", download.downloadPercent);
            record.put("reason", download.reason);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        Files.write(new File(download.folder, RECORD_FILE).toPath(),
                record.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Download readRecord(File folder) {
        try {
            JSONObject record = new JSONObject(new String(
                    Files.readAllBytes(new File(folder, RECORD_FILE).toPath()), StandardCharsets.UTF_8));
            Download download = new Download(new MediaInfo(record.getString("mediaId"),
                    record.getString("title"), record.getLong("duration")), folder);
            download.status = record.getInt("status");
            download.downloadPercent = record.getInt("downloadPercent");
            download.reason = record.getInt("reason");
            return download;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    private static final class Download {

        final MediaInfo mediaInfo;
        final File folder;
        int status = STATUS_PENDING;
        int downloadPercent;
        int reason = REASON_NONE;

        Download(MediaInfo mediaInfo, File folder) {
            this.mediaInfo = mediaInfo;
            this.folder = folder;
        }

        DownloadStatus snapshot() {
            return new DownloadStatus(mediaInfo, status, downloadPercent, reason);
        }
    }

    public static class Query {

        private int[] statuses;

        public Query() {
        }

        public Query setFilterByStatus(int... statuses) {
            this.statuses = statuses;
            return this;
        }

        boolean matches(int status) {
            if (statuses == null) {
                return true;
            }
            for (int wanted : statuses) {
                if (wanted == status) {
                    return true;
                }
            }
            return false;
        }
    }

    public interface QueryResultListener {

        void onQueryResult(List<DownloadStatus> statuses);
    }

    public interface EventListener {

        void onQueued(String mediaId, DownloadStatus status);

        void onChanged(String mediaId, DownloadStatus status);

        void onCompleted(String mediaId, DownloadStatus status);

        void onFailed(String mediaId, DownloadStatus status);

        void onDeleted(String mediaId);
    }
}
