package com.selsaro.youche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.util.ToastUtil;

import java.util.Locale;

/**
 * 导航页面。NearCarActivity, StationCarActivity and HomeFragment open it with the String extras
 * "startLatitud", "startLongtitude" (the user's position) and "endLatitud", "endLongtitude" (the
 * station or charging pile), all Baidu coordinates in degrees. It builds the two route nodes, shows
 * them with their straight-line distance, and hands the walking route to the Baidu map app, at once
 * and again on each tap of the button.
 */
public class MapGuidInitActivity extends BaseActivity {

	private TextView tv_title_gack;
	private TextView tv_title_conter;
	private TextView tv_map_guid_start;
	private TextView tv_map_guid_end;
	private TextView tv_map_guid_distance;
	private Button btn_map_guid_start;

	private BNRoutePlanNode sNode = null;
	private BNRoutePlanNode eNode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_guid_init);
		initView();
		// 首次打开直接发起导航
		if (savedInstanceState == null && sNode != null && eNode != null) {
			routeplanToNavi();
		}
	}

	@Override
	public void initView() {
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		tv_title_gack.setOnClickListener(this);
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("导航");
		tv_map_guid_start = (TextView) findViewById(R.id.tv_map_guid_start);
		tv_map_guid_end = (TextView) findViewById(R.id.tv_map_guid_end);
		tv_map_guid_distance = (TextView) findViewById(R.id.tv_map_guid_distance);
		btn_map_guid_start = (Button) findViewById(R.id.btn_map_guid_start);
		btn_map_guid_start.setOnClickListener(this);

		Intent intent = getIntent();
		try {
			double startLatitude = Double.parseDouble(intent.getStringExtra("startLatitud"));
			double startLongtitude = Double.parseDouble(intent.getStringExtra("startLongtitude"));
			double endLatitude = Double.parseDouble(intent.getStringExtra("endLatitud"));
			double endLongtitude = Double.parseDouble(intent.getStringExtra("endLongtitude"));
			sNode = new BNRoutePlanNode(startLongtitude, startLatitude, "当前位置", null);
			eNode = new BNRoutePlanNode(endLongtitude, endLatitude, "目的地", null);
		} catch (Exception e) {
			// 坐标缺失或不是数字（定位未完成、网点没有坐标）
			e.printStackTrace();
			sNode = null;
			eNode = null;
		}
		if (sNode == null || eNode == null) {
			ToastUtil.toast("无法获取位置信息");
			finish();
			return;
		}

		tv_map_guid_start.setText(sNode.getName() + "  " + formatNode(sNode));
		tv_map_guid_end.setText(eNode.getName() + "  " + formatNode(eNode));
		double distance = DistanceUtil.getDistance(toLatLng(sNode), toLatLng(eNode));
		tv_map_guid_distance.setText(formatDistance(distance));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_gack:
			finish();
			break;
		case R.id.btn_map_guid_start:
			routeplanToNavi();
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the walking route from sNode to eNode to the Baidu map app. A false answer and an
	 * exception both mean the app is missing.
	 */
	private void routeplanToNavi() {
		NaviParaOption para = new NaviParaOption().startPoint(toLatLng(sNode)).endPoint(toLatLng(eNode));
		try {
			boolean isSucess = BaiduMapNavigation.openBaiduMapWalkNavi(para, this);
			if (!isSucess) {
				ToastUtil.toast("您尚未安装百度地图");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.toast("您尚未安装百度地图");
		}
	}

	private static LatLng toLatLng(BNRoutePlanNode node) {
		return new LatLng(node.getLatitude(), node.getLongitude());
	}

	private static String formatNode(BNRoutePlanNode node) {
		return String.format(Locale.US, "%.6f, %.6f", node.getLatitude(), node.getLongitude());
	}

	/** 1000米以下按米显示，以上按公里显示，例如 850米、1.25公里 */
	private static String formatDistance(double meters) {
		if (meters < 0) {
			return "";
		}
		if (meters < 1000) {
			return (int) Math.round(meters) + "米";
		}
		return String.format(Locale.US, "%.2f", meters / 1000) + "公里";
	}
}
