/*
 * Runs as a foreground service that mirrors offline video downloads in one progress notification
 * and records how each download ends. Every queued, changed, completed, failed or deleted event
 * from the download manager re-queries it for downloads in statuses 2 and 3. The result count goes
 * into totalVideoDownloadSize, and the notification is redrawn to show either one video's
 * percentage or a count of several. A completion marks the video as downloaded in the local
 * database and reports its duration to the web service. For the last download, it also broadcasts
 * the title locally so the registered receiver posts a separate tap-to-open completion
 * notification, and then the service stops. A failure deletes the video's database row and its
 * files.
 */
package com.valvorix.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valvorix.R;
import com.valvorix.activities.DownloadedVideosActivity;
import com.valvorix.database.DBHelper;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.SuccessResponse;
import com.valvorix.models.Video;
import com.valvorix.receiver.NotificationDismissedReceiver;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;
import com.vdocipher.aegis.offline.DownloadStatus;
import com.vdocipher.aegis.offline.VdoDownloadManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoDownloadService extends Service implements VdoDownloadManager.EventListener {


    private NotificationManager mNotificationManager;

    private NotificationCompat.Builder notificatioBuilder;

    /**
     * Used for the ongoing progress notification, for startForeground and as the dismiss intent's
     * request code. The completion notification uses a different id, so removing this one leaves
     * that notification visible.
     */
    private static final int NOTIFICATION_ID = 515;

    private VdoDownloadManager vdoDownloadManager;

    /**
     * Both the progress and completion notifications post to this one silent channel.
     */
    private static final String CHANNEL_ID = "com.valvorix";

    private DBHelper dbHelper;

    /**
     * Stays 0 when no user data is saved; every database lookup here is scoped by this id.
     */
    private int userId = 0;

    private SignUpResponse.SignUpData data;

    private String TAG = VideoDownloadService.class.getSimpleName();
    /**
     * Count of downloads in statuses 2 and 3 from the latest query, lowered by one on each
     * completion or failure until the next query result replaces it. A value of 0 or 1 means the
     * current event concerns the last download.
     */
    private int totalVideoDownloadSize = 0;


    /**
     * Receives the "obgy-event" broadcast sent by updateCompleteNotification(DownloadStatus) and
     * posts the completion notification under that title.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            updateCompleteNotification(context, title);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = DBHelper.getInstance(getApplicationContext());
        data = SharedPreferenceUtil.getUserData(getApplicationContext(), SharedPreferenceUtil.KEY_USER_DATA);
        if (data != null)
            userId = data.getUserId();
        // The builder has to exist before startForeground below, which needs a notification to
        // promote the service.
        createNotification();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // download library setup
            maybeCreateManager();
            vdoDownloadManager.addEventListener(this);
        }
        startForeground(NOTIFICATION_ID, notificatioBuilder.build());


        // "test" acts as a marker id. If nothing is downloading yet, the empty-result branch skips
        // stopping the service, whereas a real media id would stop it.
        getVideoCountFromVdoManager("test");

        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("obgy-event"));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister mMessageReceiver while destroy
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }

        if(vdoDownloadManager != null){
            // Undoes the addEventListener call in onCreate; the null check covers devices below
            // API 21, where no manager was created.
            vdoDownloadManager.removeEventListener(this);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound, so clients get no binder.
        return null;
    }

    private void maybeCreateManager() {
        if (vdoDownloadManager == null)
            vdoDownloadManager = VdoDownloadManager.getInstance(this);
    }

    @Override
    public void onQueued(String mediaId, DownloadStatus downloadStatus) {
        // Queued and changed events only refresh the count and the notification through a new
        // query.
        getVideoCountFromVdoManager(mediaId);
    }

    @Override
    public void onChanged(String s, DownloadStatus downloadStatus) {
        getVideoCountFromVdoManager(s);
    }

    @Override
    public void onCompleted(String mediaId, DownloadStatus downloadStatus) {
        Log.e(TAG, totalVideoDownloadSize + " onCompleted");
        Video video = dbHelper.getDownloadedVideoId(downloadStatus.mediaInfo.mediaId, userId);
        if (video != null) {
            // Mark as downloaded if not already done
            if (video.isDownloading != 2) {
                dbHelper.updateVideoDownload(video.getHashcode(), 2, userId);
                // The duration is reported only the first time a video completes, because the
                // state 2 check above skips repeated completion events.
                sendDownloadDuration(downloadStatus);
            }
        }
        // A count of 0 or 1 means this was the last download, so the completion path takes over
        // and stops the service. Example: with 3 active, the count drops to 2, the notification
        // reads "Downloading 2 videos", and a new query then refreshes the exact count.
        if (totalVideoDownloadSize == 1 || totalVideoDownloadSize == 0) {
            updateCompleteNotification(downloadStatus);
        } else {
            // Decrease total number of  Download video
            totalVideoDownloadSize = totalVideoDownloadSize - 1;
            updateNotification(downloadStatus);
            // again call downloadManager for new update
            getVideoCountFromVdoManager(mediaId);
        }
    }

    @Override
    public void onFailed(String s, DownloadStatus downloadStatus) {
        // The failed video's database row and partial files are removed before the notification is
        // adjusted.
        deleteOrFaildVideo(s);
        if (totalVideoDownloadSize == 1 || totalVideoDownloadSize == 0) {
            // Cencel download notification
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
                stopForgroundService();
            }
        } else {
            // Decrease total number of  Download video
            totalVideoDownloadSize = totalVideoDownloadSize - 1;
            updateNotification(downloadStatus);
            // again call downloadManager for new update
            getVideoCountFromVdoManager(s);
        }
    }

    @Override
    public void onDeleted(String mediaId) {
        getVideoCountFromVdoManager(mediaId);
        // Reads the count left by earlier events, because the query just started reports back only
        // through its callback.
        if (totalVideoDownloadSize == 1 || totalVideoDownloadSize == 0) {
            // Cencel download notification
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
                stopForgroundService();
            }
        }

    }

    private void deleteOrFaildVideo(String mediaId) {

        // Delete video onformation from database
        dbHelper.deleteDownloadedVideo(mediaId, userId);

        // Delete downloaded files when video download is faild
        String dir = this.getExternalFilesDir(null).getPath() + File.separator + "offlineVdos" + File.separator + mediaId;
        File file = new File(dir);
        if (file.exists()) {
            deleteRecursive(file);
        }
    }

    /**
     * Delete all files inside directory included directory.
     *
     * @param fileOrDirectory
     */
    private void deleteRecursive(File fileOrDirectory) {

        // A plain file skips the loop and is deleted directly. A directory is emptied depth-first
        // and then removed, since File.delete only removes empty directories.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                child.delete();
                deleteRecursive(child);
            }

        fileOrDirectory.delete();
    }

    /**
     * Create downloading notification with progress bar
     */
    private void createNotification() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only on Android 8.0 and later; an existing channel is reused so its
        // settings are not replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = null;
            if (mNotificationManager != null) {
                mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
            }
            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, "Download Video", NotificationManager.IMPORTANCE_DEFAULT);
                // No sound, so frequent progress redraws stay silent.
                mChannel.setSound(null, null);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }


        // Ongoing and not auto-cancelled, so the user cannot clear it while downloads run.
        notificatioBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentText("Download in Progress");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificatioBuilder.setColor(getResources().getColor(R.color.primary_orange));
            notificatioBuilder.setSmallIcon(R.mipmap.ic_launcher_notif);
        } else {
            notificatioBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
    }


    private void updateNotification(DownloadStatus downloadStatus) {
        if (notificatioBuilder == null) {
            createNotification();
        }
        String message = "";
        // NotificationDismissedReceiver finds the download by the notification id kept under its media id.
        SharedPreferenceUtil.putValue(downloadStatus.mediaInfo.mediaId, NOTIFICATION_ID);
        // One download: shows its percentage out of 100 and prefers the trimmed name stored in the
        // database over the media title.
        if (totalVideoDownloadSize == 1 || totalVideoDownloadSize == 0) {
            Video video = dbHelper.getDownloadedVideoId(downloadStatus.mediaInfo.mediaId, userId);
            String title = downloadStatus.mediaInfo.title;
            if (video != null && !TextUtils.isEmpty(video.getVideoname())) {
                title = video.getVideoname().trim();
            }
            notificatioBuilder.setProgress(100, downloadStatus.downloadPercent, false)
                    .setContentTitle(title)
                    .setDeleteIntent(createOnDismissedIntent(this, NOTIFICATION_ID))
                    .setContentText("Downloading video");
        } else {
            message = "Downloading " + totalVideoDownloadSize + " videos";
            // Several downloads: a maximum of 0 hides the progress bar, since no single percentage
            // applies, and only the count is shown.
            notificatioBuilder.setProgress(0, 0, false)
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setDeleteIntent(createOnDismissedIntent(this, NOTIFICATION_ID))
                    .setContentText(message);
        }

        mNotificationManager.notify(NOTIFICATION_ID, notificatioBuilder.build());
    }

    private void updateCompleteNotification(DownloadStatus status) {
        Video video = dbHelper.getDownloadedVideoId(status.mediaInfo.mediaId, userId);
        String title = status.mediaInfo.title;
        if (video != null && !TextUtils.isEmpty(video.getVideoname())) {
            title = video.getVideoname().trim();
        }
        // The title travels in a local broadcast; mMessageReceiver builds the final notification
        // from it.
        Intent intent = new Intent("obgy-event");
        intent.putExtra("title", title);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // stopForeground(true) removes the progress notification, while the completion
        // notification posted through the receiver uses another id.
        stopForgroundService();
    }

    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("EXTRA_NOTIFICATION_ID_DELETED", notificationId);

        // The request code equals the notification id, so every call resolves to the same
        // PendingIntent for NotificationDismissedReceiver.
        return PendingIntent.getBroadcast(context.getApplicationContext(),
                        notificationId, intent, 0);
    }

    private void sendDownloadDuration(DownloadStatus downloadStatus) {
        Video video = dbHelper.getDownloadedVideoId(downloadStatus.mediaInfo.mediaId, userId);
        // Without a network, nothing is sent and the duration is not kept for later.
        if (Utility.isNetworkAvailable(this)) {
            WebServiceCaller.ApiInterface caller = WebServiceCaller.getClient();
            // The duration arrives in milliseconds and is truncated to whole seconds; for example,
            // 125,900 ms becomes 125.
            long long_second = TimeUnit.MILLISECONDS.toSeconds(downloadStatus.mediaInfo.duration);
            Log.e("Second", long_second + "");
            Call<SuccessResponse> successResponseCall = caller.sendDownloadDuration(
                    data.getAppId(),
                    userId,
                    data.getRememberToken(),
                    video.getVideoId(),
                    long_second,
                    video.getIsFree()
            );

            // Runs asynchronously; a failure is printed unless the call was cancelled.
            successResponseCall.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    if (response.isSuccessful()) {
                        response.body().getStatus();
                    }
                }

                @Override
                public void onFailure(Call<SuccessResponse> call, Throwable t) {
                    if (!call.isCanceled()) {
                        t.printStackTrace();
                    }
                }
            });


        }
    }

    public void getVideoCountFromVdoManager(String mediaId) {

        VdoDownloadManager.Query query = new VdoDownloadManager.Query();
        // Only downloads in statuses 2 and 3 are counted.
        query.setFilterByStatus(2, 3);

        // The result arrives in this callback, so totalVideoDownloadSize changes only after this
        // method has returned.
        vdoDownloadManager.query(query, downloadStatuses -> {
            if (!downloadStatuses.isEmpty()) {
                totalVideoDownloadSize = downloadStatuses.size();
                // Each entry up to the one matching mediaId redraws the notification, and the loop
                // stops at the match, so that download is drawn last. With no match, the last
                // entry is the one shown.
                for (DownloadStatus downloadStatus : downloadStatuses) {
                    if (downloadStatus.mediaInfo.mediaId.equalsIgnoreCase(mediaId)) {
                        updateNotification(downloadStatus);
                        break;
                    } else {
                        updateNotification(downloadStatus);
                    }
                }

            } else {
                // Cancel notification when download status returns empty result
                if (!mediaId.equalsIgnoreCase("test")) {
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(NOTIFICATION_ID);
                    }
                    stopForgroundService();
                }

            }
        });
    }

    private void stopForgroundService() {
        // Removes the foreground notification and then ends the service.
        stopForeground(true);
        stopSelf();
    }


    /**
     * Builds a separate notification on its own id that opens DownloadedVideosActivity in a fresh
     * task when tapped.
     */
    private void updateCompleteNotification(Context context, String videoName) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = null;
            if (mNotificationManager != null) {
                mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
            }
            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, "Download Video", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setSound(null, null);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentText("Download in Progress");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.getResources().getColor(R.color.primary_orange));
            builder.setSmallIcon(R.mipmap.ic_launcher_notif);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        // The request code falls between 0 and 99; for example, Math.random() returning 0.734
        // gives 73. FLAG_UPDATE_CURRENT updates an existing PendingIntent that has the same code.
        int requestId = (int) (Math.random() * 100);

        Intent notificationIntent = new Intent(context, DownloadedVideosActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent =

                PendingIntent.getActivity(context, requestId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Overrides the ongoing and progress settings made above: the bar is removed, the
        // notification can be dismissed, and a tap clears it.
        builder.setProgress(0, 0, false)
                .setContentTitle(videoName)
                .setContentText("Video download completed")
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        mNotificationManager.notify(10002, builder.build());
    }

}
