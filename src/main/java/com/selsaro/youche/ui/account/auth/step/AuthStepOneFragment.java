/*
 * Collects a licence document number and photos of the front and back of a driving licence, then
 * runs recognition and upload before moving on to AuthStepTwoFragment. onClick starts the camera
 * through UrcarUtil.shotPicture and stores each photo path. onActivityResult checks, compresses
 * and previews the photo and sets its flag, and the text watcher sets the number flag.
 * checkButtonStatus enables "next" once all three flags are true. "next" posts the front photo for
 * OCR, parses AuthDriveEntity, stores its fields in SPUtil, uploads both photos as Base64, deletes
 * them and replaces itself in AuthActivity's container.
 */
package com.selsaro.youche.ui.account.auth.step;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.AuthDriveEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.base.BaseFragment;
import com.selsaro.youche.util.BitmapUtil;
import com.selsaro.youche.util.Constant;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.LinkedHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class AuthStepOneFragment extends BaseFragment {

    @BindView(R.id.edit_authstepone)
    EditText docNumEdit;
    @BindView(R.id.iv_authstepone_drivecardfront)
    ImageView driveCardFront;
    @BindView(R.id.iv_authstepone_drivecardback)
    ImageView driveCardBack;
    @BindView(R.id.tv_authstepone_nextstep)
    TextView nextStepText;
    /**
     * One dialog is shared by the OCR request and the upload subscriber, so it stays visible
     * across both requests.
     */
    LoadingDialog loadingDialog;

    /*正面是否已经拍照完成*/
    boolean isFrontImageComplete;
    /*反面是否已经拍照完成*/
    boolean isBackImageComplete;
    /*车证编号填写是否正确*/
    boolean isTextComplete;
    /**
     * Set in onClick when a capture starts and read by onActivityResult, getOCRResult and
     * uploadImageToServer, so each of those needs a capture to have started first.
     */
    String frontFilePath;
    String backFilePath;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_authstepone, container, false);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    private void initView() {
        // Starts off, and only checkButtonStatus switches it on.
        nextStepText.setSelected(false);
        nextStepText.setEnabled(false);
        loadingDialog = new LoadingDialog(getActivity());
        docNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A length over 10 counts as complete: 11 characters sets the flag, 10 clears it.
                if(editable.length() > 10){
                    isTextComplete = true;
                }else {
                    isTextComplete = false;
                }

                // Re-checked after every edit, so the button can turn on as soon as typing
                // finishes the last condition.
                checkButtonStatus();

            }
        });

    }

    /**
     * Only the front photo is sent, as the multipart part "photo" with file name "front", next to
     * three fixed form fields.
     */
    private void getOCRResult() {
        loadingDialog.show();
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MediaType.parse("multipart/form-data"))
                .addFormDataPart("cjCompanyID","YOUR_CJ_COMPANY_ID")
                .addFormDataPart("cjApiID","60010")
                .addFormDataPart("cjSecret","YOUR_CJ_SECRET")
                .addFormDataPart("photo", "front",
                        RequestBody.create(MediaType.parse("application/octet-stream"), new File(frontFilePath)))
                .build();

        // The request runs on the io scheduler and the callbacks run on the main thread, so the
        // dialog and toasts are handled there.
        ApiService.getInstance().uploadFiles
                (Constant.SERVER + "/cjService/service/api/v9/ocrDriver",
                        requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The dialog is also dismissed in onError and onComplete, so it closes
                        // whatever the outcome.
                        loadingDialog.dismiss();
                        AuthDriveEntity authDriveEntity = null;
                        try {
                            Gson gson = new Gson();
                            // The whole body is read as one string using the platform default
                            // charset.
                            String jsonStr = new String(responseBody.bytes());
                            // strip the wrapper around the JSON payload and unescape it
                            jsonStr=jsonStr.substring(9,jsonStr.length()-2).replaceAll("\\\\", "");
                            authDriveEntity = gson.fromJson(jsonStr,AuthDriveEntity.class);
                            // A non-empty code field is treated as a recognition failure, so only
                            // an absent or empty code goes on to the upload.
                            if(authDriveEntity.code != null && ! TextUtils.isEmpty(authDriveEntity.code)){
                                NetworkToast.otherError(getActivity(), "识别数据错误").show();
                                return;
                            }
                            uploadImageToServer(authDriveEntity);
                        }catch (Exception e){
                            // Any exception lands here, for example substring failing on a body
                            // shorter than 11 characters, or a null entity when parsing yields
                            // nothing. Each shows the same toast.
                            NetworkToast.otherError(getActivity(), "识别数据错误").show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 上传驾驶证正反面图片
     */
    private void uploadImageToServer(final AuthDriveEntity authDriveEntity) {

        // Recognised fields are saved before the upload request is sent. Null fields become empty
        // strings, so later readers never get null from these keys.
        SPUtil.setString("driveFileNo", docNumEdit.getEditableText().toString());
        SPUtil.setString("driveClass", authDriveEntity.aclass==null?"":authDriveEntity.aclass);
        SPUtil.setString("driveLicenceNo", authDriveEntity.license_number==null?"":authDriveEntity.license_number);
        SPUtil.setString("driveExpired", authDriveEntity.valid_date==null?"":authDriveEntity.valid_date);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // "type" names the two image keys in the order they are put in. LinkedHashMap keeps that
        // insertion order when the map is passed to getUploadFileParams.
        params.put("type","licenceImgUrl,driverLicenseAttachImgUrl");
        params.put("licenceImgUrl",UrcarUtil.encodeBase64File(frontFilePath));
        params.put("driverLicenseAttachImgUrl",UrcarUtil.encodeBase64File(backFilePath));

        disposable.add(ApiService.getInstance().uploadFile(ApiParamsUtil.getUploadFileParams(params))
                .compose(RxSchedulers.compose(getActivity()))
                .subscribeWith(new BaseSubscriber<Object>(getActivity(), loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<Object> t) {
                        // On success the local photos are deleted. Exceptions are only printed, so
                        // the move to step two still happens.
                        File frontFile = new File(frontFilePath);
                        File backFile = new File(backFilePath);
                        try {
                            if(frontFile.exists()){
                                frontFile.delete();
                            }
                            if(backFile.exists()){
                                backFile.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Replaces this fragment in AuthActivity's layout_auth_content with no
                        // back-stack entry, so step one cannot be returned to.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.layout_auth_content, new AuthStepTwoFragment()).commit();
                    }

                    @Override
                    public void onResponseError(HttpResponse<Object> t) {
                        // The server's msg text is shown as the error toast.
                        NetworkToast.otherError(getActivity(),t.msg).show();
                    }
                }));
    }

    /**
     * 检查按钮是否激活
     */
    private void checkButtonStatus() {
        // All three conditions must hold, for example an 11-character number plus both photos
        // accepted in onActivityResult. Until then the button stays in its disabled state.
        if(isTextComplete && isFrontImageComplete && isBackImageComplete){
            nextStepText.setSelected(true);
            nextStepText.setEnabled(true);
        }
    }

    @OnClick({R.id.layout_authstepone_drivecardfront, R.id.layout_authstepone_drivecardback,
            R.id.tv_authstepone_nextstep})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_authstepone_drivecardfront:
                // shotPicture returns the path the camera will write to. Request codes 10013 and
                // 10014 route the result to the matching case in onActivityResult.
                frontFilePath = UrcarUtil.shotPicture(this, "driveFront.jpg", 10013);
                break;
            case R.id.layout_authstepone_drivecardback:
                backFilePath =  UrcarUtil.shotPicture(this, "driveBack.jpg", 10014);
                break;
            case R.id.tv_authstepone_nextstep:
                getOCRResult();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture skips both cases, so flags and previews stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10013:
                    File frontFile = new File(frontFilePath);

                    // The file must exist and be larger than 100 bytes to count as a real photo.
                    // It is compressed by BitmapUtil before being flagged and previewed.
                    if (frontFile.exists() && frontFile.length() > 100) {
                        BitmapUtil.compressImageFile(frontFilePath, 800,480);
                        isFrontImageComplete = true;
                        checkButtonStatus();
                        // Skipping the memory and disk caches makes a retake at the same path show
                        // the new image instead of the cached one.
                        RequestOptions options = new RequestOptions().skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE);
                        Glide.with(this).setDefaultRequestOptions(options).load(frontFilePath).into(driveCardFront);
                    } else {
                        // A failed retake clears the flag, but checkButtonStatus is not called
                        // here.
                        isFrontImageComplete = false;
                    }
                    break;
                case 10014:
                    File backFile = new File(backFilePath);
                    // Same size check as the front photo. The preview loads with Glide's default
                    // options.
                    if (backFile.exists() && backFile.length() > 100) {
                        BitmapUtil.compressImageFile(backFilePath, 800,480);
                        isBackImageComplete = true;
                        checkButtonStatus();
                        Glide.with(this).load(backFilePath).into(driveCardBack);
                    } else {
                        isBackImageComplete = false;
                    }
                    break;
            }
        }
    }
}
