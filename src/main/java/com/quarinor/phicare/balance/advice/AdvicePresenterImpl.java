package com.quarinor.phicare.balance.advice;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.request.FeedbackSubmitter;
import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.util.CommonUtils;

import java.io.File;
import java.util.List;

import rx.functions.Action1;

/**
 * Uploads the images of an advice to the hermes file service one at a time, and submits the
 * advice text with the images' addresses as the user's feedback. The loading dialog that the
 * screen shows for an upload is dismissed when the upload ends.
 */
public class AdvicePresenterImpl implements AdviceContract.AdvicePresenter {

    /** Where the camera writes the photo to add. */
    public static final String CAMERA_IMAGE_PATH =
            new File(Environment.getExternalStorageDirectory(), "phicare_advice.jpg").getPath();

    private final AdviceContract.AdviceView view;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Activity activity;

    public AdvicePresenterImpl(AdviceContract.AdviceView view) {
        this.view = view;
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uploadImage(String localPath) {
        if (localPath == null) {
            // The picked image has no file: nothing to upload (after the screen's dialog shows).
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onImageUploaded(null);
                }
            });
            return;
        }
        AccountApiClient.getExistingInstance().uploadPicture(new File(localPath),
                new Action1<String>() {
                    @Override
                    public void call(String imageUrl) {
                        onImageUploaded(imageUrl);
                    }
                });
    }

    @Override
    public void submitAdvice(String content, List<String> imageUrls) {
        new FeedbackSubmitter().submitFeedback(PhiCareApp.ACCOUNT_APP_ID, content, imageUrls,
                new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        if (isScreenOpen()) {
                            view.onSubmitResult(0);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        if (isScreenOpen()) {
                            view.onSubmitResult(errorCode);
                        }
                    }
                });
    }

    private void onImageUploaded(String imageUrl) {
        CommonUtils.dismissLoadingDialog();
        if (isScreenOpen()) {
            view.addImageThumbnail(imageUrl);
        }
    }

    private boolean isScreenOpen() {
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }
}
