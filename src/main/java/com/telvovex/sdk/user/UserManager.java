/*
 * Manages the SDK's user session: it initializes the app, gets a request token, logs in (by
 * password, credential, auto or guest), fetches the profile, binds phones and accounts, and
 * reports the user online. Most public methods first make sure the needed state exists: init
 * through initManager, a request token through checkLogin, or an access token through a login,
 * then pass the real work to userService. Results that must show UI or reach callers on a fixed
 * thread are posted to MessageHandler, which runs them on the thread that built this object. One
 * current user entity is shared by all of these steps.
 */
package com.telvovex.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.error.codes.ErrorCodes;
import com.telvovex.sdk.common.http.HttpClient;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.result.PendingCallback;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.common.ui.dialog.DialogManager;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.app.AppContext;
import com.telvovex.sdk.app.callback.AppCallback;
import com.telvovex.sdk.logging.SessionTracker;
import com.telvovex.sdk.noxpay.ui.nav.UserCenterPresenter;
import com.telvovex.sdk.share.callback.ShareCallback;
import com.telvovex.sdk.user.activity.ActivityChainStep;
import com.telvovex.sdk.user.callback.ActionReporter;
import com.telvovex.sdk.user.callback.BindCallback;
import com.telvovex.sdk.user.callback.DeleteCallback;
import com.telvovex.sdk.user.callback.FindPasswordCallback;
import com.telvovex.sdk.user.callback.HeartBeatCallback;
import com.telvovex.sdk.user.callback.LocalUserListCallback;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.telvovex.sdk.user.callback.LoginCheckCallback;
import com.telvovex.sdk.user.callback.PhoneCheckCallback;
import com.telvovex.sdk.user.callback.ProfileCallback;
import com.telvovex.sdk.user.callback.RegisterCallback;
import com.telvovex.sdk.user.callback.TelephoneBindCallback;
import com.telvovex.sdk.user.error.ErrorMessages;
import com.telvovex.sdk.user.request.ActiveLaunchTask;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppActiveLaunchEntity;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.entity.KSUserHeartBeatEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserManager extends BaseContext {
	
	/**
	 * JSON text shared by every instance; isCloudPhoneLogin reads its "cloudPhoneLogin" flag on
	 * each call.
	 */
	private static String config;	
	
	private boolean ready = false;
	private AppContext initManager;
	private UserAccountManager userService;
	
	// Callback listeners for user events
	private LoginCallback loginCallback;
	/**
	 * Single slot set by addSwitchListener and called by wrapped logins after the caller's own
	 * callback. A later call replaces the earlier listener.
	 */
	private LoginCallback sessionCallback;
	/**
	 * Single slot set by addLogoutListener and called through notifyExit when PENDING_DESTROY is
	 * handled.
	 */
	private ActionReporter exitListener;
	
	/** Guard flag against showing the launch activities twice during auto login */
	private boolean loginInProgress = false;
	/**
	 * Written only through setLoggedIn; no method shown here reads it.
	 */
	private boolean loggedIn = false;
	/**
	 * Access token for which the post-login step was last marked done; isPostLoginDone compares
	 * the current token against it.
	 */
	private String postLoginToken;
	

	public UserManager(BaseContext parent, Context context) {
		super(parent, context);
		
		// appEntity, handler and errorCode are assigned here but declared outside this class. The
		// handler must exist before any asynchronous result tries to post to it.
		appEntity = parent.getAppEntity();
		handler = new MessageHandler(this);
		initManager = (AppContext) ContextRegistry.get("init_context");
		userService = new UserAccountManager(this, context, parent.getAppEntity());
		// Starts from a blank user with no tokens, so hasAccessToken and isLoggedIn report false
		// until checkLogin or a login fills them in.
		setUser(new KSUserEntity());
	}

	// ---------------------- Interaction prompt helpers ----------------------
	
	private void showBindAlert(Context context, PendingCallback<KSUserEntity> holder) {
		// The text arrives under the key that bindTel stored. context is cast to Activity, so the
		// PendingCallback must have been built with an Activity.
		String bindAlertText = holder.getString("bindAlertText");
		DialogManager.getInstance().showAlert((Activity)context, bindAlertText, holder.getCallback());
	}
	

	private void showDialog(PendingCallback<KSUserEntity> pendingData) {
		DialogManager.getInstance().showDialog(context, pendingData.getCallback(), false);
	}

	private void notifyBindFailure(BindCallback callback) {
		// Sent when bindTel finds that a telephone is already bound. The entity carries only the
		// current telephone and uid, so the caller can show which number is bound.
		ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(1142);
		response.setMessage(ErrorMessages.getMessage(1142));
		
		KSUserEntity user = new KSUserEntity();
		user.setTelephone(getUser().getTelephone());
		user.setUid(getUser().getUid());
		response.setEntity(user);

		dispatchResult(callback, response);
	}
	

	// ---------------------- Core lifecycle helpers ----------------------
	
	/** Setup configuration for the SDK **/
	public static void setConfig(String value) {
		config = value;
	}
	
	private boolean isInitialized() {
		return initManager.isInitialized();
	}
	
	/**
	 * Returns a new entity with only uid, access token, user name and channel. Request token, its
	 * expiry and the public key are left out.
	 */
	private KSUserEntity copyCurrentUser() {
		KSUserEntity user = new KSUserEntity();
		user.setUid(getUser().getUid());
		user.setAccessToken(getUser().getAccessToken());
		user.setUserName(getUser().getUserName());
		user.setChannelNum(getUser().getChannelNum());
		return user;
	}

	/** Show user dialog with options to login or register and with cancelable option. **/
	public void showUserDialog(Context context, boolean cancelable, PendingCallback<KSUserEntity> pendingData) {
		DialogManager.getInstance().showCancelableDialog(context, pendingData.getCallback(), cancelable);
	}

	/** Notify login callback with the response */
	public void notifyLoginCallback(ApiResponse<KSUserEntity> response) {
		if (loginCallback != null) {
			loginCallback.finish(response);
		}
	}

	/** Execute the chain of activation tasks, notified at the end */
	public void startActivityChain(final ShareCallback callback) {
		// Every outcome, whether empty, failed or the chain's own end, reaches callback, so login
		// flows that wait on this always continue.
		SessionTracker.getInstance().record("ctx_act_voucher");

		ActiveLaunchTask task = ActiveLaunchTask.createLoginLaunchInfoTask(this);
		task.registerCallback(new ResponseCallback<KSAppActiveLaunchEntity>() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(PagedResponse<KSAppActiveLaunchEntity> result) {
				SessionTracker.getInstance().record("ctx_act_dis_ok");
				
				List<KSAppActiveLaunchEntity> items = result == null? null:result.getItems();
				if (items == null || items.size() <= 0) {
					// No launch items still counts as success, with code 0.
					callback.finish(new ApiResponse<KSAppActiveLaunchEntity>(0));
					return;
				}

				// Link each step to the next one, then start the first
				List<ActivityChainStep> tasks = new ArrayList<ActivityChainStep>();
				for (KSAppActiveLaunchEntity item : items) {
					// Each step gets the same final callback. setNext below links them so step i
					// hands off to step i+1. For three items this gives 0→1→2, and only step 0 is
					// started here.
					tasks.add(new ActivityChainStep(UserManager.this, item, callback, null));
				}
				if (tasks.size() > 0) {
					for (int i = 0; i < tasks.size() - 1; i++) {
						ActivityChainStep current = tasks.get(i);
						int next = i + 1;
						if (next < tasks.size()) {
							current.setNext(tasks.get(next));
						}
					}
					tasks.get(0).run();
				}
				
			}
			
			@Override
			public void onFailure(PagedResponse<KSAppActiveLaunchEntity> result) {
				SessionTracker.getInstance().record("ctx_act_dis_fail");
				callback.finish(new ApiResponse<KSAppActiveLaunchEntity>(0));
			}
		});
		
		EntityHolder holder = new EntityHolder();
		holder.setEntity(null);
		// The task takes a single holder whose entity is null, and it runs on the shared pool, not
		// the main thread.
		task.executeOnExecutor(BaseNoxTask.getThreadPool(), new EntityHolder[]{holder});
	}
	
	/** Initialize the app, then fetch a request token for the current user. **/
	public void checkLogin(final LoginCheckCallback callback) {
		// Initialization must succeed before a request token can be fetched. Any init failure
		// becomes code 1103 with no message.
		initManager.init(new AppCallback() {
			@Override
			public void finish(ApiResponse<KSAppEntity> ret) {
				if (ret.getCode() == ErrorCodes.INIT_SUCCESS) {
					userService.checkLoginUser(new LoginCheckCallback() {
						@Override
						@SuppressWarnings("unused")
						public void finish(ApiResponse<KSUserEntity> result) {
							if (result.getCode() == 0) {
								KSUserEntity anonymous = result.getEntity();
								KSUserEntity user = getUser();
								// Only the request token, its expiry and the public key are copied
								// onto the existing user. The uid and access token stay as they
								// were, so a logged-in user keeps the session.
								user.setRequestToken(anonymous.getRequestToken());
								user.setRequestTokenExpires(anonymous.getRequestTokenExpires());
								user.setPublicKey(anonymous.getPublicKey());
								setUser(user);
								dispatchResult(callback, new ApiResponse<KSUserEntity>(0));
							} else {
								dispatchResult(callback, new ApiResponse<KSUserEntity>(1103, result.getMessage()));
							}
						}
					});
				} else {
					ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(1103);
					dispatchResult(callback, response);
				}
			}
		});
	}
	
	// ---------------------- Account operations ----------------------
	
	/** Set the callback notified after each wrapped login (account switch listener) **/
	public void addSwitchListener(LoginCallback callback) {
		// Holds one listener; a second call replaces the first.
		sessionCallback = callback;
	}
	
	/** Log out of the service. **/
	public void logout(ActionReporter callback) {
		if (hasAccessToken()) {
			// Without an access token nothing is sent to the server, and the caller gets code 0 at
			// once.
			userService.logout(callback);
		} else {
			dispatchResult(callback, new ApiResponse(0));
		}
		// Runs right after logout starts, without waiting for its result.
		ContextCache.reset();
	}

	public void createGuest(final RegisterCallback callback) {
		SessionTracker.getInstance().record("ctx_create_guest");
		// isLoggedIn means a request token exists; without one, checkLogin gets it first. A failed
		// check sets the shared errorCode to 1103 and reports that code.
		if (isLoggedIn()) {
			userService.createGuest(callback);
		} else {
			checkLogin(new LoginCheckCallback() {
				@Override
				@SuppressWarnings("unused")
				public void finish(ApiResponse<KSUserEntity> result) {
					if (result.getCode() == 0) {
						userService.createGuest(callback);
					} else {
						SessionTracker.getInstance().record("ctx_fail_login_check");
						errorCode = 1103;
						ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(UserManager.this.errorCode, result.getMessage());
						dispatchResult(callback, response);
					}
				}
			});
		}
	}

	/** Query the user's status, failing if there is no access token. **/
	public void checkUser(final TelephoneBindCallback callback) {
		if (hasAccessToken()) {
			userService.checkUser(callback);
		} else {
			// Answered at once with code 1 and no server call.
			dispatchResult(callback, new ApiResponse<KSUserEntity>(1, "fail"));
		}
	}

	/** Query local users list**/
	public void queryUsers(final LocalUserListCallback callback) {
		SessionTracker.getInstance().record("ctx_query_users");
		if (isInitialized()) {
			userService.queryLocalUserList(callback);
		} else {
			initManager.initApp(appEntity, new AppCallback() {
				@Override
				public void finish(ApiResponse<KSAppEntity> ret) {
					if (ret.getCode() == ErrorCodes.INIT_SUCCESS) {
						userService.queryLocalUserList(callback);
					} else {
						errorCode = ErrorCodes.INIT_FAILED;
						// The init failure goes through the handler as PENDING_LOCAL_USER_LIST, so
						// the callback runs on the handler's thread like other queued results.
						PendingCallback holder = new PendingCallback(UserManager.this.errorCode, (KSUserEntity)null, callback);
						handler.obtainMessage(MessageHandler.PENDING_LOCAL_USER_LIST, holder).sendToTarget();
					}
				}
			});	
		}
	}

	/** Gets information about the current user **/
	public void fetchProfile(final ProfileCallback callback) {
		SessionTracker.getInstance().record("ctx_user_proifile");
		if (hasAccessToken()) {
			userService.fetchUserProfile(callback);
		} else {
			// With no access token it tries a silent login first. If that fails, the caller gets
			// code 1131 with the login's message.
			startLoginWithAutoLogin(new LoginCallback() {
				@Override
				@SuppressWarnings("unused")
				public void finish(ApiResponse<KSUserEntity> result) {
					if (result.getCode() == 0) {
						userService.fetchUserProfile(callback);
					} else {
						SessionTracker.getInstance().record("ctx_fail_auto_login");
						ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(1131, result.getMessage());
						dispatchResult(callback, response);
					}
				}
			});
		}
	}

	/** Bind the telephone number to this user **/
	public void submitTelephoneBind(final KSUserEntity entity, final BindCallback callback) {
		SessionTracker.getInstance().record("ctx_submit_bind_tel");
		userService.bindTelephone(entity, callback);
	}

	/** Reset the password of the user **/
	public void submitPasswordReset(final KSUserEntity entity, final FindPasswordCallback callback) {
		SessionTracker.getInstance().record("ctx_sub_find_pswd");
		
		// Every outcome, init failure included, goes through this wrapper. The handler then
		// rebuilds the response from the code and entity alone, so result messages do not reach
		// the caller.
		final FindPasswordCallback wrapper = new FindPasswordCallback() {
			@Override
			public void finish(ApiResponse<KSUserEntity> result) {
				// let pending queue handle this callback
				PendingCallback holder = new PendingCallback(result.getCode(), result.getEntity(), callback);
				handler.obtainMessage(MessageHandler.PENDING_FINDPASSWORD, holder).sendToTarget();
			}
		};
		
		if (isInitialized()) {
			userService.findPassword(entity, wrapper);
		} else {
			initManager.initApp(appEntity, new AppCallback() {
				@Override
				public void finish(ApiResponse<KSAppEntity> ret) {
					if (ret.getCode() == ErrorCodes.INIT_SUCCESS) {
						userService.findPassword(entity, wrapper);
					} else {
						ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(ErrorCodes.INIT_FAILED);
						dispatchResult(wrapper, response);
					}
				}
			});
		}
	}
	
	/** Log the user into the service with credential **/
	public void loginWithUser(final KSUserEntity entity, final LoginCallback callback) {
		SessionTracker.getInstance().record("ctx_login");
		if (isLoggedIn()) {
			// The password login needs a request token. When one is present, the init and token
			// check are skipped.
			userService.loginByPassword(entity, callback);
		} else {
			checkLogin(new LoginCheckCallback() {
				@Override
				@SuppressWarnings("unused")
				public void finish(ApiResponse<KSUserEntity> result) {
					if (result.getCode() == 0) {
						userService.loginByPassword(entity, callback);
					} else {
						SessionTracker.getInstance().record("ctx_fail_login_check");
						// Clearing the request token makes isLoggedIn() false, so the next call
						// repeats checkLogin instead of reusing a stale token.
						if (getUser() != null) {
							getUser().setRequestToken(null);
						}
						ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(1112, result.getMessage());
						dispatchResult(callback, response);
					}
				}
			});
		}
	}
	
	public void loginWithCredential(String platform, KSUserEntity entity, LoginCallback callback) {
		userService.loginWithCredential(platform, entity, callback);
	}
	
	/**
	 * Being logged in as a real account rests on this access-token check. isLoggedIn only asks for
	 * the anonymous request token.
	 */
	public boolean hasAccessToken() {
		return (getUser() != null && getUser().getAccessToken() != null);
	}

	public void checkPhone(final KSUserEntity entity, final PhoneCheckCallback callback) {
		SessionTracker.getInstance().record("ctx_check_phone");
		if (isLoggedIn()) {
			userService.checkPhone(entity, callback);
		} else {
			checkLogin(new LoginCheckCallback() {
				@Override
				@SuppressWarnings("unused")
				public void finish(ApiResponse<KSUserEntity> result) {
					if (result.getCode() == 0) {
						userService.checkPhone(entity, callback);
					} else {
						// The request-token check failed, so the phone check is answered with code
						// 1103 and the check's message.
						ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(1103, result.getMessage());
						dispatchResult(callback, response);
					}
				}
			});
		}
	}
	
	/** Register an account **/
	public void submitRegister(final KSUserEntity entity, final RegisterCallback callback) {
		SessionTracker.getInstance().record("ctx_submit_register");
		// Phone registration needs only an initialized app, not a request token. An init failure
		// is stored in errorCode and returned as INIT_FAILED.
		if (isInitialized()) {
			userService.registerByPhone(entity, callback);
		} else {
			initManager.initApp(appEntity, new AppCallback() {
				@Override
				public void finish(ApiResponse<KSAppEntity> ret) {
					if (ret.getCode() == ErrorCodes.INIT_SUCCESS) {
						userService.registerByPhone(entity, callback);
					} else {
						errorCode = ErrorCodes.INIT_FAILED;
						ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(UserManager.this.errorCode);
						dispatchResult(callback, response);
					}
				}
			});	
		}
	}
	
	/** Register an account via username and credential **/
	public void submitUsernameRegister(final KSUserEntity entity, RegisterCallback callback) {
		SessionTracker.getInstance().record("ctx_sub_uname_pswd");
		userService.registerByUsername(entity, callback);
	}

	public void removeLocalUser(KSUserEntity user, final DeleteCallback callback) {
		userService.removeLocalUser(user, callback);
	}

	/** Bind a telephone to the user, showing the given alert text if none is bound yet **/
	public void bindTel(final String text, final BindCallback callback) {
		SessionTracker.getInstance().record("ctx_bind_tel");
		// fetchProfile may log in silently first. An empty or null telephone leads to the bind
		// alert showing text. An existing number ends with code 1142. A failed profile fetch is
		// passed on with its own code and message.
		fetchProfile(new ProfileCallback() {
			@Override
			public void finish(ApiResponse<KSUserEntity> result) {
				if (result.getCode() == 0) {
					KSUserEntity user = result.getEntity();
					if (user.getTelephone() == null || "".equals(user.getTelephone())) {
						// The PendingCallback holds context, which showBindAlert casts to Activity
						// on the handler thread.
						PendingCallback holder = new PendingCallback(context, null, callback);
						holder.putString("bindAlertText", text);
						handler.obtainMessage(MessageHandler.PENDING_BIND_ALERT, holder).sendToTarget();
					} else {
						notifyBindFailure(callback);
					}
				} else {
					ApiResponse<KSUserEntity> loginResponse = new ApiResponse<KSUserEntity>(result.getCode(), result.getMessage());
					dispatchResult(callback, loginResponse);
				};
			}
		});
	}
	
	public void bindAccount(final String platform, final KSUserEntity entity, final LoginCallback callback) {
		// Binding a platform account needs a real session. Without an access token,
		// loginWithEntity runs first. On failure the request token is cleared and code 1112 is
		// returned.
		if (hasAccessToken()) {
			userService.bindAccount(platform, entity, callback);
		} else {
			loginWithEntity(entity, new LoginCallback() {
				@Override
				@SuppressWarnings("unused")
				public void finish(ApiResponse<KSUserEntity> result) {
					if (result.getCode() == 0) {
						userService.bindAccount(platform, entity, callback);
					} else {
						if (getUser() != null) {
							getUser().setRequestToken(null);
						}
						ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(1112, result.getMessage());
						dispatchResult(callback, response);
					}
				}
			});
		}
	}

	public void setReady(boolean ready) {
		// Stored only; no method shown here reads it.
		this.ready = ready;
	}

	/** Start online reporting; on failure stop it and show the returned message. **/
	public void sendHeartBeat(boolean isTakeRecord, KSUserHeartBeatEntity entity, final HeartBeatCallback callback) {
		userService.startOnlineReport(isTakeRecord, entity, new HeartBeatCallback() {
			@Override
			public void finish(ApiResponse<KSUserHeartBeatEntity> result) {
				if (0 != result.getCode()) {
					// Any non-zero result stops reporting and shows a message in context, which
					// must be an Activity. For codes 10156 to 10159 the detail text is shown
					// instead; for example, 10157 shows getDetail(), while 500 would show
					// getMessage(). The caller's callback is optional and still gets the raw
					// result.
					clearUserSession();	// Stop online reporting activities
					String message = result.getMessage();
					if (10156 == result.getCode() 
							|| 10157 == result.getCode() 
							|| 10158 == result.getCode() 
							|| 10159 == result.getCode()) {
						message = result.getDetail();
					}
					DialogManager.getInstance().showMessage((Activity) context, message);
				}
				if (callback != null) {
					callback.finish(result);
				}
			}
		});
	}
	
	/** Whether the app is initialized and the user holds a request token. **/
	public boolean isLoggedIn() {
		// Ensure the app is initialized before returning success.
		if (!isInitialized()) {
			return false;
		}
		// Checks for a request token only, not an access token, so an anonymous user who passed
		// checkLogin counts here.
		return (getUser() != null && getUser().getRequestToken() != null);
	}
	
	public void notifyExit(ApiResponse<KSUserEntity> response) {
		if (exitListener != null) {
			exitListener.finish(response);
		}
	}
	public void showActivityDialog(final ShareCallback callback) {
		ActiveLaunchTask task = ActiveLaunchTask.createActiveLaunchTask(this);
		task.registerCallback(new ResponseCallback<KSAppActiveLaunchEntity>() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(PagedResponse<KSAppActiveLaunchEntity> result) {
				// Show the first item at position "1" that has an activity URL
				List<KSAppActiveLaunchEntity> items = result == null? null:result.getItems();
				// Stays true unless a dialog was shown. In that case the dialog's own callback
				// reports back, and the code-0 finish below is skipped.
				boolean isOver = true;
				if (items != null) {
					for (KSAppActiveLaunchEntity item : items) {
						// Only the first item at position "1" with a non-empty URL is shown. For
						// items at "2", at "1" with an empty URL, and at "1" with a URL, only the
						// third is shown.
						if ("1".equals(item.getPosition()) && item.getActUrl() != null && !"".equals(item.getActUrl())) {
							DialogManager.getInstance().showActivityDialog(context, item, new ShareCallback() {
								@Override
								public void finish(ApiResponse<KSAppActiveLaunchEntity> result) {
									callback.finish(result);
								}
							});
							isOver = false;
							break;
						}
					}
				}
				
				if (isOver) {
					callback.finish(new ApiResponse<KSAppActiveLaunchEntity>(0));
				}
			}
			
			@Override
			public void onFailure(PagedResponse<KSAppActiveLaunchEntity> result) {
				// A failed fetch is not an error for callers; they get code 0 and go on.
				callback.finish(new ApiResponse<KSAppActiveLaunchEntity>(0));
			}
		});
		
		EntityHolder holder = new EntityHolder();
		holder.setEntity(null);
		task.executeOnExecutor(BaseNoxTask.getThreadPool(), new EntityHolder[]{holder});
	}

	/** Set the callback notified after each wrapped login **/
	public void loginWithCallback(LoginCallback loginCallback) {
		// Fills the slot that notifyLoginCallback calls after each wrapped login. A later call
		// replaces the earlier callback.
		this.loginCallback = loginCallback;
	}

	/** Set the listener told when the user is logged out **/
	public void addLogoutListener(ActionReporter exitListener) {
		this.exitListener = exitListener;
	}
	
	public void changePassword(KSUserEntity entity, final FindPasswordCallback callback) {
		SessionTracker.getInstance().record("ctx_sub_change_pswd");
		userService.changePassword(entity, callback);
	}


	public void loginWithEntity(final KSUserEntity entity, final LoginCallback callback) {
		SessionTracker.getInstance().record("ctx_login");
		if (isLoggedIn()) {
			// Same flow as loginWithUser, but it uses userService.login with the given entity.
			// bindAccount relies on this.
			userService.login(entity, callback);
		} else {
			checkLogin(new LoginCheckCallback() {
				@Override
				@SuppressWarnings("unused")
				public void finish(ApiResponse<KSUserEntity> result) {
					if (result.getCode() == 0) {
						userService.login(entity, callback);
					} else {
						SessionTracker.getInstance().record("ctx_fail_login_check");
						if (getUser() != null) {
							getUser().setRequestToken(null);
						}
						ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(1112, result.getMessage());
						dispatchResult(callback, response);
					}
				}
			});
		}
	}
	


	/** Send an SMS verification code to the phone **/
	public void sendPhoneCode(final KSUserEntity entity, final PhoneCheckCallback callback) {
		SessionTracker.getInstance().record("ctx_phone_verify_code");
		if (isLoggedIn()) {
			userService.sendValidateCode(entity, callback);
		} else {
			checkLogin(new LoginCheckCallback() {
				@Override
				@SuppressWarnings("unused")
				public void finish(ApiResponse<KSUserEntity> result) {
					if (result.getCode() == 0) {
						userService.sendValidateCode(entity, callback);
					} else {
						// A null callback is allowed on this failure path; on success, userService
						// receives it unchanged.
						if (callback != null) {
							ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(1103, result.getMessage());
							callback.finish(response);
						}
					}
				}
			});
		}
	}


	/** Log the user in automatically, showing launch activities and the login dialog when needed **/
	public void startAutoLogin(final LoginCallback callback) {
		// When the config enables cloud phone login, the whole dialog-based flow below is replaced
		// by guest auto login.
		if (isCloudPhoneLogin()) {
			Logger.log("cloudphoneConfig", "go to cloudphone nox_login.");
			autoLoginWithGuest(callback);
			return;
		}
		SessionTracker.getInstance().record("ctx_start_auto_login");
		
		// isLoggedIn already requires initialization, so the first test only repeats it. Without a
		// request token this ends as NOT_INIT with a blank entity.
		if (isInitialized() && isLoggedIn()) {
			if (hasAccessToken()) {
				fetchProfile(new ProfileCallback() {
					@Override
					public void finish(ApiResponse<KSUserEntity> result) {
						if (result.getCode() == 0) {
							SessionTracker.getInstance().end("exit_auto_login");
							ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(0);
							response.setEntity(copyCurrentUser());
							dispatchResult(callback, response);
						} else {
							KSUserEntity user = new KSUserEntity();
							// The failed profile means the access token is dropped. Only the
							// request token and public key are kept, so the login dialog can run
							// anonymously; its expiry is not copied.
							user.setRequestToken(getUser().getRequestToken());
							user.setPublicKey(getUser().getPublicKey());
							setUser(user);
							// The login dialog gets a wrapped callback, so a later login also
							// triggers reportOnline, the activity chain and the listeners.
							handler.obtainMessage(MessageHandler.PENDING_WEB_USER_INFO, new PendingCallback(null, wrapLoginCallback(callback))).sendToTarget();
						}
					}
				});
			} else if (loginInProgress) {
				// A second call while launch activities are showing is answered at once with 1111.
				// The raw callback is used, with no wrapping.
				callback.finish(new ApiResponse<KSUserEntity>(1111));
			} else {
				loginInProgress = true;
				showActivityDialog(new ShareCallback() {
					@Override
					public void finish(ApiResponse<KSAppActiveLaunchEntity> result) {
						handler.obtainMessage(MessageHandler.PENDING_WEB_USER_INFO, new PendingCallback(null, wrapLoginCallback(callback))).sendToTarget();
						// The flag is cleared once the dialog has been queued, not when login
						// finishes, so another call can start a new round while that dialog is
						// still open.
						loginInProgress = false;
					}
				});
			}
		} else {
			SessionTracker.getInstance().end("exit_not_init");
			ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(ErrorCodes.NOT_INIT);
			response.setEntity(new KSUserEntity());
			dispatchResult(callback, response);
		}
	}


	/** Log the user in automatically, creating a guest account if there is no access token **/
	public void autoLoginWithGuest(final LoginCallback callback){
		SessionTracker.getInstance().record("ctx_start_auto_login");
		
		// Same checks as startAutoLogin, but the callback is never wrapped. Guest and profile
		// logins here skip reportOnline, the activity chain and the listeners.
		if (isInitialized() && isLoggedIn()) {
			if(hasAccessToken()) {
				fetchProfile(new ProfileCallback() {
					@Override
					public void finish(ApiResponse<KSUserEntity> result) {
						if (result.getCode() == 0) {
							SessionTracker.getInstance().end("exit_auto_login");
							ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(0);
							response.setEntity(copyCurrentUser());
							dispatchResult(callback, response);
						} else {
							KSUserEntity user = new KSUserEntity();
							user.setRequestToken(getUser().getRequestToken());
							user.setPublicKey(getUser().getPublicKey());
							setUser(user);
							handler.obtainMessage(MessageHandler.PENDING_WEB_USER_INFO, new PendingCallback(null, callback)).sendToTarget();
						}
					}
				});
			}else {
				// With no access token, a guest account is created and then logged in. A
				// successful login result goes through the handler as PENDING_LOGIN_RESULT; a
				// failed creation or login is answered as it came.
				createGuest(new RegisterCallback() {
					@Override
					public void finish(ApiResponse<KSUserEntity> result) {
						if (result.getCode() == 0) {
							loginWithUser(result.getEntity(), new LoginCallback() {
								@Override
								public void finish(ApiResponse<KSUserEntity> result) {		
									if (result.getCode() == 0) {							
										PendingCallback pendingData = new PendingCallback(result.getCode(), result.getEntity(), callback);
										handler.obtainMessage(MessageHandler.PENDING_LOGIN_RESULT, pendingData).sendToTarget();
									} else {
										dispatchResult(callback, result);
									}
								}
							});
						} else {
							dispatchResult(callback, result);
						}
					}
				});
			}
		}else{
			SessionTracker.getInstance().end("exit_not_init");
			ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(ErrorCodes.NOT_INIT);
			response.setEntity(new KSUserEntity());
			dispatchResult(callback, response);
		}
	}
	

	/** Log the user into the service automatically, this will take place only if there isn't a current logged in user **/
	public void startLoginWithAutoLogin(final LoginCallback callback) {
		SessionTracker.getInstance().record("ctx_start_auto_login");
		if (isInitialized() && isLoggedIn()) {
			if(hasAccessToken()) {
				// Already logged in: the caller gets a copy with only uid, token, name and
				// channel, and no dialog is shown.
				ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(0);
				response.setEntity(copyCurrentUser());
				dispatchResult(callback, response);
			} else {
				Logger.log("Context", "in startLoginWithAutoLogin");
				autoLogin(new LoginCallback() {
					@Override
					public void finish(ApiResponse<KSUserEntity> response) {
						if (response.getCode() == 0) {
							SessionTracker.getInstance().record("ctx_success_auto_login");
							// Success is sent on with code 0 and the current user's copy in place
							// of the service's entity.
							response.setCode(0);
							response.setEntity(copyCurrentUser());
							if (response.getCode() != 1116)
								DialogManager.showLoading(UserManager.this.context, false);
						}
						dispatchResult(callback, response);
					}	
				});
			}
		} else {
			ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(ErrorCodes.NOT_INIT);
			response.setEntity(new KSUserEntity());
			dispatchResult(callback, response);
		}
	}
	
	/** Wrap the login callback for further more activities**/
	public LoginCallback wrapLoginCallback(final LoginCallback callback) {
		// The wrapper keeps the login response final; the activity chain's own result is ignored.
		// Codes other than 1116 then show loading with true after the chain.
		return new LoginCallback() {
			
			@Override
			public void finish(final ApiResponse<KSUserEntity> response) {
				// Codes 1111 and 1116 skip the activity chain and notify at once. Any other code
				// runs the whole chain first. The caller's callback then gets the original login
				// response, followed by sessionCallback and loginCallback.
				if (response.getCode() == 0) {
					// Online reporting starts before the activity chain, so it runs even while
					// launch dialogs are open.
					reportOnline();
				}
				if (response.getCode() != 1111 && response.getCode() != 1116) {
					// Get active data and display
					startActivityChain(new ShareCallback() {
						@Override
						public void finish(ApiResponse<KSAppActiveLaunchEntity> result) {
							
							// Notify external if callback exists
							if (callback != null) {
								callback.finish(response);
							}
							if (sessionCallback != null) {
								sessionCallback.finish(response);
							}
							notifyLoginCallback(response);
							
							if (response.getCode() != 1116)
								DialogManager.showLoading(UserManager.this.context, true);
						}
					});
				} else {
					// Notify external if callback exists
					if (callback != null) {
						callback.finish(response);
					}
					if (sessionCallback != null) {
						sessionCallback.finish(response);
					}
					notifyLoginCallback(response);
				}
			}
		};
	}
	
	/** Log the user into the service automatically without toggling loading dialog, this will take place only if there isn't a current logged in user **/
	public void autoLogin(final LoginCallback callback) {
		SessionTracker.getInstance().record("ctx_auto_login");
		
		if (hasAccessToken()) {
			// An existing access token ends the call at once with code 0 and a copy of the user.
			// No server call and no loading dialog are involved.
			ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>();
			response.setCode(0);
			response.setEntity(copyCurrentUser());
			dispatchResult(callback, response);
			return;
		}
		
		if (isLoggedIn()) {
			userService.autoLogin(callback);
		} else {
			checkLogin(new LoginCheckCallback() {
				@Override
				@SuppressWarnings("unused")
				public void finish(ApiResponse<KSUserEntity> result) {
					if (result.getCode() == 0) {
						userService.autoLogin(callback);
					} else {
						SessionTracker.getInstance().record("ctx_fail_login_check");
						if (getUser() != null) {
							getUser().setRequestToken(null);
						}
						// A failed token check during auto login returns code 1122, not the 1112
						// that the explicit login methods use.
						ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(1122, result.getMessage());
						dispatchResult(callback, response);
					}
				}
			});
		}
	}


	@Override
	public KSAppEntity getAppEntity() {
		return appEntity;
	}

	/** Whether the config enables cloud phone login **/
	public boolean isCloudPhoneLogin() {
		// Any parse error counts as disabled. A config of {"cloudPhoneLogin":true} gives true; a
		// missing key, null or empty text gives false.
		try {
			if (config == null || "".equals(config)) {
				return false;
			}
			JSONObject configJson = new JSONObject(config);
			return configJson.optBoolean("cloudPhoneLogin", false);
		} catch (Exception e) {
			return false;
		}
	}
	
	public KSUserEntity getCachedUser() {
		// Returns null until the app is initialized, so callers must handle null.
		if (isInitialized()) {
			return userService.getAutoLoginUser();
		}
		return null;
	}
	
	public KSUserEntity getStoredUser() {
		// Returns null until the app is initialized, in the same way as getCachedUser.
		if (isInitialized()) {
			return userService.getLoginUser();
		}
		return null;
	}
	
	/** Clear user session, stop reporting online state**/
	public void clearUserSession() {
		userService.stopOnlineReport();
	}

	public boolean hasTelephone() {
		return (getUser() != null && getUser().getTelephone() != null && !"".equals(getUser().getTelephone()));
	}

	public void showLoginPage() {
		DialogManager.getInstance().showLoginDialog(getContext());
	}

	/** Tell the logout listener about a finished logout **/
	public void clearUser(ApiResponse<KSUserEntity> response) {
		// The logout listener is called on the handler's thread. A null entity is replaced there
		// by a blank one, and the listener always gets code 0.
		handler.obtainMessage(MessageHandler.PENDING_DESTROY, response.getEntity()).sendToTarget();
	}

	public void showUserCenter() {
		UserCenterPresenter.start(getContext());
	}

	public KSUserEntity getSessionUser() {
		return getUser();
	}

	public void setSessionUser(KSUserEntity user) {
		setUser(user);
	}

	/** Set once the profile after a login arrived, cleared when it could not be fetched **/
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/** Whether login/init was already sent for the current access token **/
	public boolean isPostLoginDone() {
		// getUser() must not be null here. A null access token always gives false, even if
		// postLoginToken is also null.
		return getUser().getAccessToken() != null && getUser().getAccessToken().equals(postLoginToken);
	}

	public void setPostLoginDone(String accessToken) {
		postLoginToken = accessToken;
	}

	/** Report the logged-in user online until logout or until the server refuses it **/
	private void reportOnline() {
		// Built from the current uid, access token and app id. clearUserSession runs first, so a
		// running report is stopped before a new one starts.
		KSUserHeartBeatEntity entity = new KSUserHeartBeatEntity();
		entity.setUid(getUser().getUid());
		entity.setAccessToken(getUser().getAccessToken());
		entity.setAppId(appEntity.getAppId());
		clearUserSession();
		sendHeartBeat(false, entity, null);
	}

	public boolean refreshSession() {
		// Check user session
		if (hasAccessToken()) {
			try {
				// Blocking HTTP call on the calling thread. Android throws
				// NetworkOnMainThreadException on the main thread, so this must run off it.
				String response = HttpClient.request("GET:https://pay.platform.example/ws/account/userInfo", 
						"access_token=" + getUser().getAccessToken() + "&uid=" + getUser().getUid()).getBody();
				JSONObject accountValidationResult = new JSONObject(response);
				// The token counts as valid when the reply has no "message_id" field. A reply with
				// that field, a network error or bad JSON falls through to the reset below.
				if (accountValidationResult.optString("message_id", null) == null) {
					return true;	// Valid token
				}
			} catch (Exception e) {}
		}
		
		// Reset states: Load anonymous user
		KSUserEntity user = getUser();
		KSUserEntity anonymousUser = new KSUserEntity();
		// Keeps the anonymous request token, its expiry and the public key, so isLoggedIn stays
		// true while hasAccessToken turns false. Also reached at once when there is no access
		// token.
		anonymousUser.setRequestToken(user.getRequestToken());
		anonymousUser.setRequestTokenExpires(user.getRequestTokenExpires());
		anonymousUser.setPublicKey(user.getPublicKey());	
		setUser(anonymousUser);
		return false;
	}
	
	/**
	 * Android Handler made with the no-argument constructor, so it binds to the Looper of the
	 * thread that created UserManager. Queued results, dialogs and listener calls run on that
	 * thread.
	 */
	static class MessageHandler extends Handler {

		public static final int PENDING_DESTROY = 103;
		public static final int PENDING_FINDPASSWORD = 106;
		public static final int PENDING_REGISTER = 107;
		public static final int PENDING_LOCAL_USER_LIST = 111;
		public static final int PENDING_LOCAL_LOGIN = 113;
		public static final int PENDING_MODIFY_PASSWORD = 114;
		public static final int PENDING_LOGIN_RESULT = 115;
		public static final int PENDING_USER_WARNING = 201;
		public static final int PENDING_BIND_ALERT = 206;
		public static final int PENDING_WEB_USER_INFO = 207;
		
		/**
		 * Weak, so queued messages do not keep the manager alive.
		 */
		WeakReference<UserManager> owner;
		
		public MessageHandler(UserManager userManager) {
			owner = new WeakReference<UserManager>(userManager);
		}

		@Override
		public void handleMessage(Message msg) {
			// Deliver pending callbacks and dialogs on the handler's thread.
			int type = msg.what;
			PendingCallback pendingData;
			UserManager userManager = owner.get();
			switch (type) {
				
			// Should show dialog for user warning
			case PENDING_USER_WARNING:
				pendingData = (PendingCallback) msg.obj;
				// Not cancelable, unlike the dialog showUserDialog can show for other callers.
				userManager.showUserDialog(userManager.context, false, pendingData);
				break;
				
			case PENDING_DESTROY:
				ApiResponse<KSUserEntity> destroyResponse = new ApiResponse<KSUserEntity>(0);
				KSUserEntity empty = new KSUserEntity();
				destroyResponse.setEntity(msg.obj == null? empty : (KSUserEntity)msg.obj);
				userManager.notifyExit(destroyResponse);
				break;
				
			case PENDING_BIND_ALERT:
				pendingData = (PendingCallback) msg.obj;
				userManager.showBindAlert(pendingData.getContext(), pendingData);
				break;
				
			case PENDING_LOCAL_USER_LIST:
				pendingData = (PendingCallback) msg.obj;
				pendingData.dispatch(pendingData.toResponse());
				break;
				
			case PENDING_FINDPASSWORD:
				pendingData = (PendingCallback) msg.obj;
				ApiResponse findPasswordResponse = new ApiResponse(pendingData.getCode());
				findPasswordResponse.setEntity(pendingData.getEntity());
				pendingData.dispatch(findPasswordResponse);
				break;
				
			case PENDING_LOCAL_LOGIN:
				// This message's obj is a LoginCallback, not a PendingCallback, and it restarts
				// autoLogin on the handler thread.
				LoginCallback loginCallback = (LoginCallback) msg.obj;
				userManager.autoLogin(loginCallback);
				break;
				
			case PENDING_MODIFY_PASSWORD:
			case PENDING_LOGIN_RESULT:
				pendingData = (PendingCallback) msg.obj;
				pendingData.dispatch(pendingData.toResponse());
				break;
				
			case PENDING_REGISTER:
				pendingData = (PendingCallback) msg.obj;
				// Any queued register result is answered with the fixed code 1145, whatever the
				// original outcome was.
				pendingData.dispatch(new ApiResponse<KSUserEntity>(1145));
				break;
				
			case PENDING_WEB_USER_INFO:
				pendingData = (PendingCallback) msg.obj;
				// Shows the login/register dialog. Its callback decides how the login that follows
				// is reported.
				userManager.showDialog(pendingData);
				break;
				
			default:
				break;
			}
		}
	}
}
