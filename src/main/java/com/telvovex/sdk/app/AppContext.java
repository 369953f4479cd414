/*
 * Initializes the app record against the server and keeps the outcome in a status field, then
 * answers third-party app lookups through the same requester. init answers at once when an earlier
 * init succeeded; otherwise initApp stores the entity, builds a fresh AppRequester and sends the
 * request, and its callback routes to onInitSuccess or onInitFailure. Both handlers set the
 * status, report an INIT action log and finish the caller's callback. On success they also start a
 * bundle sync through the registered contexts and submit properties. queryThirdApp reuses the
 * requester, or creates one if init never ran.
 */
package com.telvovex.sdk.app;

import android.content.Context;

import com.telvovex.lib.props.PropertiesLibrary;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.app.callback.AppCallback;
import com.telvovex.sdk.app.callback.ThirdAppCallback;
import com.telvovex.sdk.app.request.AppRequester;
import com.telvovex.sdk.bundle.BundleContext;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.logging.PointLogBuilder;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.error.codes.ErrorCodes;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSPointLogEntity;
import com.nox.client.entity.KSThirdAppEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppContext extends BaseContext {
    /**
     * Starts at NOT_INIT and changes only in onInitFailure and onInitSuccess; isInitialized and
     * init read it.
     */
    private int status = ErrorCodes.NOT_INIT;

    public AppContext(BaseContext parentContext, Context baseContext) {
        super(parentContext, baseContext);
    }

    /**
     * Replaced on every initApp call; queryThirdApp creates one only when it is still null.
     */
    private AppRequester requester;

    /**
     * Builds an INIT_FAILED result that carries the server message, which is also written into the
     * failure action log.
     */
    private void onInitFailure(final PagedResponse<KSAppEntity> response,
                               final AppCallback callback) {
        ApiResponse<KSAppEntity> tres = new ApiResponse<>(ErrorCodes.INIT_FAILED,
                response.getMessage());
        // Status is set before the callback runs, so a callback that calls isInitialized already
        // sees false.
        this.status = ErrorCodes.INIT_FAILED;
        pointLogBuilder.report(pointLogBuilder.buildActionLog(
                PointLogBuilder.ActionType.INIT,
                KSPointLogEntity.NoxActionStatus.FAILURE,
                response.getMessage()
        ));
        this.finishCallback(callback, tres);
    }

    private void onInitSuccess(final AppCallback callback) {
        ApiResponse<KSAppEntity> tres = new ApiResponse<>(ErrorCodes.INIT_SUCCESS);
        tres.setData(appEntity);

        // Bundles are synced only when a user context is registered and it is not a cloud-phone
        // login; a missing bundle context skips the sync.
        UserManager user = (UserManager) ContextRegistry.get("user_context");
        if (user != null && !user.isCloudPhoneLogin()) {
            final BundleContext bundleContext = (BundleContext) ContextRegistry.get("bundle_context");
            if (bundleContext != null) {
                bundleContext.syncBundles();
            }
        }
        // Null extras are sent as an empty string.
        String extras = getExtras() == null ? "" : getExtras().toString();
        // Any exception from submitting properties is dropped, so init is still reported as
        // successful.
        try {
            PropertiesLibrary.doSubmitProperties(getContext(), getProperties().toString(), extras, null);
        } catch (Exception e) {
        }
        this.status = ErrorCodes.INIT_SUCCESS;
        pointLogBuilder.report(pointLogBuilder.buildActionLog(
                PointLogBuilder.ActionType.INIT,
                KSPointLogEntity.NoxActionStatus.SUCCESS, ""
        ));
        this.finishCallback(callback, tres);
    }

    /**
     * A repeat call after success returns the stored appEntity without a request; after a failure
     * or before any init it re-runs initApp with the current appEntity.
     */
    public <T> void init(final AppCallback callback) {
        if (this.status == ErrorCodes.INIT_SUCCESS) {
            ApiResponse<KSAppEntity> tres = new ApiResponse<>(ErrorCodes.INIT_SUCCESS);
            tres.setData(this.appEntity);
            callback.finish(tres);
        } else {
            this.initApp(this.appEntity, new AppCallback() {
                @Override
                public void finish(ApiResponse<KSAppEntity> apiResponse) {
                    callback.finish(apiResponse);
                }

            });
        }
    }

    /**
     * The request is asynchronous, so the result reaches the callback later, while the analytics
     * properties below are replaced right away whatever the outcome.
     */
    public void initApp(final KSAppEntity entity,
                        final AppCallback callback) {
        this.appEntity = entity;
        this.requester = new AppRequester(this);
        this.requester.request(this.appEntity,
                new ResponseCallback<KSAppEntity>() {
                    @Override
                    public void onSuccess(PagedResponse<KSAppEntity> response) {
                        AppContext.this.onInitSuccess(callback);
                    }

                    @Override
                    public void onFailure(PagedResponse<KSAppEntity> response) {
                        AppContext.this.onInitFailure(response, callback);
                    }
                });


        // Analytics super properties are replaced with appId, packageName and appName; a
        // JSONException is only printed.
        JSONObject props = new JSONObject();
        try {
            props.put("appId", entity.getAppId());
            props.put("packageName", entity.getPackageName());
            props.put("appName", entity.getAppName());
            SensorsTracker.getInstance(getContext()).replaceSuperProperties(props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void queryThirdApp(KSThirdAppEntity param, String host, final ThirdAppCallback callback) {
        if (requester == null) {
            requester = new AppRequester(this);
        }
        requester.request(param, host, new ResponseCallback<KSThirdAppEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSThirdAppEntity> response) {
                List<KSThirdAppEntity> appList = response.getItems();
                // A null or empty list is routed to onFailure, so the caller gets code 1 rather
                // than a result with no data.
                if (appList == null || appList.isEmpty()) {
                    onFailure(response);
                } else {
                    // Only the first item is used, returned with code 0 and the server message.
                    KSThirdAppEntity app = appList.get(0);
                    ApiResponse<KSThirdAppEntity> tres = new ApiResponse<>(0, response.getMessage());
                    tres.setData(app);
                    AppContext.this.finishCallback(callback, tres);
                }
            }

            @Override
            public void onFailure(PagedResponse<KSThirdAppEntity> response) {
                AppContext.this.finishCallback(callback, new ApiResponse(1, response.getMessage()));
            }
        });
    }

    /**
     * True only after onInitSuccess has run; a failed init keeps it false.
     */
    public boolean isInitialized() {
        return this.status == ErrorCodes.INIT_SUCCESS;
    }
}
