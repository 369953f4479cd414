package com.telvovex.sdk.user.request;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.common.tokentask.TokenTaskBean;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.session.UserSessionManager;
import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSUserCheckEntity;
import com.nox.client.entity.KSUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The account server calls. Each method builds its request task and runs it through the
 * session's UserSessionManager, which refreshes the tokens and replays the task when the server
 * reports them expired. The account requests (register, phone, password, guest) need the
 * UserManager as their context; the token requests work on any context.
 */
public class UserRequester {

	private final BaseContext context;

	public UserRequester(BaseContext context) {
		this.context = context;
	}

	private UserManager userManager() {
		return (UserManager) context;
	}

	private <T extends KSBaseEntity, V extends KSBaseEntity> void run(BaseNoxTask<T, V> task, T param, ResponseCallback<V> callback) {
		UserSessionManager.getInstance(context).execute(task, param, callback);
	}

	/** The token requests run at once: a token refresh is made of them, so they can't wait for one. */
	private <T extends KSBaseEntity, V extends KSBaseEntity> void runNow(BaseNoxTask<T, V> task, T param, ResponseCallback<V> callback) {
		new TokenTaskBean<T, V>(task, param, callback).execute();
	}

	/** authorize: a request token, its expiry and the server's public key. */
	public void checkLogin(ResponseCallback<KSUserEntity> callback) {
		runNow(AuthorizeTask.create(context), new KSUserEntity(), callback);
	}

	/** accesstoken_v2: logs in with user name and password (RSA-encrypted with the public key). */
	public void loginByPassword(KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		runNow(AccessTokenTask.createAccessTokenTask(context), et, callback);
	}

	/** accesstoken_super_sdk: logs in with the channel identity (sub_uuid, channel_code). */
	public void login(KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		run(AccessTokenTask.createSuperSdkTask(context), et, callback);
	}

	/** login/init: tells the pay server about the logged-in user. */
	public void postLogin(KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		userManager().setPostLoginDone(userManager().getUser().getAccessToken());
		run(AccessTokenTask.createLoginInitTask(userManager()), et, callback);
	}

	/** userInfo: the profile of the user holding the access token. */
	public void getUserProfile(KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		run(AccessTokenTask.createUserInfoTask(context), et, callback);
	}

	/** experience/generate_user: a new guest account. */
	public void createGuest(KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		run(AccountRequests.createGuestRequest(userManager()), et, callback);
	}

	/** heartbeat/initLogin: the server's check of uid and access token. */
	public void checkUser(KSUserCheckEntity et, ResponseCallback<KSUserCheckEntity> callback) {
		run(InitLoginRequest.createInitLoginRequest(context), et, callback);
	}

	/** register/bind_mobile. */
	public void bindTelephone(KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		run(AccountRequests.createBindMobileRequest(userManager()), et, callback);
	}

	/** register/modify_passwd. */
	public void editPassword(KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		run(AccountRequests.createModifyPasswordRequest(userManager()), et, callback);
	}

	/** register/validate_id: whether the phone is registered. */
	public void checkPhone(KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		run(AccountRequests.createValidateIdRequest(userManager()), et, callback);
	}

	/** register/register_user: phone, SMS code and password. */
	public void registerByPhone(KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		run(AccountRequests.createRegisterUserRequest(userManager()), et, callback);
	}

	/** register/register_username: user name and password. */
	public void registerByUsername(KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		run(AccountRequests.createRegisterUsernameRequest(userManager()), et, callback);
	}

	/**
	 * There is no server call for this; the account is already stored by the caller, so this
	 * only hands the entity back (callers ignore the result).
	 */
	public void updateAccount(KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		PagedResponse<KSUserEntity> response = new PagedResponse<KSUserEntity>();
		List<KSUserEntity> items = new ArrayList<KSUserEntity>();
		items.add(et);
		response.setCode(0);
		response.setItems(items);
		callback.onSuccess(response);
	}

	/** register/change_passwd: phone, SMS code and the new password. */
	public void findPassword(KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		run(AccountRequests.createChangePasswordRequest(userManager()), et, callback);
	}

	/** register/send_validatecode: sends an SMS code to the phone. */
	public void sendValidateCode(KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		run(AccountRequests.createSendValidateCodeRequest(userManager()), et, callback);
	}

	/** channel/token/&lt;platform&gt;: logs in with a third-party platform's credential. */
	public void loginWithCredential(String platform, KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		run(AccessTokenTask.createChannelTokenTask("/" + platform, context), et, callback);
	}

	/** channel/token/&lt;platform&gt; with the logged-in user: binds a third-party pass. */
	public void bindAccount(String platform, KSUserEntity et, ResponseCallback<KSUserEntity> callback) {
		run(AccessTokenTask.createChannelTokenTask("/" + platform, context), et, callback);
	}
}
