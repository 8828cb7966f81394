/*
 * Base class for the app's screens, tying each activity to app-wide bookkeeping. onCreate removes
 * the title bar and registers the activity with UrcarApp. onResume and onPause report to
 * MobclickAgent, and onResume shows a toast when there is no network. onStop stamps "loginTime" in
 * SPUtils only once the whole app has left the foreground, and onRestart wipes the stored login
 * fields when more than 90 minutes have passed since that stamp.
 */
package com.selsaro.youche.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.selsaro.youche.UrcarApp;
import com.selsaro.youche.R;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 所有的activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate, so it is null until super.onCreate has run in a subclass.
     */
    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature fails once content has been added, so subclasses must call
        // setContentView only after this method returns.
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        // Paired with UrcarApp.removeActivity in onDestroy.
        UrcarApp.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Only warns; the screen still resumes with no network.
        if (!NetUtil.isConnected(getApplication())) {
            ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 登录超过90分钟后清除登录信息
        if (SPUtils.getBoolean("isLogin", false)) {
            // Example: loginTime stamped at 10:00 and restart at 11:31 gives 91 min, above
            // 5,400,000 ms (90 × 60 × 1000), so the login is cleared. A missing or zeroed
            // loginTime gives a huge difference and also clears it.
            long currentTime = System.currentTimeMillis();
            long agoTime = SPUtils.getLong("loginTime", 0L);
            if (currentTime - agoTime > 5400000L) {
                // isLogin is reset along with every profile key, and loginTime goes back to 0, so
                // later checks start from a logged-out state.
                SPUtils.putBoolean("isLogin", false);
                SPUtils.putString("customerid", "");
                SPUtils.putString("customerlevelname", "");
                SPUtils.putLong("loginTime", 0L);
                SPUtils.putString("name", "");
                SPUtils.putString("phone", "");
                SPUtils.putBoolean("ishassuperpassword",false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Moving between the app's own screens keeps its process in the foreground, so the timer
        // restarts only when the app itself is backgrounded.
        if (!isAppOnForeground()) {
            SPUtils.putLong("loginTime", System.currentTimeMillis());
        }
    }

    /**
     * Scans the running processes for one whose name equals the package name with
     * IMPORTANCE_FOREGROUND. A process under any other name does not match, and a null list means
     * false, so onStop then stamps the time.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UrcarApp.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }

    /**
     * Empty hook that this class never calls; subclasses override and call it themselves, like
     * initListener.
     */
    public void initData() {

    }

    /**
     * The only member subclasses are forced to implement.
     */
    public abstract void initView();

    public void initListener() {

    }

}
