/*
 * Builds a POST request task for the QR activation endpoint, typed on KSQrEntity for both request
 * and result. The getAskTask factory turns off encryption and sign checking and sets the create
 * method before returning the task. runTask applies the same two switches, registers the response
 * callback and starts the task on the shared thread pool with an empty holder.
 */
package com.telvovex.sdk.share.task;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.utils.CreateMethods;
import com.nox.client.entity.KSQrEntity;

public class QRCodeActiveTask extends BaseNoxTask<KSQrEntity, KSQrEntity> {

    public QRCodeActiveTask(BaseContext context) {
        super(context, "POST:https://pay.sdkvendor.example/ws/active/qr");
    }

    public static QRCodeActiveTask getAskTask(BaseContext context) {
        QRCodeActiveTask task = new QRCodeActiveTask(context);
        task.disableEncrypt();
        task.disableSignCheck();
        task.setCreateMethod(CreateMethods.getCreateMethod());
        return task;
    }


    private static void runTask(QRCodeActiveTask task, ResponseCallback<KSQrEntity> responseCallback) {
        task.disableEncrypt();
        task.disableSignCheck();
        task.registerCallback(responseCallback);

        // the request is sent with an empty entity holder
        EntityHolder entityHolder = new EntityHolder();
        task.executeOnExecutor(BaseNoxTask.getThreadPool(), entityHolder);
    }
}
