/*
 * Shows the details of an order passed in as JSON and offers ways to pay for it. onCreate parses
 * the "data" extra into bean and fills the views, and the pay button hands the same JSON on to
 * PayMoneyActivity. For UnionPay, a transaction number (tn) comes either from LoginApi.topayorder
 * or from run() on a worker thread, which posts it to handleMessage through mHandler; either way
 * doStartUnionPayPlugin launches the plugin. onActivityResult reads the plugin's outcome and
 * reports it with apppaycallback. accountpay is a separate balance-payment request. Both share
 * bean, orderno and the loading dialog.
 */
package com.selsaro.youche.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selsaro.youche.views.LoadingDialog;
import com.taldabex.widget.messagedialog.MessageDialog;
import com.selsaro.youche.PayMoneyActivity;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.CommitOrderBean;
import com.selsaro.youche.bean.OrderResultBean;
import com.selsaro.youche.constants.NetConstants;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable and Handler.Callback let run() do a blocking download off the main thread while
 * handleMessage gets the result on the thread that created mHandler.
 */
public class HomeOrderDetailsActivity extends BaseActivity implements Runnable,Handler.Callback{
	@ViewInject(R.id.tv_title_gack)
	TextView goback;
	@ViewInject(R.id.tv_title_conter)
	TextView conter;
	@ViewInject(R.id.bt_order_pay)
	Button order_pay;
	@ViewInject(R.id.tv_homeorder_username)
	TextView tv_username;//姓名
	@ViewInject(R.id.tv_homeorder_phone)
	TextView tv_phone;//手机号
	@ViewInject(R.id.tv_homeorder_cartype)
	TextView tv_cartype;//车型
	@ViewInject(R.id.tv_homeorder_starttime)
	TextView tv_starttime;//开始时间
	@ViewInject(R.id.tv_homeorder_endtime)
	TextView tv_endtime;//结束时间
	@ViewInject(R.id.tv_homeorder_total)
	TextView tv_total;//总计
	@ViewInject(R.id.tv_homeorder_order_id)
	TextView tv_orderid;//订单id
	@ViewInject(R.id.tv_homeorder_address)
	TextView tv_address;//取车还车地点
	
	/**
	 * Dismissed after every server answer in accountpay, but only if it is non-null.
	 */
	private MessageDialog superDialog;
	private EditText superpassword;
	
	private Button pay_first;
	private Button pay_second;
	private Button pay_cancel;

	private LoadingDialog dialog;
	/**
	 * May be null if parsing fails; initView checks for that before filling the text views.
	 */
	private OrderResultBean bean;
	private LinearLayout ll_home_price;
	private TextView payment;
	private String[] mPays;
	private String totalPrice;
	
	private ListView listView;
	
	private PopupWindow popupWindow;
	
	/**
	 * Rows shown by MyspinnerAdapter; initView fills it with one entry.
	 */
	private ArrayList<String> list;//spineer下拉列表的集合
	private MyspinnerAdapter adapter;

	private String paystatus;//支付状态
	private String isrecharge;//是否充值
	/**
	 * Stays null until the pay button copies it from bean or topayorder overwrites it with the
	 * server's order number; onActivityResult reports whatever value it holds.
	 */
	private String orderno;//订单号
	
	private static final String TN_URL_01 = NetConstants.SERVER + "/sim/gettn" ;

	private final String mMode = "00";
	/**
	 * Created at the end of onCreate, so run() must not post before onCreate has finished.
	 */
	private Handler mHandler = null;
	private ProgressDialog mLoadingDialog = null;
	/**
	 * Bottom payment-choice dialog built by showEndDialog during initView.
	 */
	private Dialog mEndDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_orderdetails);

		// Must run before initView, which writes to the injected views such as conter and the tv_
		// fields.
		ViewUtils.inject(this);
		String jsonData = getIntent().getStringExtra("data");
		totalPrice = getIntent().getStringExtra("totalPrice");
		// Parsed before initView because initView reads bean and totalPrice.
		bean = OrderResultBean.parseJson(jsonData);
		initView(bean);
		mHandler = new Handler(this);
	}

	@Override
	@OnClick({R.id.tv_title_gack,R.id.bt_order_pay,R.id.iv_title_home})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.tv_title_gack:
			this.finish();
			break;
		case R.id.bt_order_pay:
			Intent intent = new Intent(this,PayMoneyActivity.class);
			// Recorded here so a later payment result can be reported against this order.
			orderno = bean.getOrderno();
			Bundle bundle = new Bundle();
			// The raw "data" JSON is parsed a second time, as CommitOrderBean, and sent under
			// "commitOrderBean" with flag true.
			bundle.putSerializable("commitOrderBean", JsonUtil.fromString(CommitOrderBean.class, getIntent().getStringExtra("data")));
			intent.putExtra("flag", true);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		case R.id.iv_title_home:
			startActivity(MainActivity.getIntent(HomeOrderDetailsActivity.this));
			break;	
		default:
			break;
		}
	}

	/**
	 * Also creates the LoadingDialog that accountpay and topayorder show, so it has to run before
	 * either of them.
	 */
	public void initView(OrderResultBean bean) {
		showEndDialog();
		ll_home_price = (LinearLayout) findViewById(R.id.ll_home_price);
		conter.setText("订单详情");
		if(bean != null){
			tv_orderid.setText(bean.getOrderno());//订单id
			tv_username.setText(bean.getCustomername());//用户姓名
			tv_address.setText(bean.getGetstationname());//取车地点
			tv_cartype.setText(bean.getVehicletype());//车型
			tv_starttime.setText(bean.getGettime());//出发时间
			tv_endtime.setText(bean.getRettime());//结束时间
			// The total comes from the "totalPrice" extra, not from bean; if that extra is absent,
			// string concatenation gives "null元".
			tv_total.setText(totalPrice +"元");//总计
			tv_phone.setText(bean.getPhone());;//电话号码
		}
   		mPays = new String[] { "请选择支付方式","中国银联" };
   		list = new ArrayList<String>();
   		list.add("银联");
   		// Built with the application context, so rows are inflated from that context.
   		adapter = new MyspinnerAdapter(getApplication(), list);
		dialog = new LoadingDialog(this);
		payment = (TextView) findViewById(R.id.payment);
	}

	/**
	 * Builds a fresh popup under anchor v each time it is called. Tapping any row dismisses the
	 * popup and clears popupWindow.
	 */
	private void showWindow(View v) {
		View view = LayoutInflater.from(HomeOrderDetailsActivity.this).inflate(R.layout.mypinner_dropdown, null);
		listView = (ListView)view.findViewById(R.id.listView);
		
		listView.setAdapter(adapter);
		
		//使用popupwindow实现类似下拉菜单的效果：首先得有个锚点，也就是Spinner；然后通过Popupwindow去显示一个布局（类似下拉内容）
		popupWindow = new PopupWindow(v);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// A non-null background is what lets setOutsideTouchable dismiss the popup when the user
		// touches outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		popupWindow.setContentView(view);
		popupWindow.showAsDropDown(v, 0, 0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	/**
	 * The intent carries no extras, yet onCreate reads "data" and "totalPrice", so callers must
	 * add both.
	 */
	public static Intent getIntent(Context context) {
		Intent intent = new Intent(context, HomeOrderDetailsActivity.class);
		return intent;
	}

	/**
	 * 处理银联支付结果并通知服务器
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the UnionPay reply only when data is non-null.
		if (data != null) {
			String msg = "";
			String paystatus = null;
			String str = data.getExtras().getString("pay_result");
			// "success" maps to paystatus "0", "fail" to "1" and "cancel" to "2". Any other value
			// leaves paystatus null and msg empty. For example, "Cancel" matches
			// case-insensitively and sends "2".
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
				paystatus = "0";
				paySuccess();
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
				paystatus = "1";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
				paystatus = "2";
			}
			// Reported for every reply, with isrecharge fixed to "0" and before the dialog is
			// shown.
			apppaycallback(orderno, "0", paystatus);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	@Override
	public void initView() {
		
	}  
	
    /**
     * 获取银联通道订单流水号
     */
	@Override
	public void run() {
		// Reads the whole reply into tn. On any exception tn stays null, yet a message is still
		// posted, so handleMessage shows the network error.
		String tn = null;
		InputStream is;
		try {  
			String url = TN_URL_01;
            URL myURL = new URL(url);  
            URLConnection ucon = myURL.openConnection();  
            // 120000 ms gives a two-minute connect timeout.
            ucon.setConnectTimeout(120000);  
            is = ucon.getInputStream();  
            int i = -1;  
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            // Copies the stream one byte at a time until read returns -1 at end of stream.
            while ((i = is.read()) != -1) {  
                baos.write(i);  
            }  
              
            // Converts the bytes using the platform default charset.
            tn = baos.toString();  
            is.close();  
            baos.close(); 
		} catch(Exception e) {
			e.printStackTrace();
		}
		Message msg = mHandler.obtainMessage();  
        msg.obj = tn;  
        mHandler.sendMessage(msg);  
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
        // A null or empty tn means the fetch failed, so an error dialog is shown; otherwise the
        // plugin starts in mode mMode.
        if (msg.obj == null || ((String)msg.obj).length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("错误提示");
            builder.setMessage("网络连接失败,请重试!");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
            builder.create().show();
        } else {
        	String tn = (String) msg.obj;
        	doStartUnionPayPlugin(this, tn, mMode);
        }
		// Returning false reports the message as not handled here.
		return false;
	}
	
	/**
	 * 调用银联通道接口
	 * @param activity 上下文activity对象
	 * @param tn 银联流水号
	 * @param mode 接入模式
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		//银联调用接口
	    UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
	}

	/**
	 * 提交余额支付请求
	 * @param superPassword 二次密码
	 */
	public void accountpay(final String superPassword) {
		// With no network it shows a toast and returns before the loading dialog appears.
		if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
			return;
		}else{
			dialog.show();
		}
		LoginApi api = new LoginApi();
		// Sends the stored customerid (empty string if unset), the order number from bean and the
		// password.
		api.accountpay(SPUtils.getString("customerid", ""),bean.getOrderno(),superPassword,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String code = JsonUtil.getHeaderErrorCode(responseInfo.result);
				// 1000 marks the order paid through paySuccess, 1001 reports insufficient balance,
				// 1002 and any other code report failure, and 1003 reports a wrong super password.
				// Every branch closes both dialogs.
				if ("1000".equals(code)) {
					ToastUtil.toast("支付成功");
					dialog.dismiss();
					if (superDialog != null) superDialog.dismiss();
					paySuccess();
				}else if("1001".equals(code)){
					ToastUtil.toast("余额不足");
					dialog.dismiss();
					if (superDialog != null) superDialog.dismiss();
				}else if("1002".equals(code)){
					ToastUtil.toast("支付失败");
					dialog.dismiss();
					if (superDialog != null) superDialog.dismiss();
				}else if("1003".equals(code)){
					ToastUtil.toast("超级密码错误");
					dialog.dismiss();
					if (superDialog != null) superDialog.dismiss();
				}else{
					ToastUtil.toast("支付失败");
					dialog.dismiss();
					if (superDialog != null) superDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				// A transport failure closes only the loading dialog and leaves superDialog open.
				dialog.dismiss();
				ToastUtil.toast("服务器请求失败,请稍后在试!");
			}
		});
	}

	
	/**
	 * 向服务器获取银联流水号并调起银联支付
	 */
	public void topayorder() {
		// Same network check and loading dialog as accountpay.
		if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
			return;
		}else{
			dialog.show();
		}
		LoginApi api = new LoginApi();
		api.topayorder(SPUtils.getString("customerid", ""),bean.getOrderno(),new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String code = JsonUtil.getHeaderErrorCode(responseInfo.result);
				// On 1000 the body is parsed for "tn" and "orderno". orderno is stored so the
				// later result is reported against the server's number. A JSON error is only
				// logged, and the loading dialog is already closed.
				if ("1000".equals(code)) {
					dialog.dismiss();
					String body = JsonUtil.getBody(responseInfo.result);

					try{
						JSONObject jsonObject = new JSONObject(body);
						String tn = jsonObject.getString("tn").toString();
						orderno = jsonObject.getString("orderno").toString();
						// Passes "00" directly, the same string as mMode.
						doStartUnionPayPlugin(HomeOrderDetailsActivity.this,tn,"00");
					}catch (JSONException e){
						e.printStackTrace();
					}
				}else {
					dialog.dismiss();
					ToastUtil.toast("获取订单支付流水号失败");
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();
				ToastUtil.toast("服务器请求失败,请稍后在试!");
			}
		});
	}

	/**
	 * 创建从底部弹出的支付方式选择对话框
	 */
	private void showEndDialog() {
		// The three buttons send clicks to this activity's onClick.
		final View view = LayoutInflater.from(this).inflate(R.layout.shake_end_dialog, null);
		pay_first = (Button) view.findViewById(R.id.pay_first);
		pay_first.setOnClickListener(this);
		pay_second = (Button) view.findViewById(R.id.pay_second);
		pay_second.setOnClickListener(this);
		pay_cancel = (Button) view.findViewById(R.id.pay_cancel);
		pay_cancel.setOnClickListener(this);
		mEndDialog = new Dialog(this,R.style.transparentFrameWindowStyle);
		mEndDialog.setContentView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		// Overridden by the later setCanceledOnTouchOutside(true), so touching outside does close
		// the dialog.
		mEndDialog.setCanceledOnTouchOutside(false);
		Window window = mEndDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the screen height pushes the window down to the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Applies the changed position and size to the dialog window.
		mEndDialog.onWindowAttributesChanged(wl);
		mEndDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Sends the result without a loading dialog; only a transport failure gives the user a toast.
	 */
	public void apppaycallback(String orderno,String isrecharge, String paystatus) {
		LoginApi api = new LoginApi();
		api.apppaycallback(orderno,SPUtils.getString("customerid",""),isrecharge, paystatus, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String code = JsonUtil.getHeaderErrorCode(responseInfo.result);
				if("1001".equals(code)){
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtil.toast("服务器请求失败,请稍后在试!");
			}
		});
	}

	/**
	 * Hides the price block and relabels the amount once payment succeeds, whether by UnionPay or
	 * by balance.
	 */
	public void paySuccess() {
		ll_home_price.setVisibility(View.GONE);
		payment.setText("支付金额:");
	}

	/**
	 * Uses the view-holder pattern so recycled rows skip findViewById.
	 */
	class MyspinnerAdapter extends BaseAdapter{
		Context context;
		List<String> list;
		
		LayoutInflater inflater;
		
		public MyspinnerAdapter(Context context,List<String> list) {
			super();
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null?0:list.size();
		}
	
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			SpinnerViewHolder viewHolder = null;
			// Only a newly inflated row gets a holder; a recycled row reuses the one stored in its
			// tag.
			if(convertView == null){
				viewHolder = new SpinnerViewHolder();
				convertView = inflater.inflate(R.layout.myspinner_dropdown_items, null);
				viewHolder.tv = (TextView)convertView.findViewById(R.id.text1);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (HomeOrderDetailsActivity.SpinnerViewHolder) convertView.getTag(); 
			}
			viewHolder.tv.setText(list.get(position));
			return convertView;
		}
	}
	
	class SpinnerViewHolder{
		private TextView tv;
	}
}
