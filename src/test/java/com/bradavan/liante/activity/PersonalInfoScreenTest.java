/*
 * Exercises the personal-info screen's dialogs in detail, with native graphics so bitmaps are
 * really drawn and scaled. The head dialog leads either to a runtime permission request followed
 * by the gallery, or to the camera. Each picked picture is saved under the files directory, its
 * path is kept in Sp under "head" plus the user's uid, and it is uploaded to the test cloud. The
 * nickname, sex and age dialogs are checked for their hint and preselection, and for what confirm
 * and cancel write to the labels and the cloud.
 */
package com.bradavan.liante.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.liante.CloudTest;
import com.bradavan.liante.R;
import com.bradavan.liante.utils.Sp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The head picture from the gallery and from the camera; the nickname, sex and age dialogs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoScreenTest extends CloudTest {

    /**
     * Used both to log in and as the nickname hint expected for a new user.
     */
    private static final String PHONE = "13800000050";

    /**
     * Registers, logs in and opens the screen, then waits for the sex label to show the value
     * expected for a new user before any dialog is used.
     */
    private PersonalInfoActivity open() {
        register(PHONE);
        login(PHONE);
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        await(() -> "男".equals(text(info, R.id.tv_sex)));
        return info;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks the source in the head dialog; returns the intent it started. */
    private static Intent pick(PersonalInfoActivity info, int source) {
        click(info.findViewById(R.id.ll_head));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(source));
        // Choosing a source must close the head dialog.
        assertFalse(dialog.isShowing());
        // Takes the next intent from the shadow's queue, so each call consumes one
        // started-for-result intent.
        return shadowOf(info).getNextStartedActivityForResult().intent;
    }

    @Test
    public void headFromGalleryAndCamera() throws Exception {
        PersonalInfoActivity info = open();
        // The Sp key under which the screen keeps the local path of this user's head picture.
        String key = "head" + cloud.user(PHONE).uid;
        // the gallery's permission is asked first: refused, nothing opens; granted, the gallery opens
        Intent ask = pick(info, R.id.tv_sel_pic);
        // Before the permission is granted, the started intent is the system permission request,
        // not the gallery.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(info).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // A denied result shows the no-permission toast and starts nothing, so the queue stays
        // empty.
        info.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有权限,无法选择图片", toast());
        assertNull(shadowOf(info).getNextStartedActivityForResult());
        // The permission is granted in the application shadow as well as in the callback result
        // before the gallery is expected to open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        info.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A 1600x1200 source, larger than the saved head, so the scaling on save can be seen.
        File photo = new File(info.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", photo);
        // a cancelled pick changes nothing
        shadowOf(info).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertNull(Sp.getSpInstance().getString(key));
        // A successful pick hands the photo's file URI back as the result data.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        await(() -> "头像上传成功".equals(toast()));
        String fromGallery = Sp.getSpInstance().getString(key);
        assertTrue(fromGallery.startsWith(info.getFilesDir().getPath()));
        // The saved copy is 800 pixels wide, half of the 1600 source, so a gallery picture is
        // scaled down before it is saved.
        assertEquals(800, ImageIO.read(new File(fromGallery)).getWidth());
        String uploaded = cloud.user(PHONE).image;
        // The image URL the cloud stored contains a head/ segment.
        assertTrue(uploaded.contains("head/"));

        // Granted up front, so picking the camera starts the capture intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent camera = pick(info, R.id.tv_take);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // The camera returns its picture as a Bitmap in the "data" extra.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        // Waits for the Sp path to move away from the gallery file, which means a second file was
        // written.
        await(() -> !fromGallery.equals(Sp.getSpInstance().getString(key)));
        // The 160-wide shot is saved at its own width, so a small picture is not enlarged.
        assertEquals(160, ImageIO.read(new File(Sp.getSpInstance().getString(key))).getWidth());
        await(() -> !uploaded.equals(cloud.user(PHONE).image));
        // leaving drops the screen from the picker
        info.onBackPressed();
        // A result delivered after leaving saves nothing. The files directory still holds only the
        // two pictures written so far: the gallery copy and the camera copy.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertEquals(2, info.getFilesDir().list().length);
    }

    @Test
    public void nicknameSexAndAgeDialogs() {
        PersonalInfoActivity info = open();
        click(info.findViewById(R.id.ll_nick_name));
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.et_name);
        // The nickname field's hint is the current nickname, which is the phone number for a new
        // user.
        assertEquals(PHONE, name.getHint().toString());
        name.setText("小明");
        click(rename.findViewById(R.id.tv_confirm));
        await(() -> "小明".equals(text(info, R.id.tv_nick_name)));
        assertEquals("小明", cloud.user(PHONE).nickname);

        // sex: the current one is preselected; another one picked and confirmed is saved
        click(info.findViewById(R.id.ll_sex));
        Dialog sex = ShadowDialog.getLatestDialog();
        ListView sexes = sex.findViewById(R.id.lv_values);
        assertEquals(0, sexes.getCheckedItemPosition());
        // Clicks position 1 as a tap would, so the list's own check handling runs.
        sexes.performItemClick(null, 1, 1);
        click(sex.findViewById(R.id.tv_confirm));
        // Confirm closes the dialog at once; the label is awaited afterwards because the save goes
        // through the cloud.
        assertFalse(sex.isShowing());
        await(() -> "女".equals(text(info, R.id.tv_sex)));
        assertEquals("2", cloud.user(PHONE).sex);

        // age: "0" is not in 1..100, so nothing is preselected and confirm alone keeps the age
        click(info.findViewById(R.id.ll_age));
        Dialog age = ShadowDialog.getLatestDialog();
        ListView ages = age.findViewById(R.id.lv_values);
        assertEquals(ListView.INVALID_POSITION, ages.getCheckedItemPosition());
        // Confirm with nothing checked leaves the label at "0" immediately, with no await.
        click(age.findViewById(R.id.tv_confirm));
        assertEquals("0", text(info, R.id.tv_age));
        click(info.findViewById(R.id.ll_age));
        age = ShadowDialog.getLatestDialog();
        ages = age.findViewById(R.id.lv_values);
        // Position 29 is age 30, because the list starts at 1.
        ages.performItemClick(null, 29, 29);
        click(age.findViewById(R.id.tv_confirm));
        await(() -> "30".equals(text(info, R.id.tv_age)));
        // The cloud stores a birth date whose year is the current year minus the chosen age.
        assertTrue(cloud.user(PHONE).birth.startsWith((Calendar.getInstance().get(Calendar.YEAR) - 30) + "-"));
        click(info.findViewById(R.id.ll_age));
        ages = ShadowDialog.getLatestDialog().findViewById(R.id.lv_values);
        // Reopened after saving, the dialog preselects position 29 again, so the label's 30 maps
        // back to its position.
        assertEquals(29, ages.getCheckedItemPosition());
        // Cancel closes the dialog and leaves the age unchanged.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
