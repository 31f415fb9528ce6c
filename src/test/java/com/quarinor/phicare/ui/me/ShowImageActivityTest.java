/*
 * Tests how an avatar is chosen, cropped, uploaded and shown. A dialog opened from an avatar view
 * offers the camera or the album. The first test answers the camera intent by writing a photo to
 * its output file, passes the crop through MePage.crop, and compares the download from the
 * account's head picture URL byte for byte with the cropped file. It then opens the full-size view
 * from the me page. The other tests cover the permission requests made before the camera or album
 * opens, and the paths where no camera app resolves or the album returns an unreadable file.
 */
package com.quarinor.phicare.ui.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.me.info.PersonInfoSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest extends AppTestSupport {

    /**
     * Grants both permissions on the application shadow, so the screens' own checks pass without
     * requesting them.
     */
    private static void grantCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Clicks the avatar view, then picks the choice by its text in the dialog that click showed.
     */
    private static void chooseInAvatarDialog(Activity screen, int avatarId, String choice) {
        screen.findViewById(avatarId).performClick();
        MePage.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
    }

    @Test
    public void takeAPhotoCropItAndSeeItFullSizeFromTheMePage() throws Exception {
        signIn();
        grantCameraAndStorage();
        PersonInfoModifyActivity profile = MePage.open("My profile", PersonInfoModifyActivity.class);
        chooseInAvatarDialog(profile, R.id.old_avatar, "Take a photo");
        Intent camera = MePage.nextStarted(profile);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen tells the camera where to write through EXTRA_OUTPUT; MePage.photo writes the
        // photo to that same path, as a camera app would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        MePage.photo(new File(output.getPath()));
        // The result carries no data intent, so the screen can only take the picture from the
        // output file it chose.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // MePage.crop returns the path of the cropped picture, used below as the expected upload.
        String cropped = MePage.crop(profile);
        waitFor(() -> ShadowToast.showedToast("The avatar has been saved"));

        // The cropped picture is the account's avatar at the file service.
        String url = AccountManager.getInstance().getHeadPictureUrl();
        // The picture is read back from its URL, proving the upload holds exactly the cropped
        // bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), in.readAllBytes());
        }

        // A new main page is built, so its me tab reads the account's updated avatar.
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        main.findViewById(R.id.me_avatar).performClick();
        Intent show = MePage.nextScreen(main);
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
        ShowImageActivity screen = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
        assertEquals("My avatar", MePage.title(screen));
        ImageView avatar = (ImageView) screen.findViewById(R.id.my_avatar);
        // Glide loads the picture in the background; the wait ends once its bitmap drawable is set
        // on the view.
        waitFor(() -> avatar.getDrawable() instanceof GlideBitmapDrawable);
        // The square crop, not the 640 x 480 photo.
        Bitmap shown = ((GlideBitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals(shown.getWidth(), shown.getHeight());
    }

    @Test
    public void theCameraAndTheAlbumAskForTheirPermissionsFirst() {
        // The WeChat sign-in finishes the login screen, and the intent it started builds the
        // profile wizard used below.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wechat).performClick();
        waitFor(login::isFinishing);
        PersonInfoSettingActivity wizard = Robolectric.buildActivity(PersonInfoSettingActivity.class,
                MePage.nextScreen(login)).setup().get();

        // Granted, the camera opens.
        chooseInAvatarDialog(wizard, R.id.image_avatar, "Take a photo");
        // Nothing is granted yet, so choosing the camera only requests permissions, with code 100,
        // and starts no activity.
        ShadowActivity.PermissionsRequest request = shadowOf(wizard).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertNull(MePage.nextStarted(wizard));
        grantCameraAndStorage();
        // The grant is made on the shadow before the callback, so any check the screen repeats on
        // the result also passes.
        wizard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Only after the grant does the camera intent start.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, MePage.nextStarted(wizard).getAction());

        // Denied, the album does not.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseInAvatarDialog(wizard, R.id.image_avatar, "Choose from album");
        request = shadowOf(wizard).getLastRequestedPermission();
        // The album request uses its own code, 1, so the two callbacks can be told apart.
        assertEquals(1, request.requestCode);
        wizard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // With the storage permission denied, no album intent is started.
        assertNull(MePage.nextStarted(wizard));
    }

    @Test
    public void noCameraAppOrAnUnreadablePictureChangesNothing() {
        signIn();
        grantCameraAndStorage();
        PersonInfoModifyActivity profile = MePage.open("My profile", PersonInfoModifyActivity.class);
        String before = AccountManager.getInstance().getHeadPictureUrl();

        // With checkActivities on, starting an intent that no activity resolves fails; here that
        // is the camera, and the screen answers with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        chooseInAvatarDialog(profile, R.id.avatar_area, "Take a photo");
        assertEquals("The camera cannot be used", ShadowToast.getTextOfLatestToast());
        // Turned off again so the album intent can start although no app resolves it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // The album gives a picture that cannot be read: the crop screen closes without one.
        chooseInAvatarDialog(profile, R.id.avatar_area, "Choose from album");
        Intent album = MePage.nextStarted(profile);
        // The returned URI points into the cache directory at a file that was never written.
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(
                Uri.fromFile(new File(profile.getCacheDir(), "gone.jpg"))));
        // The profile screen passes the album picture on to the crop screen.
        Intent crop = MePage.nextScreen(profile);
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        // At setup the crop screen finds it cannot open the picture, shows this toast and
        // finishes.
        assertEquals("The picture could not be opened", ShadowToast.getTextOfLatestToast());
        assertTrue(clip.isFinishing());
        // Its result is handed back, so the profile screen handles the failed crop like any other
        // result.
        shadowOf(profile).receiveResult(crop, shadowOf(clip).getResultCode(),
                shadowOf(clip).getResultIntent());
        // The head picture URL is unchanged, so neither failed path uploaded anything.
        assertEquals(before, AccountManager.getInstance().getHeadPictureUrl());
    }
}
