/*
 * Acts as the root context of the pay SDK. It builds the sub-contexts, registers them in
 * ContextRegistry, holds the five plugin slots and drives app start-up. Construction registers
 * every sub-context and starts the pay-info load. bindPlugins must run before the plugin getters
 * return anything but null. initApp then chains app init, a login check, merchant init through
 * InitCallable, the upgrade check, and the loading of user, config and loader data. The role, exit
 * and logout methods change the user entity and session that the registered contexts share, and
 * they report action logs through the inherited actionLogger.
 */
package com.telvovex.sdk.noxpay;

import android.content.Context;
import android.os.Process;

import com.telvovex.sdk.app.AppContext;
import com.telvovex.sdk.app.callback.AppCallback;
import com.telvovex.sdk.bundle.BundleContext;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.api.ResultCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.download.DownloadManager2;
import com.telvovex.sdk.common.ui.dialog.DialogManager;
import com.telvovex.sdk.config.ConfigContext;
import com.telvovex.sdk.error.codes.ErrorCodes;
import com.telvovex.sdk.loader.LoaderContext;
import com.telvovex.sdk.logging.PointLogBuilder;
import com.telvovex.sdk.log.callback.PointLogListener;
import com.telvovex.sdk.log.upload.LogUploader;
import com.telvovex.sdk.noxpay.callback.PayInitCallback;
import com.telvovex.sdk.noxpay.loader.PayInitLoader;
import com.telvovex.sdk.noxpay.model.PayInitInfo;
import com.telvovex.sdk.payment.AdDownloadContext;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.plugin.callable.InitCallable;
import com.telvovex.sdk.plugin.common.init.IInitPlugin;
import com.telvovex.sdk.plugin.common.life.ILifePlugin;
import com.telvovex.sdk.plugin.common.log.IGameLogPlugin;
import com.telvovex.sdk.plugin.common.payment.IPaymentPlugin;
import com.telvovex.sdk.plugin.common.user.IUserPlugin;
import com.telvovex.sdk.plugin.def.DefaultGameLogPlugin;
import com.telvovex.sdk.plugin.def.DefaultInitPlugin;
import com.telvovex.sdk.plugin.def.DefaultLifePlugin;
import com.telvovex.sdk.plugin.def.DefaultPaymentPlugin;
import com.telvovex.sdk.plugin.def.DefaultUserPlugin;
import com.telvovex.sdk.plugin.proxy.IPluginContextProxy;
import com.telvovex.sdk.plugin.third.PluginInjector;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.share.ShareController;
import com.telvovex.sdk.upgrade.UpgradeController;
import com.telvovex.sdk.upgrade.callback.UpgradeCallback;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.callback.CheckLoginCallback;
import com.telvovex.sdk.user.callback.CreateRoleCallback;
import com.telvovex.sdk.user.callback.EnterGameCallback;
import com.telvovex.sdk.user.callback.ExitGameCallback;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSAppForceUpgradeEntity;
import com.nox.client.entity.KSPointLogEntity;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.entity.KSUserRoleEntity;

public final class NoxPayContext extends BaseContext {
	
	/**
	 * Sub-contexts built in initContexts; each receives this context and the host context and can
	 * also be reached from ContextRegistry under a string key.
	 */
	private AppContext initContext;
	private UserManager userContext;
	private ConfigContext configContext;
	private DownloadManager2 downloadContext;
	private WealthContext wealthContext;
	private PaymentContext paymentContext;
	private ShareController shareContext;
	private LoaderContext loaderContext;
	private AdDownloadContext advertisementContext;
	private BundleContext bundleContext;
	private UpgradeController upgradeContext;
	
	/**
	 * Null until bindPlugins runs initDefaultPlugins.
	 */
	private IInitPlugin initPlugin;
	private IUserPlugin userPlugin;
	private ILifePlugin lifePlugin;
	private IPaymentPlugin paymentPlugin;
	private IGameLogPlugin gameLogPlugin;
	
	/**
	 * Changes from NOT_INIT only in initApp, and only when app init reports INIT_SUCCESS.
	 */
	private int stateCode = ErrorCodes.NOT_INIT;
	
	public NoxPayContext(Context c, KSAppEntity payAppEntity) {
		super(null, c, payAppEntity);
		// The sub-contexts are registered before loadPayInfo runs, and initApp later relies on the
		// initContext and upgradeContext built here.
		loader = new PayInitLoader(c);
		initContexts();
		loadPayInfo();

	}
	
	/**
	 * Runs only after app init succeeded. A login check with code 0 leads to merchant init; any
	 * other code finishes the callback with INIT_FAILED. callback may be null.
	 */
	private void initWithCallback(final AppCallback callback){
		// 先检查登录态
		getUserContext().checkLogin(new CheckLoginCallback() {
			
			@Override
			public void finish(ApiResponse<KSUserEntity> apiResponse) {
				if(apiResponse.getCode() == 0){
					// 执行商户初始化
					new InitCallable(NoxPayContext.this, getAppEntity(), new AppCallback() {
						
						@Override
						public void finish(final ApiResponse<KSAppEntity> response) {
							
							// The InitCallable response is not inspected. The caller receives
							// INIT_SUCCESS once the upgrade check returns any code other than
							// 1914.
							final ApiResponse res = new ApiResponse<>(ErrorCodes.INIT_SUCCESS);
							// 执行升级检测，注意，是否需要强制升级在这里判断
							upgradeContext.checkAndShowUpdate(new UpgradeCallback() {
								
								@Override
								public void finish(ApiResponse<KSAppForceUpgradeEntity> apiResponse) {
									// Code 1914 ends the process at once, so the caller's callback
									// never fires.
									if (apiResponse.getCode() == 1914) {
										// 如果打开UI后取消了更新，并且是强制更新，需要杀进程
										Process.killProcess(Process.myPid());
									} else {
										if (callback != null) {
											// 登录成功
											callback.finish(res);
										}
									}
								}
							});
							
							// Starts without waiting for the upgrade check. When login finishes,
							// the config is cached and the loader context loads, whatever code the
							// login response carries.
							NoxPayContext.this.loadUserInfo(new LoginCallback() {
								
								@Override
								public void finish(ApiResponse<KSUserEntity> response) {
									Logger.log("NoxPayContext", "load======>>>>>load");
									configContext.cacheConfig();
									loaderContext.load();
								}
							});
							// Log uploading starts as soon as the upgrade check and the user load
							// have been started, not after they finish.
							LogUploader.start();
						}
					}).run();
				}else {
					final ApiResponse res = new ApiResponse(ErrorCodes.INIT_FAILED);
					if (callback != null) {
						callback.finish(res);
					}
				}
			}
		});
	}
	
	/**
	 * The defaults fill every slot first. PluginInjector.doInjector runs afterwards, so any plugin
	 * it sets replaces a default.
	 */
	private void initDefaultPlugins(){
		this.setInitPlugin(new DefaultInitPlugin());
		this.setUserPlugin(new DefaultUserPlugin());
		this.setLifePlugin(new DefaultLifePlugin());
		this.setPaymentPlugin(new DefaultPaymentPlugin());
		this.setGameLogPlugin(new DefaultGameLogPlugin());
		
		//third
		PluginInjector.doInjector(this);
	}
	
	private void loadPayInfo(){
		// Only a response with code 0 updates UserManager's static config; other codes leave the
		// earlier config in place.
		new PayInfoTask(context).load(new PayInitCallback() {
			
			@Override
			public void finish(ApiResponse<PayInitInfo> apiResponse) {
				if (apiResponse.getCode() == 0) {
					UserManager.setConfig(apiResponse.getData().getConfig());
				}
			}
		});
	}
	
	private void initContexts(){
		// Other code looks up these keys, for example "user_context" in clearUserSession, so
		// renaming a key breaks those lookups.
		initContext = new AppContext(this, getHostContext());
		ContextRegistry.register("init_context",initContext);
		
		userContext = new UserManager(this, getHostContext());
		ContextRegistry.register("user_context",userContext);
		
		configContext = new ConfigContext(this, getHostContext());
		ContextRegistry.register("config_context",configContext);
		
		downloadContext = new DownloadManager2(this, getHostContext());
		ContextRegistry.register("download_context",downloadContext);
		
		wealthContext = new WealthContext(this, getHostContext());
		ContextRegistry.register("wealth_context", wealthContext);
		
		paymentContext = new PaymentContext(this, getHostContext());
		ContextRegistry.register("payment_context", paymentContext);
		
		shareContext = new ShareController(this, getHostContext());
		ContextRegistry.register("share_context", shareContext);
		
		loaderContext = new LoaderContext(this, getHostContext());
		ContextRegistry.register("loader_context", loaderContext);
		
		advertisementContext = new AdDownloadContext(this, getHostContext());
		ContextRegistry.register("advertisement_context", advertisementContext);
		
		bundleContext = new BundleContext(this, getHostContext());
		ContextRegistry.register("bundle_context", bundleContext);
		
		upgradeContext = new UpgradeController(this, getHostContext());
		ContextRegistry.register("upgrade_context", upgradeContext);
		
		// Because this context is registered too, logoutAll clears its user tokens along with
		// those of the others.
		ContextRegistry.register("nox_pay_context",this);
	}
	
	private void clearUserSession(){
		// Resolved through the registry rather than the userContext field; does nothing when no
		// context is registered under the key.
		UserManager um = (UserManager) ContextRegistry.get("user_context");
		if(um != null) um.clearUserSession();
	}
	
	public IInitPlugin getInitPlugin() {
		return initPlugin;
	}

	public void setInitPlugin(IInitPlugin initPlugin) {
		this.initPlugin = initPlugin;
	}

	public void setLifePlugin(ILifePlugin lifePlugin) {
		this.lifePlugin = lifePlugin;
	}

	public void setGameLogPlugin(IGameLogPlugin gameLogPlugin) {
		this.gameLogPlugin = gameLogPlugin;
	}

	public void setPaymentPlugin(IPaymentPlugin paymentPlugin) {
		this.paymentPlugin = paymentPlugin;
	}

	public void setUserPlugin(IUserPlugin userPlugin) {
		this.userPlugin = userPlugin;
	}

	/**
	 * The proxy is set only after the defaults and any injected plugins are in place, so every
	 * final plugin receives it. Calling this again replaces all five plugins with fresh defaults.
	 */
	public void bindPlugins(IPluginContextProxy proxy){
		initDefaultPlugins();
		initPlugin.setContextProxy(proxy);
		userPlugin.setContextProxy(proxy);
		lifePlugin.setContextProxy(proxy);
		paymentPlugin.setContextProxy(proxy);
		gameLogPlugin.setContextProxy(proxy);
	}

	
	/**
	 * Tokens and the session are cleared only when the dialog returns code 0. EXIT_GAME is
	 * reported as a success either way, and the dialog's code and message are passed on to
	 * callback.
	 */
	public void exitGame(final ExitGameCallback callback){
		//默认弹出提示
		DialogManager.getInstance().showDialog(getHostContext(),new ResultCallback(){

			@Override
			public void finish(ApiResponse response) {
				if(response.getCode() == 0){ //若确认退出，logout
					getUserEntity().setAccessToken(null);
					getUserEntity().setRequestToken(null);
					clearUserSession();
				}
				actionLogger.report(actionLogger.buildActionLog(PointLogBuilder.ActionType.EXIT_GAME, KSPointLogEntity.NoxActionStatus.SUCCESS, ""));
				
				ApiResponse<KSAppEntity> apiResponse = new ApiResponse<KSAppEntity>(response.getCode());
				apiResponse.setMessage(response.getMessage());
				callback.finish(apiResponse);
			}});
	}

	public void loadUserInfo(final LoginCallback loginCallback){
		userContext.loginWithCallback(loginCallback);
	}
	
	/**
	 * If app init fails, its result goes straight to callback and the login, merchant init and
	 * upgrade steps are skipped.
	 */
	public void initApp(KSAppEntity mAppInfo, final AppCallback callback){
		initContext.initApp(mAppInfo,new AppCallback() {
			
			@Override
			public void finish(ApiResponse<KSAppEntity> apiResponse) {
				if (apiResponse.getCode() == ErrorCodes.INIT_SUCCESS) {
					stateCode = apiResponse.getCode();//初始化成功才能继续
					initWithCallback(callback);
				} else {
					// 初始化失败，直接回传结果
					callback.finish(apiResponse);
				}
			}
		});
	}
	
	public void trackPointLog(KSPointLogEntity pointLogEntity, PointLogListener listener) {
		// Hands the entity to the PointLogBuilder bound to this context, which reports it and
		// notifies listener.
		PointLogBuilder.getInstance(this).reportWithListener(pointLogEntity, listener);
	}
	
	/**
	 * Sets the role exactly as enterGame does, but reports CREATE_ROLE instead of ENTRY_GAME; the
	 * callback always gets code 0.
	 */
	public void createRole(KSUserRoleEntity userRoleEntity,final CreateRoleCallback callback){
		enterGame(userRoleEntity);
		actionLogger.report(actionLogger.buildActionLog(PointLogBuilder.ActionType.CREATE_ROLE, KSPointLogEntity.NoxActionStatus.SUCCESS, ""));
		callback.finish(new ApiResponse<>(0));
	}
	
	/** The role becomes the current role, which requests and point logs carry from now on. */
	public void enterGame(KSUserRoleEntity userRoleEntity){
		setRole(userRoleEntity);
	}
	
	/**
	 * Sets the role and reports ENTRY_GAME; the callback always gets code 0.
	 */
	public void enterGame(KSUserRoleEntity userRoleEntity,final EnterGameCallback callback){
		enterGame(userRoleEntity);
		actionLogger.report(actionLogger.buildActionLog(PointLogBuilder.ActionType.ENTRY_GAME, KSPointLogEntity.NoxActionStatus.SUCCESS, ""));
		callback.finish(new ApiResponse<>(0));
	}
	
	public void submitRoleInfo(String roleId, String roleName, String vipLevel, String serverId, 
			String serverName, String roleGender, String other){
		// Joins key=value pairs with "###", for example
		// uid=7###roleId=r1###roleName=hero###roleGrade=3###serverId=s1###…, with roleGrade taken
		// from vipLevel. The same string goes to eventTracker and, as the result message of the
		// "sdk_gameinfor" task, to sensorsTracker.
		String dataInfo = "uid=" + userInfo.getUid() + "###roleId=" + roleId + "###roleName=" + roleName
				+ "###roleGrade=" + vipLevel + "###serverId=" + serverId +"###serverName=" + serverName + "###roleGender=" 
				+ roleGender + "###otherInfors=" + other;
		eventTracker.logEvent("50", dataInfo);
		sensorsTracker.trackResult("sdk_gameinfor", "success", dataInfo);
	}
	
	public IUserPlugin getUserPlugin(){
		return userPlugin;
	}
	
	public ILifePlugin getLifePlugin(){
		return lifePlugin;
	}
	
	public IPaymentPlugin getPaymentPlugin(){
		return paymentPlugin;
	}
	
	public IGameLogPlugin getGameLogPlugin(){
		return gameLogPlugin;
	}
	
	public UserManager getUserContext() {
		return userContext;
	}

	public LoaderContext getLoaderContext() {
		return loaderContext;
	}

	public void logoutAll() {
		// 清除所有上下文中的用户令牌
		for (BaseContext c : ContextRegistry.getAll().values()) {
			KSUserEntity userEntity = c.getUserEntity();
			if(userEntity == null) continue;
			userEntity.setAccessToken(null);
			userEntity.setRequestToken(null);
			c.setUser(userEntity);
		}
		
		clearUserSession();
	}

}
