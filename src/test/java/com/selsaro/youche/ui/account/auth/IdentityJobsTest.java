/*
 * Drives the identity-check screens and the enterprise and credit screens with Robolectric.
 * installCamera registers an activity for ACTION_IMAGE_CAPTURE. shoot answers the camera start by
 * writing bytes into the file behind its output Uri. licenceStep fills the file number and both
 * licence photos, then presses next. The tests then check several things. They check what the
 * licence OCR answer leaves in preferences and on the server's user, and that the ID scanner
 * closes cancelled without changing anything. They check that an undecodable photo brings an error
 * toast and stores nothing, that skipping asks first, and what the enterprise forms answer.
 */
package com.selsaro.youche.ui.account.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.megvii.detection.IDCardScanActivity;
import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.account.auth.enterprise.EnterpriseAuthActivity;
import com.selsaro.youche.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** The identity check (its steps up to the licence the ID scan needs) and the enterprise and credit screens. */
@RunWith(RobolectricTestRunner.class)
public class IdentityJobsTest {

    /** A camera app on the device, which the driving-licence step needs. */
    private static void installCamera() {
        // Without a resolvable activity for ACTION_IMAGE_CAPTURE, the package manager would find
        // no camera for the step to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Takes a photo with the camera the step started: the camera writes it into the Uri it was given. */
    private static void shoot(AuthActivity auth, int area, byte[] photo) throws Exception {
        // Clicking the photo area must start a capture for a result. The bytes are written where
        // the step expects the photo, then an OK result is delivered.
        Host.click(auth.findViewById(area));
        ShadowActivity system = shadowOf(auth);
        ShadowActivity.IntentForResult shot = system.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is placed in the activity's external cache dir, named by the Uri's last path
        // segment. This relies on the output Uri naming a file there.
        Files.write(new File(auth.getExternalCacheDir(), out.getLastPathSegment()).toPath(), photo);
        system.receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * Builds a 640 x 400 one-colour JPEG in memory, for the photo bytes that shoot writes.
     */
    private static byte[] jpeg(int rgb) throws Exception {
        BufferedImage b = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) for (int y = 0; y < 400; y++) b.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(b, "jpg", out);
        return out.toByteArray();
    }

    /** The driving-licence step with both photos and the file number, then "next". */
    private static void licenceStep(AuthActivity auth, byte[] front, byte[] back) throws Exception {
        installCamera();
        ((EditText) auth.findViewById(R.id.edit_authstepone)).setText("110106001234");
        shoot(auth, R.id.layout_authstepone_drivecardfront, front);
        shoot(auth, R.id.layout_authstepone_drivecardback, back);
        // The next button must already be enabled once the number and both photos are in, before
        // it is clicked.
        assertTrue(auth.findViewById(R.id.tv_authstepone_nextstep).isEnabled());
        Host.click(auth.findViewById(R.id.tv_authstepone_nextstep));
    }

    @Test
    public void identityCheckFromTheStatusTipStopsAtTheIdScanLicence() throws Exception {
        Flow.freshServer();
        Flow.logIn("13900000004");
        MainActivity map = Flow.openMap();
        // The seeded user 13900000004 has a failed check, so the map shows its status tip.
        // Clicking the tip starts the check.
        assertTrue(Host.screenText(map).contains("实名认证未通过"));
        Host.click(map.findViewById(R.id.tv_main_tip));
        Intent next = Host.nextStarted(1000);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        AuthActivity auth = Host.launch(next);
        licenceStep(auth, jpeg(0x2040c0), jpeg(0x40c020));
        // Step two's view appears only after the licence step's OCR and upload have finished.
        assertTrue(Host.until(() -> auth.findViewById(R.id.iv_authsteptwo_idcardfront) != null, 10000));
        // The licence OCR's answer, unwrapped, is kept for the last step: the licence number is the
        // holder's ID number, the class and validity as read.
        assertEquals("110106001234", SPUtil.getString("driveFileNo"));
        assertEquals("110106198811204511", SPUtil.getString("driveLicenceNo"));
        assertEquals("C1", SPUtil.getString("driveClass"));
        assertTrue(SPUtil.getString("driveExpired").contains("至"));
        Model.User user = BackendServer.model().userByPhone("13900000004");
        // Both licence pictures were uploaded and their URLs stored on the user.
        assertNotNull(user.driverLicenceUrl);
        assertNotNull(user.driverLicenceAttachUrl);
        // Step two scans the ID card with Megvii's scanner, which has no licence: it closes at once
        // with nothing, and the step stays where it was.
        Host.click(auth.findViewById(R.id.iv_authsteptwo_idcardfront));
        ShadowActivity.IntentForResult scan = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(IDCardScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is built from the exact intent the step sent. It finishes during setup, so
        // its result is ready at once.
        Activity scanner = Robolectric.buildActivity(IDCardScanActivity.class, scan.intent).setup().get();
        assertTrue(scanner.isFinishing());
        // Its result code and intent are handed back to the step, as the system would on return.
        shadowOf(auth).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Host.run(300);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertEquals("", ((EditText) auth.findViewById(R.id.edit_authsteptwo_num)).getText().toString());
        assertFalse(auth.findViewById(R.id.tv_authsteptwo_nextstep).isEnabled());
        // The ID front picture was never uploaded, and the user's state stays AUTH_FAILED.
        assertNull(user.cerFrontImgUrl);
        assertEquals(Model.AUTH_FAILED, user.authState);
    }

    @Test
    public void aLicenceOcrRefusalIsShownAndLeavesTheReadFieldsEmpty() throws Exception {
        Flow.freshServer();
        Flow.logIn("13900000004");
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: what is no picture decodes to nothing
        AuthActivity auth = Host.launch(new Intent(Host.app(), AuthActivity.class));
        // 400 bytes of the letter x, which is no picture at all, used as the licence front.
        byte[] noPicture = new byte[400];
        Arrays.fill(noPicture, (byte) 'x');
        licenceStep(auth, noPicture, jpeg(0x40c020));
        assertTrue(Host.until(() -> "识别数据错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Nothing is kept or uploaded, and the step stays for new photos.
        Host.run(500);
        assertNull(auth.findViewById(R.id.iv_authsteptwo_idcardfront));
        assertNull(BackendServer.model().userByPhone("13900000004").driverLicenceUrl);
        assertEquals("", SPUtil.getString("driveLicenceNo"));
        assertEquals("", SPUtil.getString("driveClass"));
        // The file number typed in the step is not kept either, so it is saved only along with a
        // successful OCR answer.
        assertEquals("", SPUtil.getString("driveFileNo"));
    }

    @Test
    public void skippingTheCheckAsksFirst() {
        Flow.freshServer();
        Flow.logIn("13911112222");
        AuthActivity auth = Host.launch(new Intent(Host.app(), AuthActivity.class));
        Host.click(auth.findViewById(R.id.tv_toolbarright_btn));
        assertTrue(Host.screenText(auth).contains("返回不会记录您已上传部分的信息，确认放弃？"));
        // The right button closes the dialog and keeps the check open; the left one at 586
        // confirms and finishes it.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_commondialog_right));
        assertFalse(auth.isFinishing());
        Host.click(auth.findViewById(R.id.tv_toolbarright_btn));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_commondialog_left));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void enterpriseAndCreditScreensWorkWhenStarted() {
        // No one is logged in; these screens still answer their own form checks.
        Flow.freshServer();
        EnterpriseAuthActivity enterprise = Host.launch(new Intent(Host.app(), EnterpriseAuthActivity.class));
        Host.click(enterprise.findViewById(R.id.tv_selectenterpriseauth_code));
        Host.click(enterprise.findViewById(R.id.tv_codeenterpriseauth_submit));
        // An empty code is refused before submitting.
        assertEquals("请输入企业认证码", ShadowToast.getTextOfLatestToast());
        ((EditText) enterprise.findViewById(R.id.et_codeenterpriseauth_code)).setText("ACME2024");
        Host.click(enterprise.findViewById(R.id.tv_codeenterpriseauth_submit));
        // Any non-empty code gets the message that enterprise checks are not yet available.
        assertEquals("企业认证暂未开通，请联系客服", ShadowToast.getTextOfLatestToast());
        // Pops the code form so the method choice shows again and the mail option can be picked.
        enterprise.getSupportFragmentManager().popBackStackImmediate();
        Host.click(enterprise.findViewById(R.id.tv_selectenterpriseauth_mail));
        ((EditText) enterprise.findViewById(R.id.et_mailenterpriseauth_mail)).setText("zhang.wei");
        Host.click(enterprise.findViewById(R.id.tv_mailenterpriseauth_submit));
        // A mail without @ and a domain is refused as malformed; a well-formed one at 607 gets the
        // same not-available message as the code.
        assertEquals("企业邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) enterprise.findViewById(R.id.et_mailenterpriseauth_mail)).setText("zhang.wei@acme.com");
        Host.click(enterprise.findViewById(R.id.tv_mailenterpriseauth_submit));
        assertEquals("企业认证暂未开通，请联系客服", ShadowToast.getTextOfLatestToast());

        ZhimaAuthActivity zhima = Host.launch(new Intent(Host.app(), ZhimaAuthActivity.class));
        // The credit screen's whole text is just its title.
        assertEquals("芝麻信用", Host.screenText(zhima));
    }
}
