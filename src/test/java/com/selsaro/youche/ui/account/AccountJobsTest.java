/*
 * Runs the account screens the way a user would, with Robolectric against BackendServer. Each test
 * starts from Flow.freshServer and optionally logs in. It then opens the user centre from the map,
 * clicks views, and checks three things: which activity the app starts next, what text the screen
 * shows, and what the server's model holds afterwards. follow turns the pending start intent into
 * a set-up controller. When a test must come back to an earlier screen, it pauses and stops that
 * controller and later restarts and resumes it, so the screen's restart and resume code runs and
 * can show what changed. Avatar pictures are real JPEG files written with ImageIO, and
 * ShadowMediaImages makes MediaStore decode those files.
 */
package com.selsaro.youche.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.account.wallet.SelfPaymentActivity;
import com.selsaro.youche.ui.account.wallet.WalletActivity;
import com.selsaro.youche.ui.main.MainActivity;
import com.selsaro.youche.ui.order.OrderListActivity;
import com.selsaro.youche.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** The account jobs as a user runs them: from the map's user centre into log-in, profile, messages and pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** The activity the app asked to start next, started as the system would; fails if it is another one. */
    static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        // Takes the next intent the app started, allowing a wait of up to 2000. A null means
        // nothing was started in that time, which the next assertion reports with the expected
        // class name.
        Intent next = Host.nextStarted(2000);
        assertNotNull("nothing started, expected " + type.getSimpleName(), next);
        // This reads the intent's component, so it only works for explicit starts; an implicit
        // intent has no component and would throw here.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The activity is built from the app's own intent so its extras reach it. setup() takes it
        // through create, start and resume to visible.
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The map's user centre (its iv_back), for the user logged in now, once its data is shown. */
    static ActivityController<UserCenterActivity> userCentre() {
        MainActivity map = Flow.openMap();
        Host.click(map.findViewById(R.id.iv_back));
        ActivityController<UserCenterActivity> centre = follow(UserCenterActivity.class);
        // The user centre shows the phone masked with ****, so that text appears only once the
        // user's data has loaded. When logged out there is nothing to load, so the wait ends at
        // once. The result is ignored; if it times out, the caller's own text checks fail instead.
        Host.until(() -> !SPUtil.getBoolean("islogin") || Host.screenText(centre.get()).contains("****"), 10000);
        return centre;
    }

    static String text(Activity a) {
        return Host.screenText(a);
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Uses a short wait of 500 and returns null when nothing started. This lets a loop check each
     * click's target class without building the activity.
     */
    static String startedClass() {
        Intent next = Host.nextStarted(500);
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Fills a 300 x 300 RGB image with one colour and writes it as JPEG. The mask drops the alpha
     * byte (Color.BLUE 0xff0000ff becomes 0x0000ff), since TYPE_INT_RGB holds no alpha.
     */
    static File jpeg(File file, int color) throws Exception {
        BufferedImage b = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) b.setRGB(x, y, color & 0xffffff);
        ImageIO.write(b, "jpg", file);
        return file;
    }

    @Test
    public void logInWithAnSmsCodeFromTheUserCentre() {
        Flow.freshServer();
        ActivityController<UserCenterActivity> centre = userCentre();
        UserCenterActivity uc = centre.get();
        assertTrue(text(uc).contains("登录/注册"));
        // Logged out, every row that needs a user leads to log-in instead.
        for (int row : new int[]{R.id.layout_usercenter_wallet, R.id.layout_usercenter_order, R.id.layout_usercenter_fee,
                R.id.layout_usercenter_message, R.id.iv_usercenter_share, R.id.iv_usercenter_avatar}) {
            // Each click is checked at once, so every row is paired with its own start.
            Host.click(uc.findViewById(row));
            assertEquals(LoginActivity.class.getName(), startedClass());
        }
        Host.click(uc.findViewById(R.id.tv_usercenter_login));
        // While the log-in screen is in front, the centre is paused and stopped, as the system
        // would do when another activity covers it.
        LoginActivity login = follow(LoginActivity.class).get();
        centre.pause().stop();
        type(login, R.id.et_login_phone, "13911112222");
        Host.click(login.findViewById(R.id.tv_login_getcode));
        // The get-code button turning disabled is taken as the sign that the request went through.
        // After that the server has a code for this phone.
        assertTrue(Host.until(() -> !login.findViewById(R.id.tv_login_getcode).isEnabled(), 10000));
        // The code is read from the server rather than typed by hand, so the test works whatever
        // code was generated.
        type(login, R.id.et_login_code, BackendServer.lastSmsCode("13911112222"));
        Host.click(login.findViewById(R.id.btn_login));
        assertTrue(Host.until(login::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Back in the user centre: the new user the server made for this phone, not yet verified.
        centre.restart().resume();
        // The masked phone keeps the first three and last four digits: 13911112222 becomes
        // 139****2222.
        assertTrue(Host.until(() -> text(uc).contains("139****2222"), 10000));
        assertTrue(text(uc).contains("未认证"));
        assertFalse(text(uc).contains("登录/注册"));
        assertNotNull(BackendServer.model().userByPhone("13911112222"));
    }

    @Test
    public void userCentreShowsTheUserAndOpensEachRow() {
        Flow.freshServer();
        Flow.logIn("13900000004");
        UserCenterActivity uc = userCentre().get();
        // Passing the whole screen text as the message shows what was actually on screen if the
        // line differs. The seeded user 13900000004 carries a failed identity check.
        assertTrue(text(uc), text(uc).contains("139****0004 | 认证失败 | 普通会员"));
        assertTrue(text(uc).contains("版本  V4.1.4"));
        // Pairs each clickable view with the activity it must start. Share and "more" both lead to
        // WebActivity.
        Object[][] rows = {{R.id.iv_usercenter_avatar, ProfileActivity.class}, {R.id.layout_usercenter_wallet, WalletActivity.class},
                {R.id.layout_usercenter_order, OrderListActivity.class}, {R.id.layout_usercenter_fee, SelfPaymentActivity.class},
                {R.id.layout_usercenter_message, MessageListActivity.class}, {R.id.iv_usercenter_share, WebActivity.class},
                {R.id.tv_usercenter_more, WebActivity.class}};
        for (Object[] row : rows) {
            Host.click(uc.findViewById((Integer) row[0]));
            assertEquals(((Class<?>) row[1]).getName(), startedClass());
        }
    }

    @Test
    public void callCustomerServiceDialsTheNumberFromTheStartData() {
        Flow.freshServer();
        UserCenterActivity uc = userCentre().get();
        assertTrue(text(uc).contains("4008006688"));
        Host.click(uc.findViewById(R.id.layout_usercenter_customercenter));
        // The dial intent is read directly instead of through startedClass, which needs a
        // component.
        Intent dial = Host.nextStarted(500);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008006688", dial.getData().toString());
    }

    @Test
    public void logOutFromTheProfile() {
        Flow.freshServer();
        Flow.logIn("13900000001");
        ActivityController<UserCenterActivity> centre = userCentre();
        Host.click(centre.get().findViewById(R.id.iv_usercenter_avatar));
        ProfileActivity profile = follow(ProfileActivity.class).get();
        // The centre is stopped while the profile is in front, so restarting it at 169 makes it
        // show the logged-out state.
        centre.pause().stop();
        Host.click(profile.findViewById(R.id.btn_profile_logout));
        assertTrue(Host.until(profile::isFinishing, 10000));
        assertFalse(SPUtil.getBoolean("islogin"));
        centre.restart().resume();
        assertTrue(text(centre.get()).contains("登录/注册"));
        assertFalse(text(centre.get()).contains("139****0001"));
        // After log-out, rows that need a user lead to log-in again.
        Host.click(centre.get().findViewById(R.id.layout_usercenter_wallet));
        assertEquals(LoginActivity.class.getName(), startedClass());
    }

    @Test
    @Config(shadows = ShadowMediaImages.class)
    public void changeTheAvatarFromTheAlbum() throws Exception {
        Flow.freshServer();
        Flow.logIn("13900000001");
        UserCenterActivity uc = userCentre().get();
        Host.click(uc.findViewById(R.id.iv_usercenter_avatar));
        ActivityController<ProfileActivity> screen = follow(ProfileActivity.class);
        ProfileActivity profile = screen.get();
        ImageView avatar = profile.findViewById(R.id.iv_profile_avatar);
        // Lets the profile's first avatar load run before checking which picture it shows.
        Host.run(300);
        assertEquals(80, shownWidth(avatar)); // no avatar on the server yet: the default picture
        Host.click(profile.findViewById(R.id.layout_profile_avatar));
        // The avatar layout opens a chooser dialog; picking the album option is what starts the
        // gallery request.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_imageselectdialog_album));
        ShadowActivity system = shadowOf(profile);
        // The gallery hands back a blue picture; the crop screen writes a red square into the file it was given.
        ShadowActivity.IntentForResult album = system.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // The picked picture sits in the profile's external cache dir, and its file Uri is
        // returned as the gallery's answer.
        File picked = jpeg(new File(profile.getExternalCacheDir(), "picked.jpg"), Color.BLUE);
        system.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = system.getNextStartedActivityForResult();
        // The crop request must carry the picked picture's Uri. Its EXTRA_OUTPUT names the file
        // the cropped picture is to be written to.
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(cropped.getPath()), Color.RED);
        system.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(Host.until(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        long id = BackendServer.model().userByPhone("13900000001").id;
        // The server keeps the upload under "avatar_" plus the user id plus ".jpg"; for example,
        // id 7 gives avatar_7.jpg.
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(BackendServer.model().files.get("avatar_" + id + ".jpg")));
        assertEquals(300, stored.getWidth());
        // JPEG is lossy, so the mask keeps only the high four bits of each channel: pure red
        // 0xff0000 becomes 0xf00000, while the blue picked picture would give 0x0000f0. This
        // proves the cropped file was uploaded, not the picked one.
        assertTrue(Integer.toHexString(stored.getRGB(150, 150)), (stored.getRGB(150, 150) & 0xf0f0f0) == 0xf00000);
        // A second later the profile loads the avatar from the server again, cut to its 90 px circle.
        assertTrue(Host.until(() -> shownWidth(avatar) == 90, 6000));
        // Cropped once more and the profile left at once: its reload, due a second later, goes with it.
        ShadowToast.reset();
        // Sends the same crop result again so a second upload starts. The toast was reset just
        // before, so the wait sees the new toast and not the old one.
        system.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(Host.until(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        screen.pause().stop().destroy();
        // Runs past the one-second reload the profile had scheduled, after the profile has been
        // destroyed, so anything that reload does then takes place inside this test.
        Host.run(1500);
    }

    /**
     * Returns 0 when no bitmap is shown, including when the drawable is null, since instanceof is
     * false for null.
     */
    private static int shownWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** The system's MediaStore reads the picture behind the Uri (Robolectric's default hands back a blank 100 x 100). */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMediaImages {
        /**
         * Replaces MediaStore.Images.Media.getBitmap only in tests configured with this shadow. It
         * decodes the real bytes behind the Uri, so the upload carries the cropped picture. The
         * stream is closed by try-with-resources. BitmapFactory.decodeStream gives null for data
         * it cannot decode.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    public void changeTheMobileNumber() {
        Flow.freshServer();
        Flow.logIn("13900000001");
        UserCenterActivity uc = userCentre().get();
        Host.click(uc.findViewById(R.id.iv_usercenter_avatar));
        ActivityController<ProfileActivity> profile = follow(ProfileActivity.class);
        Host.click(profile.get().findViewById(R.id.layout_profile_mobile));
        ChangeMobileActivity change = follow(ChangeMobileActivity.class).get();
        profile.pause().stop();
        // The screen shows the current phone masked the same way as the user centre.
        assertTrue(text(change).contains("当前手机号  139****0001"));
        // This ID number matches the account of 13900000001; AccountRulesTest shows that another
        // number is refused.
        type(change, R.id.et_changemobile_idcard, "110101199003071234");
        type(change, R.id.et_changemobile_phone, "13912345678");
        Host.click(change.findViewById(R.id.tv_changemobile_getcode));
        assertTrue(Host.until(() -> !change.findViewById(R.id.tv_changemobile_getcode).isEnabled(), 10000));
        type(change, R.id.et_changemobile_code, BackendServer.lastSmsCode("13912345678"));
        Host.click(change.findViewById(R.id.btn_changemobile_confirm));
        assertTrue(Host.until(change::isFinishing, 10000));
        profile.restart().resume();
        assertTrue(Host.until(() -> text(profile.get()).contains("139****5678"), 10000));
        // The name moves with the account to the new phone, so the same user record was changed
        // rather than a new one made.
        assertEquals("张伟", BackendServer.model().userByPhone("13912345678").name);
    }

    @Test
    public void messagesComeInPagesOfTen() {
        Flow.freshServer();
        Flow.logIn("13900000001");
        Model m = BackendServer.model();
        long id = m.userByPhone("13900000001").id;
        // Adds ten messages spaced a minute apart. Message i is (20 - i) minutes old: 第1条 is 19
        // minutes old and 第10条 is 10 minutes old, the newest.
        for (int i = 1; i <= 10; i++) m.addMessage(id, "通知", "第" + i + "条", m.now() - (20 - i) * 60000L);
        UserCenterActivity uc = userCentre().get();
        Host.click(uc.findViewById(R.id.layout_usercenter_message));
        MessageListActivity list = follow(MessageListActivity.class).get();
        RecyclerView rv = list.findViewById(R.id.rv_common);
        assertTrue(Host.until(() -> text(list).contains("第10条"), 10000));
        assertEquals(10, rv.getAdapter().getItemCount() - 1); // ten messages and the load-more footer
        // Scrolling to the end asks for page 1: the two system notices, the oldest.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // The list grows to 12 items once page 1 arrives.
        assertTrue(Host.until(() -> rv.getAdapter().getItemCount() == 12, 10000));
        // Position 11 is the last of the 12, so scrolling there binds the last notice and puts its
        // text into the screen text.
        rv.scrollToPosition(11);
        Host.run(100);
        assertTrue(text(list).contains("有车出行北京东城区新增南池子站，欢迎体验加强版车辆。"));
    }

    @Test
    public void noMessagesShowsTheEmptyState() {
        Flow.freshServer();
        Flow.logIn("13900000001");
        // Clears every message, including the ones the server starts with, so the first page comes
        // back empty.
        BackendServer.model().messages.clear();
        UserCenterActivity uc = userCentre().get();
        Host.click(uc.findViewById(R.id.layout_usercenter_message));
        MessageListActivity list = follow(MessageListActivity.class).get();
        assertTrue(Host.until(() -> text(list).contains("暂无消息"), 10000));
    }

    @Test
    public void morePagesOpenOnTheServersWebPages() throws Exception {
        Flow.freshServer();
        Flow.logIn("13900000001");
        UserCenterActivity uc = userCentre().get();
        Host.click(uc.findViewById(R.id.tv_usercenter_more));
        // Each web page is checked as soon as it opens. The user centre stays created underneath,
        // so its views can still be clicked.
        assertPage(follow(WebActivity.class).get(), "more");
        Host.click(uc.findViewById(R.id.iv_usercenter_share));
        assertPage(follow(WebActivity.class).get(), "share");
        Host.click(uc.findViewById(R.id.iv_usercenter_avatar));
        ProfileActivity profile = follow(ProfileActivity.class).get();
        Host.click(profile.findViewById(R.id.layout_profile_level));
        assertPage(follow(WebActivity.class).get(), "grade");
        Host.click(profile.findViewById(R.id.layout_profile_business));
        assertPage(follow(WebActivity.class).get(), "businesscustomer");
    }

    /**
     * The URL the WebView last loaded must be the server's base URL plus /h5/<name>.html; for
     * example, "more" gives <base>/h5/more.html.
     */
    private static void assertPage(WebActivity web, String name) throws Exception {
        String url = shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl();
        assertEquals(BackendServer.baseUrl() + "/h5/" + name + ".html", url);
        // Fetches the page over HTTP, so the test also proves the server actually serves it, not
        // just that the app built the right URL.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
