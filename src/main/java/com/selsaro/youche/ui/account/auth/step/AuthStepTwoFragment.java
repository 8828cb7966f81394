/*
 * Collects the ID card for authorisation. The user scans front and back with IDCardScanActivity;
 * each scan is shown, kept as Base64 and sent for OCR, and OCR of the front fills the name and
 * number fields. checkInNextStep enables the next-step button only when the last OCR passed the
 * photo check, both images exist and both fields are non-empty; emptied fields and a failed photo
 * check turn it off. Tapping it stores name, number, expiry and gender in preferences for
 * AuthStepThreeFragment, uploads both images with the fields, and on success replaces this
 * fragment with that one.
 */
package com.selsaro.youche.ui.account.auth.step;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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

import com.google.gson.Gson;
import com.megvii.detection.IDCardScanActivity;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.AuthIDCardEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.base.BaseFragment;
import com.selsaro.youche.util.Constant;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class AuthStepTwoFragment extends BaseFragment {

    @BindView(R.id.iv_authsteptwo_idcardfront)
    ImageView idCardFront;

    @BindView(R.id.iv_authsteptwo_idcardback)
    ImageView idCardBack;

    @BindView(R.id.edit_authsteptwo_name)
    EditText nameEdit;

    @BindView(R.id.edit_authsteptwo_num)
    EditText idNumEdit;

    @BindView(R.id.tv_authsteptwo_nextstep)
    TextView nextStepText;

    /**
     * Rebuilt on each scan tap, so it only ever holds the last scan request.
     */
    Intent intent;

    /**
     * Base64 of the latest front and back scans; both stay null until scanned and are replaced on
     * each rescan.
     */
    String idCardFrontString;
    String idCardBackString;

    LoadingDialog loadingDialog;

    /**
     * Set when a scan area is tapped and read by the OCR callback to decide whether to fill the
     * fields. onActivityResult uses its own local side from the result to pick the image slot.
     */
    int side;//正反面标志
    /**
     * Holds the outcome of the most recent OCR, whichever side it was for.
     */
    boolean isRealIdCard;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_authsteptwo, container, false);
        ButterKnife.bind(this, view);

        initView();
        return view;
    }

    /**
     * 初始化view
     */
    private void initView() {
        // The same licence setup as step three, also calling getContext with the stored id; it
        // runs off the main thread and nothing waits for it.
        new Thread(new Runnable() {
            public void run() {
                // 初始化
                Manager manager = new Manager(getActivity());
                IDCardQualityLicenseManager idCardLicenseManager = new IDCardQualityLicenseManager(getActivity());
                manager.registerLicenseManager(idCardLicenseManager);// 注册身份证质量检测证书的管理器

                // 联网更新licence
                String faceId = SPUtil.getString("faceiduuid");
                if (TextUtils.isEmpty(faceId)) {
                    faceId = UUID.randomUUID().toString().replaceAll("-", "");
                    SPUtil.setString("faceiduuid", faceId);
                }
                manager.takeLicenseFromNetwork(faceId);
                manager.getContext(faceId);
            }
        }).start();

        loadingDialog = new LoadingDialog(getActivity());

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing rechecks the button, which can only turn it on; clearing the field turns
                // it off directly. The idNumEdit watcher below does the same.
                if (s.length() > 0) {
                    checkInNextStep();
                } else {
                    nextStepText.setSelected(false);
                    nextStepText.setEnabled(false);
                }
            }
        });

        idNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    checkInNextStep();
                } else {
                    nextStepText.setSelected(false);
                    nextStepText.setEnabled(false);
                }
            }
        });

        // The button starts disabled until checkInNextStep finds every condition met.
        nextStepText.setSelected(false);
        nextStepText.setEnabled(false);
    }

    /**
     * 上传图片并生成人脸对比参数到服务器
     */
    private void uploadImageToServer() {
        // The values step three reads are written before the upload starts, so they stay stored
        // even if it fails. The expiry becomes "" when no OCR supplied one, and gender is 0 when
        // never set.
        SPUtil.setString("idCardName", nameEdit.getEditableText().toString());
        SPUtil.setString("idCardNo", idNumEdit.getEditableText().toString());
        SPUtil.setString("idCardExpired", TextUtils.isEmpty(idCardExpired) ? "" : idCardExpired);
        SPUtil.setInt("idCardGender", gender);


        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // certificateCode and name are left out when empty, though the button is only enabled when
        // both fields are non-empty.
        String fIdNum = idNumEdit.getEditableText().toString();
        if (!TextUtils.isEmpty(fIdNum)) {
            params.put("certificateCode", fIdNum);
        }
        String fName = nameEdit.getEditableText().toString();
        if (!TextUtils.isEmpty(fName)) {
            params.put("name", fName);
        }

        // type lists both image keys; the back image goes under certificateImgUrl and the front
        // under cerFrontImgUrl.
        params.put("type", "certificateImgUrl,cerFrontImgUrl");
        params.put("certificateImgUrl", idCardBackString);
        params.put("cerFrontImgUrl", idCardFrontString);

        disposable.add(ApiService.getInstance().uploadFile(ApiParamsUtil.getUploadFileParams(params))
                .compose(RxSchedulers.<Object>compose(getActivity()))
                .subscribeWith(new BaseSubscriber<Object>(getActivity(), loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<Object> t) {
                        // Success swaps step three into layout_auth_content in place of this
                        // fragment.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_auth_content, new AuthStepThreeFragment()).commit();
                    }

                    @Override
                    public void onResponseError(HttpResponse<Object> t) {
                        NetworkToast.otherError(getActivity(), t.msg).show();
                    }
                }));
    }

    /**
     * 获取ocr识别结果
     *
     * @param picture 身份证照片
     */
    private void getOCRReslut(byte[] picture) {
        loadingDialog.show();
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MediaType.parse("multipart/form-data"))
                .addFormDataPart("cjCompanyID", "YOUR_CJ_COMPANY_ID")
                .addFormDataPart("cjApiID", "60016")
                .addFormDataPart("cjSecret", "YOUR_CJ_SECRET")
                .addFormDataPart("legality", "1")
                .addFormDataPart("photo", "photo", RequestBody.create(MediaType.parse("application/octet-stream"), picture))
                .build();
        ApiService.getInstance().uploadFiles(Constant.SERVER + "/cjService/service/api/v12/ocrIdentity", requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody value) {
                        loadingDialog.dismiss();
                        try {
                            Gson gson = new Gson();
                            String json = new String(value.bytes());
                            // The body is trimmed the same way as in step three: nine characters
                            // cut from the start, two from the end, and all backslashes removed.
                            json = json.substring(9, json.length() - 2).replaceAll("\\\\", "");
                            AuthIDCardEntity entity = gson.fromJson(json, AuthIDCardEntity.class);
                            // A non-empty error only shows a toast, leaving isRealIdCard and the
                            // button as they were.
                            if (!TextUtils.isEmpty(entity.error)) {
                                NetworkToast.otherError(getActivity(), "识别数据错误").show();
                            } else {
                                // The photo score must be at least 0.8: a score of 0.8 passes,
                                // while 0.79 disables the button and asks for a real ID card
                                // photo.
                                if (entity.legality.ID_Photo >= 0.8f) {
                                    isRealIdCard = true;
                                    // Only a front scan fills the fields. Setting their text fires
                                    // the watchers, which call checkInNextStep.
                                    if (side == 0) {
                                        idNumEdit.setText(entity.id_card_number);
                                        nameEdit.setText(entity.name);
                                        if (!TextUtils.isEmpty(entity.gender)) {
                                            // "男" maps to 1 and any other non-empty value to 0; an
                                            // empty gender keeps the previous value.
                                            gender = entity.gender.equals("男") ? 1 : 0;
                                        }
                                    }
                                    // A result without a validity date (the front) keeps the
                                    // one read before.
                                    if (!TextUtils.isEmpty(entity.valid_date)) {
                                        // A non-empty validity date replaces any earlier one, so a
                                        // later scan of either side can overwrite it.
                                        idCardExpired = entity.valid_date;
                                    }
                                    // A good rescan after a refused one enables the button again.
                                    checkInNextStep();
                                } else {
                                    isRealIdCard = false;
                                    nextStepText.setSelected(false);
                                    nextStepText.setEnabled(false);
                                    NetworkToast.otherError(getActivity(), "请拍摄身份证照片").show();
                                }
                            }
                        } catch (Exception e) {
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
     * Refreshed from the fields on each checkInNextStep call.
     */
    String idCardName;
    String idCardNum;

    private void checkInNextStep() {
        idCardName = nameEdit.getEditableText().toString();
        idCardNum = idNumEdit.getEditableText().toString();
        // This method only ever enables the button. For example, with the front scanned and
        // accepted but no back image, it leaves the button as it was; disabling happens only in
        // the text watchers and the failed photo check.
        if (isRealIdCard && !TextUtils.isEmpty(idCardFrontString) && !TextUtils.isEmpty(idCardBackString) && !TextUtils.isEmpty(idCardNum) && !TextUtils.isEmpty(idCardName)) {
            nextStepText.setSelected(true);
            nextStepText.setEnabled(true);
        }
    }

    /**
     * idCardExpired holds the last OCR validity date, and gender holds 1 or 0 from front OCR,
     * starting at 0.
     */
    String idCardExpired;
    int gender;

    /**
     * Both scan areas use request code 10102, which onActivityResult matches; the side extra tells
     * the scanner which face to capture.
     */
    @OnClick({R.id.iv_authsteptwo_idcardback, R.id.iv_authsteptwo_idcardfront, R.id.tv_authsteptwo_nextstep})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_authsteptwo_idcardback://点击反面区域
                side = 1;
                intent = new Intent(getActivity(), IDCardScanActivity.class);
                intent.putExtra("side", 1);
                intent.putExtra("isvertical", true);
                startActivityForResult(intent, 10102);
                break;
            case R.id.iv_authsteptwo_idcardfront://点击正面区域
                side = 0;
                intent = new Intent(getActivity(), IDCardScanActivity.class);
                intent.putExtra("side", 0);
                intent.putExtra("isvertical", true);
                startActivityForResult(intent, 10102);
                break;
            case R.id.tv_authsteptwo_nextstep://点击下一步
                // No extra check runs here; the button is only clickable once checkInNextStep has
                // enabled it.
                uploadImageToServer();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10102 && resultCode == AppCompatActivity.RESULT_OK) {
            // This local side shadows the field and decides which image view and Base64 string are
            // updated.
            int side = data.getIntExtra("side", 0); // 0:正面, 1: 反面
            byte[] idcardImg = data.getByteArrayExtra("idcardImg"); // idcardImg是身份证的照片
            // 显示图片信息
            if (side == 0) {
                idCardFront.setImageBitmap(BitmapFactory.decodeByteArray(idcardImg, 0, idcardImg.length));
                idCardFrontString = UrcarUtil.encodeBase64ByteArray(idcardImg);
                // The OCR call returns asynchronously; its result may fill the fields and
                // re-enable the button.
                getOCRReslut(idcardImg);
            } else {
                idCardBack.setImageBitmap(BitmapFactory.decodeByteArray(idcardImg, 0, idcardImg.length));
                idCardBackString = UrcarUtil.encodeBase64ByteArray(idcardImg);
                getOCRReslut(idcardImg);
            }
            // Runs immediately, before the OCR answer arrives, so it sees isRealIdCard from the
            // previous OCR. The OCR callback runs the check again once the new result is known.
            checkInNextStep();
        }
    }
}
