/*
 * Loads the user's study material from the web service, shows it as a sectioned list, and opens a
 * chosen PDF in an embedded viewer. onAttach stores the host activity and saved user data first,
 * because onViewCreated immediately calls getMaterialList, which authenticates with the user's id
 * and remember token. That list response fills two shared lists: catList feeds the category filter
 * popup, and allPdfData feeds PdfAdapter and the scroll arithmetic in onCategoryClick. getPDf
 * downloads one file, and DownloadFileAsync writes it under external storage on a pool thread. It
 * then rebuilds the same path, loads it through FileProvider, and only then enables the zoom and
 * full-screen buttons.
 */
package com.valvorix.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.snackbar.Snackbar;
import com.valvorix.R;
import com.valvorix.activities.PdfFullScreenActivity;
import com.valvorix.activities.SubjectDetailActivity;
import com.valvorix.adapters.CategoriesStudymaterialAdapter;
import com.valvorix.adapters.PdfAdapter;
import com.valvorix.models.CategoryListResponse;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.StudyMaterialListResponse;
import com.valvorix.models.StudymaterialModelData;
import com.valvorix.models.SuccessResponse;
import com.valvorix.permissionManagerViews.Permission;
import com.valvorix.permissionManagerViews.PermissionManagerInstance;
import com.valvorix.permissionManagerViews.PermissionManagerListener;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the zoom and full-screen buttons, but the listener is registered
 * only inside the viewer's load callback, so these buttons do nothing until a document has loaded.
 */
public class StudyMaterialFragment extends Fragment implements View.OnClickListener {

    /**
     * Only checkSession changes this: status 1 sets it true, status 2 sets it false, and any other
     * status leaves it unchanged.
     */
    public boolean isLoggedIn = true;
    /**
     * Holds one entry per category the server returns, including categories with no material, and
     * is handed to the filter popup's adapter.
     */
    ArrayList<CategoryListResponse.CategoryData> catList;
    private String TAG = StudyMaterialFragment.class.getSimpleName();
    /**
     * The same instance is given to recylerPDF and used by onCategoryClick to start the smooth
     * scroll, so the two must stay paired.
     */
    LinearLayoutManager layoutManager;
    private View first;
    /**
     * Read from shared preferences in onAttach; its user id and remember token go with every
     * service call in this fragment.
     */
    private SignUpResponse.SignUpData userdata;
    private PDFView pdfView;
    private ImageView imgPlus, imgMinus, imgFullScreen;
    private Context mContext;
    private TextView tvNoMaterialAvailable, txtPageNumber;
    private ProgressBar pb, progressBar;
    private RelativeLayout rlWebView;
    /**
     * A new adapter replaces it on every successful list load that has material.
     */
    public PdfAdapter adapter;
    RecyclerView.SmoothScroller smoothScroller;
    private RecyclerView recylerPDF;
    private SubjectDetailActivity mActivity;
    /**
     * Holds one section per category that has at least one material, in server order; each section
     * takes one header row plus one row per item, which onCategoryClick relies on when counting
     * positions.
     */
    List<StudymaterialModelData> allPdfData;
    PopupWindow pw;
    AppCompatTextView txtClose;
    /**
     * Becomes true as soon as any category contributes a material; code here only ever sets it to
     * true.
     */
    boolean isStudyMaterialAvailable=false;
    /**
     * Stays empty until a download has been opened, and is cleared at the start of each open, so
     * the full-screen button does nothing while no file path is known.
     */
    private String pdfPath="";
    /**
     * The plus and minus buttons move this in steps of 0.5 and compare it with the viewer's
     * maximum and minimum zoom to choose which icons look enabled.
     */
    private float zoomLevel = 1;

    private PermissionManagerInstance mPermissionManagerInstance;


    /**
     * Both permissions are requested together whenever either one is missing.
     */
    public String[] permissionArrayMedia = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };


    AppCompatTextView txtEmptyView;
  /**
   * Each successful download response replaces this with a new task; onDestroy cancels only the
   * latest one.
   */
  private DownloadFileAsync downloadFileAsync;
    public StudyMaterialFragment() {
        // Required empty public constructor
    }

    public static StudyMaterialFragment newInstance() {

        return new StudyMaterialFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // mActivity is already set here because the framework calls onAttach before onCreate.
        mPermissionManagerInstance = new PermissionManagerInstance(mActivity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_study_material, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fresh lists are created each time the view is built, before getMaterialList fills them.
        allPdfData = new ArrayList<>();
        catList=new ArrayList<>();
        rlWebView = view.findViewById(R.id.rlWebView);

        pdfView = view.findViewById(R.id.pdfView);
        txtPageNumber = view.findViewById(R.id.txtPageNumber);
        imgMinus = view.findViewById(R.id.imgMinus);
        imgPlus = view.findViewById(R.id.imgPlus);
        progressBar = view.findViewById(R.id.progressBar);

        recylerPDF = view.findViewById(R.id.recylerPDF);
        tvNoMaterialAvailable = view.findViewById(R.id.tvNoMaterialAvailable);
        pb = view.findViewById(R.id.pb);
        layoutManager = Utility.getLayoutManager(mActivity);
        imgFullScreen = view.findViewById(R.id.imgFullScreen);
        txtClose=view.findViewById(R.id.txtClose);
        rlWebView.setVisibility(View.GONE);
        recylerPDF.setLayoutManager(layoutManager);
        recylerPDF.setHasFixedSize(true);
        txtEmptyView=view.findViewById(R.id.txtEmptyView);
       // Starts the list request right away; the loading bar pb stays visible until a response or
       // failure arrives.
       getMaterialList();


        if(mActivity!=null) {
            // The permission prompt is shown only when the host activity reports tab position 1;
            // showPermissionDialog repeats this check, so it can also be called safely from
            // outside.
            if (mActivity.getCurrentTabPostion() == 1) {

                showPermissionDialog();
            }
        }

        // Hides both the viewer and its container; the viewer's error callbacks reuse this by
        // calling performClick on the same view.
        txtClose.setOnClickListener(view1 -> {
            pdfView.setVisibility(View.GONE);
            rlWebView.setVisibility(View.GONE);
        });

        smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START aligns the target row with the top of the list instead of
                // scrolling only until it becomes visible.
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

    }


    /**
     * this method is used to show the permission dialog to user
     */
    public void showPermissionDialog() {

        if(mActivity!=null) {
            if (mActivity.getCurrentTabPostion() == 1) {

                // When both permissions are already granted, no request is made, so the callback
                // below and its playAgaing call never run.
                if (!mPermissionManagerInstance.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        !mPermissionManagerInstance.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    mPermissionManagerInstance.requestForPermissions(permissionArrayMedia, new PermissionManagerListener() {
                        @Override
                        public void permissionCallback(String[] permissionNames, Permission[] permissionEnums, boolean granted) {
                            if (!granted) {
                                // Only a permanent denial of the first permission shows the
                                // snackbar; its Settings action opens this app's details screen,
                                // where the user can grant the permission by hand.
                                if (permissionEnums.length > 0 && permissionEnums[0].equals(Permission.PERMANENTLY_DENIED)) {
                                    Snackbar permissionSnackbar = Snackbar.make(imgPlus,
                                            getResources().getString(R.string.message_no_storage_permission_snackbar),
                                            Snackbar.LENGTH_LONG);
                                    permissionSnackbar.setAction(getResources().getString(R.string.settings), view -> {
                                        // The snackbar action can fire after the fragment has left
                                        // its activity, so the package name is read only while an
                                        // activity is present.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        Intent appSettingsIntent = new Intent();
                                        appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        appSettingsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                        mActivity.startActivity(appSettingsIntent);
                                    });
                                    permissionSnackbar.show();
                                }
                            }

                            // Runs after every permission result, whether granted or not.
                            if (mActivity != null) {
                                mActivity.playAgaing();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Checks the stored session with the server, sending the same constant 3 as getMaterialList.
     * Status 2 shows the server message and clears storage through the activity. Other statuses
     * and HTTP errors are ignored, and a transport failure is only printed.
     */
    public void checkSession(){
        // While offline, only the alert is shown and no request is sent.
        if(!Utility.isNetworkAvailable(mActivity)){
            mActivity.showNetworkFailAlert();
        }else {
            Call<SuccessResponse> checkResponsecall = WebServiceCaller.getClient().checkSession(userdata.getUserId(),userdata.getRememberToken(),3);
            checkResponsecall.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    if(response.isSuccessful()){
                        if(response.body().getStatus()==1) {
                            isLoggedIn = true;
                        }else if(response.body().getStatus()==2){
                            isLoggedIn =false;
                            Utility.showToast(response.body().getMessage(),mActivity);
                            mActivity.clearStorage();
                        }

                    }
                }

                @Override
                public void onFailure(Call<SuccessResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }
    @Override
    public void onAttach(Context context) {
        if(context!=null){
            // The host must be a SubjectDetailActivity; attaching to any other activity throws a
            // ClassCastException here.
            mActivity= (SubjectDetailActivity) context;
            // Loading the user data here makes it available before onViewCreated sends the first
            // request.
            userdata=SharedPreferenceUtil.getUserData(context,"user_data");
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(downloadFileAsync!=null && !downloadFileAsync.isCancelled()){
            // Cancelling with interruption stops the background writer, and AsyncTask then skips
            // onPostExecute, so a destroyed fragment's views are not touched.
            downloadFileAsync.cancel(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fetches the categories and their materials, rebuilds catList, appends sections to
     * allPdfData, and then shows either the list with a new adapter or the no-material text.
     * Status 2 means the session has ended: the server message is shown and storage is cleared.
     * Any other non-1 status, or an HTTP error, goes to the activity's error alert.
     */
    private void getMaterialList() {

        // While offline, the list is hidden and the empty view is shown, and no request is made.
        if (!Utility.isNetworkAvailable(mActivity)) {
            mActivity.showNetworkFailAlert();
            recylerPDF.setVisibility(View.GONE);
            txtEmptyView.setVisibility(View.VISIBLE);
        } else {
            pb.setVisibility(View.VISIBLE);
            Call<StudyMaterialListResponse> studyMaterialListResponseCall = WebServiceCaller.getClient().getStudyMaterialList(3, userdata.getUserId(), userdata.getRememberToken());
            studyMaterialListResponseCall.enqueue(new Callback<StudyMaterialListResponse>() {
                @Override
                public void onResponse(Call<StudyMaterialListResponse> call, Response<StudyMaterialListResponse> response) {
                    // The loading bar is hidden first, whatever the response holds.
                    pb.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        if (response.body().getStatus() == 1) {
                            ArrayList<StudyMaterialListResponse.StudyMaterialData.Category> allCategories = response.body().getData().getCategories();
                            // A null or empty category list leaves the lists and the views as they
                            // were.
                            if (allCategories == null || allCategories.isEmpty()) {

                            } else {
                               // Clearing the filter list first keeps a repeated load from listing
                               // the same categories twice.
                               if(catList!=null && !catList.isEmpty()){
                                   catList.clear();
                               }
                                for (int i = 0; i < allCategories.size(); i++) {
                                        // Every category goes into the filter list, even one with
                                        // no material.
                                        catList.add(new CategoryListResponse().new CategoryData(allCategories.get(i).getCategoryId(), allCategories.get(i).getCategoryname()));

                                    // Only categories that have material become sections. For
                                    // example, categories A with 2 items, B with 0 and C with 1
                                    // give catList three entries but allPdfData only two sections,
                                    // so choosing B in the filter finds no section and does not
                                    // scroll.
                                    if (allCategories.get(i).getMaterials().size() > 0) {
                                        StudymaterialModelData studymaterialModelData = new StudymaterialModelData();
                                        // Concatenating with the empty string always yields a
                                        // String; a null name becomes the text "null".
                                        studymaterialModelData.setHeaderTitle("" + allCategories.get(i).getCategoryname());
                                        studymaterialModelData.setHeaderId(allCategories.get(i).getCategoryId());
                                        ArrayList<StudyMaterialListResponse.StudyMaterialData.Category.Material> materialArrayList = new ArrayList<>();
                                        for (int j = 0; j < allCategories.get(i).getMaterials().size(); j++) {
                                            materialArrayList.add(allCategories.get(i).getMaterials().get(j));
                                                isStudyMaterialAvailable = true;
                                        }
                                        studymaterialModelData.setAllItemsInSection(materialArrayList);
                                        allPdfData.add(studymaterialModelData);
                                    }
                                }
                                if (isStudyMaterialAvailable){
                                    recylerPDF.setVisibility(View.VISIBLE);
                                    // The adapter receives this fragment, so rows can call back
                                    // into public methods such as getPDf.
                                    adapter = new PdfAdapter(mActivity, allPdfData,StudyMaterialFragment.this);
                                    recylerPDF.setAdapter(adapter);
                                    tvNoMaterialAvailable.setVisibility(View.GONE);
                                }else {
                                    recylerPDF.setVisibility(View.GONE);
                                    tvNoMaterialAvailable.setVisibility(View.VISIBLE);
                                }

                            }
                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), mActivity);
                            mActivity.clearStorage();
                        } else {
                            mActivity.showErrorAlert(response.body().getMessage());
                        }
                    } else {
                        mActivity.showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(Call<StudyMaterialListResponse> call, Throwable t) {
                    t.printStackTrace();
                    pb.setVisibility(View.GONE);
                    // Connectivity is checked again to tell a lost connection apart from other
                    // failures; other failures put the stack trace and message into the error
                    // alert.
                    if (!Utility.isNetworkAvailable(mActivity)) {
                        mActivity.showNetworkFailAlert();
                    } else {
                        mActivity.showErrorAlert(Arrays.toString(t.getStackTrace())+"message>>"+t.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgPlus:
                try {
                    // A page count above zero means a document has loaded; any exception from the
                    // viewer is caught and printed instead of crashing the click.
                    if (pdfView != null && pdfView.getPageCount() > 0) {

                        // For example, with a minimum of 1 and a maximum of 3, four presses go 1,
                        // 1.5, 2, 2.5, 3; at 3 the second check dims the plus icon.
                        if (zoomLevel < pdfView.getMaxZoom()) {
                            zoomLevel += 0.5;
                            // The zoom is centred on the middle of the viewer.
                            pdfView.zoomWithAnimation(pdfView.getWidth() / 2f, pdfView.getHeight() / 2f, zoomLevel);
                            imgMinus.setImageResource(R.drawable.ic_minus_on);
                        }
                        if (zoomLevel == pdfView.getMaxZoom()) {
                            imgMinus.setImageResource(R.drawable.ic_minus_on);
                            imgPlus.setImageResource(R.drawable.ic_plus);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imgMinus:
                try {
                    if (pdfView != null && pdfView.getPageCount() > 0) {

                        if (zoomLevel > pdfView.getMinZoom()) {
                            zoomLevel -= 0.5;
                            // Zooming out pivots near the viewer's top-left corner rather than its
                            // centre.
                            pdfView.zoomWithAnimation(1f, 1f, zoomLevel);
                            imgPlus.setImageResource(R.drawable.ic_plus_on);
                        }
                        if (zoomLevel == pdfView.getMinZoom()) {
                            imgMinus.setImageResource(R.drawable.ic_minus);
                            imgPlus.setImageResource(R.drawable.ic_plus_on);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imgFullScreen:
                // The full-screen activity receives the file's absolute path as a String extra
                // under the key "Uri".
                if (!TextUtils.isEmpty(pdfPath)) {
                    Intent i = new Intent(getActivity(), PdfFullScreenActivity.class);
                    i.putExtra("Uri",pdfPath);
                    mActivity.startActivity(i);
                }
                break;
        }
    }

    /**
     * Opens one material. It shows the viewer container and spinner, then fetches the file from
     * the given URL. Retrofit delivers callbacks on the main thread, so a successful body is
     * handed to a DownloadFileAsync on the thread pool, which writes it to disk and then opens it.
     * An HTTP error or failure only shows a message.
     */
    public void getPDf(final String subject_material_url) {
        if (!Utility.isNetworkAvailable(mContext)) {
            Utility.showNetworkFailAlert(mContext, txtPageNumber);
        } else {
            if(rlWebView.getVisibility()== View.GONE){
                rlWebView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.VISIBLE);

            recylerPDF.setFocusable(false);
            Call<ResponseBody> call = WebServiceCaller.getClient().downloadFileWithDynamicUrlSync(subject_material_url);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        downloadFileAsync = new DownloadFileAsync(subject_material_url);
                        // The thread-pool executor lets this task run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        downloadFileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response.body());
                    } else {
                        Utility.showToast(response.message(), mActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    if (!Utility.isNetworkAvailable(mContext)) {
                        Utility.showNetworkFailAlert(mContext, txtPageNumber);
                    } else {
                        Utility.showToast(t.getMessage(), mActivity);
                    }
                }
            });
        }
    }

    /**
     * Writes the response body to disk in the background, then opens the saved file on the main
     * thread. The URL is kept so that both steps derive the same file name from it.
     */
    private class DownloadFileAsync extends AsyncTask<ResponseBody, String, String> {
        String subject_material_url;

        DownloadFileAsync(String url) {
            subject_material_url = url;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(ResponseBody... responseBodies) {
            // The result is always null; onPostExecute recomputes the file location instead of
            // receiving it.
            writeResponseBodyToDisk(responseBodies[0], subject_material_url);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                pdfView.setVisibility(View.VISIBLE);
                // Clearing the path first means that if anything below throws, full screen stays
                // disabled instead of reopening the previous file.
                pdfPath="";
                // A new document opens at the viewer's minimum zoom, 1.
                zoomLevel = 1;
                imgMinus.setImageResource(R.drawable.ic_minus);
                imgPlus.setImageResource(R.drawable.ic_plus_on);
                // This must build the same folder and file name as writeResponseBodyToDisk. For a
                // URL ending in "a/b/unit1.pdf", both use "unit1.pdf" inside the "Study Material"
                // folder under the app-name folder.
                File folder = new File(Environment.getExternalStorageDirectory().toString(), getString(R.string.app_name));
                if (!folder.exists())
                    folder.mkdir();
                File file = new File(folder.getAbsolutePath(), "Study Material");
                if (!file.exists())
                    file.mkdir();
                File pdfFile = new File(file, subject_material_url.substring(subject_material_url.lastIndexOf('/') + 1));
                pdfPath=pdfFile.getAbsolutePath();
                // The authority string must match a FileProvider declared for the app, otherwise
                // getUriForFile throws and the catch below only prints it.
                Uri path = FileProvider.getUriForFile(mActivity, "com.valvorix.provider", pdfFile);


                progressBar.setVisibility(View.GONE);
                pdfView.useBestQuality(false);
                pdfView.fromUri(path)
                        .onError(t -> {
                            txtClose.performClick();
                        })
                        .onPageError((page, t) -> {
                            txtClose.performClick();
                        })
                        .onLoad(nbPages -> {

                            imgPlus.setOnClickListener(StudyMaterialFragment.this);
                            imgMinus.setOnClickListener(StudyMaterialFragment.this);
                            imgFullScreen.setOnClickListener(StudyMaterialFragment.this);
                            txtPageNumber.setText(nbPages + " Pages");
                        }).load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams the body into a file named after the last path segment of the URL, deleting any
     * older file of that name first. Copy errors are printed and shown as a toast through
     * runOnUiThread, because this runs on a background thread.
     */
    private void writeResponseBodyToDisk(ResponseBody body, String url) {
        try {
            // getString needs an attached fragment, so nothing is written after detach; the body
            // is then only closed.
            if (getActivity() != null) {
                String path = Environment.getExternalStorageDirectory().toString();
                File folder = new File(path, getString(R.string.app_name));
                if (!folder.exists())
                    folder.mkdir();
                File folder2 = new File(folder.getAbsolutePath(), "Study Material");
                if (!folder2.exists())
                    folder2.mkdir();
                File pdfFile = new File(folder2, url.substring(url.lastIndexOf('/') + 1));
                // Deleting the old file means a failed copy cannot leave the previous version
                // looking current.
                if (pdfFile.exists()) {
                    pdfFile.delete();
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    // Copies in 4096-byte chunks until read returns -1, counting the bytes
                    // written.
                    byte[] fileReader = new byte[4096];
                    long fileSize = body.contentLength();
                    long fileSizeDownloaded = 0;
                    inputStream = body.byteStream();

                    outputStream = new FileOutputStream(pdfFile);
                    while (true) {
                        int read = inputStream.read(fileReader);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(fileReader, 0, read);
                        fileSizeDownloaded += read;
                        // This is the percentage of the reported content length; for example, 8192
                        // of 16384 bytes gives 50.
                        long progress = (fileSizeDownloaded * 100) / fileSize;
                    }
                    // The output is flushed before the finally block closes it.
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    mActivity.runOnUiThread(() -> Utility.showToast(e.getMessage(), mActivity));
                } finally {
                    // Closing the input stream also closes the response body's stream.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } else {
                // When no activity is attached, nothing is written, but the body is still closed
                // so its connection is released.
                body.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            mActivity.runOnUiThread(() -> Utility.showToast(e.getMessage(),mActivity));
        }
    }


    /**
     * Shows the category filter only while no document is open. Any existing popup is dismissed
     * first, then a full-screen popup is placed below the toolbar and status bar, listing catList
     * through an adapter that calls back into this fragment. Dismissing it calls playAgaing on the
     * activity.
     */
    public void showFilterPopUp(Toolbar mToolbar) {
        if(rlWebView.getVisibility()!=View.VISIBLE) {
            if (pw != null && pw.isShowing()) {
                pw.dismiss();
            }
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.popup_category_filter, null, false);
            pw = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // The y offset is the toolbar height plus the status bar height; for example, 56 + 24
            // places the popup 80 pixels from the top.
            pw.showAtLocation(v, Gravity.NO_GRAVITY, 0, mToolbar.getHeight() + Utility.getStatusBarHeight(mActivity));
            pw.setFocusable(true);
            final CategoriesStudymaterialAdapter categoriesAdapter = new CategoriesStudymaterialAdapter(mActivity, catList, this,  1);
            RecyclerView mRecyclerView = pw.getContentView().findViewById(R.id.recyclerCategories);
            LinearLayoutManager mLayoutManager = Utility.getLayoutManager(mActivity);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(categoriesAdapter);
            // Touches outside the popup dismiss it, which also triggers the dismiss listener
            // below.
            pw.setOutsideTouchable(true);
            pw.setOnDismissListener(() -> {
                Log.e("DismissListener", "OnDismissListener");
                if (mActivity != null) {
                    mActivity.playAgaing();
                }
            });
        }
    }

    /**
     * Acts only while the filter popup is open: it dismisses the popup and smooth-scrolls to the
     * section whose header id matches the category. A category with no section, such as one with
     * no material, scrolls nowhere.
     */
    public void onCategoryClick(CategoryListResponse.CategoryData data, int resourceId) {
        if(pw!=null && pw.isShowing()) {
            pw.dismiss();
            // Adds the header and the items of each earlier section, so the target is the
            // section's header. For sections of 3 and 2 items, the third section's target is 4 + 3 = 7.
            int scrollPosition=0;
            for (int i=0;i<allPdfData.size();i++){
                if(allPdfData.get(i).getHeaderId()==data.getCategoryId()){
                    smoothScroller.setTargetPosition(scrollPosition);
                    layoutManager.startSmoothScroll(smoothScroller);
                    return;
                }else {
                    scrollPosition += 1 + allPdfData.get(i).getAllItemsInSection().size();

                }
            }
        }
    }
}
