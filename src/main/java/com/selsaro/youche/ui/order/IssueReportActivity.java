/*
 * Collects a problem report for an order. The user picks one or more options laid out in a
 * two-column grid, takes up to three photos, and submits both to ApiService.reportCarIssue.
 * Selected option ids live in seleteds and photo files in imageFiles. displayImage redraws the
 * three photo slots from imageFiles, and both it and the option listener enable submit only when
 * both lists are non-empty. A slot click starts a photo through UrcarUtil.shotPictureFile and
 * keeps its path in imagePath until onActivityResult adds the file. Submitting joins the ids with
 * commas, Base64-encodes each photo and sends them with the order id.
 */
package com.selsaro.youche.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.AppInitEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.BitmapUtil;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @des 问题反馈
 */
public class IssueReportActivity extends BaseActivity {

    @BindView(R.id.btn_issuereport)
    TextView reportBtn;
    @BindView(R.id.iv_issuereport_image1)
    ImageView faultImage1;
    @BindView(R.id.iv_issuereport_image2)
    ImageView faultImage2;
    @BindView(R.id.iv_issuereport_image3)
    ImageView faultImage3;
    @BindView(R.id.iv_issuereport_deleteimage1)
    ImageView deleteImage1;
    @BindView(R.id.iv_issuereport_deleteimage2)
    ImageView deleteImage2;
    @BindView(R.id.iv_issuereport_deleteimage3)
    ImageView deleteImage3;
    @BindView(R.id.grid_issuereport_option)
    GridLayout issueGrid;

    /**
     * Order id taken from the starting Intent's "order_id" extra and sent with the report.
     */
    private String orderId;
    /**
     * Tags of the options currently selected, which are problem ids as strings, in the order they
     * were picked.
     */
    private ArrayList<String> seleteds = new ArrayList<>();
    /**
     * Comma-joined selection, rebuilt on each submit before uploadImages reads it.
     */
    private StringBuilder seletedProblem;
    /**
     * Path returned when a photo is started, read back in onActivityResult and kept in the saved
     * instance state.
     */
    private String imagePath;
    /**
     * Taken photos in slot order. Entry i is shown in imageViews.get(i), so at most three fit.
     */
    private ArrayList<File> imageFiles = new ArrayList<>();
    /**
     * The three photo slots; deleteImageViews holds each slot's delete icon at the same index.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private ArrayList<ImageView> deleteImageViews = new ArrayList<>();
    /**
     * Slot number, 0, 1 or 2, of the delete icon clicked last.
     */
    private int deleteIndex = 0;
    private LoadingDialog loadingDialog;
    /**
     * Base64 text of each file in imageFiles, in the same order, filled on submit.
     */
    String[] imageStrings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_issuereport);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);
        orderId = getIntent().getStringExtra("order_id");
        // The screen may be made anew while the camera is in front; the photo's path is kept.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }

    private void initView() {
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_issuereport, 0, 0, R.string.cancel);
        setRightTextColor(getResources().getColor(R.color.colorAccent));
        imageViews.add(faultImage1);
        imageViews.add(faultImage2);
        imageViews.add(faultImage3);
        deleteImageViews.add(deleteImage1);
        deleteImageViews.add(deleteImage2);
        deleteImageViews.add(deleteImage3);
        loadingDialog = new LoadingDialog(this);
        // The options come from app init data saved earlier. Without that data the grid stays
        // empty, seleteds can never fill, and submit stops at its toast.
        AppInitEntity appInit = UrcarUtil.getInitDataFromSp();
        if (appInit != null) {
            List<AppInitEntity.CancelReasons> problems = appInit.vehicleProblems;
            // Rows needed for two columns, which is the size divided by 2 rounded up: 5 options
            // give 3 rows, and 4 give 2.
            int gridRow;
            if (problems.size() % 2 == 0) {
                gridRow = problems.size() / 2;
            } else {
                gridRow = problems.size() / 2 + 1;
            }
            // Walks the grid cells in order, starting at -1 because it is increased before use.
            // With 5 options the last cell, row 2 column 1, reaches 5, which is past the last
            // index 4, so that cell stays empty.
            int problemIndex = -1;
            for (int i = 0; i < gridRow; i++) {
                for (int j = 0; j < 2; j++) {
                    problemIndex += 1;
                    if (problemIndex > problems.size() - 1) {// 最后一组越界，退出跳出
                        break;
                    }
                    TextView textView = new TextView(this);
                    textView.setTextSize(14);
                    textView.setTextColor(getResources().getColor(R.color.color_333333));
                    textView.setText(problems.get(problemIndex).name);
                    // The tag holds the problem id, which the click listener records as the
                    // selection.
                    textView.setTag(problems.get(problemIndex).id);
                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundResource(R.drawable.selector_cancel_strokewhite2orange);
                    // The listener is a field initialiser, so it already exists when initView
                    // runs.
                    textView.setOnClickListener(faultOptionTextViewClicked);
                    // A weight of 1 on row and column, with width 0, lets the two columns split
                    // the grid width equally.
                    GridLayout.Spec rowSpec = GridLayout.spec(i, 1f);
                    GridLayout.Spec columnSpec = GridLayout.spec(j, 1f);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                    params.width = 0;
                    params.height = UrcarUtil.dp2px(40);
                    // The right-hand cell gets 15dp side margins, which also makes the gap between
                    // the columns. Every cell has a top margin of 30 pixels.
                    if (j == 1) {
                        params.setMargins(UrcarUtil.dp2px(15), 30, UrcarUtil.dp2px(15), 0);
                    } else {
                        params.setMargins(0, 30, 0, 0);
                    }
                    issueGrid.addView(textView, params);
                }
            }
        }
    }

    /**
     * Brings the submit button and the three slots in line with imageFiles and seleteds. All slots
     * are first hidden and made clickable. Then slots 0 to n-1 show their photos through Glide
     * with their delete icons, and slot n shows the camera placeholder when n is below 3. For
     * example, with 2 photos slots 0 and 1 show photos and slot 2 shows the camera. With 3 photos
     * there is no camera slot, which is why that step is guarded, since get(3) would fail.
     */
    private void displayImage() {
        if (imageFiles.size() == 0 || seleteds.size() == 0) {
            reportBtn.setSelected(false);
            reportBtn.setEnabled(false);
        } else {
            reportBtn.setSelected(true);
            reportBtn.setEnabled(true);
        }
        for (ImageView iv : imageViews) {
            iv.setClickable(true);
            iv.setVisibility(View.INVISIBLE);
        }
        for (ImageView deleteIv : deleteImageViews) {
            deleteIv.setVisibility(View.INVISIBLE);
        }
        if (imageFiles.size() == 0) {
            imageViews.get(imageFiles.size()).setVisibility(View.VISIBLE);
            deleteImageViews.get(imageFiles.size()).setVisibility(View.INVISIBLE);
            imageViews.get(imageFiles.size()).setImageResource(R.drawable.ic_camera_bg);
        } else {
            for (int i = 0; i < imageFiles.size(); i++) {
                // Every slot was just set invisible, so these checks pass. Filled slots become
                // visible and stop taking clicks, leaving only their delete icon active.
                if (!imageViews.get(i).isShown()) {
                    imageViews.get(i).setVisibility(View.VISIBLE);
                    imageViews.get(i).setClickable(false);
                }
                if (!deleteImageViews.get(i).isShown()) {
                    deleteImageViews.get(i).setVisibility(View.VISIBLE);
                }
                Glide.with(this).load(imageFiles.get(i)).into(imageViews.get(i));
            }
            if (imageFiles.size() < 3) {
                imageViews.get(imageFiles.size()).setVisibility(View.VISIBLE);
                deleteImageViews.get(imageFiles.size()).setVisibility(View.INVISIBLE);
                imageViews.get(imageFiles.size()).setImageResource(R.drawable.ic_camera_bg);
            }
        }
    }

    /**
     * Sends the order id, the joined ids and the encoded photos; seletedProblem and imageStrings
     * must already be filled by the submit click. The request is added to disposable and hands
     * loadingDialog to BaseSubscriber.
     */
    protected void uploadImages() {
        disposable.add(
                ApiService.getInstance().reportCarIssue(ApiParamsUtil.getreportCarIssueParams(orderId, seletedProblem.toString(), imageStrings))
                        .compose(RxSchedulers.<String>compose(this))
                        .subscribeWith(new BaseSubscriber<String>(this, loadingDialog) {
                            @Override
                            public void onRequestSuccess(HttpResponse<String> response) {
                                // The dialog cannot be cancelled, so its confirm button, which
                                // finishes the activity, is the only way out of it.
                                new AlertDialog.Builder(IssueReportActivity.this)
                                        .setTitle("感谢您的反馈！")
                                        .setMessage("您提交的问题如被采纳将有机会获得优惠券。")
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).show();
                            }

                            @Override
                            public void onResponseError(HttpResponse<String> response) {
                            }
                        }));
    }

    /**
     * Toggles an option. Selecting turns it accent-coloured and adds its tag; deselecting restores
     * the colour and removes the tag by value. Submit is then enabled only when at least one
     * option and one photo are present.
     */
    private View.OnClickListener faultOptionTextViewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                ((TextView) v).setTextColor(getResources().getColor(R.color.colorAccent));
                seleteds.add(v.getTag().toString());
            } else {
                ((TextView) v).setTextColor(getResources().getColor(R.color.color_333333));
                seleteds.remove(v.getTag().toString());
            }
            if (seleteds.size() == 0 || imageFiles.size() == 0) {
                reportBtn.setEnabled(false);
            } else {
                reportBtn.setEnabled(true);
            }
        }
    };

    /**
     * Handles the toolbar cancel text, the submit button, the three photo slots and their delete
     * icons.
     */
    @OnClick({R.id.tv_right, R.id.btn_issuereport, R.id.iv_issuereport_image1, R.id.iv_issuereport_image2, R.id.iv_issuereport_image3,
            R.id.iv_issuereport_deleteimage1, R.id.iv_issuereport_deleteimage2, R.id.iv_issuereport_deleteimage3})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_issuereport:
                // A submit with no option selected stops here with a toast. This also guarantees
                // the list is non-empty for the comma removal below.
                if (seleteds.size() == 0) {
                    NetworkToast.otherError(this, "请至少选择一个问题").show();
                    return;
                }
                seletedProblem = new StringBuilder();
                for (String s : seleteds) {
                    seletedProblem.append(s).append(",");
                }
                // Drops the trailing comma: ids 3 and 7 first give "3,7," and then "3,7".
                seletedProblem.deleteCharAt(seletedProblem.length() - 1);
                imageStrings = new String[imageFiles.size()];
                for (int i = 0; i < imageFiles.size(); i++) {
                    // Each photo is read from its absolute path and encoded as Base64 text, in
                    // slot order.
                    imageStrings[i] = UrcarUtil.encodeBase64File(imageFiles.get(i).getAbsolutePath());
                }
                uploadImages();
                break;
            case R.id.iv_issuereport_image1:
            case R.id.iv_issuereport_image2:
            case R.id.iv_issuereport_image3:
                // The current time in the file name gives each shot a distinct name. The returned
                // path is kept for onActivityResult.
                imagePath = UrcarUtil.shotPictureFile(this, System.currentTimeMillis() + "issue.jpg");
                break;
            case R.id.iv_issuereport_deleteimage1:
            case R.id.iv_issuereport_deleteimage2:
            case R.id.iv_issuereport_deleteimage3:
                // Maps the clicked icon to its slot.
                if (view.getId() == R.id.iv_issuereport_deleteimage1) {
                    deleteIndex = 0;
                }
                if (view.getId() == R.id.iv_issuereport_deleteimage2) {
                    deleteIndex = 1;
                }
                if (view.getId() == R.id.iv_issuereport_deleteimage3) {
                    deleteIndex = 2;
                }
                try {
                    // The photo file is removed from storage before its entry leaves the list.
                    imageFiles.get(deleteIndex).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removing by index shifts later photos down one slot, and displayImage redraws
                // the slots. For example, deleting slot 0 of three moves the second and third
                // photos to slots 0 and 1 and puts the camera in slot 2.
                imageFiles.remove(deleteIndex);
                displayImage();
                break;
            case R.id.tv_right:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the photo request is handled, so a cancelled shot leaves
        // imageFiles unchanged.
        if (resultCode == RESULT_OK) {
            // request code used when taking the photo
            if (requestCode == 10010) {
                // The taken file goes through BitmapUtil.compressImageFile before it is listed and
                // shown.
                BitmapUtil.compressImageFile(imagePath, 800, 480);
                imageFiles.add(new File(imagePath));
                displayImage();
                // Cleared once the file is listed; the next slot click sets a new path.
                imagePath = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen closes only through the toolbar cancel text or
        // the dialog after a successful submit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
