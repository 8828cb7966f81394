/*
 * Lists the stations a rental car can be returned to and opens RetCarActivity once one is picked.
 * The station data arrives as a RetCarBean in the launching intent, and the service fee is fetched
 * over the network in parallel. StationAdapter lays the rows out as a header at 0, the single
 * order station at 1, a second header at 2, and the nearby stations from 3 on. The field temp
 * holds the list position of the checked row, which is also the id given to that row's
 * RadioButton. Through that id an earlier choice can be found and unchecked.
 */
package com.selsaro.youche;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.RemoteretCarFee;
import com.selsaro.youche.bean.RetCarBean;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;

public class SelectRetActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ImageView iv_arrow_left;
	private TextView tv_title_gack;
	private TextView tv_title_conter;
    private ListView lv_near_station;
    private RetCarBean 	retCarBean;
    private StationAdapter mAdapter;
    /**
     * Holds -1 while nothing is chosen. Otherwise it holds the list position of the checked row,
     * and that number also serves as the checked RadioButton's view id.
     */
    private int temp = -1;
    private String stationid;
    /**
     * Stays null until the fee request answers, so a row checked before then passes null to
     * RetCarActivity.
     */
    private String serviceFee;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_ret);
		initView();
		getServiceFee();
	}
	
	
	private void getServiceFee() {
		String customerid = SPUtils.getString("customerid", "");
		
		LoginApi loginApi = new LoginApi();
		loginApi.getServiceFee(customerid, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				
				// Code "1001" sets the fee to "0" and "1000" parses the fee from the body. Any
				// other code, like onFailure, leaves serviceFee as it was.
				String code = JsonUtil.getHeaderErrorCode(arg0.result);
				if("1001".equals(code)){
					
					serviceFee = "0";
				}else if("1000".equals(code)){
					String body = JsonUtil.getBody(arg0.result);
					RemoteretCarFee remoteretCarFee = JsonUtil.fromString(RemoteretCarFee.class, body);
				
					serviceFee = remoteretCarFee.price;
				}
				
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
				
			}
		});
		
	}


	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// There is no break here, so the back arrow falls through and, like the title text,
		// finishes the activity.
		case R.id.iv_arrow_left:
			// 返回
		case R.id.tv_title_gack:
			SelectRetActivity.this.finish();
			break;
		}
	}

	@Override
	public void initView() {
		// This needs the intent to carry a "bundle" extra that holds a serializable "retCarBean".
		// If either is missing, the call chain dereferences null.
		retCarBean = (RetCarBean)this.getIntent().getBundleExtra("bundle").getSerializable("retCarBean");
		tv_title_gack = (TextView) this.findViewById(R.id.tv_title_gack);
		iv_arrow_left = (ImageView) this.findViewById(R.id.iv_arrow_left);
		tv_title_conter = (TextView) this.findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("还车网点");

		tv_title_gack.setOnClickListener(this);
		iv_arrow_left.setOnClickListener(this);
		lv_near_station = (ListView)this.findViewById(R.id.lv_near_station);
		mAdapter = new StationAdapter();
		lv_near_station.setAdapter(mAdapter);
		
		
		// An empty stations list hides the whole ListView, so the order station row and both
		// headers are hidden too.
		if(retCarBean.stations.size()==0){
			ToastUtil.toast("附近无还车网点");
			lv_near_station.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This only reads the row's ViewHolder and toasts when its radio is unchecked; it never
		// checks the radio itself.
		ViewHolder tag = (ViewHolder) view.getTag();
		
		if(!tag.checkRB.isChecked()){
			ToastUtil.toast("请选择还车网点");
		}
	}
	
	
	class StationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
		
			// Three fixed rows come before the stations: two headers and one order station. With 4
			// stations this gives 7 rows, where rows 3 to 6 map to stations 0 to 3.
			return retCarBean.stations.size()+3;
		}

		@Override
		public Object getItem(int i) {
			// Rows 0 and 2 are headers and return null. Row 1 returns orderstations.get(0), and
			// row i of 3 or more returns stations.get(i-3).
			Object object = null;
			
			if (i != 0) {
				
				if (i>0&&i<=1) {

					object = retCarBean.orderstations.get(i-1);
					
				} else if (i != 2) {

					object = retCarBean.stations.get(i-3);
				} 
			}
			return object;
		}

		@Override
		public long getItemId(int i) {
		
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			View view=null;
			if (position == 0) {
				// Header rows are inflated fresh on each call and never reuse convertView.
				TextView textView = (TextView) View.inflate(getApplicationContext(), R.layout.select_retstation_text, null);
				view = textView;
				textView.setText("取车网点");
			}else if (position == 2) {
				TextView textView = (TextView) View.inflate(getApplicationContext(), R.layout.select_retstation_text, null);
				view = textView;
				textView.setText("还车网点");
			}else {
				ViewHolder holder;
				
				// A recycled header is a bare TextView with no holder tag, so the station layout
				// is inflated again rather than reused.
				if (convertView == null || convertView instanceof TextView) {
					convertView = View.inflate(getApplicationContext(), R.layout.ret_car_item, null);
					holder = new ViewHolder();
					holder.stationTV = (TextView) convertView.findViewById(R.id.tv_near_station);
					holder.checkRB = (RadioButton) convertView.findViewById(R.id.rb_near_station);
					holder.checkRB.setChecked(false);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				if (position == 1) {
					holder.stationTV.setText(retCarBean.orderstations.get(position-1).stationname);
				}else {
					holder.stationTV.setText(retCarBean.stations.get(position-3).stationname);
				}
				// The id is set to the position so the listener can later find this button with
				// findViewById(temp).
				holder.checkRB.setId(position);
				// Each bind replaces the previous listener, so the captured position always
				// matches the row's current data.
				holder.checkRB.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
						// The position != temp check ignores re-checks of the chosen row. For
						// example, with temp 4, checking row 1 opens the order station, unchecks
						// the button with id 4, and sets temp to 1.
						if (isChecked && position != temp) {
							if (position == 1) {
								
								Intent intent = new Intent(getApplicationContext(), RetCarActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("retCarBean", retCarBean);
								intent.putExtra("bundle", bundle);
								// The order station row always maps to the first entry of
								// orderstations.
								stationid = retCarBean.orderstations.get(0).stationid;
								intent.putExtra("stationid", stationid);
								intent.putExtra("serviceFee", serviceFee);
								startActivity(intent);
								
								
							}else if (position > 2) {
							
								Intent intent = new Intent(getApplicationContext(), RetCarActivity.class);
								intent.putExtra("isRemote", true);
								// This passes the index into stations as a string. Row 5, for
								// example, sends "2".
								intent.putExtra("realPosition", (position-3)+ "");
								Bundle bundle = new Bundle();
								bundle.putSerializable("retCarBean", retCarBean);
								intent.putExtra("bundle", bundle);
								intent.putExtra("serviceFee", serviceFee);
								startActivity(intent);
								
							}
							
							
							if (temp != -1) {
								// findViewById returns null when no attached view carries that id,
								// which is why the null check follows.
								RadioButton temp_cb = (RadioButton)activity.findViewById(temp);
								if (temp_cb != null) {
									temp_cb.setChecked(false);
								}
							}
							
							// This stores the button's id, which equals its position because of
							// setId above.
							temp = buttonView.getId();
						}
					}
				});
				
				
				// Recycled views keep their old checked state, so it is reset here from temp. Checking
				// the chosen row again opens nothing.
				if (position == temp) {
					holder.checkRB.setChecked(true);
				}else {
					// Unchecking fires the listener with isChecked false, and the listener does
					// nothing in that case.
					holder.checkRB.setChecked(false);
				}
				view = convertView;
			}
			return view;
		}
		
	}
	  /**
	   * Holds a station row's views so recycled rows skip findViewById; it is attached with
	   * setTag.
	   */
	  static class ViewHolder {  
		   
	        TextView stationTV; 
	        RadioButton checkRB;  
	    }  

}
