/*
 * Tests reserving a car under Robolectric. reserve opens a station's car list, taps its first car
 * and returns ReserveCarActivity; pick works its date dialog and then its time dialog; submit taps
 * submit and returns the toast it raised. The first test follows a valid request through
 * PriceDetailActivity to HomeOrderDetailsActivity and the order it leaves in the model. The others
 * change the chosen times or the model so that the screen refuses, each refusal read from its
 * toast. The static station field keeps the last list screen for the test that measures its time
 * bars.
 */
package com.selsaro.youche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selsaro.youche.activity.HomeOrderDetailsActivity;
import com.selsaro.youche.activity.PriceDetailActivity;
import com.selsaro.youche.activity.ReserveCarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.backend.Model;
import start.Host;

/** Reserving a car in the old generation: the stretch, the price with its services, the order; and the time rules. */
@RunWith(RobolectricTestRunner.class)
public class OldReserveJobsTest {

    /** The station list the last reservation screen was opened from. */
    private static StationCarActivity station;

    /** The reservation screen of the first car of a station, as the station's list opens it. */
    private static ReserveCarActivity reserve(String stationId) {
        // The station list is opened with the station id and a position, both coordinates passed
        // as strings.
        Intent i = new Intent(Host.app(), StationCarActivity.class).putExtra("stationid", stationId);
        StationCarActivity station = Host.launch(i.putExtra("latitude", "39.915").putExtra("longtitude", "116.404"));
        ListView list = station.findViewById(R.id.lv_near_car);
        OldSide.rows(list, 2);
        OldSide.tapRow(list, 0);
        // Tapping the first row starts the reservation screen within a second; the run after it
        // lets the screen load its periods and default times.
        ReserveCarActivity screen = Host.launch(Host.nextStarted(1000));
        Host.run(500);
        // The local variable shadows the field, so the field is set through the class name.
        OldReserveJobsTest.station = station;
        return screen;
    }

    /** Picks a date and a time on the pick-up (true) or return (false) choosers, as a user would. */
    private static void pick(ReserveCarActivity screen, boolean getTime, Calendar when) {
        // The pick-up and return rows each open a date dialog first.
        Host.click(screen.findViewById(getTime ? R.id.ll_tv_reserve_car_gettime : R.id.ll_tv_reserve_car_rettime));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens the time dialog, which is the latest dialog once the looper
        // has run.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
    }

    /**
     * Taps submit directly and returns the toast raised during the tap, which is how every refusal
     * is read.
     */
    private static String submit(ReserveCarActivity screen) {
        return OldSide.toastOf(() -> screen.findViewById(R.id.btn_reserve_car_submit).performClick());
    }

    @Test
    public void reservationIsPricedWithItsServicesAndBecomesAnOrder() {
        Flow.freshServer();
        Model.User u = OldSide.logIn("13900000001");
        // Station 104's first car is V06, at 15 yuan an hour; the screen's default stretch is one
        // hour.
        ReserveCarActivity screen = reserve("104");
        assertEquals("48小时内无预订及限行时段", ((TextView) screen.findViewById(R.id.tv_reserve_car_periods)).getText().toString());
        // The default times pass every rule, so submitting starts the price screen rather than
        // raising a toast.
        Host.click(screen.findViewById(R.id.btn_reserve_car_submit));
        Intent priced = Host.nextStarted(3000);
        assertEquals(PriceDetailActivity.class.getName(), priced.getComponent().getClassName());

        PriceDetailActivity price = Host.launch(priced);
        String shown = Host.screenText(price);
        // One hour of the 15-yuan-an-hour car; the type's insurance (8 yuan a day) and a cleaning (10 yuan).
        assertTrue(shown, shown.contains("按小时租金 | 15.00 | 1 | 15.00 | +每天8.00元 车辆损失免赔 | +每次10.00元 还车后免收清洁费 | 0.0元"));
        ListView services = price.findViewById(R.id.Pricedetail_service_listview);
        // Tapping both service rows selects them; the total then reads 18.00, the 8-yuan insurance
        // plus the 10-yuan cleaning.
        Host.click(services.getChildAt(0).findViewById(R.id.ll_service));
        Host.click(services.getChildAt(1).findViewById(R.id.ll_service));
        assertEquals("18.00元", ((TextView) price.findViewById(R.id.tv_pricedetail_total_price)).getText().toString());
        Host.click(price.findViewById(R.id.rl_pricedetail_submit_order));
        Intent ordered = Host.nextStarted(3000);
        assertEquals(HomeOrderDetailsActivity.class.getName(), ordered.getComponent().getClassName());

        HomeOrderDetailsActivity order = Host.launch(ordered);
        Model.Order o = OldSide.model().currentOrder(u);
        shown = Host.screenText(order);
        assertTrue(shown, shown.contains(o.orderNo) && shown.contains("张伟") && shown.contains("西单站")
                && shown.contains("比亚迪秦EV") && shown.contains("18.00元"));
        assertEquals(Model.BOOKED, o.status);
        // 3300 hundredths is the hour's rent plus both services: 15 + 8 + 10 = 33 yuan.
        assertEquals(3300, o.reserveAmount);
        assertEquals("V06", o.carId);
    }

    /** Flow.freshServer() puts the device's clock at about midday: today 00:00 is past and the day after tomorrow 23:59 more than 48 hours ahead, at any hour. */
    @Test
    public void timesMustLieAheadWithinTwoDaysAndFreeOfBookingsAndLimits() {
        Flow.freshServer();
        OldSide.logIn("13900000001");
        ReserveCarActivity screen = reserve("104");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        // The return time is set first while pick-up keeps its default, so the rule that return
        // follows pick-up fires before the past-time rule.
        pick(screen, false, today);
        assertEquals("还车时间必须晚于取车时间", submit(screen));
        // Pick-up at the same 00:00 now satisfies the order rule but lies in the past.
        pick(screen, true, today);
        assertEquals("取车时间不能早于当前时间", submit(screen));
        Calendar late = Calendar.getInstance();
        late.add(Calendar.DAY_OF_MONTH, 2);
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 59);
        // Only the pick-up changes, so the next refusal comes from the 48-hour rule alone.
        pick(screen, true, late);
        assertEquals("只能预订48小时内的车辆", submit(screen));
    }

    @Test
    public void aStretchBookedOrLimitedIsRefusedAndSoIsASecondReservation() {
        Flow.freshServer();
        // 王芳 has booked 南锣鼓巷's car for the next free hour, the one the screen offers first.
        Model m = OldSide.model();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Rounds up to the next half hour, the first time the screen offers: 10:12 becomes 10:30,
        // and 10:30 or 10:45 becomes 11:00.
        start.add(Calendar.MINUTE, start.get(Calendar.MINUTE) < 30 ? 30 - start.get(Calendar.MINUTE) : 60 - start.get(Calendar.MINUTE));
        // The booking is built by hand and put straight into the model, bypassing the reservation
        // flow.
        Model.Order booked = new Model.Order();
        booked.orderNo = "YC-BOOKED";
        booked.carId = "V07";
        booked.stationId = booked.retStationId = "105";
        booked.userId = m.userByPhone("13900000003").id;
        booked.status = Model.BOOKED;
        booked.planGetTime = start.getTimeInMillis();
        booked.planRetTime = booked.planGetTime + Model.HOUR;
        m.orders.put(booked.orderNo, booked);
        // Both the orders map and the car's orderNo are set, so the car and the order point at
        // each other.
        m.cars.get("V07").orderNo = booked.orderNo;

        OldSide.logIn("13900000001");
        ReserveCarActivity screen = reserve("105");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The limit line shows month-day dates, so tomorrow is formatted the same way.
        String day = new SimpleDateFormat("MM-dd").format(tomorrow.getTime());
        assertTrue(((TextView) screen.findViewById(R.id.tv_reserve_car_periods)).getText().toString()
                .endsWith("限行  " + day + " 07:00 至 " + day + " 09:00"));
        // The default stretch is exactly the booked hour, so the first submit is refused for the
        // booking.
        assertEquals("所选时段车辆已被预订", submit(screen));
        // The car may not be driven tomorrow from 7 to 9.
        tomorrow.set(Calendar.HOUR_OF_DAY, 8);
        tomorrow.set(Calendar.MINUTE, 0);
        // Pick-up at 08:00 tomorrow falls inside the 07:00 to 09:00 limit.
        pick(screen, true, tomorrow);
        assertEquals("所选时段车辆限行", submit(screen));

        // The station's list drew the booked hour on the car's 48-hour bar (its minutes from today's midnight).
        ViewGroup pages = station.findViewById(R.id.viewpager), bar = null;
        int bars = 0;
        // Every page of the list's pager is scanned; across all of them there must be exactly one
        // bar, the booked car's, and it is kept for the checks below.
        for (int i = 0; i < pages.getChildCount(); i++) {
            ViewGroup page = pages.getChildAt(i).findViewById(R.id.ll_time_c2);
            bars += page.getChildCount();
            if (page.getChildCount() > 0) bar = page;
        }
        assertEquals(1, bars);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // The bar area is the screen width less 80dp, spread over 48 hours, which is 2880 minutes.
        float perMinute = (station.getWindowManager().getDefaultDisplay().getWidth() - StationCarActivity.dip2px(station, 80)) / 2880f;
        // One second is taken off before flooring to minutes, so a booking at 10:30 gives minute
        // 629, not 630; the left padding and the 60-minute width are scaled by perMinute and
        // truncated to int.
        long minute = (booked.planGetTime - 1000 - midnight.getTimeInMillis()) / 60000;
        assertEquals((int) (minute * perMinute), bar.getChildAt(0).getPaddingLeft());
        assertEquals((int) ((minute + 60) * perMinute - minute * perMinute), ((ViewGroup) bar.getChildAt(0)).getChildAt(0).getLayoutParams().width);

        // 王芳 herself may not book again while her reservation is open.
        OldSide.logIn("13900000003");
        // The booking user's open reservation refuses a new one even at another station, 104.
        assertEquals("您有未完成的订单", submit(reserve("104")));
    }
}
