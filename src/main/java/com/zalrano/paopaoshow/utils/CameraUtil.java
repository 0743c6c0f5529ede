/*
 * Launches the system camera or an image picker from an Activity through a chooser, with the
 * result delivered under the caller's request code. startImageCaptureIntent creates a fresh file
 * under cameraCache through FileUtil and keeps its Uri in the static cameraUri, so the caller can
 * read the image once the result arrives. The gotoAlbumView overloads pick an image from
 * MediaStore or from a given Uri and show a toast when the chooser cannot be started.
 */
package com.zalrano.paopaoshow.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zalrano.paopaoshow.R;

public class CameraUtil {

    public static String SUB_DIRECTORY = "cameraCache";

    /**
     * Shared static state: each capture call overwrites it, so only the latest capture's target
     * file is kept.
     */
    public static Uri cameraUri;

    public static boolean startImageCaptureIntent(final Activity act, final int requestid) {
        cameraUri = FileUtil.createNewFile(CameraUtil.SUB_DIRECTORY);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // EXTRA_OUTPUT tells the camera app to write the full image into this file instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        String title = act.getResources().getString(R.string.TKN_intent_pick_source);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        act.startActivityForResult(chooser, requestid);
        return true;
    }

    public static boolean gotoAlbumView(final Activity act, final int requestid) {
        boolean result = false;
        Uri uri;
        // The external image collection is used only while external storage is mounted; otherwise
        // the internal one is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        if (uri != null) {
            result = true;
            try {
                Intent intentImage = new Intent();
                intentImage.setAction(Intent.ACTION_PICK);
                intentImage.setType("image/*");

                String title = act.getResources().getString(R.string.TKN_intent_pick_source);
                Intent chooser = Intent.createChooser(intentImage, title);
                if (!(chooser == null)) {
                    // A requestid of zero or less starts the chooser without expecting a result.
                    if (requestid > 0) {
                        act.startActivityForResult(chooser, requestid);
                    } else {
                        act.startActivity(chooser);
                    }
                    return true;
                } else {
                    result = true;
                }
            } catch (RuntimeException e) {
            }
        }
        // The toast shows when the chooser could not be launched, either because createChooser
        // gave null or because starting it threw a RuntimeException; the method then returns
        // false.
        if (result) {
            Toast.makeText(act, R.string.TKN_ablum_not_found, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    public static boolean gotoAlbumView(final Activity act, final Uri selectUri, final int requestid) {
        boolean result = false;
        // A null selectUri returns false at once, without a toast.
        if (!(selectUri == null)) {
            result = true;
            try {
                Intent intentImage = new Intent(Intent.ACTION_GET_CONTENT);
                intentImage.setDataAndType(selectUri, "image/*");

                String title = act.getResources().getString(R.string.TKN_intent_pick_source);
                Intent chooser = Intent.createChooser(intentImage, title);
                if (!(chooser == null)) {
                    if (requestid > 0) {
                        act.startActivityForResult(chooser, requestid);
                    } else {
                        act.startActivity(chooser);
                    }
                    return true;
                } else {
                    result = true;
                }
            } catch (RuntimeException e) {
            }
            if (result) {
                Toast.makeText(act, R.string.TKN_ablum_not_found, Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }
}
