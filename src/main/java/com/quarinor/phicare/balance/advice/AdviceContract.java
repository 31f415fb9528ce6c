package com.quarinor.phicare.balance.advice;

import android.app.Activity;

import java.util.List;

/**
 * The advice feedback screen and its presenter.
 */
public interface AdviceContract {

    interface AdviceView {
        /** An image has been uploaded to this address, or null when the upload failed. */
        void addImageThumbnail(String imageUrl);

        /** The advice was submitted: status 0 on success, else the error code. */
        void onSubmitResult(int status);
    }

    interface AdvicePresenter {
        /** The screen, whose end drops the replies that come later. */
        void attach(Activity activity);

        void submitAdvice(String content, List<String> imageUrls);

        void uploadImage(String localPath);
    }
}
