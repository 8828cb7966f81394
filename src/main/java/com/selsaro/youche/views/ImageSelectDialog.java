/*
 * Full-screen picker that lets the user take a photo, pick one from the album, or cancel; every
 * choice dismisses the dialog. The camera choice keeps the Uri returned by UrcarUtil.shotPicture,
 * and the caller reads it later through getCameraImageUri.
 */
package com.selsaro.youche.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.util.UrcarUtil;

public class ImageSelectDialog extends AlertDialog {
    Activity mActivity;
    Uri cameraImageUri;

    /**
     * Only this constructor sets mActivity, which both picker actions pass to UrcarUtil.
     */
    public ImageSelectDialog(Activity context) {
        this(context, R.style.Theme_AdDialog);
        mActivity = context;
    }

    public ImageSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_imageselect);
        ButterKnife.bind(this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @OnClick({R.id.tv_imageselectdialog_camera, R.id.tv_imageselectdialog_album, R.id.tv_imageselectdialog_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_imageselectdialog_camera:
                // The Uri is stored before dismissal and overwritten on each camera tap; the file
                // name passed is always avatar.jpg.
                cameraImageUri = UrcarUtil.shotPicture(mActivity, "avatar.jpg");
                dismiss();
                break;
            case R.id.tv_imageselectdialog_album:
                UrcarUtil.openAlbum(mActivity);
                dismiss();
                break;
            case R.id.tv_imageselectdialog_cancel:
                dismiss();
                break;
            default:
        }
    }

    /**
     * Returns null until the camera option has been tapped. The album and cancel options leave the
     * stored value unchanged.
     */
    public Uri getCameraImageUri() {
        return cameraImageUri;
    }
}
