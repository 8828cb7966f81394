/*
 * Runs the last identity step: a liveness scan whose best and environment images are sent with the
 * stored name and ID number for face comparison. On a pass it submits the stored driver's licence
 * and ID card data for authorisation. Tapping the start button opens LivenessActivity;
 * onActivityResult unpacks its images and delta and calls getFaceDetectResult, and only a passing
 * comparison calls requestAuthStart. The ID card values are read from preferences that
 * AuthStepTwoFragment writes under idCardName, idCardNo, idCardExpired and idCardGender. A
 * background thread started with the view fetches the SDK licence using a per-install id kept in
 * preferences.
 */
package com.selsaro.youche.ui.account.auth.step;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.megvii.detection.LivenessActivity;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.AuthFaceEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.base.BaseFragment;
import com.selsaro.youche.util.Constant;
import com.selsaro.youche.views.AuthDialog;
import com.selsaro.youche.views.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AuthStepThreeFragment extends BaseFragment {

    @BindView(R.id.tv_authstepthree_nextstep)
    TextView startText;

    /**
     * Shared by both requests: getFaceDetectResult shows it and dismisses it in every callback,
     * and requestAuthStart hands it to BaseSubscriber.
     */
    LoadingDialog loadingDialog;

    /**
     * Reused for both failure outcomes: style 1 when the server returns an error message, style 2
     * when the comparison is missing or scores too low.
     */
    AuthDialog authDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_authstepthree, container, false);
        ButterKnife.bind(this, view);

        initView();
        return view;
    }

    /**
     * 初始化view
     */
    private void initView() {
        // The start button is marked selected at once; nothing here gates it on the licence fetch
        // below.
        startText.setSelected(true);
        loadingDialog = new LoadingDialog(getActivity());

        // Licence registration and the network fetch run off the main thread, and nothing waits
        // for them before the scan can be started.
        new Thread(new Runnable() {
            public void run() {
                // 初始化
                Manager manager = new Manager(getActivity());
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(getActivity());
                manager.registerLicenseManager(licenseManager);// 注册证书的管理器

                // The id is created once and then reused under the same key that
                // AuthStepTwoFragment reads. A 36-character random UUID becomes 32 characters once
                // its four dashes are removed.
                String faceId = SPUtil.getString("faceiduuid");
                if (TextUtils.isEmpty(faceId)) {
                    faceId = UUID.randomUUID().toString().replaceAll("-", "");
                    SPUtil.setString("faceiduuid", faceId);
                }
                // 联网更新licence
                manager.takeLicenseFromNetwork(faceId);
            }
        }).start();


        authDialog = new AuthDialog(getActivity());
    }

    /**
     * 从服务器获取人脸识别结果
     *
     * @param bestImage 最佳图片
     * @param envImage  环境图片
     * @param delta     前端服务返回的校验信息
     */
    private void getFaceDetectResult(byte[] bestImage, byte[] envImage, String delta) {
        // The dialog is shown before the request is built, and onNext, onError and onComplete each
        // dismiss it, so it closes however the call ends.
        loadingDialog.show();
        // The form carries fixed fields, the name and ID number stored by the previous step, the
        // SDK delta and the two images as octet-stream parts. A missing image arrives here as an
        // empty array and is sent as an empty part.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MediaType.parse("multipart/form-data"))
                .addFormDataPart("cjCompanyID", "YOUR_CJ_COMPANY_ID")
                .addFormDataPart("cjApiID", "60011")
                .addFormDataPart("cjSecret", "YOUR_CJ_SECRET")
                .addFormDataPart("idcard_name", SPUtil.getString("idCardName"))
                .addFormDataPart("idcard_number", SPUtil.getString("idCardNo"))
                .addFormDataPart("comparison_type", "1")
                .addFormDataPart("face_image_type", "meglive")
                .addFormDataPart("delta", delta)
                .addFormDataPart("image_best", "image_best", RequestBody.create(MediaType.parse("application/octet-stream"), bestImage))
                .addFormDataPart("image_env", "image_env", RequestBody.create(MediaType.parse("application/octet-stream"), envImage))
                .build();
        ApiService.getInstance().uploadFiles(Constant.SERVER + "/cjService/service/api/v7/liveBody", requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody value) {
                        loadingDialog.dismiss();
                        try {
                            Gson gson = new Gson();
                            String json = new String(value.bytes());
                            // The first nine and last two characters are cut off and every
                            // backslash is removed before Gson parses the rest. A body shorter
                            // than 11 characters makes substring throw, and the catch below turns
                            // that into the error toast.
                            json = json.substring(9, json.length() - 2).replaceAll("\\\\", "");
                            AuthFaceEntity entity = gson.fromJson(json, AuthFaceEntity.class);
                            // Any non-empty error_message shows style 1, whatever scores came
                            // back.
                            if (!TextUtils.isEmpty(entity.error_message)) {
                                authDialog.show();
                                authDialog.setDialogStyle(1);//显示人脸验证失败
                            } else {
                                // A pass needs result_faceid and its thresholds to be present and
                                // confidence strictly above e1_4. For example, confidence 70
                                // against e1_4 of 70 fails, while 70.1 passes.
                                if (entity.result_faceid == null || entity.result_faceid.thresholds == null || entity.result_faceid.confidence <= entity.result_faceid.thresholds.e1_4) {
                                    authDialog.show();
                                    authDialog.setDialogStyle(2);//人脸验证不通过
                                } else {
                                    requestAuthStart();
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
     * 提交认证信息到服务器
     */
    private void requestAuthStart() {
        // LinkedHashMap keeps the keys in the order they are put.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // driveFileNo is always sent, even when empty; the next three licence values are sent only
        // when stored.
        params.put("driverLicenceFileNum", SPUtil.getString("driveFileNo"));
        String driveClass = SPUtil.getString("driveClass");
        if (!TextUtils.isEmpty(driveClass)) {
            params.put("driverLicenceType", driveClass);
        }
        String driveLicenceNo = SPUtil.getString("driveLicenceNo");
        if (!TextUtils.isEmpty(driveLicenceNo)) {
            params.put("driverLicenceCode", driveLicenceNo);
        }
        String driveExpired = SPUtil.getString("driveExpired");
        if (!TextUtils.isEmpty(driveExpired)) {
            params.put("driverLicenceDeadlines", SPUtil.getString("driveExpired"));
        }
        params.put("name", SPUtil.getString("idCardName"));
        // A stored gender of -1 is sent as "0"; otherwise the 1 or 0 written by step two is sent
        // as is.
        params.put("sex", String.valueOf(SPUtil.getInt("idCardGender") == -1 ? 0 : SPUtil.getInt("idCardGender")));
        params.put("certificateCode", SPUtil.getString("idCardNo"));
        String idCardExpired = SPUtil.getString("idCardExpired");

        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the next year.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        format.setLenient(false);

        // 只有起止日期都能解析时才提交证件有效期
        if (!TextUtils.isEmpty(idCardExpired)) {
            try {
                // For example, "2015.03.01-2035.03.01" parses on both sides and is sent, and
                // "2015.03.01-长期" is sent with only its start parsed. "2015.03.01-" splits into
                // one part and is left out. Either date failing to parse throws, and the catch
                // leaves certificateDeadlines out while the rest is still submitted.
                String[] start_end = idCardExpired.split("-");
                if (start_end.length >= 2) {
                    format.parse(start_end[0]);
                    if (!start_end[1].equals("长期")) {
                        format.parse(start_end[1]);
                    }
                    params.put("certificateDeadlines", idCardExpired);
                }
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
        }
        // isAuth is always sent as "1".
        params.put("isAuth", "1");
        disposable.add(ApiService.getInstance().authUser(ApiParamsUtil.getAuthUserParams(params))
                .compose(RxSchedulers.<String>compose(getActivity()))
                .subscribeWith(new BaseSubscriber<String>(getActivity(), loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<String> t) {
                        // On success the stored auth data is cleared and the host activity closes;
                        // on a response error the server's msg is shown.
                        SPUtil.removeAuthInfo();
                        getActivity().finish();
                    }

                    @Override
                    public void onResponseError(HttpResponse<String> t) {
                        NetworkToast.otherError(getActivity(), t.msg).show();
                    }
                }));
    }

    @OnClick(R.id.tv_authstepthree_nextstep)
    public void onClick() {
        Intent intent = new Intent(getActivity(), LivenessActivity.class);
        // The same request code is matched in onActivityResult.
        startActivityForResult(intent, 10103);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result that is not OK such as a cancelled scan, shows the
        // prompt-following toast instead.
        if (requestCode == 10103 && resultCode == AppCompatActivity.RESULT_OK) {
            String result = data.getStringExtra("result");
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the exact result text "验证成功" continues, and any other text does
                    // nothing. Malformed JSON or a missing "result" key throws, and the catch
                    // below prints it.
                    boolean success = jsonObject.getString("result").equals("验证成功");
                    if (success) {
                        // 取出delta值
                        String delta = data.getStringExtra("delta");

                        // 取出best和env图片
                        Map<String, byte[]> images = (Map<String, byte[]>) data.getSerializableExtra("images");
                        // A missing image key leaves an empty array, which is still uploaded.
                        byte[] imageBest = new byte[0];
                        byte[] imageEnv = new byte[0];
                        if (images.containsKey("image_best")) {
                            imageBest = images.get("image_best");
                        }
                        if (images.containsKey("image_env")) {
                            imageEnv = images.get("image_env");
                        }
                        //与服务器比对照片
                        getFaceDetectResult(imageBest, imageEnv, delta);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            NetworkToast.otherError(getActivity(), "请按照相应提示进行操作").show();
        }
    }

}
