/*
 * Builds the activity QR task for the stored context, registers the caller's callback on it and
 * runs it on the shared task thread pool with a fresh, empty EntityHolder.
 */
package com.telvovex.sdk.share.request;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.callback.TaskCallback;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.share.task.QRCodeActiveTask;
import com.nox.client.entity.KSQrEntity;

/**
 * Sends the activity QR request (QRCodeActiveTask, unencrypted, no sign check) for its context.
 */
public class QrRequester {
    private final BaseContext context;

    public QrRequester(BaseContext context) {
        this.context = context;
    }

    /**
     * Returns at once; the result arrives only through the callback, and each call starts a
     * separate task.
     */
    public void request(TaskCallback<KSQrEntity> callback) {
        QRCodeActiveTask task = QRCodeActiveTask.getAskTask(context);
        task.registerCallback(callback);
        EntityHolder holder = new EntityHolder();
        task.executeOnExecutor(BaseNoxTask.getThreadPool(), holder);
    }
}
