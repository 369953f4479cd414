/*
 * Handles user accounts for the SDK, working between a remote requester, a local user database and
 * a shared session user. Most public operations copy tokens from the session user onto a request
 * entity and call userApi asynchronously. The callback then updates the session user, writes the
 * local database (often on a new thread), logs tracker, action and point-log events, and hands an
 * ApiResponse to the caller through postResult. login, loginByPassword and autoLogin all funnel
 * into handleLoginResult or handleLoginFailure, which may send further profile, post-login or
 * retry requests before reporting. startOnlineReport binds a reporting service and
 * stopOnlineReport releases it; logout also calls stopOnlineReport.
 */
package com.telvovex.sdk.user;

import android.content.Context;
import android.content.Intent;

import com.telvovex.sdk.common.EntityTask;
import com.telvovex.sdk.common.callback.HeartBeatListener;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.result.PendingCallback;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.ui.dialog.DialogManager;
import com.telvovex.sdk.logging.PointLogBuilder.ActionType;
import com.telvovex.sdk.logging.PointLogBuilder.SubActionType;
import com.telvovex.sdk.logging.SessionTracker;
import com.telvovex.sdk.user.callback.ActionReporter;
import com.telvovex.sdk.user.callback.BindCallback;
import com.telvovex.sdk.user.callback.DeleteCallback;
import com.telvovex.sdk.user.callback.FindPasswordCallback;
import com.telvovex.sdk.user.callback.FinishCallback;
import com.telvovex.sdk.user.callback.HeartBeatCallback;
import com.telvovex.sdk.user.callback.LocalUserListCallback;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.telvovex.sdk.user.callback.LoginCheckCallback;
import com.telvovex.sdk.user.callback.PhoneCheckCallback;
import com.telvovex.sdk.user.callback.ProfileCallback;
import com.telvovex.sdk.user.callback.RegisterCallback;
import com.telvovex.sdk.user.callback.UserCheckCallback;
import com.telvovex.sdk.user.db.UserDbHelper;
import com.telvovex.sdk.user.db.UserRecord;
import com.telvovex.sdk.user.error.ErrorMessages;
import com.telvovex.sdk.user.request.UserRequester;
import com.telvovex.sdk.user.services.UserOnlineReportService;
import com.telvovex.sdk.utils.AppUtils;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSPointLogEntity.NoxActionStatus;
import com.nox.client.entity.KSUserCheckEntity;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.entity.KSUserHeartBeatEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bound to UserManager, which supplies the database name in the constructor and the message ids
 * used with the inherited handler.
 */
public class UserAccountManager extends EntityTask<UserManager> {
	/**
	 * Local store of saved users. It is read on the caller's thread by getAutoLoginUser,
	 * getLoginUser and logout, and written on ad hoc worker threads elsewhere.
	 */
	private UserDbHelper userDao = null;
	// 后台API调用
	protected UserRequester userApi;
	
	/**
	 * Set by startOnlineReport and cleared by stopOnlineReport only after a successful unbind;
	 * stopOnlineReport treats a non-null value as a live bind.
	 */
	private UserOnlineReportService.ServiceConnector serviceConnection;

	public UserAccountManager(UserManager context, Context androidContext, KSAppEntity appContext) {
		super(context, androidContext, appContext);
		userApi = new UserRequester(context);
		// Opens the database named by the manager's getDatabaseName, so each manager's saved users
		// live in that database.
		userDao = new UserDbHelper(context, context.getDatabaseName());
	}

	/**
	 * Handles a login response that reached onSuccess. A null or empty list is treated as a
	 * failure and goes to handleLoginFailure. Otherwise the first entity's access token, expiry
	 * and uid are copied into the session user. The caller hears back only after one or two
	 * further requests complete, but the login success events at the end are logged at once.
	 */
	private void handleLoginResult(final PagedResponse<KSUserEntity> response, final LoginCallback callback) {
		SessionTracker.getInstance().record("uagt_onlogin");
		List<KSUserEntity> userList = response.getList();
		if (userList != null && !userList.isEmpty()) {
			KSUserEntity loginEntity = userList.get(0);
			// This local session is the session user entity and shadows the inherited session
			// holder; this.session and UserAccountManager.this.session below mean the holder.
			final KSUserEntity session = this.session.getSessionUser();
			// Only token, expiry and uid come from the response; name, password and telephone stay
			// as the login method put them into the session user.
			session.setAccessToken(loginEntity.getAccessToken());
			session.setAccessTokenExpires(loginEntity.getAccessTokenExpires());
			session.setUid(loginEntity.getUid());

			// Snapshot taken now, so the profile callback can fill in server fields and save this
			// entity still holding the password after the session user's password is cleared.
			final KSUserEntity localUser = new KSUserEntity();
			localUser.setUid(session.getUid());
			localUser.setUserName(session.getUserName());
			localUser.setPassword(session.getPassword());
			localUser.setTelephone(session.getTelephone());
			localUser.setAccessToken(session.getAccessToken());

			// When the session user holds no password, the profile fetch and database save are
			// skipped and setLoggedIn is not called; only postLogin runs.
			if (localUser.getPassword() == null || "".equals(localUser.getPassword())) {
				// Both postLogin outcomes report the original login response as success, not the
				// postLogin result.
				userApi.postLogin(session, new ResponseCallback<KSUserEntity>() {
					@Override
					public void onSuccess(final PagedResponse<KSUserEntity> result) {
						handleLoginSuccess(response, callback);
					}

					@Override
					public void onFailure(final PagedResponse<KSUserEntity> result) {
						handleLoginSuccess(response, callback);
					}

				});
			} else {
				
				// With a password, the profile is fetched using localUser's uid and access token,
				// and the save and logged-in flag wait for its answer.
				userApi.getUserProfile(localUser, new ResponseCallback<KSUserEntity>() {
					
					
					@Override
					public void onSuccess(final PagedResponse<KSUserEntity> result) {
						List<KSUserEntity> list = result.getList();
						if (list != null && list.size() > 0) {
							KSUserEntity user = list.get(0);
							// Profile fields go into both the live session user and localUser;
							// userType and loginName are copied only to localUser.
							KSUserEntity sessionUser = UserAccountManager.this.session.getSessionUser();
							sessionUser.setNickName(user.getNickName());
							sessionUser.setUserName(user.getUserName());
							sessionUser.setTelephone(user.getTelephone());
							sessionUser.setEmail(user.getEmail());
							sessionUser.setBirthday(user.getBirthday());
							sessionUser.setGender(user.getGender());
							
							localUser.setLoginName(user.getLoginName());
							localUser.setNickName(user.getNickName());
							localUser.setUserName(user.getUserName());
							localUser.setTelephone(user.getTelephone());
							localUser.setEmail(user.getEmail());
							localUser.setBirthday(user.getBirthday());
							localUser.setGender(user.getGender());
							localUser.setUserType(user.getUserType());
							
							//昵称/手机/邮箱修改需更新本地缓存
							try{
								// A failed save is only logged; the login still goes on to report
								// success.
								userDao.saveUser(localUser);
							}catch(Exception e){
								Logger.error("user_db", e.toString());
							}
						}
						
						// 登录成功
						UserAccountManager.this.session.setLoggedIn(true);
						// Clears the in-memory password after the synchronous save above, so the
						// saved row keeps it but the session user does not.
						session.setPassword(null);
						// When the holder says post-login is already done, success is reported at
						// once; otherwise postLogin runs first and either outcome is tracked and
						// then reported as success, so a post-login failure never fails the login.
						if (UserAccountManager.this.session.isPostLoginDone()) {
							handleLoginSuccess(response, callback);
						} else {

							userApi.postLogin(session, new ResponseCallback<KSUserEntity>() {
								@Override
								public void onSuccess(final PagedResponse<KSUserEntity> loginResult) {
									reporter.trackEvent("post_login", "success");
									handleLoginSuccess(response, callback);
								}

								@Override
								public void onFailure(final PagedResponse<KSUserEntity> loginResult) {
									reporter.trackEvent("post_login", "fail");
									handleLoginSuccess(response, callback);
								}

							});
						}
					}

					@Override
					public void onFailure(final PagedResponse<KSUserEntity> result) {
						//获取用户信息失败,清除用户状态已登录
						UserAccountManager.this.session.setLoggedIn(false);
						// A failed profile fetch still reports login success with the login
						// response, after marking the session as not logged in.
						handleLoginSuccess(response, callback);
					}
				});
			
			}
			
			// Logged as soon as the response carries a user, before the profile or postLogin
			// requests above have answered.
			actionReporter.logEvent("02");
			reporter.trackEvent("nox_login", "success");
			
		}else{
			// 登录失败
			handleLoginFailure(response, callback);
		}
	}

	/**
	 * Passes the server code and message through unchanged; the register failure analytics are
	 * logged by the callers, not here.
	 */
	private void handleRegisterFailure(PagedResponse<KSUserEntity> response, RegisterCallback callback) {
		SessionTracker.getInstance().record("uagt_onregisterfail");
		ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode(), response.getMessage());
		postResult(callback, apiResponse);
	}

	/**
	 * Unlike the other failure helpers, this one also logs the failure to all three reporters, so
	 * bindTelephone does not log it again.
	 */
	private void handleBindTelFailure(PagedResponse<KSUserEntity> response, BindCallback callback) {
		SessionTracker.getInstance().record("uagt_sub_bindtel_fail");
		ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode(), response.getMessage());
		postResult(callback, apiResponse);
		actionReporter.logDetailed("04", null, "2", "errNum="+response.getCode());
		pointLogger.report(pointLogger.buildActionLog(ActionType.USER_BIND, NoxActionStatus.FAILURE, "errNum="+response.getCode()));
		reporter.trackResult("nox_bind_tel", "fail", "errNum="+response.getCode());
	}

	/**
	 * Passes the response code through; sendValidateCode rewrites that code to 1451 or 1452 before
	 * calling here when onSuccess carried a bad result.
	 */
	private void handleSendCodeFailure(PagedResponse<KSUserEntity> response, PhoneCheckCallback callback) {
		SessionTracker.getInstance().record("uagt_ph_pswd_fail");
		ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode(), response.getMessage());
		postResult(callback, apiResponse);
	}

	/**
	 * Like handleRegisterFailure it records only the tracker event; findPassword logs its own
	 * failure events.
	 */
	private void handleFindPasswordFailure(PagedResponse<KSUserEntity> response, FindPasswordCallback callback) {
		SessionTracker.getInstance().record("uagt_find_pswd_fail");
		ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode(), response.getMessage());
		postResult(callback, apiResponse);
	}

	/**
	 * Builds the caller's result from the session user, not from the response list. Only uid,
	 * access token and telephone are copied, plus platform android and the app's channel number;
	 * the response contributes only its code. Every path through handleLoginResult that has a user
	 * ends here, including the profile-failure path.
	 */
	private void handleLoginSuccess(PagedResponse<KSUserEntity> response, LoginCallback callback) {
		SessionTracker.getInstance().record("uagt_onloginsuccess");
		KSUserEntity session = this.session.getSessionUser();

		ApiResponse<KSUserEntity> loginResponse = new ApiResponse<KSUserEntity>(response.getCode());
		KSUserEntity loginUser = new KSUserEntity();
		loginUser.setUid(session.getUid());
		loginUser.setAccessToken(session.getAccessToken());
		loginUser.setTelephone(session.getTelephone());
		
		loginUser.setPlatform("android");
		String channel=AppUtils.getChannelNum(context);
		loginUser.setChannelNum(channel);
		pointLogger.report(pointLogger.buildActionLog(ActionType.LOGIN, NoxActionStatus.SUCCESS, loginUser.toString()));
		
		loginResponse.setData(loginUser);
		postResult(callback, loginResponse);
		
	}

	/**
	 * For code 1113 the holder's checkLogin runs. If it answers 0, the login is retried with
	 * loginByPassword using the session user's name and password, and the retry reports to the
	 * same callback. A nonzero check result is reported as code 1103 with the check's message. Any
	 * other code is passed through unchanged. The failure events at the end are logged in every
	 * case, even when the retry later succeeds.
	 */
	private void handleLoginFailure(PagedResponse<KSUserEntity> response, final LoginCallback callback) {
		SessionTracker.getInstance().record("uagt_onloginfail");
		if (response.getCode() == 1113) {
			session.checkLogin(new LoginCheckCallback() {

				@Override
				public void finish(final ApiResponse<KSUserEntity> checkResult) {
					if (checkResult.getCode() == 0) {
						// loginByPassword copies name, password and telephone from this entity
						// into the session user; telephone is left null here, so the retry clears
						// the session user's telephone.
						KSUserEntity et = new KSUserEntity();
						et.setUserName(session.getSessionUser().getUserName());
						et.setPassword(session.getSessionUser().getPassword());
						UserAccountManager.this.loginByPassword(et, callback);
					} else {
						ApiResponse<KSUserEntity> failResponse = new ApiResponse<KSUserEntity>(1103, checkResult.getMessage());
						postResult(callback, failResponse);
					}
				}

			});
		} else {
			ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode(), response.getMessage());
			postResult(callback, apiResponse);
		}
		
		actionReporter.logEvent("03");
		pointLogger.report(pointLogger.buildActionLog(ActionType.LOGIN, NoxActionStatus.FAILURE, "errNum="+response.getCode()));
		reporter.trackEvent("nox_login", "fail");
	}

	/**
	 * Asks the server whether the current login is valid. The caller gets code 0 with the first
	 * returned user, or 1103 with the response message. Nothing in the session is changed.
	 */
	public void checkLoginUser(final LoginCheckCallback callback) {
		userApi.checkLogin(new ResponseCallback<KSUserEntity>() {

			@Override
			public void onSuccess(final PagedResponse<KSUserEntity> response) {
				if (response.getList() == null || response.getList().isEmpty()) {
					// Calling the anonymous class's own onFailure reuses its mapping to code 1103
					// for an empty success.
					onFailure(response);
					return;
				}
				final KSUserEntity userOri = response.getList().get(0);
				final ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(0);
					apiResponse.setData(userOri);
				postResult(callback, apiResponse);
			}

			@Override
			public void onFailure(final PagedResponse<KSUserEntity> response) {
				final ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(1103, response.getMessage());
				postResult(callback, apiResponse);
			}
		});
	}

	/**
	 * 使用数据库中保存的登录用户自动登录。
	 */
	public void autoLogin(final LoginCallback callback) {
		SessionTracker.getInstance().record("uagt_autologin");
		KSUserEntity user;
		// With no auto-login record, a record whose password is null, or an exception while
		// reading, the caller gets code 1122 and no request is sent; an empty-string password is
		// not rejected here.
		try {
			user = getAutoLoginUser();
			if (user == null || user.getPassword() == null) {
				postResult(callback, new ApiResponse<KSUserEntity>(1122));
				return;
			}
		} catch (Exception e) {
			postResult(callback, new ApiResponse<KSUserEntity>(1122));
			return;
		}
		// The saved name, password, telephone and uid replace those in the session user before
		// sending, so handleLoginResult and a 1113 retry both see the stored credentials.
		KSUserEntity session = this.session.getSessionUser();
		// The saved user itself is the request entity, carrying the current session's request
		// token and public key.
		user.setRequestToken(session.getRequestToken());
		user.setPublicKey(session.getPublicKey());
		session.setUserName(user.getUserName());
		session.setPassword(user.getPassword());
		session.setTelephone(user.getTelephone());
		session.setUid(user.getUid());
		userApi.loginByPassword(user, new ResponseCallback<KSUserEntity>() {

			@Override
			public void onSuccess(PagedResponse<KSUserEntity> response) {
				handleLoginResult(response, callback);
			}

			@Override
			public void onFailure(PagedResponse<KSUserEntity> response) {
				handleLoginFailure(response, callback);
			}
		});
	}

	/**
	 * 登出并回调函数。
	 */
	public void logout(final ActionReporter callback) {
		// Replaces the session user with a new entity that keeps only the request token, its
		// expiry and the public key, so uid, access token, name and password are dropped in one
		// step for any later getSessionUser call. The auto-login record for the old uid is then
		// deleted, dialogs are dismissed and online reporting is stopped. The caller then gets
		// code 0 with an entity holding only the old uid.
		SessionTracker.getInstance().record("uagt_logout");
		final KSUserEntity session = this.session.getSessionUser();
		final KSUserEntity userInSession = new KSUserEntity();
		
		
		final KSUserEntity cacheUser = new KSUserEntity();
		String uid=session.getUid();
		cacheUser.setUid(uid);
		userInSession.setRequestToken(session.getRequestToken());
		userInSession.setRequestTokenExpires(session.getRequestTokenExpires());
		userInSession.setPublicKey(session.getPublicKey());
		this.session.setSessionUser(userInSession);
		
		//从数据库中删除登录用户
		try {
		    long effect= userDao.deleteAutoLogin(cacheUser.getUid());
			// A return of -1 and a thrown exception are both only logged; logout still completes
			// and reports success.
			if(effect == -1){
				Logger.error("user_db", "delete auto nox_login fail!");
			}
		} catch (Exception e) {
			Logger.error("user_db", "delete auto nox_login fail!");
		}
		DialogManager.dismiss(context);
		stopOnlineReport();
		
		final ApiResponse<KSUserEntity> logoutResponse = new ApiResponse<KSUserEntity>(0);
			logoutResponse.setData(cacheUser);
		postResult(callback, logoutResponse);
		
		SessionTracker.getInstance().record("uagt_logout_ok");
		actionReporter.logEvent("28");
		pointLogger.report(pointLogger.buildActionLog(ActionType.LOGOUT, NoxActionStatus.SUCCESS, cacheUser.toString()));
		reporter.trackEvent("logout", "success");
	}

	/**
	 * 创建游客账号。
	 */
	public void createGuest(final RegisterCallback callback) {
		// Requests a guest account using only the session's request token. On a non-empty list the
		// first user is reported, but only after updateAccount finishes with its uid, name and an
		// empty password. updateAccount answers code 0 either way, so it never turns the guest
		// result into a failure. The session user and local database are left unchanged.
		SessionTracker.getInstance().record("uagt_newguest");
		KSUserEntity guest = new KSUserEntity();
		guest.setRequestToken(session.getSessionUser().getRequestToken());
		userApi.createGuest(guest, new ResponseCallback<KSUserEntity>() {

			@Override
			public void onSuccess(PagedResponse<KSUserEntity> response) {
				List<KSUserEntity> guestResult = response.getList();
				if (guestResult != null && guestResult.size() > 0) {
					SessionTracker.getInstance().record("uagt_newguest_ok");
					final ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode());
					KSUserEntity user = guestResult.get(0);
					apiResponse.setData(user);
					KSUserEntity account = new KSUserEntity();
					account.setUid(user.getUid());
					account.setUserName(user.getUserName());
					account.setPassword("");
					updateAccount(account, new FinishCallback() {
						@Override
						public void finish(ApiResponse<KSUserEntity> result) {
							postResult(callback, apiResponse);
						}
					});
					// The success events are logged as soon as updateAccount is sent, before the
					// caller has been told.
					actionReporter.logEvent("63", null, "1");
					pointLogger.report(pointLogger.buildSubActionLog(ActionType.PREGISTER, SubActionType.CREATE_GUEST, NoxActionStatus.SUCCESS, guestResult.get(0).toString()));
					reporter.trackEventWithSub("register", "nox_fast_play", "success");
				} else {
					SessionTracker.getInstance().record("uagt_newguest_fail");
					ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode(), response.getMessage());
					postResult(callback, apiResponse);
					actionReporter.logDetailed("63", null, "2", "errNum="+response.getCode());
					pointLogger.report(pointLogger.buildSubActionLog(ActionType.PREGISTER, SubActionType.CREATE_GUEST, NoxActionStatus.FAILURE, "errNum="+response.getCode()));
					reporter.trackResultDetail("register", "nox_fast_play", "fail", "errNum="+response.getCode());
				}
			}

			@Override
			public void onFailure(PagedResponse<KSUserEntity> response) {
				SessionTracker.getInstance().record("uagt_newguest_fail");
				// On code 100203 the session's request token is cleared, so the next request built
				// from the session user carries a null request token.
				if (response.getCode() == 100203) {
					session.getSessionUser().setRequestToken(null);
				}
				ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode(), response.getMessage());
				postResult(callback, apiResponse);
				actionReporter.logDetailed("63", null, "2", "errNum="+response.getCode());
				pointLogger.report(pointLogger.buildSubActionLog(ActionType.PREGISTER, SubActionType.CREATE_GUEST, NoxActionStatus.FAILURE, "errNum="+response.getCode()));
				reporter.trackResultDetail("register", "nox_fast_play", "fail", "errNum="+response.getCode());
			}
		});
	}

	/**
	 * 获取数据库中的最近登录用户数据。
	 */
	public KSUserEntity getAutoLoginUser() {
		// Reads the database on the calling thread and returns the last user only when its
		// auto-login flag is 1, otherwise null. The returned name is a display name chosen in
		// order: non-empty telephone, then non-empty email, then the stored user name. For
		// example, a record with an empty telephone and an email set returns that email as
		// userName, which autoLogin then sends as the login name.
		SessionTracker.getInstance().record("uagt_galu");
		KSUserEntity user = null;
		final UserRecord dbUser = userDao.getLastUser();
		if (dbUser != null && dbUser.getUser() != null && dbUser.getAutoLoginFlag() == 1) {
			// 找到登录记录
			user = dbUser.getUser();
			String userName = "";
			if (user != null) {
				if (user.getTelephone() != null && !"".equals(user.getTelephone())) {
					userName = user.getTelephone();				
				}else if (user.getEmail() != null && !"".equals(user.getEmail())){
					userName = user.getEmail();
				}else {
					userName = user.getUserName();
				}
				user.setUserName(userName);
			}
			SessionTracker.getInstance().record("uagt_galu_rt_ok");
		} else {
			SessionTracker.getInstance().record("uagt_galu_rt_null");
		}
		return user;
	}

	/**
	 * Sends uid, access token and app id. Success maps to code 0 with no data and the response
	 * body unread; failure passes the server code and message through.
	 */
	public void checkUser(final UserCheckCallback callback) {
		KSUserEntity session = this.session.getSessionUser();
		
		KSUserCheckEntity userCheck = new KSUserCheckEntity();
		userCheck.setUid(session.getUid());
		userCheck.setAccessToken(session.getAccessToken());
		userCheck.setAppId(this.session.getAppEntity().getAppId());
		
		userApi.checkUser(userCheck, new ResponseCallback<KSUserCheckEntity>() {
			@Override
			public void onSuccess(PagedResponse<KSUserCheckEntity> response) {
				ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(0);
				postResult(callback, apiResponse);
			}

			@Override
			public void onFailure(PagedResponse<KSUserCheckEntity> response) {
				ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode(),response.getMessage(),null);
				postResult(callback, apiResponse);
			}
		});
	}

	/**
	 * Reads all saved users on a new thread and sends the result through the inherited handler as
	 * PENDING_LOCAL_USER_LIST, so the callback is run by that handler. Users are keyed by a
	 * display name chosen as in getAutoLoginUser, and the first record with a given name wins in
	 * getAllUsers order. For example, two records sharing one telephone yield a single entry. Any
	 * exception yields code 1 with no data.
	 */
	public void queryLocalUserList(final LocalUserListCallback callback) {
		SessionTracker.getInstance().record("uagt_qlul");
		new Thread() {
			@Override
			public void run() {
				final PendingCallback<List<KSUserEntity>> pendingCallback = new PendingCallback<List<KSUserEntity>>(callback);
				// 读取本地数据库
				try {
					List<UserRecord> existUsers = userDao.getAllUsers();
					List<KSUserEntity> userInfoList = new ArrayList<KSUserEntity>();
					// Used only as a set of names already seen; the values are empty strings.
					Map<String, String> user = new HashMap<String, String>();
					for (UserRecord record : existUsers) {
						// Each record must carry a user; a null one throws, and the catch below
						// reports code 1 for the whole list.
						KSUserEntity userInfo = record.getUser();
						String userName = "";
						if (userInfo.getTelephone() != null && !"".equals(userInfo.getTelephone())) {
							userName = userInfo.getTelephone();							
						}else if (userInfo.getEmail() != null && !"".equals(userInfo.getEmail())){
							userName = userInfo.getEmail();
						}else {
							userName = userInfo.getUserName();
						}
						if (user.containsKey(userName)){
							continue;
						}else {
							user.put(userName, "");
							userInfo.setUserName(userName);
							userInfoList.add(userInfo);
						}
					}
					// 读取检测完毕,传至Handler
					pendingCallback.setCode(0);
					pendingCallback.setData(userInfoList);
				} catch (final Exception e) {
					pendingCallback.setCode(1);
				}
				handler.obtainMessage(UserManager.MessageHandler.PENDING_LOCAL_USER_LIST, pendingCallback).sendToTarget();
				SessionTracker.getInstance().record("uagt_qlul_ok");
			}
		}.start();
	}

	/**
	 * Fetches the profile for the session's uid and access token. A non-empty result overwrites
	 * the session user's login name, user name, telephone, email, birthday, gender and user type;
	 * nickname is not copied. The caller gets the server entity with the session's token and uid
	 * set on it, while an empty result gives code 1131. The database is not touched.
	 */
	public void fetchUserProfile(final ProfileCallback callback) {
		SessionTracker.getInstance().record("uagt_userprofile");
		KSUserEntity user = new KSUserEntity();
		user.setAccessToken(session.getSessionUser().getAccessToken());
		user.setUid(session.getSessionUser().getUid());
		
		userApi.getUserProfile(user, new ResponseCallback<KSUserEntity>() {

			@Override
			public void onSuccess(PagedResponse<KSUserEntity> response) {
				// 请求户口信息成功
				List<KSUserEntity> userList = response.getList();
				if (userList != null && userList.size() > 0) {
					KSUserEntity user = userList.get(0);
					KSUserEntity sessionUser = session.getSessionUser();
					user.setAccessToken(sessionUser.getAccessToken());
					user.setUid(sessionUser.getUid());
					
					sessionUser.setLoginName(user.getLoginName());
					sessionUser.setUserName(user.getUserName());
					sessionUser.setTelephone(user.getTelephone());
					sessionUser.setEmail(user.getEmail());
					sessionUser.setBirthday(user.getBirthday());
					sessionUser.setGender(user.getGender());
					sessionUser.setUserType(user.getUserType());
					ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(0);
					apiResponse.setData(user);
					postResult(callback, apiResponse);
					SessionTracker.getInstance().record("uagt_userprofile_ok");
				} else {
					ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(1131, response.getMessage());
					postResult(callback, apiResponse);
					SessionTracker.getInstance().record("uagt_userprofile_fail");
				}
				// Set after postResult, and set even when the list was empty; only onFailure marks
				// the session logged out.
				session.setLoggedIn(true);
			}

			@Override
			public void onFailure(PagedResponse<KSUserEntity> response) {
				
				session.setLoggedIn(false);
				ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode(), response.getMessage());
				postResult(callback, apiResponse);
				SessionTracker.getInstance().record("uagt_userprofile_fail");
			}
		});
	}

	/**
	 * 绑定手机。回调函数。 
	 * 
	 * @param et
	 *            绑定的手机号。
	 * @param callback
	 *            回调函数。
	 */
	public void bindTelephone(KSUserEntity et, final BindCallback callback) {
		// Success needs the first entity's status to be exactly is_binded:true; any other
		// onSuccess is rewritten to 1141 and handled as a failure. On success the bound number is
		// taken from the returned entity's userName and the session user type becomes 11. The
		// database row is updated on a new thread while the caller is told at once.
		SessionTracker.getInstance().record("uagt_sub_bindtel");
		KSUserEntity session = this.session.getSessionUser();
		// et is changed in place, so the caller's entity gets the session's tokens and uid.
		et.setRequestToken(session.getRequestToken());
		et.setAccessToken(session.getAccessToken());
		et.setUid(session.getUid());
		
		userApi.bindTelephone(et, new ResponseCallback<KSUserEntity>() {

			@Override
			public void onSuccess(final PagedResponse<KSUserEntity> response) {
				// An empty list becomes an empty entity whose status cannot match, so it falls to
				// the 1141 branch.
				final KSUserEntity afterBindUser = response.getList() == null || response.getList().isEmpty() ? new KSUserEntity() : response.getList().get(0);
				if ("is_binded:true".equals(afterBindUser.getStatus())) {
					SessionTracker.getInstance().record("uagt_sub_bindtel_ok");
					final KSUserEntity session = UserAccountManager.this.session.getSessionUser();
					session.setTelephone(afterBindUser.getUserName());
					session.setUserType(11);
					final KSUserEntity user = new KSUserEntity();
					user.setUid(session.getUid());
					user.setUserName(session.getUserName());
					user.setTelephone(session.getTelephone());
					user.setEmail(session.getEmail());
					user.setUserType(session.getUserType());
					new Thread() {
						@Override
						public void run() {
							// The update result is only logged; a failed write does not change
							// what the caller receives.
							int result = userDao.updateUser(user);
							Logger.debug("dbhelper", "submitBindTel update user,result:"+result);
						}
					}.start();

					// The caller gets a separate entity filled from the session fields, so later
					// setter calls on the session user do not reach it.
					KSUserEntity boundUser = new KSUserEntity();
					boundUser.setTelephone(session.getTelephone());
					boundUser.setNickName(session.getNickName());
					boundUser.setUserName(session.getUserName());
					boundUser.setUid(session.getUid());
					boundUser.setGender(session.getGender());
					boundUser.setBirthday(session.getBirthday());
					boundUser.setEmail(session.getEmail());
					boundUser.setUserType(session.getUserType());
					final ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode());
					apiResponse.setData(boundUser);
					postResult(callback, apiResponse);
					
					actionReporter.logEvent("04");
					pointLogger.report(pointLogger.buildActionLog(ActionType.USER_BIND, NoxActionStatus.SUCCESS, boundUser.toString()));
					reporter.trackEvent("nox_bind_tel", "success");
					return;
				} else {
					// Overwrites the server code before the shared failure helper reads it, so the
					// reported and logged error number is 1141.
					response.setCode(1141);
					handleBindTelFailure(response, callback);
				}
			}

			@Override
			public void onFailure(final PagedResponse<KSUserEntity> response) {
				handleBindTelFailure(response, callback);
			}
		});
	}

	/**
	 * Sends et as given, with no session tokens added. On success the session uid's new password
	 * from et is written on a new thread, and the caller gets code 0 without waiting for that
	 * write. Failure passes the server code and message through.
	 */
	public void changePassword(final KSUserEntity et, final FindPasswordCallback callback) {
		SessionTracker.getInstance().record("uagt_edit_pswd");
		userApi.editPassword(et, new ResponseCallback<KSUserEntity>() {
			@Override
			public void onSuccess(PagedResponse<KSUserEntity> response) {
				SessionTracker.getInstance().record("uagt_edit_pswd_ok");
				ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(0);
				final KSUserEntity user = new KSUserEntity();
				user.setUid(session.getSessionUser().getUid());
				user.setPassword(et.getNewPassword());
				new Thread() {
					@Override
					public void run() {
						userDao.updatePassword(user);	
						Logger.debug("dbhelper", "changepassword update user");					
					}
				}.start();
				postResult(callback, apiResponse);
				actionReporter.logEvent("62", "register_username", "1");
				pointLogger.report(pointLogger.buildActionLog(ActionType.MODIFY_PASSWORD, NoxActionStatus.SUCCESS, user.toString()));
				reporter.trackEvent("modify_pass", "success");
			}

			@Override
			public void onFailure(PagedResponse<KSUserEntity> response) {
				SessionTracker.getInstance().record("uagt_edit_pswd_fail");
				ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode(), response.getMessage());
				postResult(callback, apiResponse);
				
				actionReporter.logDetailed("62", "register_username", "2", "errNum="+response.getCode());
				pointLogger.report(pointLogger.buildActionLog(ActionType.MODIFY_PASSWORD, NoxActionStatus.FAILURE, "errNum="+response.getCode()));
				reporter.trackResult("modify_pass", "fail", "errNum="+response.getCode());
			}
		});
	}

	/**
	 * Clears the session user's access token before sending, so the old token is gone even if the
	 * call fails. et gets the request token, its expiry and the public key. Unlike
	 * loginByPassword, the session's name and password are not set, so handleLoginResult works
	 * with whatever password the session already holds.
	 */
	public void login(KSUserEntity et, final LoginCallback callback) {
		SessionTracker.getInstance().record("uagt_login");
		KSUserEntity session = this.session.getSessionUser();
		et.setRequestToken(session.getRequestToken());
		et.setRequestTokenExpires(session.getRequestTokenExpires());
		et.setPublicKey(session.getPublicKey());
		
		session.setAccessToken(null);
		et.setRequestToken(session.getRequestToken());
		userApi.login(et, new ResponseCallback<KSUserEntity>() {

			@Override
			public void onSuccess(PagedResponse<KSUserEntity> response) {
				handleLoginResult(response, callback);
			}

			@Override
			public void onFailure(PagedResponse<KSUserEntity> response) {
				handleLoginFailure(response, callback);
			}
		});
	}

	/**
	 * onSuccess never reports code 0. Status is_valid:false maps to 1490 with the ErrorMessages
	 * text, any other status to 1491 with the server message, and an empty list also to 1491.
	 * onFailure passes the server code through.
	 */
	public void checkPhone(KSUserEntity et, final PhoneCheckCallback callback) {
		SessionTracker.getInstance().record("uagt_ck_ph");
		KSUserEntity session = this.session.getSessionUser();
		et.setRequestToken(session.getRequestToken());
		userApi.checkPhone(et, new ResponseCallback<KSUserEntity>() {
			@Override
			public void onSuccess(PagedResponse<KSUserEntity> response) {
				
				List<KSUserEntity> bindResult = response.getList();
				// Built with no code; each branch below sets one before postResult.
				ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>();
				if (bindResult != null && !bindResult.isEmpty()) {
					if ("is_valid:false".equals(bindResult.get(0).getStatus())) {
						SessionTracker.getInstance().record("uagt_ph_exist");
						apiResponse.setCode(1490);
						apiResponse.setMessage(ErrorMessages.getMessage(1490));
					} else {
						SessionTracker.getInstance().record("uagt_ph_exist");
						apiResponse.setCode(1491);
						apiResponse.setMessage(response.getMessage());
					}
				} else {
					SessionTracker.getInstance().record("uagt_ph_fail");
					apiResponse.setCode(1491);
					apiResponse.setMessage(response.getMessage());
				}
				postResult(callback, apiResponse);
			}

			@Override
			public void onFailure(PagedResponse<KSUserEntity> response) {
				SessionTracker.getInstance().record("uagt_ph_fail");
				ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode(), response.getMessage());
				postResult(callback, apiResponse);
			}
		});
	}

	/**
	 * 注册回调函数。
	 * @param et		注册信息。
	 * @param callback	回调函数。
	 */
	public void registerByPhone(final KSUserEntity et, final RegisterCallback callback) {
		// Writes et's password and telephone into the session user before sending, so the session
		// holds them even if registration fails. A non-empty result clears the session password.
		// If the returned user has an access token, the session takes its token, expiry and uid
		// with user type 11, the user is saved with the password on a new thread, and postLogin
		// runs if not yet done. The caller gets the server entity after updateAccount on the
		// session user finishes.
		SessionTracker.getInstance().record("uagt_sub_reg");
		final KSUserEntity session = this.session.getSessionUser();
		session.setPassword(et.getPassword());
		session.setTelephone(et.getTelephone());

		if (et.getTelephone() == null || "".equals(et.getTelephone())) {
			et.setTelephone(session.getTelephone());
		}
		et.setRequestToken(session.getRequestToken());
		userApi.registerByPhone(et, new ResponseCallback<KSUserEntity>() {

			@Override
			public void onSuccess(final PagedResponse<KSUserEntity> response) {
				final List<KSUserEntity> registerResult = response.getList();
				
				// An onSuccess with no user is handled exactly like onFailure, passing the
				// response code through.
				if (registerResult == null || registerResult.isEmpty()) {
					handleRegisterFailure(response, callback);
					
					actionReporter.logDetailed("27", "register_phone", "2", "errNum="+response.getCode());
					pointLogger.report(pointLogger.buildSubActionLog(ActionType.PREGISTER, SubActionType.PHONE_REGISTER, NoxActionStatus.FAILURE, "errNum="+response.getCode()));
					reporter.trackResultDetail("register", "register_telephone", "fail", "errNum="+response.getCode());
				} else {
					SessionTracker.getInstance().record("uagt_sub_reg_ok");
					// 设置返回数据
					KSUserEntity user = registerResult.get(0);
					final KSUserEntity session = UserAccountManager.this.session.getSessionUser();
					// The password is read back from the session user before it is cleared, so the
					// saved row keeps the one sent with this request.
					final String tempPsw = session.getPassword();
					session.setPassword(null);
				
					// Without an access token the session keeps its earlier token and uid and
					// nothing is saved, yet the caller is still told success.
					if (user.getAccessToken() != null && !"".equals(user.getAccessToken())) {
						session.setAccessToken(user.getAccessToken());
						session.setAccessTokenExpires(user.getAccessTokenExpires());
						session.setUid(user.getUid());
						session.setUserType(11);
						final KSUserEntity savedUser = new KSUserEntity();
						savedUser.setAccessToken(user.getAccessToken());
						savedUser.setAccessTokenExpires(user.getAccessTokenExpires());
						savedUser.setUid(user.getUid());
						savedUser.setTelephone(session.getTelephone());
						savedUser.setPassword(tempPsw);
						savedUser.setUserType(11);
						new Thread() {
							@Override
							public void run() {
								try{
									userDao.saveUser(savedUser);		
								}catch(Exception e){
									Logger.error("user_db", e.toString());
								}
							}
						}.start();

						if (!UserAccountManager.this.session.isPostLoginDone()) {
							userApi.postLogin(session, new ResponseCallback<KSUserEntity>() {
								@Override
								public void onSuccess(PagedResponse<KSUserEntity> response) {
									reporter.trackEvent("post_login", "success");
								}

								@Override
								public void onFailure(PagedResponse<KSUserEntity> response) {
									reporter.trackEvent("post_login", "fail");
								}
							});
						}
						
					}
					// 收集渠道号并返回
					user.setChannelNum(AppUtils.getChannelNum(context));
					// This type is set only on the entity returned to the caller; the session type
					// was set above only when a token came back.
					user.setUserType(11);
					final ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode());
					apiResponse.setData(user);
					
					// updateAccount is sent the live session user, and the result is posted only
					// after it finishes, which it does with code 0 either way.
					updateAccount(session, new FinishCallback() {
						@Override
						public void finish(ApiResponse<KSUserEntity> result) {
							postResult(callback, apiResponse);
						}
					});
					
					actionReporter.logEvent("27", "register_phone", "1");
					pointLogger.report(pointLogger.buildSubActionLog(ActionType.PREGISTER, SubActionType.PHONE_REGISTER, NoxActionStatus.SUCCESS, user.toString()));
					reporter.trackEventWithSub("register", "register_telephone", "success");
				}
			}

			@Override
			public void onFailure(PagedResponse<KSUserEntity> response) {
				handleRegisterFailure(response, callback);
				
				actionReporter.logDetailed("27", "register_phone", "2", "errNum="+response.getCode());
				pointLogger.report(pointLogger.buildSubActionLog(ActionType.PREGISTER, SubActionType.PHONE_REGISTER, NoxActionStatus.FAILURE, "errNum="+response.getCode()));
				reporter.trackResultDetail("register", "register_telephone", "fail", "errNum="+response.getCode());
			}
		});
	}

	/**
	 * Always finishes with code 0, whether the request succeeded or failed, and ignores the
	 * response body. The callback is called directly rather than through postResult, so it must be
	 * non-null.
	 */
	public void updateAccount(KSUserEntity et, final FinishCallback callback) {
		userApi.updateAccount(et, new ResponseCallback<KSUserEntity>() {

			@Override
			public void onSuccess(final PagedResponse<KSUserEntity> response) {
				final ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(0);
				callback.finish(apiResponse);
			}

			@Override
			public void onFailure(final PagedResponse<KSUserEntity> response) {
				final ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(0);
				callback.finish(apiResponse);
			}
		});
	}

	/**
	 * Deletes the row for et's uid on a new thread; -1 from deleteUser gives code 1132, any other
	 * result code 0. The callback may be null and, when present, runs on that worker thread rather
	 * than through postResult.
	 */
	public void removeLocalUser(final KSUserEntity et, final DeleteCallback callback) {
		new Thread(){
			public void run() {
				int result =userDao.deleteUser(et.getUid());
				Logger.debug("dbhelper", "submitBindTel update user,result:"+result);
				ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(0);
				if(result==-1)
				apiResponse = new ApiResponse<KSUserEntity>(1132);
				if(callback!=null)
				callback.finish(apiResponse);
			}
		}.start();
	}

	/**
	 * 使用第三方登录。
	 */
	public void loginWithCredential(String platform, KSUserEntity et, final LoginCallback callback) {
		// Reports the first returned entity with code 0 and the server message; an empty list goes
		// to onFailure, which reports code 1. Nothing is written to the session user or database,
		// and no login events are logged.
		userApi.loginWithCredential(platform, et, new ResponseCallback<KSUserEntity>() {

			@Override
			public void onSuccess(PagedResponse<KSUserEntity> response) {
				
				List<KSUserEntity> loginResult = response.getList();
				if(loginResult != null && !loginResult.isEmpty()){
					KSUserEntity loginEntity = loginResult.get(0);
					ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(0, response.getMessage());
					apiResponse.setData(loginEntity);
					postResult(callback, apiResponse);
				}
				else{
					onFailure(response);
				}
			}

			@Override
			public void onFailure(PagedResponse<KSUserEntity> response) {
				postResult(callback, new ApiResponse<KSUserEntity>(1, response.getMessage()));
			}

		});
	}

	/**
	 * Starts online reporting by binding UserOnlineReportService through the application context,
	 * with the heartbeat entity and adult flag as intent extras. BIND_AUTO_CREATE creates the
	 * service if it is not running. Success and failure results reach the caller's callback when
	 * it is non-null, while onUpdate and onFinish are ignored. The connector is kept so
	 * stopOnlineReport can unbind through the same context.
	 */
	public void startOnlineReport(boolean isAdult, KSUserHeartBeatEntity heartBeatEntity, final HeartBeatCallback callback) {
		
		HeartBeatListener<KSUserHeartBeatEntity> heartBeatCallback = new HeartBeatListener<KSUserHeartBeatEntity>(){

			@Override
			public void onSuccess(ApiResponse<KSUserHeartBeatEntity> response) {
				if (callback != null){
					callback.finish(response);
				}
			}

			@Override
			public void onFailure(ApiResponse<KSUserHeartBeatEntity> response) {
				if (callback != null){
					callback.finish(response);
				}
			}

			@Override
			public void onUpdate(ApiResponse<KSUserHeartBeatEntity> response) {
			}

			@Override
			public void onFinish(ApiResponse<KSUserHeartBeatEntity> response) {
				
			}
			
		};
		
		Intent intent = new Intent(context, UserOnlineReportService.class);
		intent.putExtra("userHeartBeatEntity", heartBeatEntity);
		intent.putExtra("isAdult", isAdult);
		serviceConnection = new UserOnlineReportService.ServiceConnector(session, heartBeatCallback);
		context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 获取数据库中的最近登录用户数据。
	 */
	public KSUserEntity getLoginUser() {
		// Same lookup and display-name rewrite as getAutoLoginUser, except the auto-login flag is
		// not checked, so a last-user record whose flag is not 1 is still returned.
		SessionTracker.getInstance().record("uagt_gllu");
		KSUserEntity user = null;
		final UserRecord dbUser = userDao.getLastUser();
		if (dbUser != null && dbUser.getUser() != null) {
			// 找到登录记录
			user = dbUser.getUser();

			String userName = "";
			if (user != null) {
				if (user.getTelephone() != null && !"".equals(user.getTelephone())) {
					userName = user.getTelephone();
				}else if (user.getEmail() != null && !"".equals(user.getEmail())){
					userName = user.getEmail();
				}else {
					userName = user.getUserName();
				}
				user.setUserName(userName);
			}
			SessionTracker.getInstance().record("uagt_gllu_rt_ok");
		} else {
			SessionTracker.getInstance().record("uagt_gllu_rt_null");
		}
		return user;
	}

	/**
	 * 找回密码。
	 */
	public void findPassword(final KSUserEntity et, final FindPasswordCallback callback) {
		// Success needs status is_modified:true on the first entity; otherwise the code becomes
		// 1405 and the failure helper runs. On success updatePassword gets an entity holding only
		// et's password and telephone, whereas changePassword passes uid and password. The caller
		// gets code 0 with the server entity only after that write, posted from the worker thread.
		// The success events are logged at once, before the write finishes.
		SessionTracker.getInstance().record("uagt_sub_find_pswd");
		userApi.findPassword(et, new ResponseCallback<KSUserEntity>() {
			@Override
			public void onSuccess(PagedResponse<KSUserEntity> response) {
				final KSUserEntity result = response.getList() == null || response.getList().isEmpty() ? new KSUserEntity() : response.getList().get(0);
				if ("is_modified:true".equals(result.getStatus())) {
					SessionTracker.getInstance().record("uagt_sub_find_pswd_ok");
					final KSUserEntity user = new KSUserEntity();
					user.setPassword(et.getPassword());
					user.setTelephone(et.getTelephone());
					new Thread() {
						@Override
						public void run() {
							// 更新并存入数据库
							userDao.updatePassword(user);
							ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(0);
							apiResponse.setData(result);
							postResult(callback, apiResponse);
							Logger.debug("dbhelper", "findpassword update user");
						}
					}.start();
					
					actionReporter.logEvent("61", "register_username", "1");
					pointLogger.report(pointLogger.buildActionLog(ActionType.FIND_PASSWORD, NoxActionStatus.SUCCESS, user.toString()));
					reporter.trackEvent("find_pass", "success");
				} else {
					response.setCode(1405);
					handleFindPasswordFailure(response, callback);
					
					actionReporter.logDetailed("61", "register_username", "2", "errNum="+response.getCode());
					pointLogger.report(pointLogger.buildActionLog(ActionType.FIND_PASSWORD, NoxActionStatus.FAILURE, "errNum="+response.getCode()));
					reporter.trackResult("find_pass", "fail", "errNum="+response.getCode());
				}
			}
			@Override
			public void onFailure(PagedResponse<KSUserEntity> response) {
				handleFindPasswordFailure(response, callback);
				
				actionReporter.logDetailed("61", "register_username", "2", "errNum="+response.getCode());
				pointLogger.report(pointLogger.buildActionLog(ActionType.FIND_PASSWORD, NoxActionStatus.FAILURE, "errNum="+response.getCode()));
				reporter.trackResult("find_pass", "fail", "errNum="+response.getCode());
			}
		});
	}

	/**
	 * Copies et's name, password and telephone into the session user and clears its access token
	 * before sending. handleLoginResult can then save that password with the user, and
	 * handleLoginFailure can retry with it. et carries the request token and public key, but not
	 * the expiry that login adds.
	 */
	public void loginByPassword(final KSUserEntity et, final LoginCallback callback) {
		SessionTracker.getInstance().record("uagt_login");
		KSUserEntity session = this.session.getSessionUser();
		session.setUserName(et.getUserName());
		session.setPassword(et.getPassword());
		session.setTelephone(et.getTelephone());
		session.setAccessToken(null);
		et.setRequestToken(session.getRequestToken());
		et.setPublicKey(session.getPublicKey());
		userApi.loginByPassword(et, new ResponseCallback<KSUserEntity>() {

			@Override
			public void onSuccess(PagedResponse<KSUserEntity> response) {
				handleLoginResult(response, callback);
			}

			@Override
			public void onFailure(PagedResponse<KSUserEntity> response) {
				handleLoginFailure(response, callback);
			}
		});
	}

	/**
	 * Sends only the request token and a telephone. Success requires status is_success:true on the
	 * first entity; another status becomes 1452 and an empty list 1451, both through
	 * handleSendCodeFailure.
	 */
	public void sendValidateCode(KSUserEntity et, final PhoneCheckCallback callback) {
		SessionTracker.getInstance().record("uagt_ph_pswd");
		KSUserEntity session = this.session.getSessionUser();
		
		KSUserEntity codeRequest = new KSUserEntity();
		codeRequest.setRequestToken(session.getRequestToken());
		// When et is null or has no telephone, the session user's telephone is used; reassigning
		// the parameter leaves the caller's entity untouched.
		et = et == null || et.getTelephone() == null || "".equals(et.getTelephone()) ? this.session.getSessionUser() : et;
		codeRequest.setTelephone(et.getTelephone());
		
		userApi.sendValidateCode(codeRequest, new ResponseCallback<KSUserEntity>() {
			@Override
			public void onSuccess(PagedResponse<KSUserEntity> response) {
				List<KSUserEntity> result = response.getList();
				if (result != null && !result.isEmpty()) {
					KSUserEntity first = result.get(0);
					if ("is_success:true".equals(first.getStatus())) {
						SessionTracker.getInstance().record("uagt_ph_pswd_ok");
						final ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(0);
						postResult(callback, apiResponse);
					} else {
						response.setCode(1452);
						handleSendCodeFailure(response, callback);
					}
				} else {
					response.setCode(1451);
					handleSendCodeFailure(response, callback);
				}
			}

			@Override
			public void onFailure(PagedResponse<KSUserEntity> response) {
				handleSendCodeFailure(response, callback);
			}
		});
	}

	/**
	 * 用户名注册
	 * @param et
	 * @param callback
	 */
	public void registerByUsername(final KSUserEntity et, final RegisterCallback callback) {
		// Sends et unchanged. An empty result still counts as success, with code 0 and et itself
		// as data. A non-empty result follows registerByPhone but uses type 13 and puts et's name
		// and telephone into the session. The session user is not written until the server
		// answers, and the success events are logged for both kinds of onSuccess.
		SessionTracker.getInstance().record("uagt_register_uname");
		userApi.registerByUsername(et, new ResponseCallback<KSUserEntity>() {

			@Override
			public void onSuccess(final PagedResponse<KSUserEntity> response) {
				
				SessionTracker.getInstance().record("uagt_register_uname_ok");
				final List<KSUserEntity> registerResult = response.getList();
				if (registerResult == null || registerResult.isEmpty()) {
					//服务端返回空时,默认成功
					final ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(0,response.getMessage());
					apiResponse.setData(et);
					postResult(callback, apiResponse);
				} else {
					SessionTracker.getInstance().record("uagt_sub_reg_ok");
					KSUserEntity user = registerResult.get(0);
					final KSUserEntity session = UserAccountManager.this.session.getSessionUser();
					// The password comes from et, because this method never puts it into the
					// session user.
					final String tempPsw = et.getPassword();
					session.setPassword(null);
					session.setUserName(et.getUserName());
					// A name account has its own phone (none), not one a refused phone registration left.
					session.setTelephone(et.getTelephone());
					
					// As in registerByPhone, without an access token nothing is saved and the
					// session keeps its token and uid, yet the caller still gets success.
					if (user.getAccessToken() != null && !"".equals(user.getAccessToken())) {
						session.setAccessToken(user.getAccessToken());
						session.setAccessTokenExpires(user.getAccessTokenExpires());
						session.setUid(user.getUid());
						session.setUserType(13);
						final KSUserEntity savedUser = new KSUserEntity();
						savedUser.setAccessToken(user.getAccessToken());
						savedUser.setAccessTokenExpires(user.getAccessTokenExpires());
						savedUser.setUid(user.getUid());
						savedUser.setUserName(session.getUserName());
						savedUser.setTelephone(session.getTelephone());
						savedUser.setPassword(tempPsw);
						savedUser.setUserType(13);
						new Thread() {
							@Override
							public void run() {
								try{
									userDao.saveUser(savedUser);		
								}catch(Exception e){
									Logger.error("user_db", e.toString());
								}
							}
						}.start();

						if (!UserAccountManager.this.session.isPostLoginDone()) {
							userApi.postLogin(session, new ResponseCallback<KSUserEntity>() {
								@Override
								public void onSuccess(PagedResponse<KSUserEntity> response) {
									reporter.trackEvent("post_login", "success");
								}

								@Override
								public void onFailure(PagedResponse<KSUserEntity> response) {
									reporter.trackEvent("post_login", "fail");
								}
							});
						}
					}
					user.setChannelNum(AppUtils.getChannelNum(context));
					user.setUserType(13);
					
					final ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode());
					apiResponse.setData(user);
					
					updateAccount(session, new FinishCallback() {
						@Override
						public void finish(ApiResponse<KSUserEntity> result) {
							postResult(callback, apiResponse);
						}
					});
				}
				
				actionReporter.logEvent("27", "register_username", "1");
				pointLogger.report(pointLogger.buildSubActionLog(ActionType.PREGISTER, SubActionType.USERNAME_REGISTER, NoxActionStatus.SUCCESS, et.toString()));
				reporter.trackEventWithSub("register", "register_username", "success");
			}

			@Override
			public void onFailure(PagedResponse<KSUserEntity> response) {
				SessionTracker.getInstance().record("uagt_register_uname_fail");
				final ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(response.getCode(), response.getMessage());
				postResult(callback, apiResponse);
				
				actionReporter.logDetailed("27", "register_username", "2", "errNum="+response.getCode());
				pointLogger.report(pointLogger.buildSubActionLog(ActionType.PREGISTER, SubActionType.USERNAME_REGISTER, NoxActionStatus.FAILURE, "errNum="+response.getCode()));
				reporter.trackResultDetail("register", "register_username", "fail", "errNum="+response.getCode());
			}

		});
	}

	//绑定第三方通行证
	public void bindAccount(String platform, final KSUserEntity et, final LoginCallback callback) {
		// Success returns the caller's own et with code 0 and ignores the response body. Failure
		// always reports code 1119 with the server message, whatever code the server sent.
		userApi.bindAccount(platform, et, new ResponseCallback<KSUserEntity>() {

			@Override
			public void onSuccess(PagedResponse<KSUserEntity> response) {
				ApiResponse<KSUserEntity> apiResponse = new ApiResponse<KSUserEntity>(0);
				apiResponse.setData(et);
				postResult(callback, apiResponse);
			}

			@Override
			public void onFailure(PagedResponse<KSUserEntity> response) {
				postResult(callback, new ApiResponse<KSUserEntity>(1119, response.getMessage()));
			}
		});
	}

	/**
	 * Does nothing unless startOnlineReport has stored a connector. stopAllReports runs before
	 * unbinding, and exceptions from either are swallowed. In that case serviceConnection stays
	 * set, so a later call tries both steps again.
	 */
	public void stopOnlineReport() {
		if(serviceConnection != null){
			try {
				UserOnlineReportService.stopAllReports();
				context.getApplicationContext().unbindService(serviceConnection);
				serviceConnection = null;
			} catch (Exception e) {
			}
		}
	}
	
}
