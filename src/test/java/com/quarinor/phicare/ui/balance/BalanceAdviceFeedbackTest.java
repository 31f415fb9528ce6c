/*
 * Tests the advice and feedback screen with Robolectric, replacing the system media documents
 * provider with an in-memory Album. The Album maps each picked document address to a PNG file the
 * test writes. pick() takes the same add, album and chooser steps a user does and answers the
 * chooser with a document address, and photo() creates the file behind that address. The tests
 * check the image list and the add button, the 300-character cap on the text, and the block on
 * adding while an upload is held back on a TestScheduler. They also check a camera photo taken
 * across a recreated screen, and that the submitted text and image bytes reach the service
 * unchanged.
 */
package com.quarinor.phicare.ui.balance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.balance.advice.AdvicePresenterImpl;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class BalanceAdviceFeedbackTest extends AppTestSupport {

    /** The phone's photo album: the documents that the picker hands back, with their files. */
    public static class Album extends ContentProvider {
        /**
         * Filled by photo() and looked up by the exact Uri in query().
         */
        final Map<Uri, String> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            // Every query answers with one row holding only the DATA column: the file path stored
            // for that exact address, or null for an address never added. Projection, selection,
            // arguments and order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {files.get(uri)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every document reports itself as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not used here: insert returns no address, and delete and update report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The instance registered before each test, kept so photo() can add files to it.
     */
    private Album album;

    /**
     * Files in the order photo() created them. With photo(1) to photo(4) called in turn, photo(n)
     * sits at index n - 1.
     */
    private final List<File> photos = new ArrayList<>();

    @Before
    public void setUpTheAlbum() {
        // Registers Album under the authority used by the addresses photo() builds, so the
        // screen's content queries for them reach it.
        album = Robolectric.setupContentProvider(Album.class, "com.android.providers.media.documents");
    }

    /** A photo of the album, a small PNG of its own colour. */
    private Uri photo(int number) throws IOException {
        // Each photo is 40 by 30 pixels with the pixel at (number, number) set to 0x204080 times
        // number, so different numbers give different files. For example, photo(2) sets pixel (2,
        // 2) to 0x408100. Number must stay below 30, or setRGB throws.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(number, number, 0x204080 * number);
        // The temporary file is removed when the JVM exits.
        File file = File.createTempFile("photo" + number, ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        photos.add(file);
        // The address ends in the number, so photo(3) gives .../document/image%3A3. The same Uri
        // is the key stored in album.files.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A"
                + number);
        album.files.put(uri, file.getPath());
        return uri;
    }

    /** Adds a photo from the album as the user does: add, album, pick. */
    private static void pick(BalanceAdviceFeedback activity, Uri photo) {
        activity.findViewById(R.id.add_advice_img_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_btn).performClick();
        // The album button must start a chooser for a result. That request is answered with
        // RESULT_OK and the photo's address as data, as a picker would.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /**
     * Holds one child view per image shown.
     */
    private static LinearLayout images(BalanceAdviceFeedback activity) {
        return (LinearLayout) activity.findViewById(R.id.advice_img_list);
    }

    /**
     * Reads the whole body at the address into memory, looping until read returns -1 at the end of
     * the stream. The try block closes the stream even when reading fails.
     */
    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void adviceWithUpToFourImagesReachesTheService() throws Exception {
        signIn();
        // The screen is reached the way a user reaches it. The test taps the Me tab, then the list
        // row at the index of "Advice and feedback" in the me_list array, and builds the screen
        // from the intent that tap started.
        MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        home.findViewById(R.id.tab_me).performClick();
        ListView list = (ListView) home.findViewById(R.id.lv_me);
        list.performItemClick(null, Arrays.asList(home.getResources().getStringArray(R.array.me_list))
                .indexOf("Advice and feedback"), 0);
        BalanceAdviceFeedback activity = Robolectric.buildActivity(BalanceAdviceFeedback.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // Uploads finish asynchronously, so after each pick the test waits until exactly i images
        // show. The count copy is needed because the lambda takes only effectively final values.
        for (int i = 1; i <= 4; i++) {
            pick(activity, photo(i));
            int count = i;
            waitFor(() -> images(activity).getChildCount() == count);
        }
        // With four images the add button hides. Deleting the second image, photo 2, brings it
        // back.
        assertEquals(View.GONE, activity.findViewById(R.id.add_advice_img_btn).getVisibility());
        images(activity).getChildAt(1).findViewById(R.id.del_advice_img_btn).performClick();
        assertEquals(3, images(activity).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_advice_img_btn).getVisibility());

        ((EditText) activity.findViewById(R.id.advice_edit)).setText("The scale shows kg only.");
        activity.findViewById(R.id.submit_btn).performClick();
        // The screen is expected to finish once the service accepts the feedback.
        waitFor(activity::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());

        // Reads the feedback the service recorded for this user as a JSON array, where exactly one
        // entry is expected.
        JsonArray sent = new JsonParser().parse(StandIns.control("GET",
                "https://accounts.example/standin/accounts/feedback?userId="
                        + AccountManager.getInstance().getId())).getAsJsonArray();
        assertEquals(1, sent.size());
        JsonObject advice = sent.get(0).getAsJsonObject();
        assertEquals("The scale shows kg only.", advice.get("feedback").getAsString());
        JsonArray pictures = advice.get("picture").getAsJsonArray();
        assertEquals(3, pictures.size());
        // After index 1 was deleted, the kept files are indexes 0, 2 and 3, that is photos 1, 3
        // and 4, in that order. Each uploaded picture address is downloaded and compared byte for
        // byte.
        int[] kept = {0, 2, 3};
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(Files.readAllBytes(photos.get(kept[i]).toPath()),
                    download(pictures.get(i).getAsString()));
        }
    }

    @Test
    public void theTextIsCutAtItsLimitAndNoImageIsAddedWhileOneUploads() throws Exception {
        signIn();
        BalanceAdviceFeedback activity =
                Robolectric.buildActivity(BalanceAdviceFeedback.class).setup().get();
        EditText text = (EditText) activity.findViewById(R.id.advice_edit);
        // 305 characters are set at once. The field keeps 300 and shows a toast.
        char[] long305 = new char[305];
        Arrays.fill(long305, 'a');
        text.setText(new String(long305));
        assertEquals(300, text.getText().length());
        assertEquals("At most 300 characters", ShadowToast.getTextOfLatestToast());

        // The held scheduler stands in for the IO scheduler only while pick runs, so the upload
        // that pick starts waits until triggerActions. The finally block resets the hooks even if
        // pick fails, so later work uses the normal schedulers.
        TestScheduler held = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(scheduler -> held);
        try {
            pick(activity, photo(5));
        } finally {
            RxJavaHooks.reset();
        }
        // The loading dialog is open during the upload. A tap on add then gives a toast and opens
        // no new dialog, so the latest dialog is still the same one.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        activity.findViewById(R.id.add_advice_img_btn).performClick();
        assertEquals("An image is still uploading, please wait", ShadowToast.getTextOfLatestToast());
        assertSame(loading, ShadowDialog.getLatestDialog());

        // Releasing the held work lets the upload finish: one image shows, the loading dialog
        // closes, and add again opens the dialog with the album button.
        held.triggerActions();
        waitFor(() -> images(activity).getChildCount() == 1);
        assertFalse(loading.isShowing());
        activity.findViewById(R.id.add_advice_img_btn).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.album_btn));

        // A picked document that no provider answers for adds no image.
        pick(activity, Uri.parse("content://com.example.nothing/document/1"));
        // Waits for the latest dialog to close, then checks that the image count is still one.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, images(activity).getChildCount());
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsMadeAnewIsAdded() throws Exception {
        signIn();
        // The camera route needs the camera permission and mounted external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<BalanceAdviceFeedback> controller =
                Robolectric.buildActivity(BalanceAdviceFeedback.class).setup();
        // Add, then the camera button, must start ACTION_IMAGE_CAPTURE for a result.
        controller.get().findViewById(R.id.add_advice_img_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_btn).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(controller.get()).getNextStartedActivityForResult().intent.getAction());
        // The camera app writes its photo while the screen is made anew.
        photo(1);
        // The photo's bytes are copied to CAMERA_IMAGE_PATH, replacing any earlier file there.
        Files.copy(photos.get(0).toPath(), new File(AdvicePresenterImpl.CAMERA_IMAGE_PATH).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // recreate() replaces the first instance with a new one. The result goes to the new
        // instance with no data intent, so the image can only come from the file at
        // CAMERA_IMAGE_PATH.
        BalanceAdviceFeedback activity = controller.recreate().get();
        activity.onActivityResult(BalanceAdviceFeedback.REQUEST_CAPTURE_IMAGE, Activity.RESULT_OK,
                null);
        waitFor(() -> images(activity).getChildCount() == 1);
    }
}
