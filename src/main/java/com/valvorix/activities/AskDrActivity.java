/*
 * Collects a subject, an optional second subject field, a message and an optional image, and sends
 * them through the askQuery call for the faculty member named in shared preferences. The
 * attachment dialog either starts the camera with an output URI prepared by ImageLoadingUtils or
 * opens a content picker. If the camera or storage permission is missing, it asks for both first.
 * onActivityResult turns the returned URI into a file path held in attachmentPath. submitForm
 * validates the fields, then sends them with the stored user id, token and faculty id. The reply's
 * status code decides the outcome: 1 resets the form, 2 logs the user out, and any other value
 * shows the server's message.
 */
package com.valvorix.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.valvorix.R;
import com.valvorix.database.DBHelper;
import com.valvorix.mediaselection.ImageLoadingUtils;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.SuccessResponse;
import com.valvorix.permissionManagerViews.Permission;
import com.valvorix.permissionManagerViews.PermissionManagerInstance;
import com.valvorix.permissionManagerViews.PermissionManagerListener;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for sending a question to the faculty, with an optional image from the camera or the
 * gallery. The chosen image path stays in attachmentPath until the server accepts a question.
 */
public class AskDrActivity extends AppCompatActivity {
    private TextView txtSubmit, txtAttachment, txtDrName, txtAskDrMessage;
    private ImageView imgback;
    /**
     * Empty until a picker returns RESULT_OK. It is passed to Utility.imageToBody on every submit,
     * so the empty string is what goes out when no image was chosen.
     */
    private String attachmentPath = "";
    /**
     * These request codes let onActivityResult tell a camera capture (303) from a gallery pick
     * (404).
     */
    public static int REQUEST_PICK_CAMERA_IMAGE = 303;
    public static int REQUEST_PICK_GALLERY_IMAGE = 404;
    private ImageLoadingUtils mImageLoadingUtils;
    private EditText etSubject, etSubject1, etMessage;
    /**
     * The logged-in user's stored profile, loaded once in onCreate. submitForm reads the user id,
     * remember token and faculty id from it.
     */
    private SignUpResponse.SignUpData data;
    private PermissionManagerInstance permissionManagerInstance;
    /**
     * Both permissions are requested together, whichever dialog option triggered the request.
     */
    private String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title and fullscreen flags are set before super.onCreate and setContentView, because
        // window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_dr);
        data = SharedPreferenceUtil.getUserData(AskDrActivity.this, "user_data");
        mImageLoadingUtils = new ImageLoadingUtils(this);
        permissionManagerInstance = new PermissionManagerInstance(this);
        imgback = findViewById(R.id.imgback);
        etSubject = findViewById(R.id.etSubject);
        etSubject1 = findViewById(R.id.etSubject1);
        etMessage = findViewById(R.id.etMessage);
        txtSubmit = findViewById(R.id.txtSubmit);
        txtAttachment = findViewById(R.id.txtAttachment);
        txtDrName = findViewById(R.id.txtDrName);
        txtAskDrMessage = findViewById(R.id.txtAskDrMessage);
        String facultyName;
        // The saved faculty name is used only when it is non-empty. Otherwise the dr_name string
        // resource fills both header texts.
        if (SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_FACULTY_NAME).length() > 0)
            facultyName = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_FACULTY_NAME);
        else
            facultyName = getString(R.string.dr_name);
        // Locale.US keeps the formatting of the two header templates independent of the device
        // locale.
        txtDrName.setText(String.format(Locale.US, getString(R.string.ask_dr_m), facultyName));
        txtAskDrMessage.setText(String.format(Locale.US, getString(R.string.ask_dr_text), facultyName));
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });

    }

    /**
     * Shows a full-screen, non-cancelable dialog, so back and outside taps do nothing. It closes
     * only through the close icon or one of the two options, and each option dismisses it before
     * acting.
     */
    private void selectImage() {
        // Create a new Dialog with no title bar and black Background
        final Dialog dialog = new Dialog(AskDrActivity.this, android.R.style.Theme_Black_NoTitleBar);
        // Create a view and Inflate your Image Selction Dialog layout
        View view = LayoutInflater.from(AskDrActivity.this).inflate(R.layout.dialog_image_options, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        TextView tvTakePhoto = view.findViewById(R.id.tvTakePhoto);
        TextView tvLibrary = view.findViewById(R.id.tvLibrary);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // When both permissions are already held, the camera starts at once. Otherwise the
                // same intent is built inside the permission callback, after the user answers.
                if (permissionManagerInstance.checkPermission(Manifest.permission.CAMERA) && permissionManagerInstance.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The URI produced by setUri is read back later through
                    // mImageLoadingUtils.getUri in onActivityResult, not taken from the result
                    // intent.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageLoadingUtils.setUri(AskDrActivity.this));
                    // The read and write grant flags let the camera app write the photo into that
                    // URI.
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(cameraIntent, REQUEST_PICK_CAMERA_IMAGE);
                } else {
                    permissionManagerInstance.requestForPermissions(permissionArray, new PermissionManagerListener() {
                        @Override
                        public void permissionCallback(String[] permissions, Permission[] permission, boolean isAllPermissionsGranted) {
                            // The camera is launched only when storage and camera are both granted.
                            if (isAllPermissionsGranted) {
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageLoadingUtils.setUri(AskDrActivity.this));
                                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                startActivityForResult(cameraIntent, REQUEST_PICK_CAMERA_IMAGE);
                            }
                        }
                    });
                }
            }
        });
        tvLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The gallery option checks the same two permissions as the camera option before
                // opening the picker.
                if (permissionManagerInstance.checkPermission(Manifest.permission.CAMERA) && permissionManagerInstance.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_GALLERY_IMAGE);
                } else {
                    permissionManagerInstance.requestForPermissions(permissionArray, new PermissionManagerListener() {
                        @Override
                        public void permissionCallback(String[] permissions, Permission[] permission, boolean isAllPermissionsGranted) {
                            // After a request, the picker opens when the first entry of the
                            // permission result is granted. The camera path instead needs
                            // isAllPermissionsGranted.
                            if (permission[0] == Permission.GRANTED) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_GALLERY_IMAGE);
                            }
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * A cancelled or failed picker leaves attachmentPath and the attachment label unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_GALLERY_IMAGE) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                attachmentPath = mImageLoadingUtils.getImagePathFromUri(selectedImage);
                // The label shows only the part after the last '/'. For "dir/photo.jpg",
                // lastIndexOf returns 3, so the label is "photo.jpg". A path with no '/' gives -1
                // + 1 = 0, which keeps the whole string.
                txtAttachment.setText(attachmentPath.substring(attachmentPath.lastIndexOf('/') + 1));
            }
        } else if (requestCode == REQUEST_PICK_CAMERA_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The camera result is read from the URI saved when the capture started.
                attachmentPath = mImageLoadingUtils.getImagePathFromUri(mImageLoadingUtils.getUri());
                txtAttachment.setText(attachmentPath.substring(attachmentPath.lastIndexOf('/') + 1));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the activity is finished explicitly, and then
        // Utility.goPrevious runs with this activity.
        super.onBackPressed();
        finish();
        Utility.goPrevious(this);
    }

    /**
     * Checks run in order: network, then subject, then message. Only the first failure is
     * reported. The second subject field and the attachment may be left empty.
     */
    private void submitForm() {
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showNetworkFailAlert(this, txtSubmit);
        } else if (TextUtils.isEmpty(etSubject.getText().toString().trim())) {
            Utility.showInfoAlert(getString(R.string.subject_hint), AskDrActivity.this, txtSubmit);
        } else if (TextUtils.isEmpty(etMessage.getText().toString().trim())) {
            Utility.showInfoAlert(getString(R.string.message_hint), AskDrActivity.this, txtSubmit);
        } else {
            Utility.showProgress(this);
            // Each value becomes a body part through Utility helpers. The two subject fields are
            // trimmed and joined with one space, so "Math" plus an empty second field is sent as
            // "Math ". Prefixing with "" turns a null profile value into the text "null".
            WebServiceCaller.getClient()
                    .askQuery(Utility.textToBody("3"),
                            Utility.textToBody("" + data.getUserId()),
                            Utility.textToBody("" + data.getRememberToken()),
                            Utility.textToBody("" + data.getFaculty_id()),
                            Utility.textToBody(etSubject.getText().toString().trim() + " " + etSubject1.getText().toString().trim()),
                            Utility.textToBody("" + etMessage.getText().toString().trim()),
                            Utility.imageToBody(attachmentPath))
                    .enqueue(new Callback<SuccessResponse>() {
                        @Override
                        public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {

                            // The progress indicator is hidden before any status is examined, so
                            // every branch below runs with it gone.
                            Utility.hideProgress();
                            if (response.isSuccessful()) {
                                SuccessResponse obj = response.body();
                                // Status 1 means accepted. The fields, attachmentPath and the
                                // attachment label are reset, so the next question starts empty
                                // and does not resend the old image.
                                if (obj.getStatus() == 1) {
                                    etMessage.setText("");
                                    etSubject.setText("");
                                    etSubject1.setText("");
                                    attachmentPath = "";
                                    txtAttachment.setText(getString(R.string.upload_image));
                                    Utility.showSuccessAlert(obj.getMessage(), AskDrActivity.this, txtSubmit);
                                } else if (response.body().getStatus() == 2) {
                                    Utility.showToast(response.body().getMessage(), AskDrActivity.this);
                                    DBHelper.getInstance(AskDrActivity.this).clearAllData();
                                    SharedPreferenceUtil.clearSession(AskDrActivity.this);
                                    LoginManager.getInstance().logOut();
                                    Intent intent1 = new Intent(AskDrActivity.this, LoginActivity.class);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent1);
                                    finishAffinity();
                                    finish();
                                } else {
                                    Utility.showErrorAlert(obj.getMessage(), AskDrActivity.this, txtSubmit);
                                }
                            } else {
                                // For a non-2xx HTTP reply, the HTTP status message is shown
                                // instead of a server body.
                                Utility.hideProgress();
                                Utility.showErrorAlert(response.message(), AskDrActivity.this, txtSubmit);
                            }
                        }

                        @Override
                        public void onFailure(Call<SuccessResponse> call, Throwable t) {
                            Utility.hideProgress();
                            // The network is checked again, so a lost connection gets the network
                            // alert rather than the exception's message.
                            if (!Utility.isNetworkAvailable(AskDrActivity.this)) {
                                Utility.showNetworkFailAlert(AskDrActivity.this, txtSubmit);
                            } else
                                Utility.showErrorAlert(t.getMessage(), AskDrActivity.this, txtSubmit);
                        }
                    });

        }
    }

}
