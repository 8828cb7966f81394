/*
 * Shows a price breakdown and a list of optional add-on services, both parsed from a JSON string
 * passed in the launching intent, and lets the user reserve an order with chosen services.
 * initView parses the body once. Fee rows fill a four-column TableAdapter, and service items
 * become maps shown by ServiceListAdapter. Clicking a service row toggles its id in SelectedIds
 * and adds or subtracts its amount from totalPrice; the submit listener later reads both fields.
 * Submitting sends the customer id and SelectedIds through OrderApi.reserveorder, and on header
 * code 1000 opens HomeOrderDetailsActivity with the response body and the formatted total.
 */
package com.selsaro.youche.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.base.BaseAdapter;
import com.selsaro.youche.net.OrderApi;
import com.selsaro.youche.ui.TableAdapter;
import com.selsaro.youche.ui.TableAdapter.TableCell;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.SetViewHeight;
import com.selsaro.youche.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceDetailActivity extends BaseActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricedetail);
        // context is assigned before initView because the submit callback builds its Intent from
        // this field.
        context = this;
        initView();
	}
	/**
	 * Handles only the title-bar back and home views registered in initView; the submit area and
	 * service rows use their own listeners and never reach this switch.
	 */
	@Override
	public void onClick(View  v) {
		
		switch (v.getId()) {
	
		case R.id.tv_title_gack:{
			finish();break;
		}
		case R.id.iv_title_home:{
			startActivity(MainActivity.getIntent(this));break;
		}
		default:break;
		}		
	}
	private TextView tv_title_conter;
	private TextView tv1,tv2,tv3,tv4,tv5;
	private TextView goback;
	private ImageView home;
	
    private RelativeLayout rl_submit_order;//提交订单
	private ListView lvService;
	private LoadingDialog progressDialog;
	TextView tv_totalPrice;
	TextView tv_coupon_no;
	/**
	 * Running sum of the selected service amounts, starting at 0, so the first label reads "0.0元"
	 * until a row is clicked and the value is reformatted with two decimals.
	 */
	double totalPrice = 0;
	/**
	 * Both values are read from the body in initView; a service whose chargeunit equals this unit
	 * is priced as price times attatchservicecount.
	 */
	String defaultattatchservicechargeunit = "";
	String attatchservicecount = "";
	public void initView(){
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("价格详情");
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		goback = (TextView) findViewById(R.id.tv_title_gack);
		goback.setOnClickListener(this);
		home = (ImageView) findViewById(R.id.iv_title_home);
		home.setOnClickListener(this);
		
		//获取数据数据至ListView中。调用订单接口。
		Intent intent = getIntent() ;
		// Expects the string put under "data" by getIntent(Context, String).
		String data = intent.getStringExtra("data");
		progressDialog = new LoadingDialog(this);

		// With no extra, nothing is parsed: a timeout toast is shown and the screen closes.
		if(null==data)
		{
			ToastUtil.toast("页面停留超时");
			finish();
		}else{
			try{
				// A JSONException anywhere in this block jumps to the catch below, so setup stops
				// at that point and whatever views were already filled stay as they are.
				String jsonBody = JsonUtil.getBody(data);
				
				JSONObject jsonBodyObject = new JSONObject(jsonBody);
				
				//填充价格数据
	        	String jsonFeeInfos = jsonBodyObject.optString("displayfeeinfos");
	        	// optString yields "" for a missing key, and new JSONArray("") throws, so a
	        	// missing fee list ends setup here.
	        	JSONArray jsonArrayFeeInfos = new JSONArray(jsonFeeInfos);
	            int iSize = jsonArrayFeeInfos.length();
	            
	            // getString throws for a missing key, unlike the optString calls.
	            defaultattatchservicechargeunit = jsonBodyObject.getString("defaultattatchservicechargeunit");
	            attatchservicecount = jsonBodyObject.getString("attatchservicecount");
	            
	            ListView lvPrice = (ListView) findViewById(R.id.Pricedetail_price_listview);
	            TableAdapter tableAdapter = null;
	            ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
	            TableCell[] titles	= new TableCell[4];
	            int iWidth = getWindowManager().getDefaultDisplay().getWidth() /titles.length;
	            for ( int index = 0; index < iSize; index++ )
	            {
	            	JSONObject jsonObj = jsonArrayFeeInfos.getJSONObject(index);
	            	TableCell[] cells	= new TableCell[4];
	            	// Column width is a quarter of the screen minus 20 px, with the name column 8
	            	// px wider; on a 1080 px screen that gives 250 px, and 258 for the name.
	            	int iW = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 4 - 20;
	    			// Each cell holds the raw JSON value from get, displayed as a string at size
	    			// 14.
	    			cells[0]= new TableCell(jsonObj.get("name"),iW+8,ViewGroup.LayoutParams.MATCH_PARENT,TableCell.STRING,14);
	    			cells[1]= new TableCell(jsonObj.get("price"),iW,ViewGroup.LayoutParams.MATCH_PARENT,TableCell.STRING,14);
	    			cells[2]=new TableCell(jsonObj.get("count"),iW,ViewGroup.LayoutParams.MATCH_PARENT,TableCell.STRING,14);
	    			cells[3]=new TableCell(jsonObj.get("sum"),iW,ViewGroup.LayoutParams.MATCH_PARENT,TableCell.STRING,14);
	    			table.add(new TableAdapter.TableRow(cells));
	            }
	    		
	    		tableAdapter=new TableAdapter(this,table);
	    		lvPrice.setAdapter(tableAdapter);
		
	    		// Runs after setAdapter so the helper works on the filled adapter.
	    		SetViewHeight.setListViewHeightBasedOnChildren2(lvPrice);
	            tableAdapter.notifyDataSetChanged();
	            
	    		
	    		//填充增值服务数据
	            String jsonServiceitems = jsonBodyObject.optString("serviceitems");
	            JSONArray jsonArrayServiceItems = new JSONArray(jsonServiceitems);
	            iSize = jsonArrayServiceItems.length();
	        	
	        	listServiceItem  = new ArrayList<HashMap<String,Object>>();
	        	
	            for ( int index = 0; index < iSize; index++ )
	            {
	        		JSONObject jsonObj = jsonArrayServiceItems.getJSONObject(index);
	        		
	        		HashMap<String, Object> map = new HashMap<String, Object>();
	        		
	        		map.put("id", jsonObj.get("id"));
	        		map.put("price", jsonObj.get("price"));
	        		map.put("name", jsonObj.get("name"));
	        		// chargeunit is stored as a String through getString, so the adapter's equals
	        		// check against defaultattatchservicechargeunit compares two strings rather
	        		// than a number and a string.
	        		map.put("chargeunit", jsonObj.getString("chargeunit"));
	        		map.put("chargeunitname", jsonObj.get("chargeunitname"));
	        		map.put("desc", jsonObj.get("desc"));
	        		
	        		//显示格式：+计费单位名称 价格元 描述
	        		String title = "+"+jsonObj.get("chargeunitname") + jsonObj.get("price") + "元 " + jsonObj.get("desc");
	        		map.put("title", title);
	        		
	        		listServiceItem.add(map);
	            }
	    		ServiceListAdapter listItemAdapter = new ServiceListAdapter(this,listServiceItem);
	    		
	    		lvService = (ListView) findViewById(R.id.Pricedetail_service_listview);
	    		//添加并且显示  
	    		lvService.setAdapter(listItemAdapter);
	    		
	    		SetViewHeight.setListViewHeightBasedOnChildren2(lvService);
	            listItemAdapter.notifyDataSetChanged();
	        
	    		//初始化显示总金额数据并绑定相应的按钮事件
	            tv_totalPrice = (TextView) findViewById(R.id.tv_pricedetail_total_price);
	            tv_totalPrice.setText(totalPrice+"元");
	            rl_submit_order = (RelativeLayout) findViewById(R.id.rl_pricedetail_submit_order);
	            
	            rl_submit_order.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//提交订单
						String userId = SPUtils.getString("customerid", "");
									
						progressDialog.show();
									
									OrderApi orderApi = new OrderApi();
							        // SelectedIds is sent as built by the row clicks, for example
							        // "|3|7|" after choosing ids 3 and 7, or just "|" with nothing
							        // chosen.
							        orderApi.reserveorder(userId, SelectedIds, new RequestCallBack<String>() {

										@Override
										public void onStart() {
											super.onStart();
										}
										
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
			
												LogUtils.i(responseInfo.result);
												try
												{
													// A null result or the literal "0" is treated as
													// nothing to update.
													if(responseInfo.result != null && !responseInfo.result.equals("0"))
													{

														JSONObject resultJson = new JSONObject(responseInfo.result);
								
														JSONObject jsonObject = new JSONObject(resultJson.getString("header"));
								        				String errorcode = "";
								        				
								        				// optInt defaults to 0, so a header without
								        				// errorcode becomes "0" and takes the error branch.
								        				errorcode = jsonObject.optInt("errorcode",0)+"";
								        				
								        				if(1000 == Integer.parseInt(errorcode)){
								        					//生成订单成功，跳转到订单详情
								        					Intent intent = new Intent(context,HomeOrderDetailsActivity.class);
								        					intent.putExtra("data", resultJson.optString("body"));
								        					// The total goes out with two decimals, e.g. 45.5
								        					// becomes "45.50".
								        					intent.putExtra("totalPrice", String.format("%.2f", totalPrice));
								        					context.startActivity(intent);
								        					finish();
								        				}else{
															// The message is read from the top-level "msg", not
															// from the header.
															ToastUtil.toast(resultJson.optString("msg", ""));
								        				}
												//结束加载框
												progressDialog.dismiss();
													}else{
														ToastUtil.toast(getResources().getString(R.string.nothing_to_update));
														progressDialog.dismiss();
													}
												} catch (Exception e) {
													progressDialog.dismiss();
													ToastUtil.toast(getResources().getString(R.string.service_err));
									}
											}
										
										@Override
										public void onFailure(HttpException error, String msg) {
											LogUtils.i(error.getMessage());
											progressDialog.dismiss();
											//显示网络错误
											ToastUtil.toast(getResources().getString(R.string.service_err));
									}
							});
						
					}
				});
	            
			}catch(JSONException  e) {
				
			}	
		}
		
	}
	
	ArrayList<HashMap<String,Object>> listServiceItem;
	JSONObject jsonBodyObject;
	
	/**
	 * The data string must be the full response with a body section, since initView runs
	 * JsonUtil.getBody on it.
	 */
	public static Intent getIntent(Context context,String data){
		Intent intent = new Intent(context, PriceDetailActivity.class);
		intent.putExtra("data", data);
		return intent;
	}

    Context context;
    /**
     * Pipe-delimited ids that start and end with "|", so a lookup of "|7|" cannot match id 17;
     * after selecting 5 and 12 it reads "|5|12|".
     */
    String SelectedIds = "|";

    /**
	 * ListView实例配置
	 */

	  class ServiceListAdapter extends BaseAdapter {

			/**
			 * Same list object as listServiceItem, so row positions line up with the parsed
			 * service items.
			 */
			ArrayList<HashMap<String,Object>> list;
			public ServiceListAdapter(Context context,
					ArrayList<HashMap<String,Object>> data) {
				super(context, data);
				this.list = data;
			}

			@Override
			public int getCount() {
				return list == null ? 0 : list.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_pricedetail_service, null);
					holder = new ViewHolder();
					holder.tv =  new TextView[1];
					holder.tv[0] = (TextView) convertView.findViewById(R.id.tv_service_name);
					holder.imageView =  (ImageView) convertView.findViewById(R.id.cb_pricedetail_choose);
					holder.ll_checkbox = (LinearLayout) convertView.findViewById(R.id.ll_service);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.tv[0].setText(list.get(position).get("title").toString());

				final ViewHolder holder1 = holder;
				holder.ll_checkbox.setOnClickListener(new View.OnClickListener() {
					boolean isCheck = false;
					@Override
					public void onClick(View v) {
						// The image is chosen from the state before the flip: an unchecked row
						// shows checkbox_pre, and then isCheck becomes true.
						holder1.imageView.setBackgroundResource(isCheck ==true?R.drawable.checkbox_normal:R.drawable.checkbox_pre);
						isCheck = !isCheck;
						
						double thisAmount = 0;
						//默认计费单位的服务按数量计价
						if(list.get(position).get("chargeunit").equals(defaultattatchservicechargeunit)){
							thisAmount = Double.parseDouble(String.valueOf(list.get(position).get("price")))*Double.parseDouble(attatchservicecount);
						}else{
							thisAmount = Double.parseDouble(String.valueOf(list.get(position).get("price")))*1;
						}
						// The id is added and the amount counted only when now checked and not
						// already listed; otherwise "|id|" is collapsed to "|" and the amount
						// subtracted, e.g. "|5|" goes back to "|".
						if(isCheck && !SelectedIds.contains("|"+list.get(position).get("id").toString()+"|")){
							SelectedIds += list.get(position).get("id").toString()+"|";							
							totalPrice = totalPrice+ thisAmount;
						}else{
							SelectedIds =  SelectedIds.replace("|"+list.get(position).get("id").toString()+"|", "|");
							totalPrice = totalPrice- thisAmount;
						}
						
						String resultPrice =  String.format("%.2f",totalPrice);//设置精度为2位
						tv_totalPrice.setText(resultPrice+"元");

						
					}

				});


				return super.getView(position, convertView, parent);
			}



		}

	  /**
	   * Converts dp to pixels, rounding to the nearest value by adding 0.5 before truncating; 3 dp
	   * at density 1.5 gives 4.5 + 0.5, which is 5.
	   */
	  public static int dip2px(Context context, float dpValue) {
		  final float scale = context.getResources().getDisplayMetrics().density;
		  return (int) (dpValue * scale + 0.5f);
	  }
}
