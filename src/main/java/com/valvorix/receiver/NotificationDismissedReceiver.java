/*
 * When a download notification is dismissed, finds the downloading video whose stored notification
 * id matches and cancels that download completely. The steps are: cancel the notification, clear
 * the video's preferences, delete its database row, delete its offline folder, remove it from
 * VdoDownloadManager, show a toast, then send a local broadcast so in-app listeners can react. All
 * of this work runs only on API 21 and above, and only the first matching video is handled.
 */
package com.valvorix.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valvorix.database.DBHelper;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.Video;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;
import com.vdocipher.aegis.offline.VdoDownloadManager;

import java.io.File;
import java.util.ArrayList;

//A broadcast receiver that receives the notification dismissed event
public class NotificationDismissedReceiver extends BroadcastReceiver{
    private Context context;
    private SignUpResponse.SignUpData data;
    private DBHelper dbHelper;
    public volatile VdoDownloadManager vdoDownloadManager;
    /**
     * Stays 0 on a fresh receiver when no user data is stored, and the downloading-video lookup
     * then uses that value.
     */
    int userId;

    @Override
    public void onReceive(Context context, Intent intent) {
        dbHelper = DBHelper.getInstance(context);
        this.context = context;
        data = SharedPreferenceUtil.getUserData(context, SharedPreferenceUtil.KEY_USER_DATA);
        if (data != null){
            userId = data.getUserId();
        }
        //get notification ID
        if(intent.getExtras() != null) {
            // Evaluates to 0 when the extra is absent, in which case a video matches only if the
            // value stored under its hashcode is also 0.
            int notificationId = intent.getExtras().getInt("EXTRA_NOTIFICATION_ID_DELETED");
            // Below API 21 the receiver returns without doing anything.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                vdoDownloadManager = VdoDownloadManager.getInstance(context);
                ArrayList<Video> videos = dbHelper.getDownloadingVideos(userId);
                //find the video from notificationID
                for (int i = 0; i < videos.size(); i++) {
                    // The notification id was stored in preferences under the video's hashcode, so
                    // this comparison links the dismissed notification to its video.
                    if (notificationId == SharedPreferenceUtil.getInt(videos.get(i).getHashcode())) {
                        //if user dismisses the notification it means that he wants to cancel the download
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager != null)
                            manager.cancel(notificationId); //cancel the notification

                        //delete the preferences of that video
                        SharedPreferenceUtil.clearPreferences(videos.get(i).getHashcode());

                        //delete the video entry from the database
                        dbHelper.deleteDownloadedVideo(videos.get(i).getHashcode(), userId);

                        //delete the files if exists
                        String path = context.getExternalFilesDir(null).getPath() + File.separator + "offlineVdos" + File.separator + videos.get(i).getHashcode();
                        // The files sit in the app's external files directory under
                        // offlineVdos/<hashcode>.
                        File file = new File(path);
                        if (file.exists()) {
                            deleteRecursive(file);
                        }

                        //remove from download manager
                        vdoDownloadManager.remove(videos.get(i).getHashcode());
                        Utility.showToast("Video deleted!",context);
                        // send local notification for dismiss
                        Intent dismissIntent = new Intent("obgy-notification-dismiss-event");
                        dismissIntent.putExtra("EXTRA_FROM_DISMISS",true);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(dismissIntent);
                        // Stops after the first match, so any other video with the same stored id
                        // is left alone.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Deletes a directory's contents depth-first. The first child.delete() fails on a non-empty
     * subdirectory, and the recursive call then empties and removes it. The outer directory is
     * deleted last, because File.delete removes only empty directories.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                child.delete();
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
}
