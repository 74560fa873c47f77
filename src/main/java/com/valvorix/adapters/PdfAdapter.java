/*
 * Shows study material grouped into titled sections and lets the user open or download each PDF
 * row. Sections and their rows come from allData through getSectionCount and getItemCount, and
 * onCreateViewHolder picks a header or row layout from a boolean flag. Tapping a row opens the
 * lock screen for paid content, or asks the fragment to open the file once storage permission is
 * held. Tapping the download icon starts a DownloadFileAsync, which reports progress in a
 * notification keyed by material id. Both the tap handler and the task set the material's
 * downloading flag through notifyDownloading, which redraws the list so the row swaps its icon for
 * a progress bar.
 */
package com.valvorix.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.RecyclerView;

import com.valvorix.R;
import com.valvorix.activities.LockContentActivity;
import com.valvorix.activities.SubjectDetailActivity;
import com.valvorix.fragments.StudyMaterialFragment;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.StudyMaterialListResponse;
import com.valvorix.models.StudymaterialModelData;
import com.valvorix.permissionManagerViews.Permission;
import com.valvorix.permissionManagerViews.PermissionManagerInstance;
import com.valvorix.permissionManagerViews.PermissionManagerListener;
import com.valvorix.utils.SectionedRecyclerViewAdapter;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class PdfAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder>{

    /**
     * One entry per section. Its header title and item list feed the two bind methods, and its
     * size is the section count.
     */
    private List<StudymaterialModelData> allData;
    /**
     * The host activity, used for permission checks, starting the lock screen, notifications and
     * string resources. The constructor only accepts a SubjectDetailActivity.
     */
    private Activity context;
    /**
     * Receives open requests through getPDf, and supplies isLoggedIn and checkSession to the
     * download icon handler.
     */
    private StudyMaterialFragment studyMaterialFragment;
    /**
     * Notification channel id. On Android O and later the channel is created once, on the first
     * download that finds it missing, and every download notification posts to it.
     */
    private static final String CHANNEL_ID ="com.valvorix" ;
    /**
     * A type of 1 unlocks paid material, both when a row is drawn and when it is tapped.
     */
    private SignUpResponse.SignUpData userdata;

    /**
     * Used by both permission methods to request the two storage permissions in
     * permissionArrayMedia.
     */
    private final PermissionManagerInstance mPermissionManagerInstance;
    private String[] permissionArrayMedia = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Count of downloads started from this adapter; each finished download lowers it by one. A tap
     * raises it to at most 5 and starts a download only while the raised value is still below 5;
     * a tap that starts none, at that limit or with the storage permission refused, lowers it again.
     * So with 4 in flight, further taps start nothing until one finishes.
     */
    private int notificationCount = 0;
    private int parentPosition = -1;

    //Constructor
    public PdfAdapter(SubjectDetailActivity context, List<StudymaterialModelData> allData, StudyMaterialFragment studyMaterialFragment) {
        this.studyMaterialFragment = studyMaterialFragment;
        this.allData = allData;
        this.context = context;
        mPermissionManagerInstance = new PermissionManagerInstance(context);
        // Read once here, so a change to the stored user type only shows in an adapter created
        // afterwards.
        userdata = SharedPreferenceUtil.getUserData(context,"user_data");

    }

    /**
     * The boolean view type from SectionedRecyclerViewAdapter selects the layout: true builds a
     * section header holder, false a PDF row holder. The bind methods cast to these same two
     * classes.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, boolean viewType) {
        View v;
        if (viewType) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_material_item_section, parent, false);
            return new SectionViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf, parent, false);
            return new ItemViewHolder(v);
        }
    }

    @Override
    public int getSectionCount() {
        return allData.size();
    }

    @Override
    public int getItemCount(int section) {
        // A section's row count is the size of its item list.
        return allData.get(section).getAllItemsInSection().size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int section) {

        final String headerTitle = allData.get(section).getHeaderTitle();

        // This cast holds because onCreateViewHolder builds headers as SectionViewHolder.
        final SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;

        sectionViewHolder.sectionTitle.setText(headerTitle);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, final int relativePosition, int flatPosition) {

        // Section items are stored untyped and cast to Material here, so any other item type in a
        // section throws ClassCastException on bind.
        final StudyMaterialListResponse.StudyMaterialData.Category.Material material = (StudyMaterialListResponse.StudyMaterialData.Category.Material) allData.get(section).getAllItemsInSection().get(relativePosition);

        // The material path serves as the row label and also as the base name of the downloaded
        // file.
        final String pdfName = material.getMaterialpath();

        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;


        itemViewHolder.tvBookName.setText(pdfName);

        // Content is open when it is free (type 0) or the user has type 1. Open content shows the
        // download icon only when it is downloadable, and swaps that icon for the progress bar
        // while isDownloading is 1. Locked content shows only the lock. Example: a paid item seen
        // by a user of type 0 shows the lock and hides the download icon.
        if ((material.freeOrPaidType == 0  || userdata.getType()==1)){
            if (material.isDownloadable == 1) {
                itemViewHolder.imgLock.setVisibility(View.GONE);
                itemViewHolder.imgDownload.setVisibility(View.VISIBLE);
                if(material.getIsDownloading()==1){
                    itemViewHolder.progressBar.setVisibility(View.VISIBLE);
                    itemViewHolder.imgDownload.setVisibility(View.GONE);
                }else if(material.getIsDownloading()==0){
                    itemViewHolder.progressBar.setVisibility(View.GONE);
                    itemViewHolder.imgDownload.setVisibility(View.VISIBLE);
                }
            }else {
                itemViewHolder.imgLock.setVisibility(View.GONE);
                itemViewHolder.imgDownload.setVisibility(View.GONE);
            }
        } else{
            itemViewHolder.imgLock.setVisibility(View.VISIBLE);
            itemViewHolder.imgDownload.setVisibility(View.GONE);
        }
        // Rows are numbered from 1 within each section, so the third row of any section shows "3".
        itemViewHolder.txtCount.setText(""  + (relativePosition+1));

        // The row tap repeats the lock test from binding. Open content is handed to the fragment
        // by URL, and the storage permission is requested first when it is missing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (material.freeOrPaidType != 0 && userdata.getType() != 1) {
                    Intent intent = new Intent(context,LockContentActivity.class);
                    context.startActivity(intent);
                } else {
                    if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                        studyMaterialFragment.getPDf(material.getMaterialUrl());
                    } else {
                        showPermissionDialog1(material.getMaterialUrl());
                    }
                }
            }
        });
        itemViewHolder.imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The icon does nothing unless the fragment reports a logged-in user. For a
                // logged-in user, checkSession runs on every tap, even when no download starts.
                if (studyMaterialFragment.isLoggedIn) {
                    studyMaterialFragment.checkSession();
                    if (notificationCount < 5) {
                        notificationCount++;
                    }
                    if (notificationCount < 5)
                        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                             // The task runs on the thread pool so that several downloads can
                             // proceed at once rather than queuing on AsyncTask's serial executor.
                             // The row is then flagged as downloading, which redraws it with the
                             // progress bar.
                             new DownloadFileAsync(pdfName, material.getMaterialId(), material.getMaterialUrl(), flatPosition, itemViewHolder.progressBar,parentPosition,holder,material).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            notifyDownloading(parentPosition,relativePosition,1,material);
                        } else {
                            // Without the permission, the request and any later download happen in
                            // showPermissionDialog, which lowers the raised counter again if the
                            // user refuses.
                            showPermissionDialog(parentPosition,flatPosition, itemViewHolder.progressBar,holder,material);
                        }
                    else
                        notificationCount--;

                }
            }
        });
    }

    /**
     * Holds the row's views, looked up once, so binding only has to change text and visibility.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBookName;
        private ImageView imgDownload;
        private ImageView imgLock;
        private TextView txtCount;
        private ProgressBar progressBar;

        ItemViewHolder(View itemView) {
            super(itemView);

            tvBookName = itemView.findViewById(R.id.tvBookName);
            imgDownload = itemView.findViewById(R.id.imgDownload);
            imgLock = itemView.findViewById(R.id.imgLock);
            txtCount = itemView.findViewById(R.id.txtCount);
            progressBar =itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holds the title view of a section header row.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        final TextView sectionTitle;

        SectionViewHolder(View itemView) {
            super(itemView);

            sectionTitle = itemView.findViewById(R.id.sectionTitle);
        }

    }

    /**
     * Downloads one PDF to "<app_name>/Study Material/<pdfname>.pdf" under external storage.
     * Progress goes to a notification whose id is the material id, so updates replace one
     * notification per material. The result string is that id, or null when the download failed.
     */
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        private String pdfname = "";
        private String pdfLink;
        /**
         * The material id. It is the notification id, and on success it is returned as the task's
         * result.
         */
        private int id;
        private ProgressBar progressBar;
        /**
         * The row's flat adapter position, redrawn when progress reaches 100.
         */
        private int position;
        private NotificationManager mNotificationManager;
        private NotificationCompat.Builder notificatioBuilder;
        RecyclerView.ViewHolder pbHolder;
        StudyMaterialListResponse.StudyMaterialData.Category.Material material;
        private int parentPosition;


        public DownloadFileAsync(String pdfname, int id, String pdfLink, int position, ProgressBar progressBar,int parentPosition,RecyclerView.ViewHolder pbHolder,StudyMaterialListResponse.StudyMaterialData.Category.Material material) {
            this.pdfname = pdfname;
            this.id = id;
            this.pdfLink = pdfLink;
            this.position = position;
            this.parentPosition =parentPosition;
            this.progressBar = progressBar;
            this.pbHolder = pbHolder;
            this.material = material;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificatioBuilder = new NotificationCompat.Builder(context).setAutoCancel(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created only when it is absent, so later downloads reuse it. Its
                // sound is turned off, so repeated progress updates stay silent.
                if (mNotificationManager != null && mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                            "Study Timetable", NotificationManager.IMPORTANCE_HIGH);

                    notificationChannel.setSound(null, null);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
            }

            // The builder is rebuilt against CHANNEL_ID so that on O and later the notification
            // posts to that channel.
            notificatioBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setAutoCancel(true)
                    .setContentText("Download in Progress");

            // Lollipop and later get the notification icon with the accent color, while older
            // versions get the launcher icon.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificatioBuilder.setColor(context.getResources().getColor(R.color.primary_orange));
                notificatioBuilder.setSmallIcon(R.mipmap.ic_launcher_notif);
            } else {
                notificatioBuilder.setSmallIcon(R.mipmap.ic_launcher);
            }
            // Starts a determinate bar at 0 of 100. The notification is marked ongoing so it can't
            // be swiped away during the download.
            notificatioBuilder.setProgress(100, 0, false)
                    .setContentTitle(pdfname)
                    .setOngoing(true);

            // Posting under the material id means each later notify with the same id updates this
            // one notification.
            mNotificationManager.notify(id, notificatioBuilder.build());

        }

        @Override
        protected String doInBackground(String... params) {
            // mkdir creates only one level, so the app folder is made before its Study Material
            // subfolder.
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File newfolder = new File(extStorageDirectory, context.getString(R.string.app_name));
            if (!newfolder.exists()) {
                newfolder.mkdir();
            }

            File myDir = new File(newfolder.getAbsolutePath(), "Study Material");

            if (!myDir.exists()) {
                myDir.mkdir();
            }


            // pdfname comes from the material data. The canonical-path check skips writing when
            // the name would leave the folder, for example "../x". onPostExecute still runs in
            // that case, and reports a failed download.
            File file = new File(myDir, pdfname + ".pdf");
            if (!isInsideDirectory(myDir, file)) {
                return null;
            }
            // An existing file of the same name is deleted and recreated, so downloading it again
            // replaces the old copy.
            if (file.exists()) {
                file.delete();
            }
            try {
                // A failure here is only logged, and the download below is still attempted.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                URL url = new URL(pdfLink);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.connect();

                InputStream is = c.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                // getContentLength returns -1 when the server sends no length.
                long lenghtOfFile = c.getContentLength();

                int len1 = 0;
                long total = 0;
                int totalSize = 1024 * 1024;// 1 MB read buffer
                byte[] buffer = new byte[totalSize];
                long percent = 0;
                // read returns -1 at the end of the stream, which ends the loop. Each chunk is
                // written before progress is computed.
                while ((len1 = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                    total += len1; // total = total + len1
                    percent = (total * 100);
                    // Progress is total * 100 / length. For example, 512 KB read of a 2 MB file
                    // gives 25. Without a length (-1) no progress is published.
                    percent = percent / lenghtOfFile;

                    if (lenghtOfFile > 0)
                        publishProgress((int) percent);
                }
                fos.close();
                is.close();
                // Success returns the id as text; onPostExecute only tests whether the result is
                // null.
                return "" + id;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // A failed download leaves no empty or partial file behind.
            file.delete();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // Runs on the main thread for each published percentage, and refreshes the bar and
            // title every time.
            notificatioBuilder.setProgress(100,  values[0], false)
                    .setContentTitle(pdfname)
                    .setContentText("Download progress");
            // onProgressUpdate runs on the main thread. At 100 the notification switches to the
            // "complete" text and the row is refreshed a second later, without holding that thread.
            if (values[0] > 99) {
                notificatioBuilder.setProgress(0, 0, false)
                        .setContentText("Download complete at /" + context.getString(R.string.app_name) + "/Study Material/");
                new Handler().postDelayed(() -> notifyItemChanged(position), 1000);
            }

            // Notifying under the same id replaces the notification instead of adding a new one.
            mNotificationManager.notify(id, notificatioBuilder.build());
        }

        @Override
        protected void onPostExecute(String result) {


            // This path must name the same folder doInBackground wrote to.
            File pdfFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/" + "Study Material/" + pdfname + ".pdf");
            // The authority must match the app's declared FileProvider, and the file must lie
            // within that provider's configured paths, otherwise getUriForFile throws.
            Uri path = FileProvider.getUriForFile(context, "com.valvorix.provider", pdfFile);
            final Intent pdfIntent = new Intent(Intent.ACTION_VIEW, path);
            pdfIntent.setDataAndType(path, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Granting read access on the content URI lets the chosen viewer open the file.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            // The Handler is bound to the main looper, because onPostExecute runs there. After 500
            // ms it posts the final notification (which opens the file only when the download
            // succeeded), lowers the download counter and clears the row's downloading flag.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    PendingIntent intent = PendingIntent.getActivity(context, 0, pdfIntent, 0);
                    notificatioBuilder.setProgress(0, 0, false)
                            .setContentTitle(pdfname)
                            .setContentText("Download complete at /" + context.getString(R.string.app_name) + "/Study Material/")
                            .setOngoing(false)
                            .setAutoCancel(true)
                            .setContentIntent(intent);
                    // A null result keeps the finished, dismissible state but replaces the text
                    // and removes the tap action.
                    if (result == null)
                        notificatioBuilder.setContentText("Download failed").setContentIntent(null);
                    // This decrement balances the increment made by the tap that started the
                    // download.
                    notificationCount--;

                    mNotificationManager.notify(id, notificatioBuilder.build());
                    // Clearing the flag makes the row show the download icon again.
                    notifyDownloading(parentPosition,position,0,material);
                }
            }, 500);

        }
    }
    /**
     * Same as the direct download path, but it runs after the permission request.
     */
    private void showPermissionDialog(int parentPosition, final int position, final ProgressBar progressBar, final RecyclerView.ViewHolder holder,final StudyMaterialListResponse.StudyMaterialData.Category.Material material) {
        mPermissionManagerInstance.requestForPermissions(permissionArrayMedia, new PermissionManagerListener() {
            @Override
            public void permissionCallback(String[] permissionName, Permission[] permissions, boolean isGranted) {
                if (isGranted) {
                    // The file name comes from the material path, the same value the direct path
                    // passes as pdfName.
                    new DownloadFileAsync(material.getMaterialpath(), material.getMaterialId(), material.getMaterialUrl(), position, progressBar,parentPosition,holder,material).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    notifyDownloading(parentPosition,position,1,material);
                } else {
                    // No download started, so the increment made by the tap is undone.
                    notificationCount--;
                    Utility.showToast(context.getString(R.string.valid_media_msg), context);
                }
            }
        });
    }

    /**
     * Requests storage permissions before opening a row. On grant it hands the URL to the
     * fragment; otherwise it shows the same toast as the download path.
     */
    private void showPermissionDialog1(final String materialUrl) {
        mPermissionManagerInstance.requestForPermissions(permissionArrayMedia, new PermissionManagerListener() {
            @Override
            public void permissionCallback(String[] permissionName, Permission[] permissions, boolean isGranted) {
                if (isGranted) {
                    studyMaterialFragment.getPDf(materialUrl);
                } else {
                    Utility.showToast(context.getString(R.string.valid_media_msg), context);
                }
            }
        });
    }
    /**
     * Canonical paths resolve ".", ".." and symbolic links. The trailing separator stops a sibling
     * folder such as "Study Material2" from matching "Study Material". Example: ".../Study
     * Material/../x.pdf" resolves to ".../x.pdf", which lacks the prefix, so the result is false.
     * A path that can't be resolved also returns false, which skips the download.
     */
    private boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets the material's flag, which onBindViewHolder reads to choose between icon and progress
     * bar (1 downloading, 0 idle), then redraws every row.
     */
    private void notifyDownloading(int parentPosition,int position,int status,StudyMaterialListResponse.StudyMaterialData.Category.Material material){
        material.setIsDownloading(status);
       notifyDataSetChanged();
    }
}
