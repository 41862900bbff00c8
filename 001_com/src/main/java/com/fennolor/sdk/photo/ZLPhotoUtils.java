package com.fennolor.sdk.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Lets the player take a photo (request 10000, saved to the image Uri) or pick one from the
 * gallery (request 10001). One pick at a time: the host's onActivityResult resets it.
 */
public class ZLPhotoUtils {
    public static final int REQUEST_CAMERA = 10000;
    public static final int REQUEST_GALLERY = 10001;
    /** A pick older than this is taken as abandoned (its result never came back). */
    private static final long STALE_MS = 60_000;

    private static final ZLPhotoUtils instance = new ZLPhotoUtils();

    private Uri imageUri;
    private boolean getImage = false;
    private long startTime;

    public static ZLPhotoUtils getInstance() {
        return instance;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public boolean isGetImage() {
        return getImage;
    }

    public void checkNeedReSetGetImage() {
        if (getImage && SystemClock.elapsedRealtime() - startTime > STALE_MS) {
            reSetGetImage();
        }
    }

    public void reSetGetImage() {
        getImage = false;
    }

    /** Asks camera or gallery, then starts that activity for its result. */
    public void getImage(final Activity activity) {
        getImage = true;
        startTime = SystemClock.elapsedRealtime();
        final int titleId = activity.getResources().getIdentifier("zl_photo_title", "string", activity.getPackageName());
        String[] items = {
                activity.getString(activity.getResources().getIdentifier("zl_photo_camera", "string", activity.getPackageName())),
                activity.getString(activity.getResources().getIdentifier("zl_photo_gallery", "string", activity.getPackageName()))};
        new AlertDialog.Builder(activity).setTitle(titleId).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    File file = new File(dir, "zl_photo_" + System.currentTimeMillis() + ".jpg");
                    imageUri = Uri.fromFile(file);
                    // the camera app gets the file through the app's FileProvider (file Uris may not leave the app)
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, REQUEST_GALLERY);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reSetGetImage();
            }
        }).show();
    }
}
