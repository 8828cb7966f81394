/*
 * Lists saved notices in a ListView and opens a detail screen for the one tapped. initView reads
 * every notice from MyNoticeDao once, on the UI thread, into the notice field. NoticeAdapter and
 * onItemClick both index that same list by position, so it must stay unchanged while it is shown.
 * A tap passes the notice's message and time as extras and its URL as the intent data to
 * NoticeDetailActivity.
 */
package com.selsaro.youche;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.NoticeBean;
import com.selsaro.youche.db.MyNoticeDao;

import java.util.List;

public class MyNoticeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView iv_arrow_left;
	private TextView tv_title_gack;
	private TextView tv_title_conter;
	private ListView lv_my_notice;
	private List<NoticeBean> notice;
	private NoticeAdapter mAdapter;

	/**
	 * Caches a row's views in the row's tag so recycled rows skip findViewById. Only messageTV and
	 * timeTV are filled in.
	 */
	static class ViewHolder {
		ImageView iconTV;
		TextView messageTV, timeTV;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_notice);
		initView();
	}

	@Override
	public void initView() {
		iv_arrow_left = (ImageView) findViewById(R.id.iv_arrow_left);
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		lv_my_notice = (ListView) findViewById(R.id.lv_my_notice);

		tv_title_conter.setText("消息中心");
		iv_arrow_left.setOnClickListener(this);
		tv_title_gack.setOnClickListener(this);
		lv_my_notice.setOnItemClickListener(this);

		MyNoticeDao mDao = new MyNoticeDao(getApplicationContext());
		// Loaded before the adapter is set, because getCount reads notice.size() and would fail on
		// a null list.
		notice = mDao.getAll();
		Log.e("TAG", "notice.SIZE=======" + notice.size());
		mAdapter = new NoticeAdapter();
		lv_my_notice.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arrow_left:
		case R.id.tv_title_gack:
			finish();
			break;
		default:
			break;
		}
	}

	class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notice.size();
		}

		@Override
		public Object getItem(int position) {
			return notice.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so clicks rely on position, not on this id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means there is no row to recycle, so a new one is inflated and
			// its holder attached. Otherwise the stored holder is reused and only the two texts
			// change.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.notice_item, null);
				holder = new ViewHolder();
				holder.messageTV = (TextView) convertView
						.findViewById(R.id.tv_notice_msg);
				holder.timeTV = (TextView) convertView
						.findViewById(R.id.tv_notice_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.messageTV.setText(notice.get(position).getMessage());

			holder.timeTV.setText(notice.get(position).getTime());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes notice directly, matching the adapter, which shows the list in the
		// order getAll returned it.
		String mUrl = notice.get(position).getUrl();
		Intent intent = new Intent(getApplicationContext(),NoticeDetailActivity.class);
		intent.putExtra("message", notice.get(position).getMessage());
		intent.putExtra("time", notice.get(position).getTime());
		intent.setData(Uri.parse(mUrl));
		startActivity(intent);
	}
}
