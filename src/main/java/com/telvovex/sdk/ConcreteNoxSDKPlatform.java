/*
 * Adapts the exported SDK interface onto an internal pay context, a user context and a plugin
 * proxy. init must run first, with an Activity: it builds the NoxPayContext from local app info
 * plus the caller's id, key and sign, binds plugins through the proxy, and creates the UserContext
 * wrapper. It then asks for three permissions and continues into wrapper.init whether they are
 * granted or denied. Later calls either run a callable over noxContext directly or hand it to the
 * wrapper, along with a callback that converts the internal ApiResponse into an exported NoxEvent
 * for the game's listener. The status field gates re-init and consumes; it changes only through
 * setStatus and noxDestroy.
 */
package com.telvovex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telvovex.sdk.app.callback.AppCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.dialog.DialogManager;
import com.telvovex.sdk.error.codes.ErrorCodes;
import com.telvovex.sdk.logging.SessionTracker;
import com.telvovex.sdk.logging.setup.LogBootstrap;
import com.telvovex.sdk.payment.callback.ConsumeFinishCallback;
import com.telvovex.sdk.plugin.callable.ActivityResultCallable;
import com.telvovex.sdk.plugin.callable.ConsumeCallable;
import com.telvovex.sdk.plugin.callable.ConsumeOlderCallable;
import com.telvovex.sdk.plugin.callable.CreateRoleCallable;
import com.telvovex.sdk.plugin.callable.EntryGameCallable;
import com.telvovex.sdk.plugin.callable.ExitGameCallable;
import com.telvovex.sdk.plugin.callable.LogCallable;
import com.telvovex.sdk.plugin.callable.LoginCallable;
import com.telvovex.sdk.plugin.callable.LogoutCallable;
import com.telvovex.sdk.plugin.callable.SwitchAccountCallable;
import com.telvovex.sdk.plugin.proxy.IPluginContextProxy;
import com.telvovex.sdk.plugin.proxy.PluginContextProxy;
import com.telvovex.sdk.plugin.utils.PluginUtils;
import com.telvovex.sdk.user.callback.ActionReporter;
import com.telvovex.sdk.user.callback.BindCallback;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.telvovex.sdk.utils.AppUtils;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSUserEntity;
import com.noxgroup.app.util.permissions.NoxPermissions;
import com.noxgroup.app.util.permissions.OnRequestPermissionCallback;

import java.util.List;

/**
 * Implementation of the NoxSDKPlatform interface.
 */
public class ConcreteNoxSDKPlatform implements NoxSDKPlatform {

  /**
   * Can be supplied through setPluginProxy before init; init only creates a default
   * PluginContextProxy when none is held, and calls initProxy on whichever one it has on every
   * init.
   */
  private IPluginContextProxy proxy;
  /**
   * Null until the first init and replaced with a new instance on each later init; methods that
   * read it assume init has already run.
   */
  private com.telvovex.sdk.noxpay.NoxPayContext noxContext;

  /**
   * Passed to requestPermissions; both permission callbacks ignore results carrying any other
   * request code.
   */
  private static final int REQUEST_CODE_COMMON_PERMISSION = 0x70;

  /**
   * Starts as NOT_INIT; this class only writes it in noxDestroy and setStatus, so INITIALIZING and
   * INIT_SUCCESS arrive through setStatus.
   */
  private int status = ErrorCodes.NOT_INIT;

  /**
   * Built lazily once by getLogAgent and not rebuilt when a later init replaces noxContext.
   */
  private ConcreteNoxLogAgent agent = null;
  /**
   * Created on the first init with the noxContext of that moment; later inits keep this instance
   * even though they replace noxContext.
   */
  private UserContext wrapper;

  /**
   * Logging setup failures are printed and swallowed, so construction always completes and the
   * context is stored before setup is attempted.
   */
  public ConcreteNoxSDKPlatform(Context context) {
    this.context = context;
    try {
      LogBootstrap.init(context);
      Logger.init(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Leaves context null, so getContext and noxDestroy see no context when this constructor is
   * used.
   */
  public ConcreteNoxSDKPlatform() {
    Logger.info("ConcreteNoxSDKPlatform", "Constructor For Loader Check");
  }

  private Context context;

  /**
   * Synchronized on the same lock as init; the wrapper's result is converted to the exported
   * KSAppEntity event and passed to a possibly null listener.
   */
  private synchronized void initDetail(final Context context, final com.telvovex.sdk.export.listener.OnInitListener listener) {
    wrapper.init(context, new AppCallback() {
      @Override
      public void finish(ApiResponse<KSAppEntity> response) {
        com.telvovex.sdk.export.listener.NoxEvent event =
          PluginUtils.copyNoxEventToExport(response, com.telvovex.sdk.export.entity.KSAppEntity.class);
        notifyGameListener(listener, event);
      }
    });
  }


  /**
   * Starts from locally gathered app info, then overwrites the app id and key with the caller's
   * values; the package sign is replaced only when the caller supplies one, otherwise the locally
   * gathered value stays.
   */
  private void initPayContext(com.telvovex.sdk.export.entity.KSAppEntity entity, Context context) {
    KSAppEntity sdkEntity = AppUtils.getAppInfo(context);

    sdkEntity.setAppId(entity.getAppId());
    sdkEntity.setAppKey(entity.getAppKey());
    if (entity.getPackageSign() != null)
      sdkEntity.setPackageSign(entity.getPackageSign());

    // Logs the previous pay context before it is replaced, which is null on the first init.
    Logger.debug("ConcreteNoxSDKPlatform", "noxContext===>" + noxContext);
    noxContext = new com.telvovex.sdk.noxpay.NoxPayContext(context, sdkEntity);
  }

  /**
   * Builds an event carrying only the code and its message, with no data; a null listener is
   * silently skipped.
   */
  private <T> void notifyGameListener(int errorCode, com.telvovex.sdk.export.listener.NoxEventListener<T> listener) {
    com.telvovex.sdk.export.listener.NoxEvent<T> event = new com.telvovex.sdk.export.listener.NoxEvent<T>(errorCode);
    event.setMessage(ErrorCodes.getMessage(errorCode));
    if (listener != null) listener.finish(event);
  }

  private <T> void notifyGameListener(
    final com.telvovex.sdk.export.listener.NoxEventListener<T> listener,
    final com.telvovex.sdk.export.listener.NoxEvent<T> event) {
    if (listener != null) listener.finish(event);
  }

  public void gameLog(
    com.telvovex.sdk.export.entity.KSPointLogEntity.NoxLogType type,
    com.telvovex.sdk.export.entity.KSPointLogEntity entity,
    com.telvovex.sdk.export.listener.OnLogEndListener listener) {
    // Runs the callable directly instead of through the wrapper, so no converting callback is
    // involved.
    LogCallable callable = new LogCallable(noxContext, type, entity, listener);
    callable.run();
  }

  public Context getContext() {
    return context;
  }

  @Override
  public INoxLogAgent getLogAgent() {
    // Returns null before init; once created, the agent is reused even after noxContext changes.
    if (noxContext != null && agent == null) {
      agent = new ConcreteNoxLogAgent();
      agent.init(noxContext);
    }
    return agent;
  }

  public com.telvovex.sdk.noxpay.NoxPayContext getPayContext() {
    return noxContext;
  }

  @Override
  public int getStatus() {
    return status;
  }

  public String getVersion() {
    return "4.7";
  }

  @Override
  public synchronized void init(com.telvovex.sdk.export.entity.KSAppEntity entity, final Context context,
                final com.telvovex.sdk.export.listener.OnInitListener listener) {
    // Required because the permission request below casts this context to Activity.
    if (!(context instanceof Activity)) {
      throw new IllegalArgumentException("The Context must be a context of Activity!");
    }
    // Order matters: the pay context must exist before plugins are bound to it and before the
    // wrapper is first built around it.
    initPayContext(entity, context);
    if (proxy == null) {
      proxy = new PluginContextProxy();
    }
    proxy.initProxy();
    noxContext.bindPlugins(proxy);
    if (wrapper == null) {
      wrapper = new UserContext(this, noxContext);
    }
    // Checked only after the context, proxy and wrapper setup, so a repeated init still rebuilds
    // the pay context. Example: with status INIT_SUCCESS, the listener gets an event with that
    // code and its message, and no permission request is made.
    if (status == ErrorCodes.INITIALIZING || status == ErrorCodes.INIT_SUCCESS) {
      notifyGameListener(status, listener);
      return;
    }
    // Initialization continues whether the permissions are granted or denied.
    NoxPermissions.requestPermissions(new OnRequestPermissionCallback() {
      @Override
      public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Results for other request codes are ignored, so initDetail runs only for this request.
        if (REQUEST_CODE_COMMON_PERMISSION == requestCode) {
          initDetail(context, listener);
        }
      }

      @Override
      public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (REQUEST_CODE_COMMON_PERMISSION == requestCode) {
          initDetail(context, listener);
        }
      }
    }, (Activity) context, REQUEST_CODE_COMMON_PERMISSION, "android.permission.WRITE_EXTERNAL_STORAGE",
      "android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO");

  }

  @Override
  public void noxActivityResult(int requestCode, int resultCode, Intent data) {
    // Forwards the activity result unchanged; the callable over the current pay context handles
    // it.
    ActivityResultCallable callable = new ActivityResultCallable(noxContext, requestCode, resultCode, data);
    callable.run();
  }

  @Override
  public void noxBindTel(String phoneNumber, final com.telvovex.sdk.export.listener.OnBindTelListener listener) {
    // The listener is called directly in the callback, so it must be non-null, unlike the paths
    // that go through notifyGameListener.
    noxContext.getUserContext().bindTel(phoneNumber, new BindCallback() {

      @Override
      public void finish(ApiResponse<KSUserEntity> response) {
        com.telvovex.sdk.export.listener.NoxEvent event =
          PluginUtils.copyNoxEventToExport(response, com.telvovex.sdk.export.entity.KSUserEntity.class);
        listener.finish(event);
      }
    });
  }

  @Override
  public boolean noxCheckLogin() {
    return noxContext.getUserContext().isLoggedIn();
  }

  @Override
  public void noxConsume(com.telvovex.sdk.export.entity.KSConsumeEntity entity, com.telvovex.sdk.export.entity.KSUserRoleEntity roleInfoEntity,
               final com.telvovex.sdk.export.listener.OnConsumeListener listener) {
    // Starts a tracked session; the early return below closes it with exit_not_init.
    SessionTracker.getInstance().start("ctx_start_consume");
    // Only INITIALIZING blocks the purchase; NOT_INIT and any other status proceed.
    if (status == ErrorCodes.INITIALIZING) {
      notifyGameListener(status, listener);
      SessionTracker.getInstance().end("exit_not_init");
      return;
    }
    // Clears these three fields on the caller's entity before it reaches the callable, so they
    // never carry values the caller set.
    entity.setExKey(null);
    entity.setDisKey(null);
    entity.setRechargeOrderId(null);
    ConsumeFinishCallback consumeFinishCallback = new ConsumeFinishCallback() {
      @Override
      public void finish(ApiResponse<com.nox.client.entity.KSConsumeEntity> response) {
        com.telvovex.sdk.export.listener.NoxEvent event =
          PluginUtils.copyNoxEventToExport(response, com.telvovex.sdk.export.entity.KSConsumeEntity.class);
        listener.finish(event);
      }

    };
    // The listener is passed to the callable as well as being reached through the converting
    // callback.
    ConsumeCallable callable = new ConsumeCallable(
      noxContext,
      entity,
      roleInfoEntity,
      listener);
    wrapper.run(callable, consumeFinishCallback);
  }

  @Override
  public void noxConsume(com.telvovex.sdk.export.entity.KSConsumeEntity entity, final com.telvovex.sdk.export.listener.OnConsumeListener listener) {
    Logger.debug("ConcreteSDKPlatform", "noxConsume start");
    SessionTracker.getInstance().start("ctx_start_consume");
    if (status == ErrorCodes.INITIALIZING) {
      notifyGameListener(status, listener);
      SessionTracker.getInstance().end("exit_not_init");
      return;
    }
    entity.setExKey(null);
    entity.setDisKey(null);
    entity.setRechargeOrderId(null);
    ConsumeFinishCallback consumeFinishCallback = new ConsumeFinishCallback() {
      @Override
      public void finish(ApiResponse<com.nox.client.entity.KSConsumeEntity> response) {
        com.telvovex.sdk.export.listener.NoxEvent event =
          PluginUtils.copyNoxEventToExport(response, com.telvovex.sdk.export.entity.KSConsumeEntity.class);
        listener.finish(event);
      }
    };
    ConsumeOlderCallable callable = new ConsumeOlderCallable(noxContext,
      entity,
      listener);
    wrapper.run(callable, consumeFinishCallback);
  }

  @Override
  public void noxCreateRole(com.telvovex.sdk.export.entity.KSUserRoleEntity entity, com.telvovex.sdk.export.listener.OnCreateRoleListener listener) {
    CreateRoleCallable callable = new CreateRoleCallable(noxContext, entity, listener);
    callable.run();
  }

  @Override
  public void noxDestroy() {
    Logger.info("platform", "NoxDestroy");
    // Dialogs are dismissed first; resetting status to NOT_INIT lets the next init go through the
    // full path again. Logout runs only when a pay context exists.
    DialogManager.dismissAll(context);
    status = ErrorCodes.NOT_INIT;
    if (noxContext != null) noxContext.logoutAll();
    SessionTracker.getInstance().end("exit_kill");
  }

  @Override
  public void noxDirectLogout(final com.telvovex.sdk.export.listener.OnLogoutListener listener) {
    // On completion the user is cleared with the same response before the listener is told, so the
    // listener sees the already cleared state.
    noxContext.getUserContext().logout(new ActionReporter() {
      @Override
      public void finish(ApiResponse<KSUserEntity> response) {
        com.telvovex.sdk.export.listener.NoxEvent event =
          PluginUtils.copyNoxEventToExport(response, com.telvovex.sdk.export.entity.KSUserEntity.class);
        noxContext.getUserContext().clearUser(response);
        listener.finish(event);
      }
    });
  }

  @Override
  public void noxEntryGame(com.telvovex.sdk.export.entity.KSUserRoleEntity entity, com.telvovex.sdk.export.listener.OnEntryListener listener) {
    EntryGameCallable callable = new EntryGameCallable(noxContext, entity, listener);
    callable.run();
  }

  @Override
  public void noxExit(com.telvovex.sdk.export.listener.OnExitListener listener) {
    Log.d("ConcreteNoxSDKPlatform", "noxExit");
    ExitGameCallable callable = new ExitGameCallable(noxContext, listener);
    callable.run();
  }

  @Override
  public void noxLogin(com.telvovex.sdk.export.entity.KSUserEntity userEntity, final com.telvovex.sdk.export.listener.OnLoginListener listener) {
    // Goes through the wrapper, whose result is converted to a KSUserEntity event and delivered to
    // a possibly null listener.
    LoginCallable callable = new LoginCallable(noxContext, userEntity, listener);
    wrapper.run(callable, new LoginCallback() {
      @Override
      public void finish(ApiResponse<KSUserEntity> response) {
        com.telvovex.sdk.export.listener.NoxEvent event =
          PluginUtils.copyNoxEventToExport(response, com.telvovex.sdk.export.entity.KSUserEntity.class);
        notifyGameListener(listener, event);
      }

    });
  }

  @Override
  public void noxLogin(final com.telvovex.sdk.export.listener.OnLoginListener listener) {
    // Same flow as the overload above, but the callable receives no user entity.
    LoginCallable callable = new LoginCallable(noxContext, listener);
    wrapper.run(callable, new LoginCallback() {
      @Override
      public void finish(ApiResponse<KSUserEntity> response) {
        com.telvovex.sdk.export.listener.NoxEvent event =
          PluginUtils.copyNoxEventToExport(response, com.telvovex.sdk.export.entity.KSUserEntity.class);
        notifyGameListener(listener, event);
      }

    });
  }

  @Override
  public void noxLogout(com.telvovex.sdk.export.listener.OnLogoutListener listener) {
    // Runs directly, unlike noxDirectLogout, which calls the user context's logout and clears the
    // user itself.
    LogoutCallable callable = new LogoutCallable(noxContext, listener);
    callable.run();
  }

  @Override
  public void noxPause() {
    Logger.info("platform", "NoxPause");
    // The foreground flag is set before the state is dispatched, so handlers of that state already
    // see it.
    DialogManager.foreground = false;
    DialogManager.dispatchState(12);
  }

  @Override
  public void noxResume() {
    Logger.info("platform", "NoxResume");
    DialogManager.foreground = true;
    DialogManager.dispatchState(1);
  }

  @Override
  public void noxSendGameInfo(String roleId, String roleName, String roleGrade, String serverId, String serverName,
                String corporationName, String gameCoins) {
    // Forwards the role fields unchanged, in the order received.
    noxContext.submitRoleInfo(roleId, roleName, roleGrade, serverId, serverName, corporationName, gameCoins);
  }

  @Override
  public void noxSwitchAccount(com.telvovex.sdk.export.entity.KSUserEntity userEntity,
                 final com.telvovex.sdk.export.listener.OnLoginListener listener) {
    SwitchAccountCallable callable = new SwitchAccountCallable(noxContext, userEntity, listener);
    // Uses runSwitch rather than run; the converted event reaches the listener through the
    // null-checked notify path.
    wrapper.runSwitch(callable, new LoginCallback() {
      @Override
      public void finish(ApiResponse<KSUserEntity> response) {
        com.telvovex.sdk.export.listener.NoxEvent event =
          PluginUtils.copyNoxEventToExport(response, com.telvovex.sdk.export.entity.KSUserEntity.class);
        notifyGameListener(listener, event);
      }

    });
  }

  @Override
  public void noxUserCenter() {
    noxContext.getUserContext().showUserCenter();
  }

  @Override
  public void registerLogoutListener(final com.telvovex.sdk.export.listener.OnLogoutListener listener) {
    // Each call adds a new wrapping callback; the game listener is invoked directly, so it must be
    // non-null.
    noxContext.getUserContext().addLogoutListener(new ActionReporter() {

      @Override
      public void finish(ApiResponse<KSUserEntity> response) {
        com.telvovex.sdk.export.listener.NoxEvent event =
          PluginUtils.copyNoxEventToExport(response, com.telvovex.sdk.export.entity.KSUserEntity.class);
        listener.finish(event);
      }

    });

  }

  public void registerSwitchAccountListener(final com.telvovex.sdk.export.listener.OnLoginListener listener) {
    // Like registerLogoutListener, but for switch results, delivered as KSUserEntity events.
    noxContext.getUserContext().addSwitchListener(new LoginCallback() {

      @Override
      public void finish(ApiResponse<KSUserEntity> response) {
        com.telvovex.sdk.export.listener.NoxEvent event =
          PluginUtils.copyNoxEventToExport(response, com.telvovex.sdk.export.entity.KSUserEntity.class);
        listener.finish(event);
      }

    });

  }

  /**
   * The object is cast without a check, so a value that isn't an IPluginContextProxy throws
   * ClassCastException here. It must be set before init to replace the default proxy.
   */
  public void setPluginProxy(Object proxy) {
    this.proxy = (IPluginContextProxy) proxy;
  }

  /**
   * The only way this class reaches INITIALIZING or INIT_SUCCESS, which decide whether init
   * returns early and whether consumes are refused.
   */
  public void setStatus(int status) {
    this.status = status;
  }

}
