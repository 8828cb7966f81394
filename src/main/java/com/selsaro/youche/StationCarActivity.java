/*
 * Shows the cars of one station as a paged list and lets the user reserve one or get directions to
 * the station. getNearCarFromNet fetches a page and posts it to the Handler, which installs a new
 * NearCarAdapter for page 1 or appends to cars; onScrollStateChanged asks for the next page once
 * the footer row shows, and all three share page, totalPage and loading. For each row, getView
 * maps every reserve period to minute offsets in 48-hour windows via reserveTimeArithmetic, and
 * getMyView draws those offsets as bars on one pager page. Directions first fetch the station's
 * coordinates, then open the map guide.
 */
package com.selsaro.youche;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.activity.LoginActivity;
import com.selsaro.youche.activity.MapGuidInitActivity;
import com.selsaro.youche.activity.ReserveCarActivity;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.LimitTimeBean;
import com.selsaro.youche.bean.ReserveTimeBean;
import com.selsaro.youche.bean.VehiclesbyStation;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.net.StationApi;
import com.selsaro.youche.util.ImageLoaderUtil;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;
import com.selsaro.youche.view.NoScrollViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网点界面
 */
public class StationCarActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Message code the Handler uses to show a page of vehicles; it is the only code it acts on.
     */
    private static final int WHAT_SHOW_LIST = 1;
    private MyTimeAdapter myTimeAdapter;
    /**
     * Scratch list for one pager page: reserveTimeArithmetic appends minute ranges to it,
     * getMyView draws them, then getView clears it before the next page.
     */
    List<ReserveTimeBean> reserveTimeBeans = new ArrayList<ReserveTimeBean>();
    /**
     * Rows the adapter shows; page 1 replaces this list, later pages are appended to it, and item
     * clicks index into it.
     */
    List<VehiclesbyStation.Vehicles> cars = new ArrayList<VehiclesbyStation.Vehicles>();
    private TextView tv_title_conter;
    private TextView tv_station_daohang;
    private ImageView iv_arrow_left;
    private TextView tv_title_gack;
    private ListView lv_near_car;
    private String longtitude;
    private String latitude;
    /**
     * Sent as the page-size argument of each request, as a string.
     */
    private static final int PAGE_SIZE = 10;
    private LoadingDialog dialog;
    /**
     * Last parsed response; totalPage and the title are read from it.
     */
    private VehiclesbyStation vehiclesbyStation;
    private String hour;
    private String day;
    private String license;
    private TextView tv_loading_foot;
    private ProgressBar pb_loading_foot;

    private List<VehiclesbyStation.Vehicles> vehicles;
    private String stationid;
    private String vehicleid;
    private String customerid;
    /**
     * Static, so it is shared by every instance; set to true in onDestroy.
     */
    public static boolean isFinish;
    /**
     * Captured once in initView so every row measures its windows from the same moment rather than
     * from when the row is drawn.
     */
    private long currentTime;
    private Date currentDate;
    private String currentDateString;
    /**
     * Now plus 48 hours as "yyyy-MM-dd HH:mm", used with currentDateString to count how many pager
     * pages each row gets.
     */
    private String parseTo48after;


    /**
     * Receives each parsed page from getNearCarFromNet's callback through sendMessage; msg.obj is
     * a list built in the callback, not the response's own list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_LIST:
                    loading = false;
                    vehicles = (List) msg.obj;
                    // Once page has passed the server's page count the footer stops spinning and
                    // says there are no more cars; this also ends paging, since
                    // onScrollStateChanged only loads while the progress bar is shown.
                    if (page > totalPage) {
                        pb_loading_foot.setVisibility(View.GONE);
                        tv_loading_foot.setText("没有车了");
                    }
                    // Page 1 swaps in the new list and a new adapter and closes the loading dialog
                    // opened in initView; with two cars or fewer the footer is blanked and its
                    // spinner hidden, which also stops further paging.
                    if (page == 1) {
                        mAdapter = new NearCarAdapter();
                        cars = vehicles;
                        lv_near_car.setAdapter(mAdapter);
                        dialog.dismiss();
                        if (cars.size() <= 2) {
                            pb_loading_foot.setVisibility(View.GONE);
                            tv_loading_foot.setText("");
                        }
                    } else {
                        // Later pages are appended to the list the adapter already reads, so only
                        // a refresh is needed.
                        cars.addAll(vehicles);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private NearCarAdapter mAdapter;
    /**
     * -1 means not yet known; the first successful response sets it and later responses leave it
     * unchanged.
     */
    private int totalPage = -1;
    /**
     * True while a request is in flight, so a second scroll to the bottom does not start another
     * one.
     */
    private boolean loading = false;
    /**
     * 1-based page number sent with the request; raised before a load and lowered again if that
     * load fails, so the next scroll asks for the same page.
     */
    private int page = 1;
    /**
     * Month-day pattern for the two day labels above each row's timeline.
     */
    SimpleDateFormat format = new SimpleDateFormat("MM-dd");
    /**
     * Pager pages of the row being built in getView; replaced for every row and handed to that
     * row's MyTimeAdapter.
     */
    List<View> views = new ArrayList<View>();
    List<LimitTimeBean> limitTimeBeans = new ArrayList<>();
    /**
     * Pixels per minute of the 48-hour timeline: the screen width less 80dp, spread over 2880
     * minutes. With 1080 px and density 3, (1080 - 240) / 2880 gives about 0.29 px per minute.
     */
    private float awidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_car);
        // Runs after setContentView because initView looks its views up by id.
        initView();
    }

    @Override
    public void initView() {
        // Fixes "now" once; the 48-hour end, the day labels and every row's windows derive from
        // this single reading.
        currentDate = new Date();
        currentTime = currentDate.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        currentDateString = sdf.format(currentDate);
        parseTo48after = parseTo48after(currentDateString);

        WindowManager wm = (WindowManager) this.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        awidth = (wm.getDefaultDisplay().getWidth() - dip2px(this.getApplication(), 80)) / 2880f;
        tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
        tv_station_daohang = (TextView) findViewById(R.id.tv_station_daohang);
        tv_station_daohang.setVisibility(View.VISIBLE);
        tv_station_daohang.setOnClickListener(this);
        tv_title_conter.setVisibility(View.VISIBLE);
        // The start point for directions and the station whose cars are listed both come from the
        // launching intent.
        Intent intent = getIntent();
        latitude = intent.getStringExtra("latitude");
        stationid = intent.getStringExtra("stationid");
        longtitude = intent.getStringExtra("longtitude");

        iv_arrow_left = (ImageView) findViewById(R.id.iv_arrow_left);
        tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
        lv_near_car = (ListView) findViewById(R.id.lv_near_car);
        lv_near_car.setCacheColorHint(Color.TRANSPARENT);
        // The dialog stays up until page 1 arrives or the first request fails.
        dialog = new LoadingDialog(this);
        dialog.show();

        iv_arrow_left.setOnClickListener(this);
        tv_title_gack.setOnClickListener(this);
        // The footer is added before any adapter is set, which ListView required on Android
        // versions before 4.4; it sits at position cars.size(), the position that paging and item
        // clicks test for.
        addFoot();
		/* 监听滑动 */
        lv_near_car.setOnScrollListener(this);
        //获取网点车辆列表
        getNearCarFromNet();

        lv_near_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //如果没有登陆则跳转到登陆界面
                customerid = SPUtils.getString("customerid", "");
                // Login is checked on every tap rather than once, so logging in from the pushed
                // screen takes effect on the next tap.
                if (TextUtils.isEmpty(customerid)) {
                    ToastUtil.toast("请先登录");
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {//否则跳转到预订界面
                    // 点击底部加载栏时不跳转
                    if (position >= cars.size()) {
                        return;
                    }
                    // The tapped vehicle travels whole as a Serializable inside a nested bundle,
                    // next to its station id, address, image URL and type id as plain extras.
                    VehiclesbyStation.Vehicles vehicles = cars.get(position);
                    Intent intent = new Intent(getApplicationContext(), ReserveCarActivity.class);
                    String stationid = vehicles.getStationid();
                    String address = vehicles.getStationaddress();
                    String vehicleTypeId = vehicles.getVehicletypeid();
                    String imageUrl = vehicles.getVehicletypeurl();
                    intent.putExtra("stationaddress", address);
                    intent.putExtra("stationid", stationid);
                    intent.putExtra("imageUrl", imageUrl);
                    intent.putExtra("vehicleTypeId", vehicleTypeId);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("vehicles", vehicles);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Inflates the footer row whose spinner and text the Handler switches to signal whether more
     * pages exist.
     */
    private void addFoot() {
        View foot = View.inflate(this, R.layout.loading_foot, null);
        pb_loading_foot = (ProgressBar) foot.findViewById(R.id.pb_loading_foot);
        tv_loading_foot = (TextView) foot.findViewById(R.id.tv_loading_foot);
        lv_near_car.addFooterView(foot);
    }

    /**
     * 获取网点车辆列表
     */
    private void getNearCarFromNet() {
        // Cleared in the handler once a page has been shown, or when the request fails.
        loading = true;
        LoginApi loginApi = new LoginApi();
        // Page and page size are passed as strings; the callback either posts the result to the
        // Handler or rolls the page back.
        loginApi.getVehiclesbyStationId(stationid, page + "", PAGE_SIZE + "", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                String headerErrorCode = JsonUtil.getHeaderErrorCode(result);
                // Only header code "1000" fills the list; any other code ends the request like a
                // failure, without its message.
                if ("1000".equals(headerErrorCode)) {
                    String body = JsonUtil.getBody(result);
                    vehiclesbyStation = JsonUtil.fromString(VehiclesbyStation.class, body);
                    // The title shows the station name of the first vehicle; an empty page leaves
                    // the title as it was.
                    if (vehiclesbyStation.getVehicles().size() != 0)
                        tv_title_conter.setText(vehiclesbyStation.getVehicles().get(0).getStationname());
                    if (-1 == totalPage) {
                        totalPage = Integer.parseInt(vehiclesbyStation.totalpage);
                    }
                    // Copies the vehicles into a new list so the Handler receives its own list.
                    List<VehiclesbyStation.Vehicles> cars = new ArrayList<>();
                    Message msg = new Message();
                    msg.what = WHAT_SHOW_LIST;
                    cars.addAll(vehiclesbyStation.vehicles);
                    msg.obj = cars;
                    handler.sendMessage(msg);
                } else {
                    // Rolls back the increment made in onScrollStateChanged so the same page is
                    // asked for on the next scroll.
                    loading = false;
                    page--;
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Same rollback as for a code other than "1000", plus a toast.
                ToastUtil.toast("网络连接异常");
                loading = false;
                page--;
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both back controls finish the activity; the navigation label starts guideRoad.
        switch (view.getId()) {
            case R.id.iv_arrow_left:
            case R.id.tv_title_gack:
                finish();
                break;
            case R.id.tv_station_daohang:
                guideRoad();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Only an idle list is checked, so a load starts once per scroll gesture rather than on
        // every scroll frame.
        if (scrollState == SCROLL_STATE_IDLE) {// 当不滚动时
            // 判断是否滚动到底部
            int lastVisiblePosition = lv_near_car.getLastVisiblePosition();
            // With n cars the footer is at position n, so this holds when the footer is the last
            // visible row, e.g. 10 cars and last visible position 10.
            if (lastVisiblePosition == cars.size()) {
                // isShown turns false once the Handler hides the spinner, which is how the end of
                // the data stops paging.
                if (!loading && pb_loading_foot.isShown()) {
                    page++;
                    getNearCarFromNet();
                }
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the static flag when this screen is destroyed; nothing in this class sets it back
        // to false.
        isFinish = true;
    }

    /**
     * Adapter over cars; every getView call rebuilds the row's timeline pages, whether the view is
     * recycled or new.
     */
    class NearCarAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cars.size();
        }

        @Override
        public Object getItem(int position) {
            return cars.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids do not identify cars.
            return 0;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Also overwrites the activity fields vehicleid, license and stationid with this row's
            // values; license feeds the plate text below and stationid is the id guideRoad sends.
            vehicleid = cars.get(position).getVehicleid();
            license = cars.get(position).getVehiclelicense();
            stationid = cars.get(position).getStationid();
            ViewHolder viewHolder;
            if (null == convertView) {
                convertView = View.inflate(getApplicationContext(), R.layout.near_car_item, null);
                viewHolder = new ViewHolder();
                viewHolder.viewPagerNVP = (NoScrollViewPager) convertView.findViewById(R.id.viewpager);
                viewHolder.carIV = (ImageView) convertView.findViewById(R.id.iv_reservecar_car);
                viewHolder.carplatenumberTV = (TextView) convertView.findViewById(R.id.tv_reservecar_carplatenumber);
                viewHolder.carnameTV = (TextView) convertView.findViewById(R.id.tv_reservecar_carname);
                viewHolder.typeTV = (TextView) convertView.findViewById(R.id.tv_near_car_type);
                viewHolder.priceTV = (TextView) convertView.findViewById(R.id.tv_reservecar_price);
                viewHolder.netpointTV = (TextView) convertView.findViewById(R.id.tv_near_netpoint);
                viewHolder.rentalIV = (ImageView) convertView.findViewById(R.id.iv_support_car_rental);
                viewHolder.tv1TV = (TextView) convertView.findViewById(R.id.tv_time1);
                viewHolder.tv2TV = (TextView) convertView.findViewById(R.id.tv_time2);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The auto-rental badge shows only when supportauto is exactly the string "true".
            if ("true".equals(cars.get(position).getSupportauto())) viewHolder.rentalIV.setVisibility(View.VISIBLE);
            else viewHolder.rentalIV.setVisibility(View.GONE);
            // Both labels derive from currentTime: today's month-day and the next day's, naming
            // the two days of the first window.
            String today = format.format(new Date(currentTime));
            viewHolder.tv1TV.setText(today);
            viewHolder.tv2TV.setText(parseMouthAndDayAfter24(today));

            // Counts calendar days from today's midnight to the midnight 48 hours later and adds
            // one, normally 2 + 1 = 3; getZero_Time applied twice gives the same midnight as once.
            int daysBetween = daysBetween(parsedate(getZero_Time(getZero_Time(currentDateString))), parsedate(getZero_Time(getZero_Time(parseTo48after)))) + 1;
            int reserveShowPagers = 0;
            // Rounds the day count up to pairs of days, one page per 48 hours: 3 days gives (3 +
            // 1) / 2 = 2 pages, 4 days would also give 2.
            if (daysBetween % 2 != 0) {
                reserveShowPagers = (daysBetween + 1) / 2;
            } else {
                reserveShowPagers = daysBetween / 2;
            }

            // Each row gets its own views list and the pager is emptied. The pages must be built
            // before the adapter below is given the list.
            views = new ArrayList<View>();
            // Drops pages a recycled pager still holds from an earlier row before the new adapter
            // is set.
            viewHolder.viewPagerNVP.removeAllViews();
            List<VehiclesbyStation.ReservePeriods> reserveperiods = cars.get(position).getReserveperiods();//获取预约时间

            for (int c = 0; c < reserveShowPagers; c++) {
                // Offset of page c's window from today's midnight: page 0 starts at today's
                // midnight, page 1 at the midnight two days later.
                int betweenDayTime = c * 48 * 60 * 60 * 1000;//每页相隔48小时(毫秒)
                for (int i = 0; i < reserveperiods.size(); i++) {
                    String stime = reserveperiods.get(i).getStarttime();

                    String etime = reserveperiods.get(i).getEndtime();
                    // Today's midnight in milliseconds; adding the offset above gives this page's
                    // window start as a "yyyy-MM-dd HH:mm" string.
                    long gettimeMillisecond = parseStringToMillisecond(getZero_Time(currentDateString));

                    String todayString = parseMillisecondToString(betweenDayTime + gettimeMillisecond);

                    reserveTimeArithmetic(stime, etime, todayString);    //预约时间集合，包含今天之后的48小时,单位是分钟
                }
                // Draws the ranges collected for this page, then clears them so the next page
                // starts empty.
                getMyView(limitTimeBeans, reserveTimeBeans);
                reserveTimeBeans.clear();
            }

            // Sets a placeholder before the image loader fills in the vehicle picture, so a
            // recycled row does not show the previous car meanwhile.
            viewHolder.carIV.setImageResource(R.drawable.car_icon_bg);
            ImageLoaderUtil.getInstance(StationCarActivity.this).loadImage(cars.get(position).getVehicletypeurl(), viewHolder.carIV);
            viewHolder.carplatenumberTV.setText(license);
            viewHolder.carnameTV.setText(cars.get(position).getVehicletypename());
            viewHolder.typeTV.setText(cars.get(position).getGearshifname());
            viewHolder.netpointTV.setText(cars.get(position).getStationaddress());
            List<VehiclesbyStation.Rentprices> rentprices = cars.get(position).getRentprices();
            hour = "";
            day = "";
            // Code "1000" is the hourly rate and "1001" the daily one; if a code repeats the last
            // entry wins, and with neither the price text is empty. Rates 30 and 200 give "30元/时
            // 200元/天".
            for (VehiclesbyStation.Rentprices rentprice : rentprices) {
                if ("1000".equals(rentprice.rentaltypecode)) {
                    hour = rentprice.rentalprice + "元/时 ";
                }
                if ("1001".equals(rentprice.rentaltypecode)) {
                    day = rentprice.rentalprice + "元/天";
                }
            }
            viewHolder.priceTV.setText(hour + day);
            // The pager gets a new adapter over the freshly built views list each time, so pages
            // never carry over between rows.
            myTimeAdapter = new MyTimeAdapter(StationCarActivity.this, views);
            viewHolder.viewPagerNVP.setAdapter(myTimeAdapter);
            return convertView;

        }
    }

    /**
     * Holds the row's subviews in the convert view's tag so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        NoScrollViewPager viewPagerNVP;
        ImageView carIV;
        TextView carplatenumberTV;
        TextView carnameTV;
        TextView typeTV;
        TextView priceTV;
        TextView netpointTV;
        ImageView rentalIV;
        TextView tv1TV;
        TextView tv2TV;
    }

    /**
     * 获得下一天的月和日
     */
    public String parseMouthAndDayAfter24(String mouthAndDay) {
        // The text has no year, so it is parsed into 1970 and the next day follows that year's
        // calendar; "12-31" becomes "01-01". Returns null if the text does not parse.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        String mouthAndDayafter24 = null;
        try {
            Date mouthAndDayDate = format.parse(mouthAndDay);
            long mouthAndDaymill = mouthAndDayDate.getTime() + 24 * 60 * 60 * 1000;

            Date date = new Date(mouthAndDaymill);
            mouthAndDayafter24 = format.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mouthAndDayafter24;
    }

    /**
     * 将时间加上48小时 例如 2015-11-01 10:10
     */
    public String parseTo48after(String dateTime) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String after_48 = null;
        try {
            Date date = format1.parse(dateTime);
            // 48 hours in milliseconds, 172,800,000, is added to the parsed time; "10:10" stays
            // "10:10" two days on. Returns null if the input does not parse.
            long after_48Time = date.getTime() + 48 * 60 * 60 * 1000;
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            after_48 = format2.format(after_48Time);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return after_48;
    }

    /**
     * 将时间加上24小时 例如 2015-11-01 10:10
     */
    public String parseTo24after(String dateTime) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String after_48 = null;
        try {
            Date date = format1.parse(dateTime);
            // Same steps as parseTo48after with 24 hours, so "10:10" becomes "10:10" on the next
            // day; returns null if the input does not parse.
            long after_48Time = date.getTime() + 24 * 60 * 60 * 1000;
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            after_48 = format2.format(after_48Time);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return after_48;
    }

    public String getZero_Time(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String sTime = null;
        try {
            Date d = format.parse(time);
            // Digits and colons are not pattern letters, so "00:00" is copied literally and the
            // result is the same day at midnight, e.g. 10:10 becomes 00:00. Returns null if the
            // input does not parse.
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd 00:00");

            sTime = format2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sTime;
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm" string as epoch milliseconds in the default time zone.
     */
    public long parseStringToMillisecond(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date da = null;
        try {
            da = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return da.getTime();
    }

    public String parseMillisecondToString(long millisecond) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date date = new Date(millisecond);

        // Minutes are the smallest unit printed, so seconds are cut off: one second before 10:00
        // prints as 09:59.
        return format.format(date);
    }

    public Date parsedate(String time) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = sd.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static int daysBetween(Date date1, Date date2) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        long time1 = cal.getTimeInMillis();
        cal.setTime(date2);
        long time2 = cal.getTimeInMillis();
        // Whole days between the two instants, truncated toward zero and made positive whatever
        // their order: 48 hours gives 2, 47 hours gives 1.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);

        return Math.abs(Integer.parseInt(String.valueOf(between_days)));
    }

    /**
     * Converts one reserve period into start and end minutes inside the 48-hour window that begins
     * at todayTime's midnight, 0 to 1440 for the first day and 1440 to 2880 for the second, and
     * appends the pair to reserveTimeBeans unless it is 0 to 0.
     */
    public void reserveTimeArithmetic(String startTime, String endTime, String todayTime) {
        int sReserveHour = 0;
        int eReserveHour = 0;
        ReserveTimeBean reserveTimeBean = new ReserveTimeBean();

        String zero_Time = getZero_Time(todayTime);
        // Both ends move back one second before their minute is read, so an end exactly on a
        // midnight boundary lands on 23:59 of the earlier day; with minute truncation a start of
        // 10:00 reads as 09:59, i.e. 599 rather than 600.
        long startMillisecond = parseStringToMillisecond(startTime) - 1000;
        long endMillisecond = parseStringToMillisecond(endTime) - 1000;
        long todayMillisecond = parseStringToMillisecond(zero_Time);
        long after24Millisecond = parseStringToMillisecond(parseTo24after(zero_Time));
        long after48Millisecond = parseStringToMillisecond(parseTo48after(zero_Time));

        String s = parseMillisecondToString(startMillisecond);
        String e = parseMillisecondToString(endMillisecond);

        Date startDate = parsedate(s);
        Date endDate = parsedate(e);


        // A period starting at or before the window start is drawn from minute 0; its end goes in
        // the first day, the second day (plus 1440) or is capped at 2880. A period ending at 08:30
        // on day two gives 08:29, so 509 + 1440 = 1949.
        if (startMillisecond <= todayMillisecond) {
            sReserveHour = 0;
            if (endMillisecond <= todayMillisecond) { //都不在显示范围内
                System.out.println("");
            } else if (todayMillisecond < endMillisecond && endMillisecond <= after24Millisecond) {
                eReserveHour = endDate.getHours() * 60 + endDate.getMinutes();
            } else if (after24Millisecond < endMillisecond && endMillisecond <= after48Millisecond) {
                eReserveHour = endDate.getHours() * 60 + endDate.getMinutes() + 1440;
            } else if (endMillisecond > after48Millisecond) {
                eReserveHour = 2880;//最大48小时
            }
        } else if (todayMillisecond <= startMillisecond && startMillisecond < after24Millisecond) {
            // Start within the window's first day: its minute of the day is the offset, e.g. 10:00
            // gives 599 after the one-second shift.
            sReserveHour = startDate.getHours() * 60 + startDate.getMinutes();
            if (todayMillisecond < endMillisecond && endMillisecond <= after24Millisecond) {
                System.currentTimeMillis();
                eReserveHour = endDate.getHours() * 60 + endDate.getMinutes();
            } else if (after24Millisecond < endMillisecond && endMillisecond <= after48Millisecond) {
                eReserveHour = endDate.getHours() * 60 + endDate.getMinutes() + 1440;
            } else if (endMillisecond >= after48Millisecond) {
                eReserveHour = 2880;//最大只显示48小时
            }
        } else if (after24Millisecond < startMillisecond && startMillisecond <= after48Millisecond) {
            // Start in the second day is shifted by 1440 minutes; its end can then only fall in
            // the second day or beyond the window.
            sReserveHour = startDate.getHours() * 60 + startDate.getMinutes() + 1440;
            if (after24Millisecond < endMillisecond && endMillisecond <= after48Millisecond) {
                eReserveHour = endDate.getHours() * 60 + endDate.getMinutes() + 1440;
            } else if (endMillisecond > after48Millisecond) {
                eReserveHour = 2880;//最大48小时
            }
        } else if (startMillisecond > after48Millisecond) {
            // A period starting after the window gives 0 to 0 and is skipped below.
            sReserveHour = 0;
            eReserveHour = 0;
        }
        // 0 to 0 means nothing to draw; a period that both starts and ends before the window also
        // stays 0 to 0 and is dropped.
        if (sReserveHour != 0 || eReserveHour != 0) {
            reserveTimeBean.setReserveStartTime(sReserveHour);
            reserveTimeBean.setReserveEndTime(eReserveHour);
            reserveTimeBeans.add(reserveTimeBean);
        }

        LogUtils.i("reserveTimeBean--------------" + reserveTimeBean);

    }

    /**
     * Inflates one timeline page: limit bars go into one frame and reserve bars into the other,
     * each bar stacked over the full width, and the page is appended to views.
     */
    private void getMyView(List<LimitTimeBean> limitTimeBeans, List<ReserveTimeBean> reserveTimeBeans) {
        View view = LayoutInflater.from(this).inflate(R.layout.time, null);
        FrameLayout fl_Limit = (FrameLayout) view.findViewById(R.id.ll_time_c);
        FrameLayout fl_Reserve = (FrameLayout) view.findViewById(R.id.ll_time_c2);

        for (int e = 0; e < limitTimeBeans.size(); e++) {
            fl_Limit.addView(initLimitView(limitTimeBeans.get(e).getLimitStartTime(), limitTimeBeans.get(e).getLimitEndTime()));
        }

        for (int i = 0; i < reserveTimeBeans.size(); i++) {
            fl_Reserve.addView(initReserveView(reserveTimeBeans.get(i).getReserveStartTime(), reserveTimeBeans.get(i).getReserveEndTime()));
        }
        views.add(view);
    }

    public View initLimitView(int sHour, int eHour) {
        TextView tvLimitView = new TextView(this);
        int color = getResources().getColor(R.color.limitperiods_color);
        tvLimitView.setBackgroundColor(color);

        LinearLayout llLimitView = new LinearLayout(this);
        llLimitView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Bar width is the minute span times awidth: 480 to 600 minutes at 0.29 px per minute
        // gives about 35 px. Both ends are scaled before subtracting, then the result is
        // truncated.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (eHour * awidth - sHour * awidth), LinearLayout.LayoutParams.MATCH_PARENT);

        tvLimitView.setLayoutParams(lp);

        int marginLeft = (int) (sHour * awidth);

        // Left padding on a full-width wrapper places the bar at its start minute, e.g. 480 × 0.29
        // ≈ 140 px, because the bars are stacked in a FrameLayout rather than laid out side by
        // side.
        llLimitView.setPadding(marginLeft, 0, 0, 0);

        llLimitView.addView(tvLimitView);

        return llLimitView;
    }

    /**
     * Same layout as initLimitView, filled with the red color for reserved ranges.
     */
    public View initReserveView(int sHour, int eHour) {
        TextView tvReserveView = new TextView(this);
        int color = getResources().getColor(R.color.red);
        tvReserveView.setBackgroundColor(color);

        LinearLayout llReserveView = new LinearLayout(this);
        llReserveView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (eHour * awidth - sHour * awidth), LinearLayout.LayoutParams.MATCH_PARENT);

        int marginLeft = (int) (sHour * awidth);
        tvReserveView.setLayoutParams(lp);
        llReserveView.setPadding(marginLeft, 0, 0, 0);
        llReserveView.addView(tvReserveView);

        return llReserveView;
    }

    // 展示PageView
    public class MyTimeAdapter extends PagerAdapter {
        int j;

        private Context context;
        private List<View> viewLists;


        /**
         * Keeps the list object passed in, so pages added to it afterwards are counted too.
         */
        public MyTimeAdapter(Context context, List<View> views) {
            this.context = context;
            this.viewLists = views;

        }

        @Override
        public int getCount() {
            return viewLists == null ? 0 : viewLists.size();
        }

        /**
         * instantiateItem returns the page view itself, so identity is the match.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * 注释：检查是否越界
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Positions past the end of the list are skipped.
            if (position < viewLists.size()) {
                ((ViewPager) container).removeView(viewLists.get(position));
            }
        }

        /**
         * 注释：这里返回的是viewLists里面的view，而不是指定的view
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ((ViewPager) container).addView(viewLists.get(position), 0);

            return viewLists.get(position);
        }

        /**
         * POSITION_NONE makes the pager rebuild every page on any data change instead of keeping
         * existing ones.
         */
        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;

        }

    }

    /**
     * Uses the stationid field as it stands at the tap, then opens the guide only after the
     * station lookup answers.
     */
    private void guideRoad() {
        StationApi stationApi = new StationApi();

        stationApi.getStationById(stationid, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
               String headerErrorCode = JsonUtil.getHeaderErrorCode(result);
                // Any other code, or a failed request, leaves the screen as it is without a
                // message.
                if ("1000".equals(headerErrorCode)) {
                    String body = JsonUtil.getBody(result);

                    String lont = "";
                    String lat = "";
                    try {
                        // If the body is not valid JSON or has no station key, the error is
                        // printed and the guide still opens, with empty end coordinates.
                        JSONObject jo = new JSONObject(body);
                        lont = ((JSONObject) jo.get("station")).optString("longtitude");
                        lat = ((JSONObject) jo.get("station")).optString("latitude");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.setClass(StationCarActivity.this, MapGuidInitActivity.class);
                    // The start point is the location passed in by the launching intent; the end
                    // point is the station's.
                    intent.putExtra("startLatitud", latitude);
                    intent.putExtra("startLongtitude", longtitude);
                    intent.putExtra("endLatitud", lat);
                    intent.putExtra("endLongtitude", lont);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 106.4 gives 106,
        // 106.6 gives 107.
        return (int) (dpValue * scale + 0.5f);
    }
}
