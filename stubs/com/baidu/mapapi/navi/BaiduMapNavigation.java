// Stand-in for the Baidu map SDK class BaiduMapNavigation: hands a walking navigation to the map
// app with an ACTION_VIEW Intent of "baidumap://map/walknavi?origin=lat,lng&destination=lat,lng".
// Returns false when a point is missing; throws android.content.ActivityNotFoundException when no
// installed app takes the Intent; true once the Intent is started.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {

    public static boolean openBaiduMapWalkNavi(NaviParaOption para, Context context) {
        if (para == null || para.startPoint == null || para.endPoint == null || context == null) {
            return false;
        }
        Uri uri = Uri.parse("baidumap://map/walknavi?origin=" + para.startPoint.latitude + ","
                + para.startPoint.longitude + "&destination=" + para.endPoint.latitude + ","
                + para.endPoint.longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException("no map app can take " + uri);
        }
        context.startActivity(intent);
        return true;
    }
}
