/*
 * Static helpers shared across the app's screens, grouped by concern: camera, album and crop
 * intents; Base64-wrapped Gson snapshots in shared preferences; Glide option presets;
 * code-to-drawable and code-to-label tables; runtime permission requests; and unit conversion. The
 * persisted init snapshot ties several of them together: saveInitDataToSp writes it, and
 * getInitDataFromSp feeds checkUpdate and getCityCode. The image flows share request codes 10010
 * (capture), 10011 (album) and 10012 (crop), so the caller's onActivityResult must match them.
 * cropImageFromAlbum expects the album result and hands off to cropImage. Several helpers read
 * resources through the static UrcarApp context, so that context must exist before they run.
 */
package com.selsaro.youche.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.selsaro.youche.R;
import com.selsaro.youche.UrcarApp;
import com.selsaro.youche.data.beans.AppInitEntity;
import com.selsaro.youche.data.beans.UserInfoEntity;
import com.selsaro.youche.data.network.service.UpdateIntentService;
import com.selsaro.youche.data.preference.SPUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no state; every method is static and works only from its arguments, the application
 * context or shared preferences.
 */
public class UrcarUtil {
    /**
     * Keeps the first three and last four characters and masks the middle with four asterisks,
     * e.g. "12345678901" gives "123****8901". The input must be non-null and at least four
     * characters long, or substring throws.
     */
    public static String phoneString(String originPhone) {
        String pre = originPhone.substring(0, 3);
        String suf = originPhone.substring(originPhone.length() - 4, originPhone.length());
        return pre.concat("****").concat(suf);
    }

    /**
     * Builds a path under the app's internal "authImages" directory, creating the directory if
     * needed but not the file itself. For example, name "a.jpg" gives
     * "<filesDir>/authImages/a.jpg".
     */
    public static String getAuthImagesFileDir(String saveFileName) {
        File directory = new File(UrcarApp.getContext().getFilesDir(), "authImages");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getPath().concat("/").concat(saveFileName);
    }


    /**
     * Reads versionName from the app's own PackageInfo. If the lookup throws, the fallback "1.0"
     * is returned instead.
     */
    public static String getVersionName(Context context) {
        String localVersion = "1.0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            localVersion = packInfo.versionName;

        } catch (Exception e) {

        }
        return localVersion;
    }


    /**
     * Launches the camera with request code 10010 and returns the URI the photo will be written
     * to. It returns null, and starts nothing, when no activity handles ACTION_IMAGE_CAPTURE.
     */
    public static Uri shotPicture(Activity activity, String imageName) {
        int REQUEST_PHOTO = 10010;
        Uri imageUri = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // The target is recreated as an empty file in the external cache, so a capture with
            // the same name never reads a previous photo.
            File originFile = new File(activity.getExternalCacheDir(), imageName);
            try {
                if (originFile.exists()) {
                    originFile.delete();
                }
                originFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageUri = FileProvider.getUriForFile(activity, "com.selsaro.youche.fileprovider", originFile);
            } else {
                imageUri = Uri.fromFile(originFile);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            activity.startActivityForResult(takePictureIntent, REQUEST_PHOTO);
        }
        return imageUri;
    }

    /**
     * Same capture flow as shotPicture(Activity), but it returns the absolute file path, or null
     * when no camera app resolves. The old file is only deleted, not recreated, so the camera app
     * creates it.
     */
    public static String shotPictureFile(Activity activity, String imageName) {
        String path = null;
        int REQUEST_PHOTO = 10010;
        Uri imageUri = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File originFile = new File(activity.getExternalCacheDir(), imageName);
            try {
                if (originFile.exists()) {
                    originFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageUri = FileProvider.getUriForFile(activity, "com.selsaro.youche.fileprovider", originFile);
            } else {
                imageUri = Uri.fromFile(originFile);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            activity.startActivityForResult(takePictureIntent, REQUEST_PHOTO);
            path = originFile.getAbsolutePath();
        }
        return path;
    }

    // 在fragment 使用
    public static String shotPicture(Fragment fragment, String imageName, int REQUEST_PHOTO) {
        String path = null;
        Uri imageUri = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            File originFile = new File(fragment.getActivity().getExternalCacheDir(), imageName);
            try {
                if (originFile.exists()) {
                    originFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageUri = FileProvider.getUriForFile(fragment.getActivity(), "com.selsaro.youche.fileprovider", originFile);
            } else {
                imageUri = Uri.fromFile(originFile);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            fragment.startActivityForResult(takePictureIntent, REQUEST_PHOTO);
            path = originFile.getAbsolutePath();
        }
        return path;
    }

    /**
     * Opens any image picker via ACTION_GET_CONTENT with request code 10011; the chosen URI
     * arrives in the result intent's data, which cropImageFromAlbum consumes.
     */
    public static void openAlbum(Activity activity) {
        int REQUEST_ALBUM = 10011;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public static Uri cropImage(Activity activity, Uri srcUri, String imageName) {
        int REQUEST_CROP_PHOTO = 10012;
        File newFile = new File(activity.getExternalCacheDir(), imageName);
        Uri cropImageUri = null;
        try {
            if (newFile.exists()) {
                newFile.delete();
            }
            // The output file is recreated empty before the cropper runs, so the returned URI
            // never points at an older crop.
            newFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cropImageUri = Uri.fromFile(newFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Requests a square crop (aspect 1:1) scaled to 300x300 pixels. With return-data false,
        // the image is written to EXTRA_OUTPUT instead of being returned as a bitmap extra.
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);//黑边
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
        return cropImageUri;
    }

    /**
     * Takes the album result intent, resolves its URI by kind, and then starts cropImage on the
     * original URI; the return value is cropImage's output URI. The data intent must be non-null
     * with non-null data.
     */
    public static Uri cropImageFromAlbum(Activity activity, Intent data, String imageName) {
        Uri originUri = data.getData();
        Log.d("TAG", "handleImageOnKitKat: uri is " + originUri);
        if (DocumentsContract.isDocumentUri(activity, originUri)) {
            // For media documents the id has the form "type:id", e.g. "image:42" splits into "42",
            // which becomes the selection "_id=42" against external images.
            String docId = DocumentsContract.getDocumentId(originUri);
            if ("com.android.providers.media.documents".equals(originUri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                getImagePath(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);

            } else if ("com.android.providers.downloads.documents".equals(originUri.getAuthority()) && TextUtils.isDigitsOnly(docId)) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                getImagePath(activity, contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(originUri.getScheme())) {
            getImagePath(activity, originUri, null);
        } else if ("file".equalsIgnoreCase(originUri.getScheme())) {
            String path = originUri.getPath();
        }
        return UrcarUtil.cropImage(activity, originUri, imageName);
    }

    /**
     * Queries the URI with the given selection and reads the DATA column of the first row. It
     * returns null when the cursor is null or empty, and closes the cursor whenever it exists.
     */
    public static String getImagePath(Activity activity, Uri uri, String selection) {
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Requests the keyboard for the view through the view's own context; the view generally needs
     * to be focusable and attached for the request to show anything.
     */
    public static void showSoftInput(View targetView) {
        InputMethodManager inputManager = (InputMethodManager) targetView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(targetView, 0);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(View targetView) {
        // isActive guards the call, and the application window token lets it hide the keyboard no
        // matter which child view holds focus.
        InputMethodManager inputMethodManager = (InputMethodManager) targetView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(targetView.getApplicationWindowToken(), 0);
        }
    }

    /**
     * String.matches anchors the whole string, so only exactly eleven digits starting with 1 pass:
     * "12345678901" matches, and "1234567890" (ten digits) does not. A null target throws.
     */
    public static boolean isMobile(String target) {
        String regx = "(1)\\d{10}";
        return target.matches(regx);
    }

    /**
     * Serializes with Gson, then Base64-encodes the JSON under the key "appinitdata". DEFAULT mode
     * inserts line breaks, which getInitDataFromSp decodes with the same flag.
     */
    public static void saveInitDataToSp(AppInitEntity appInitData) {
        Gson gson = new Gson();
        String s = gson.toJson(appInitData);
        String enStr = Base64.encodeToString(s.getBytes(), Base64.DEFAULT); // 采用base64编码
        SPUtil.setString("appinitdata", enStr);
    }

    /**
     * Reverses saveInitDataToSp: Base64-decode, then Gson-parse. It returns null when nothing was
     * stored or the stored string is empty.
     */
    public static AppInitEntity getInitDataFromSp() {
        AppInitEntity appInitData = null;
        String preData = SPUtil.getString("appinitdata");
        if (!TextUtils.isEmpty(preData)) {
            byte[] data = Base64.decode(preData, Base64.DEFAULT);
            String jsonStr = new String(data);
            Gson gson = new Gson();
            appInitData = gson.fromJson(jsonStr, AppInitEntity.class);
        }
        return appInitData;
    }


    /**
     * Same storage scheme as the init data, under the key "userinfo"; getUserInfoFromSp is the
     * matching reader.
     */
    public static void saveUserInfoToSp(UserInfoEntity userInfo) {
        Gson gson = new Gson();
        String s = gson.toJson(userInfo);
        String enStr = Base64.encodeToString(s.getBytes(), Base64.DEFAULT); // 采用base64编码
        SPUtil.setString("userinfo", enStr);
    }

    /**
     * Returns null when the "userinfo" entry is missing or empty; otherwise it decodes Base64 and
     * parses the JSON into UserInfoEntity.
     */
    public static UserInfoEntity getUserInfoFromSp() {
        UserInfoEntity userInfo = null;
        String preData = SPUtil.getString("userinfo");
        if (!TextUtils.isEmpty(preData)) {
            byte[] data = Base64.decode(preData, Base64.DEFAULT);
            String jsonStr = new String(data);
            Gson gson = new Gson();
            userInfo = gson.fromJson(jsonStr, UserInfoEntity.class);
        }
        return userInfo;
    }

    /**
     * Avatar preset: both disk and memory caches are bypassed, so every load fetches the image
     * again. The default avatar serves as placeholder and error image, and the result is
     * circle-cropped to a pixSize-by-pixSize square.
     */
    public static RequestOptions getCircleOption(int pixSize) {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.ic_avatar_default)
                .placeholder(R.drawable.ic_avatar_default)
                .apply(RequestOptions.circleCropTransform())
                .override(pixSize, pixSize);
    }

    /**
     * Same avatar preset, fixed at 140x140 pixels and using the large default avatar drawable.
     */
    public static RequestOptions getCircleOptionBig() {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.ic_avatar_default_big)
                .placeholder(R.drawable.ic_avatar_default_big)
                .apply(RequestOptions.circleCropTransform())
                .override(140, 140);
    }

    /**
     * Car images keep Glide's default caching and only set the default car drawable as placeholder
     * and error image.
     */
    public static RequestOptions getCarImageOption() {
        return new RequestOptions()
                .error(R.drawable.ic_cardefalut)
                .placeholder(R.drawable.ic_cardefalut);
    }

    /**
     * Maps a percentage to a drawable by its tens digit, e.g. 57 / 10 = 5 gives ic_battery_50, and
     * 100 or more gives ic_battery_100. Java division truncates toward zero, so -5 gives 0
     * (ic_battery_0) while -15 gives -1 and falls into default.
     */
    public static int getBatteryDrawable(int batteryCount) {
        int drawable = R.drawable.ic_battery_0;
        switch (batteryCount / 10) {
            case 0:
                drawable = R.drawable.ic_battery_0;
                break;
            case 1:
                drawable = R.drawable.ic_battery_10;
                break;
            case 2:
                drawable = R.drawable.ic_battery_20;
                break;
            case 3:
                drawable = R.drawable.ic_battery_30;
                break;
            case 4:
                drawable = R.drawable.ic_battery_40;
                break;
            case 5:
                drawable = R.drawable.ic_battery_50;
                break;
            case 6:
                drawable = R.drawable.ic_battery_60;
                break;
            case 7:
                drawable = R.drawable.ic_battery_70;
                break;
            case 8:
                drawable = R.drawable.ic_battery_80;
                break;
            case 9:
                drawable = R.drawable.ic_battery_90;
                break;
            default:
                drawable = R.drawable.ic_battery_100;
                break;
        }
        return drawable;
    }

    /**
     * Decision table: with a car, carSystem true keeps plus_diff; otherwise transmissionSame picks
     * best_diff (true) or best_same (false). Without a car, transmissionSame is ignored, and
     * carSystem picks plus_non or best_non.
     */
    public static int getRightMarker(boolean haveCar, boolean transmissionSame, boolean carSystem) {
        int drawable = R.drawable.ic_marker_plus_diff;
        if (haveCar) {
            if (!carSystem) {
                if (transmissionSame) {
                    drawable = R.drawable.ic_marker_best_diff;
                } else {
                    drawable = R.drawable.ic_marker_best_same;
                }
            }
        } else {
            if (carSystem) {
                drawable = R.drawable.ic_marker_plus_non;
            } else {
                drawable = R.drawable.ic_marker_best_non;
            }
        }
        return drawable;
    }


    /**
     * Returns {widthPixels, heightPixels} of the default display as reported by its metrics.
     */
    public static int[] getDisplayMax(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int x = dm.widthPixels;
// 屏幕宽（像素，如：480px）
        int y = dm.heightPixels;
        return new int[]{x, y};
    }

    /**
     * Known codes are 0, 1, 2, 3 and 10; any other value, e.g. 5, keeps the initial label, the
     * same one as code 0.
     */
    public static String getAuthStatusString(int status) {
        String str = "未认证";
        switch (status) {
            case 0:
                str = "未认证";
                break;
            case 1:
                str = "认证中";
                break;
            case 2:
                str = "认证失败";
                break;
            case 3:
                str = "认证挂起";
                break;
            case 10:
                str = "已认证";
                break;
        }
        return str;
    }

    /**
     * Covers counts 2 to 5; any other count falls back to the two-box label.
     */
    public static String getChineseBox(int boxCount) {
        String str = "两厢";
        switch (boxCount) {
            case 2:
                str = "两厢";
                break;
            case 3:
                str = "三厢";
                break;
            case 4:
                str = "四厢";
                break;
            case 5:
                str = "五厢";
                break;
        }
        return str;
    }

    /**
     * Covers seat counts 2 to 8; any other count falls back to the four-seat label.
     */
    public static String getChineseSeat(int seat) {
        String str = "四座";
        switch (seat) {
            case 2:
                str = "两座";
                break;
            case 3:
                str = "三座";
                break;
            case 4:
                str = "四座";
                break;
            case 5:
                str = "五座";
                break;
            case 6:
                str = "六座";
                break;
            case 7:
                str = "七座";
                break;
            case 8:
                str = "八座";
                break;
        }
        return str;
    }

    /**
     * Reads the whole file into a buffer sized by available() and Base64-encodes it without line
     * breaks. A missing file returns null, and an exception during reading returns an empty
     * string.
     */
    public static String encodeBase64File(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream inputFile = new FileInputStream(file);
            byte[] buffer = new byte[inputFile.available()];
            inputFile.read(buffer);
            inputFile.close();
            return Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Arrays shorter than ten bytes return null rather than an encoding, and a null array throws
     * before the try block. Otherwise the bytes are encoded without line breaks.
     */
    public static String encodeBase64ByteArray(byte[] bytes) {
        if (bytes.length < 10) {
            return null;
        }
        try {
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A logged-out user always gets false. When logged in, auth codes 3 to 11 give false, while 0,
     * 1, 2 and any value outside 0 to 11 give true.
     */
    public static boolean canRentCar(boolean isLogin, int authCode) {
        boolean canRentCar = false;
        if (isLogin) {
            switch (authCode) {
                case 1:
                case 2:
                    canRentCar = true;
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    canRentCar = false;
                    break;
                default:
                case 0:
                    canRentCar = true;
                    break;
            }
        }
        return isLogin && canRentCar;
    }

    /**
     * Shows an update dialog whenever the stored server version string differs from "4.1.4".
     * Equality with that literal is the only test, so there is no ordering: any different string,
     * higher or lower, counts as new.
     */
    public static void checkUpdate(final Context context) {
        AppInitEntity initData = UrcarUtil.getInitDataFromSp();
        // appVersion.appVersion and, further down, forceUpdate must be non-null once appVersion is
        // present, since equals is called on them directly.
        if (initData != null && initData.appVersion != null && !initData.appVersion.appVersion.equals("4.1.4")) {
            String desc = "发现新版本，是否下载？";
            if (initData.appVersion.verDesc != null) {
                desc = initData.appVersion.verDesc;
            }
            // A final copy is required because the anonymous click listener captures it.
            final AppInitEntity finalInitData = initData;
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setTitle("更新").setMessage(desc)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hands the download to UpdateIntentService with the server's
                            // versionPath as the URL and "youche.apk" in the external cache as the
                            // destination.
                            Intent updateIntent = new Intent(context, UpdateIntentService.class);
                            updateIntent.setAction("intentservice.action.download");
                            updateIntent.putExtra("downloadUrl", finalInitData.appVersion.versionPath);
                            updateIntent.putExtra("apkPath", new File(context.getExternalCacheDir(), "youche.apk").getAbsolutePath());
                            context.startService(updateIntent);
                        }
                    });
            // Only forceUpdate "0" adds a cancel button; any other value leaves a non-cancelable
            // dialog whose sole button starts the download.
            if (initData.appVersion.forceUpdate.equals("0")) {
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            builder.show();
        }
    }

    /**
     * Returns the code of the first stored city whose name is a substring of the input, e.g. "杭州市"
     * matches a city named "杭州". Iteration follows the map's own order, and the method returns
     * null for empty input, missing init data or no match.
     */
    public static String getCityCode(String city) {
        if (TextUtils.isEmpty(city)) {
            return null;
        }
        AppInitEntity initData = UrcarUtil.getInitDataFromSp();
        if (initData != null && initData.citys != null) {
            for (Map.Entry<String, ArrayList<AppInitEntity.City>> entry : initData.citys.entrySet()) {
                for (AppInitEntity.City c : entry.getValue()) {
                    if (city.contains(c.cityName)) {
                        return c.cityCode;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Requests only the groups still missing among camera, storage and location under request code
     * 100. Each granted group is replaced by an empty array, so the request lists just what is
     * lacking.
     */
    public static void initGetPermisson(final Activity activity) {
        final boolean hasStoragePrermisson = AndPermission.hasPermission(activity, Permission.STORAGE);
        final boolean hasCameraPermisson = AndPermission.hasPermission(activity, Permission.CAMERA);
        final boolean hasLoactionPermisson = AndPermission.hasPermission(activity, Permission.LOCATION);
        if (!hasStoragePrermisson || !hasCameraPermisson || !hasLoactionPermisson) {
            AndPermission.with(activity)
                    .requestCode(100)
                    .permission(hasCameraPermisson ? new String[]{} : Permission.CAMERA, hasStoragePrermisson ? new String[]{} : Permission.STORAGE, hasLoactionPermisson ? new String[]{} : Permission.LOCATION)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            AndPermission.rationaleDialog(activity, rationale).setTitle(R.string.attention).setMessage(R.string.permisson_rationale).show();
                        }
                    })
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                            // Even on onSucceed, all three groups are checked again; if any is
                            // still missing, the dialog pointing to system settings is shown.
                            if (!AndPermission.hasPermission(activity, Permission.STORAGE) || !AndPermission.hasPermission(activity, Permission.CAMERA) || !AndPermission.hasPermission(activity, Permission.LOCATION)) {
                                AndPermission.defaultSettingDialog(activity, 100)
                                        .setTitle(activity.getString(R.string.attention))
                                        .setMessage(activity.getString(R.string.permisson_failed))
                                        .setPositiveButton(activity.getString(R.string.tosetting))
                                        .show();
                            }
                        }

                        @Override
                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                            // The denial path shows the same settings dialog but passes 101 as its
                            // request code instead of 100.
                            if (!AndPermission.hasPermission(activity, Permission.STORAGE) || !AndPermission.hasPermission(activity, Permission.CAMERA) || !AndPermission.hasPermission(activity, Permission.LOCATION)) {
                                AndPermission.defaultSettingDialog(activity, 101)
                                        .setTitle(R.string.attention)
                                        .setMessage(R.string.permisson_failed)
                                        .setPositiveButton(R.string.tosetting)
                                        .show();
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Requests the given permission set under request code 110 and does nothing if all of it is
     * already granted.
     */
    public static void getOnePermisson(final Activity activity, final String[] permisson) {
        if (!AndPermission.hasPermission(activity, permisson)) {
            AndPermission.with(activity)
                    .requestCode(110)
                    .permission(permisson)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            AndPermission.rationaleDialog(activity, rationale).setTitle(R.string.attention).setMessage(R.string.permisson_rationale).show();
                        }
                    })
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                            // The settings dialog appears on success only for request code 110
                            // when the set is still not fully granted. The failure path below
                            // skips the request-code check.
                            if (requestCode == 110 && !AndPermission.hasPermission(activity, permisson)) {
                                AndPermission.defaultSettingDialog(activity, 110)
                                        .setTitle(activity.getString(R.string.attention))
                                        .setMessage(activity.getString(R.string.permisson_failed))
                                        .setPositiveButton(activity.getString(R.string.tosetting))
                                        .show();
                            }
                        }

                        @Override
                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                            if (!AndPermission.hasPermission(activity, permisson)) {
                                AndPermission.defaultSettingDialog(activity, 110)
                                        .setTitle(activity.getString(R.string.attention))
                                        .setMessage(activity.getString(R.string.permisson_failed))
                                        .setPositiveButton(activity.getString(R.string.tosetting))
                                        .show();
                            }
                        }
                    })
                    .start();
        }

    }


    /**
     * applyDimension multiplies by the display density, and the cast then truncates, e.g. 10dp at
     * density 2.75 gives 27.5, which becomes 27.
     */
    public static int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, UrcarApp.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Divides by density and adds 0.5 before truncating so the result rounds to the nearest
     * integer, e.g. 100px at density 3 gives 33.33 + 0.5, which becomes 33.
     */
    public static int px2dp(float pxValue) {
        final float scale = UrcarApp.getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Uses scaledDensity, which follows the user's font size setting, and rounds the same way,
     * e.g. 14sp at 2.0 gives 28.5, which becomes 28.
     */
    public static int sp2px(float spValue) {
        final float fontScale = UrcarApp.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
