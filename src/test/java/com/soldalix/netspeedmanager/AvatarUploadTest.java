/*
 * Robolectric tests of changing the avatar in UserInfoActivity. setUp resets and installs
 * BackendServer, installs QiniuServer, logs in user o1 with an empty avatar and saves that login
 * before opening the activity. pick drives the bottom dialog's first row into an ACTION_PICK
 * request 202 and answers it. The tests check that a picked image reaches the backend, the saved
 * login and storage. They also check that a cancel or a refused upload leaves all three unchanged.
 */
package com.soldalix.netspeedmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.soldalix.netspeedmanager.bean.LoginCallbackData;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.view.activity.UserInfoActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.*;

/** Avatar change: dialog → picker (202) → qiniu/token → compress → Qiniu upload → user/edit. */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploadTest {
    private UserInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        BackendServer.reset();
        BackendServer.install();
        QiniuServer.install();
        String token = BackendServer.login("o1", "小明", "");
        CommonUtils.saveLoginDataHandler(RuntimeEnvironment.getApplication(), new Gson().fromJson(
                "{token:'" + token + "',user_info:{nickname:'小明',avatar:''}}", LoginCallbackData.DataBean.class));
        activity = Robolectric.setupActivity(UserInfoActivity.class);
    }

    /** Taps the avatar, picks the album row, answers the picker with an image file. */
    private void pick(int resultCode) throws Exception {
        // The picker hands back a 64×64 solid-colour PNG written to app storage, referenced by a
        // file Uri.
        File file = new File(activity.getFilesDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3399cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.iv_user_info_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rv_bottom_dialog_content);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(202, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // A cancelled result carries no data intent, the same as a dismissed picker.
        shadowOf(activity).receiveResult(picker.intent, resultCode,
                resultCode == Activity.RESULT_OK ? new Intent().setData(Uri.fromFile(file)) : null);
    }

    /**
     * Pumps the main looper and sleeps 50 ms per try until done holds or the tries run out. It
     * never fails on its own, so callers assert afterwards.
     */
    private static void await(int tries, BooleanSupplier done) throws Exception {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void pickedImageIsUploadedAndSavedAsAvatar() throws Exception {
        pick(Activity.RESULT_OK);
        await(300, () -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        String avatar = BackendServer.user("o1").get("avatar");
        // The new avatar must be a URL under the storage host, and that same URL must be written
        // into the saved login.
        assertTrue(avatar, avatar.startsWith("http://cdn.example/"));
        assertEquals(avatar, CommonUtils.getSaveLoginData(activity).getUser_info().getAvatar());
        // The storage key is the part of the URL after the host prefix, and fetching the URL must
        // return exactly the stored bytes.
        byte[] stored = QiniuServer.file(avatar.substring("http://cdn.example/".length()));
        assertEquals((byte) 0xff, stored[0]); // the compressed JPEG, not the picked PNG
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(stored, in.readAllBytes());
        }
    }

    @Test
    public void cancelledPickSendsNothingAndRefusedUploadTellsTheUser() throws Exception {
        Set<String> keys = QiniuServer.keys();
        pick(Activity.RESULT_CANCELED);
        Dialog choices = ShadowDialog.getLatestDialog();
        // Because done is always false, this just waits 20 rounds, about one second, so any stray
        // request has time to show itself.
        await(20, () -> false);
        assertSame(choices, ShadowDialog.getLatestDialog()); // no progress dialog: no token asked
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(keys, QiniuServer.keys());

        // When the next storage upload is refused, the failure string must be toasted and the
        // progress dialog closed. The backend avatar must stay empty and no key may be stored.
        QiniuServer.refuseNextUpload = true;
        pick(Activity.RESULT_OK);
        String fail = activity.getString(R.string.Common_Msg_PicUploadFail);
        await(300, () -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(fail, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", BackendServer.user("o1").get("avatar"));
        assertEquals(keys, QiniuServer.keys());
    }
}
