package com.selsaro.youche.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseFragment;
import com.selsaro.youche.bean.Help;
import com.selsaro.youche.net.HelpApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用帮助页面。Lists the help entries from queryhelpinfo page by page (the next page loads when
 * the list is scrolled to its end); tapping an entry shows or hides its content.
 */
public class HelpFragment extends BaseFragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	private View view;
	private TextView tv_title_conter;
	private TextView tv_help_empty;
	private ListView lv_help;

	private HelpAdapter mAdapter;
	private List<Help> helps = new ArrayList<Help>();
	/** 展开了内容的条目位置 */
	private Set<Integer> expanded = new HashSet<Integer>();

	private int page = 1;// 页数
	private static final int PAGE_SIZE = 10;// 每页条数
	private int totalPage = -1;
	private boolean loading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 复用view，帮助信息只在第一次创建时加载
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_help, container, false);
			initView();
			getHelpFromNet();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView() {
		tv_title_conter = (TextView) view.findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("使用帮助");
		tv_help_empty = (TextView) view.findViewById(R.id.tv_help_empty);
		lv_help = (ListView) view.findViewById(R.id.lv_help);
		mAdapter = new HelpAdapter();
		lv_help.setAdapter(mAdapter);
		lv_help.setOnItemClickListener(this);
		lv_help.setOnScrollListener(this);
	}

	/**
	 * 获取帮助信息。1000: 成功，body 为 {"totalpage":"n","helps":[{"name":..,"content":..}]}。
	 */
	private void getHelpFromNet() {
		if (!NetUtil.isConnected(getActivity())) {
			ToastUtil.toast(R.string.net_not_avaliable);
			return;
		}
		loading = true;
		new HelpApi().queryhelpinfo(page, PAGE_SIZE, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading = false;
				String errcode = JsonUtil.getHeaderErrorCode(responseInfo.result);
				if ("1000".equals(errcode)) {
					String body = JsonUtil.getBody(responseInfo.result);
					List<Help> pageHelps = null;
					try {
						JSONObject bodyJson = new JSONObject(body);
						if (-1 == totalPage) {
							totalPage = bodyJson.optInt("totalpage", 1);
						}
						pageHelps = Help.parseToHelpList(bodyJson.optString("helps"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (pageHelps != null) {
						helps.addAll(pageHelps);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.toast("获取帮助信息失败");
				}
				tv_help_empty.setVisibility(helps.size() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loading = false;
				Log.e("TAG", "帮助msg" + msg);
				ToastUtil.toast("网络连接异常");
				tv_help_empty.setVisibility(helps.size() == 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击展开或收起内容
		if (expanded.contains(position)) {
			expanded.remove(position);
		} else {
			expanded.add(position);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到最后一条且还有下一页时加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lv_help.getLastVisiblePosition() == helps.size() - 1
				&& !loading && page < totalPage) {
			page++;
			getHelpFromNet();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	class HelpAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return helps.size();
		}

		@Override
		public Object getItem(int position) {
			return helps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_help, null);
				holder = new ViewHolder();
				holder.nameTV = (TextView) convertView.findViewById(R.id.tv_help_name);
				holder.contentTV = (TextView) convertView.findViewById(R.id.tv_help_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Help help = helps.get(position);
			holder.nameTV.setText(help.getName());
			holder.contentTV.setText(help.getContent());
			holder.contentTV.setVisibility(expanded.contains(position) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	static class ViewHolder {
		TextView nameTV;
		TextView contentTV;
	}
}
