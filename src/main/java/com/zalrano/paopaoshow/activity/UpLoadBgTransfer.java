/*
 * Picks an image source from the intent's "flag" extra. A missing extra (-1) shows a chooser
 * dialog, 0 starts the camera with request 2002 if external storage is mounted, and 1 opens the
 * album with request 2012. Results from the chooser path (200 camera, 201 album) go on to
 * EditPhotoAcitivity as a URI. Results for 2002 and 2012 are returned to the caller unchanged
 * through setResult. onActivityResult finishes the activity for any request code, so it serves one
 * pick only.
 */
package com.zalrano.paopaoshow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.utils.CameraUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

public class UpLoadBgTransfer extends Activity {
    //拍照; 用户相册;
    private static final int SHOW_IMAGE_RES = 1;
    private final static String TAG = "PhotoUp";
    /////////////////////////////////////////////////////////////////////////////////////////
    //								          Life Cycle
    /////////////////////////////////////////////////////////////////////////////////////////

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        int flag = intent.getIntExtra("flag", -1);
        switch (flag) {
		case -1:
			getDialog(SHOW_IMAGE_RES).show();//图片选择			
			break;
		case 0://启动相机
			// The camera needs mounted external storage; without it a message is shown and the
			// activity backs out.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				CameraUtil.startImageCaptureIntent(this,2002);
			}else {
				MApplication.getInstance().showMsg(getString(R.string.no_sd_car));
				this.onBackPressed();
			}
			break;
		case 1://相册
			CameraUtil.gotoAlbumView(this,2012);
			break;

		default:
			break;
		}
    }


    /////////////////////////////////////////////////////////////////////////////////////////
    //								Dialog 
    /////////////////////////////////////////////////////////////////////////////////////////
    protected Dialog getDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case SHOW_IMAGE_RES:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(null);
                builder.setTitle(R.string.TKN_intent_pick_source);
                builder.setItems(R.array.image_menu, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        switch (position) {
                            case 0:
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                                	CameraUtil.startImageCaptureIntent(UpLoadBgTransfer.this,200);
                                }else {
                					MApplication.getInstance().showMsg(UpLoadBgTransfer.this.getString(R.string.no_sd_car));
                					onBackPressed();
                				}
                                break;
                            case 1://相册
	                        	CameraUtil.gotoAlbumView(UpLoadBgTransfer.this,201);
                                break;
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        UpLoadBgTransfer.this.onBackPressed();
                    }
                });
                dialog = builder.create();
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back on key-up calls onBackPressed and returns false. Every other key
                        // event, including the back key-down, returns true and is consumed by the
                        // dialog.
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                            UpLoadBgTransfer.this.onBackPressed();
                            return false;
                        } else {
                            return true;
                        }
                    }
                });
                break;
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                UpLoadBgTransfer.this.onBackPressed();
            }
        });
        return dialog;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /////								返回处理
    /////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultcode, Intent data) {
        Log.i(TAG, "resultCode:" + resultcode + " requestCode:" + requestCode);
        // A camera result reads the static CameraUtil.cameraUri rather than the returned intent;
        // an album result uses data.getData() and is skipped when data is null.
        if (requestCode == 200) {
            if (resultcode == RESULT_OK) {
            	gotoEditPhotoActivity(CameraUtil.cameraUri);
            }
        } else if (requestCode == 201) {
            if (resultcode == RESULT_OK) {
                if (data != null){
                	Uri uri = data.getData();//图库uri
                	gotoEditPhotoActivity(uri);
                }
            }
        }else if(requestCode==2002||requestCode==2012){
        	setResult(resultcode, data);
        }
        super.onActivityResult(requestCode, resultcode, data);
        // finish runs for every request and result code, including cancelled picks. The edit
        // screen, when started just above, is what remains.
        finish();
    }
    
    private void gotoEditPhotoActivity(Uri uri){
        Intent i = new Intent(this,EditPhotoAcitivity.class);
        i.setData(uri);
        UIUtil.startActivityForAnim(this, i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
