package com.quarinor.phicare.data.remote.http;

import com.quarinor.phicare.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Retries only responses that are not 2xx. An IOException from proceed propagates at once and is
 * not retried.
 */
public class RetryInterceptor implements Interceptor {
    public int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    // Re-sends the request until it succeeds or maxRetries retries have been made.
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Each intercepted call has its own budget. With maxRetries 3, a request is sent at most 4
        // times; with 0 or less, it is sent once.
        int retryCount = 0;
        while (true) {
            if (!response.isSuccessful() && retryCount < maxRetries) {
                retryCount++;
                Logger.d("RetryDebug", "response.isSuccessful() = " + response.isSuccessful());
                Logger.d("RetryDebug", "retryNum = " + retryCount);
                response.close();
                response = chain.proceed(request);
            } else {
                break;
            }
        }
        return response;
    }
}
