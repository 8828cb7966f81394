/*
 * Drives the coupon screen against a server reset before each test, and checks the list by
 * matching the whole screen text against regular expressions built from two coupon-row patterns.
 * Screens are reached through the WalletSteps helpers. A code is redeemed by typing it into the
 * header field and clicking the exchange view. One test follows a redemption back to the wallet's
 * coupon count, and the other checks the toasts for an empty, a reused and an unknown code.
 */
package com.selsaro.youche.ui.account.wallet;

import static com.selsaro.youche.ui.account.wallet.WalletSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import start.Host;

/** The coupon list and redeeming a code (job 27). */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /**
     * Each pattern is one coupon row as the screen text joins it. The pipes are escaped because in
     * a regex they mean alternation, and [-0-9]{10} accepts any run of ten digits or hyphens
     * inside the row.
     */
    private static final String WEEKEND = "10元 \\| 周末出行券 [-0-9]{10} \\| 北京 比亚迪秦EV 金额满30元使用";
    private static final String NEW_USER = "5元 \\| 新用户专享券 [-0-9]{10} \\| 全部城市 全部车型 金额满10元使用";

    @Before
    public void setUp() {
        Flow.freshServer();
    }

    private static void redeem(ActivityController<CouponActivity> coupons, String code) {
        ((EditText) view(coupons, R.id.edit_couponheader)).setText(code);
        Host.click(view(coupons, R.id.tv_couponheader_exchange));
    }

    @Test
    public void redeemedCodeJoinsTheListAndTheWalletCount() {
        ActivityController<WalletActivity> wallet = wallet("13900000001");
        ActivityController<CouponActivity> coupons = tapOpen(wallet, R.id.layout_wallet_coupon);
        shows(coupons, "优惠券 \\| 兑换 \\| " + WEEKEND);
        redeem(coupons, "youche5");
        shows(coupons, "优惠券 \\| 兑换 \\| " + WEEKEND + " \\| " + NEW_USER);
        back(coupons, wallet);
        // The count is polled for up to 5000 ms after back() has restarted and resumed the wallet,
        // so a count shown before the redemption would fail the test.
        assertTrue(Host.until(() -> text(wallet).contains("优惠券 | 2张"), 5000));
    }

    @Test
    public void exchangeRefusesAnEmptyAUsedAndAnUnknownCode() {
        ActivityController<CouponActivity> coupons = direct("13900000003", CouponActivity.class);
        shows(coupons, "优惠券 \\| 兑换 \\| " + NEW_USER);
        Host.click(view(coupons, R.id.tv_couponheader_exchange));
        assertEquals("请输入正确的兑换码", toast());
        redeem(coupons, "YOUCHE2024");
        // Redeeming this code once adds a second row of the same kind, so the list pattern repeats
        // NEW_USER.
        shows(coupons, "优惠券 \\| 兑换 \\| " + NEW_USER + " \\| " + NEW_USER);
        redeem(coupons, "YOUCHE2024");
        assertTrue(toastSays("兑换码已被使用"));
        redeem(coupons, "NOSUCHCODE");
        assertTrue(toastSays("兑换码不存在"));
        // The refused codes stay in the field and the list is as it was.
        assertTrue(text(coupons).matches("优惠券 \\| 兑换 \\| NOSUCHCODE \\| " + NEW_USER + " \\| " + NEW_USER));
    }
}
