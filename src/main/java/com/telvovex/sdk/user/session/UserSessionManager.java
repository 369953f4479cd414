/*
 * Runs user tasks and recovers from expired tokens. execute wraps the caller's callback; a failure
 * with one of six token codes queues a copy of the task, built by reflection, and the first such
 * failure turns on filtering and starts a refresh. While filtering is on, doExecuteTask queues new
 * tasks instead of running them. When the refresh ends, whether it succeeds or fails, the queue is
 * reset and filtering is turned off. One manager is kept per root context class in a static map.
 */
package com.telvovex.sdk.user.session;

import com.telvovex.sdk.common.api.ApiCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.manager.BaseManager;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.common.tokentask.TokenTaskBean;
import com.telvovex.sdk.common.tokentask.TokenTaskQueue;
import com.telvovex.sdk.user.callback.UserCallback;
import com.telvovex.sdk.user.db.UserDbHelper;
import com.telvovex.sdk.user.db.UserRecord;
import com.telvovex.sdk.user.request.UserRequester;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSUserEntity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSessionManager extends BaseManager {
	private static final String logTag = UserSessionManager.class.getName();
	/**
	 * Keyed by the class name of the root context and guarded by synchronizing on the class in
	 * getInstance.
	 */
	private static Map<String, UserSessionManager> instances = new HashMap<String, UserSessionManager>();
	/**
	 * True while a token refresh is running. It is read and written only while this manager's lock
	 * is held.
	 */
	protected boolean filterEnabled = false;
	/**
	 * Holds tasks deferred during a refresh until reset releases them.
	 */
	protected TokenTaskQueue scheduler = new TokenTaskQueue();
	private UserDbHelper userStore = null;
	private UserRequester userApi;
	private BaseContext context;

	private UserSessionManager(BaseContext context) {
		this.context = context;
		userApi = new UserRequester(context);
		userStore = new UserDbHelper(context, context.getDatabaseName());
		filterEnabled = false;
		// The queue is started once, here, before any task can be added to it.
		scheduler.start();

	}

	private <T extends KSBaseEntity, V extends KSBaseEntity> BaseNoxTask<T, V> cloneTask(BaseNoxTask<T, V> originTask) {
		// 使用反射对源task进行克隆，
		BaseNoxTask<T, V> targetTask = null;
		// The task name is loaded as a class name. The create method must be a public static
		// method that takes exactly one BaseContext, because getMethod finds only public methods
		// and invoke gets a null target.
		String className = originTask.getName();
		String createMethodName = originTask.getCreateMethod();

		try {
			Class<?> targetClass = getClass().getClassLoader().loadClass(className);

			Method targetMethod = targetClass.getMethod(createMethodName, new Class<?>[] { BaseContext.class });
			Logger.d(logTag, "cloneTask: " + className + "  method:" + createMethodName);
			targetTask = (BaseNoxTask<T, V>) targetMethod.invoke(null, new Object[] { context });
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Null on a lookup or invocation failure; execute then answers the original failure
		// instead of retrying.
		return targetTask;
	}

	/**
	 * When a parent context exists it becomes the root, so child contexts share their parent's
	 * manager.
	 */
	public static UserSessionManager getInstance(BaseContext context) {
		String key = null;
		BaseContext session = null;
		if (context.getParent() != null) {
			key = context.getParent().getClass().getName();
			session = context.getParent();
		} else {
			key = context.getClass().getName();
			session = context;
		}
		synchronized (UserSessionManager.class) {
			// A key mapped to null, or to the manager of an earlier session (the SDK was inited
			// again), is treated as absent and replaced.
			if (instances.containsKey(key)) {
				UserSessionManager instance = instances.get(key);
				if (instance != null && instance.context == session) {
					return instance;
				}
			}

			UserSessionManager instance = new UserSessionManager(session);

			instances.put(key, instance);
			return instance;
		}
	}

	/**
	 * 读取当前存储的用户信息，优先使用手机号或邮箱作为用户名。
	 */
	private KSUserEntity prepareUser() {
		// Returns null when no user is stored; refreshAccessToken reports that case as 1112.
		UserRecord record = userStore.getLastUser();
		if (record != null && record.getUser() != null) {
			KSUserEntity user = record.getUser();
			if (user.getTelephone() != null && !"".equals(user.getTelephone())) {
				user.setUserName(user.getTelephone());
			} else if (user.getEmail() != null && !"".equals(user.getEmail())) {
				user.setUserName(user.getEmail());
			}
			return user;
		}
		return null;
	}

	/**
	 * Answers the callback with a code only. 100203 refreshes just the request token, the five
	 * other listed codes run the full refreshAccessToken, and any other status fails at once with
	 * code 1; execute only ever passes one of the six.
	 */
	protected <T extends KSBaseEntity> void postExecute(final ResponseCallback<T> callback, int status) {
		Logger.d(logTag, "postExecute for status: " + status);
		switch (status) {
		case 1009:
		case 1114:
		case 10004:
		case 10022:
		case 100204:
			refreshAccessToken(new UserCallback() {
				@Override
				public void finish(ApiResponse<KSUserEntity> result) {
					PagedResponse<T> pagedResponse = new PagedResponse<>();
					pagedResponse.setCode(result.getCode());
					if (result.getCode() == 0) {
						callback.onSuccess(pagedResponse);
					} else {
						callback.onFailure(pagedResponse);
					}
				}
			});
			break;
		case 100203:
			refreshRequestToken(new UserCallback() {
				@Override
				public void finish(ApiResponse<KSUserEntity> result) {
					PagedResponse<T> pagedResponse = new PagedResponse<>();
					pagedResponse.setCode(result.getCode());
					if (result.getCode() == 0) {
						callback.onSuccess(pagedResponse);
					} else {
						callback.onFailure(pagedResponse);
					}
				}
			});
			break;
		default:
			PagedResponse<T> pagedResponse = new PagedResponse<>();
			pagedResponse.setCode(1);
			callback.onFailure(pagedResponse);
			break;
		}
	}

	/**
	 * A null callback is skipped.
	 */
	protected <T> void notifyCallback(final ApiCallback<T> callback, final ApiResponse<T> result) {
		if (callback != null) {
			callback.finish(result);
		}
	}

	@Override
	public synchronized <T extends KSBaseEntity, V extends KSBaseEntity> void execute(final BaseNoxTask<T, V> task,
			final T param, final ResponseCallback<V> callback) {
		// Successes pass straight through; only failures with the codes below are retried.
		ResponseCallback<V> cb = new ResponseCallback<V>() {
			@Override
			public void onSuccess(PagedResponse<V> result) {
				callback.onSuccess(result);
			}

			@Override
			public void onFailure(PagedResponse<V> result) {
				switch (result.getCode()) {
				case 1009:
				case 1114:
				case 10004:
				case 10022:
				case 100203:
				case 100204:
					final ResponseCallback<V> runNonBlock = new ResponseCallback<V>() {
						@Override
						public void onSuccess(PagedResponse<V> result) {
							// 刷新成功后重置scheduler并关闭过滤。
							Logger.d(logTag, "executeTask: runNonBlockTask ");
							synchronized (UserSessionManager.this) {
								scheduler.reset();
								filterEnabled = false;
							}
						}

						@Override
						public void onFailure(PagedResponse<V> result) {
							// On refresh failure the queued tasks are released too, so each one,
							// the clone of the task that started the refresh included, runs again
							// and answers its own callback; new tasks run directly again.
							synchronized (UserSessionManager.this) {
								scheduler.reset();
								filterEnabled = false;
							}
						}
					};
					synchronized (UserSessionManager.this) {
						// The clone, not the failed instance, is queued with nonBlock true, so it
						// waits in the scheduler even when filtering is off. It keeps the caller's
						// callback, so the caller hears only the retry's outcome.
						BaseNoxTask<T, V> targetTask = cloneTask(task);
						if (targetTask != null) {
							doExecuteTask(targetTask, param, callback, true);
						} else {
							// A task that cannot be made again is answered with its failure.
							callback.onFailure(result);
						}
						// For example, three tasks that fail with 1114 in turn queue three clones
						// but start only one refresh.
						if (!filterEnabled) { //防止多个线程请求refresh
							Logger.d(logTag, "executeTask: enableFilter ");
							filterEnabled = true;
							postExecute(runNonBlock, result.getCode());
						}
					}
					break;
				default:
					// Codes that are not token-related go straight back to the caller.
					callback.onFailure(result);
					break;
				}
			}
		};

		// The call enters through executeTask, which runs the task at once unless filtering is on.
		executeTask(task, param, cb);

	}

	// nonBlock为true或正在刷新令牌时放入队列，否则直接执行。
	protected synchronized <T extends KSBaseEntity, V extends KSBaseEntity> void doExecuteTask(BaseNoxTask<T, V> task,
			T param, ResponseCallback<V> callback, boolean nonBlock) {

		TokenTaskBean<T, V> taskBean = new TokenTaskBean<T, V>(task, param, callback);
		if (nonBlock) {

			Logger.d(logTag, "doExecuteTask: putInQueue " + task.getCreateMethod());
			scheduler.add(taskBean);
		} else {
			if (filterEnabled) {
				Logger.d(logTag, "doExecuteTask: addScheduleTask " + task.getCreateMethod());
				scheduler.add(taskBean);
			} else {
				Logger.d(logTag, "doExecuteTask: runTask ");
				taskBean.execute();
			}

		}
	}

	/**
	 * Gets a new request token through checkLogin and copies it, its expiry and the public key
	 * into the context's user, leaving the access token alone. Any failure is reported as 1103
	 * with the server's message.
	 */
	public void refreshRequestToken(final UserCallback callback) {
		Logger.d(logTag, "refreshRequestToken");
		userApi.checkLogin(new ResponseCallback<KSUserEntity>() {

			@Override
			public void onSuccess(PagedResponse<KSUserEntity> result) {
				Logger.d(logTag, "refreshRequestToken Success");
				// Takes the first item of the reply as the refreshed user.
				KSUserEntity user = result.getItems().get(0);

				// Only token fields are copied, so the context must already hold a user and its
				// other fields stay as they were.
				KSUserEntity current = context.getUser();
				current.setRequestToken(user.getRequestToken());
				current.setRequestTokenExpires(user.getRequestTokenExpires());
				current.setPublicKey(user.getPublicKey());
				context.setUser(current);

				ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(0);
				response.setEntity(user);
				notifyCallback(callback, response);
			}

			@Override
			public void onFailure(PagedResponse<KSUserEntity> result) {
				Logger.d(logTag, "refreshRequestToken Fail");
				notifyCallback(callback, new ApiResponse<KSUserEntity>(1103,
						result.getMessage()));
			}

		});
	}

	/**
	 * Outside calls always enter with nonBlock false; only the retried clones in execute use true.
	 */
	protected synchronized <T extends KSBaseEntity, V extends KSBaseEntity> void executeTask(BaseNoxTask<T, V> task,
			T param, ResponseCallback<V> callback) {
		doExecuteTask(task, param, callback, false);
	}

	// 先刷新request token，再用已保存的用户信息重新获取access token。
	public void refreshAccessToken(final UserCallback callback) {

		Logger.d(logTag, "refreshAccessToken");
		// Before logging in, the stored user takes the freshly refreshed request token and public
		// key from the context user. Its user name is chosen by prepareUser.
		UserCallback uc = new UserCallback() {
			@Override
			public void finish(ApiResponse<KSUserEntity> result) {
				if (result.getCode() == 0) {
					Logger.d(logTag, "refreshAccessToken Success");
					final KSUserEntity entity = prepareUser();
					if (entity == null) {
						ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(
								1112);
						notifyCallback(callback, response);
					} else {

						final KSUserEntity userEntity = context.getUser();
						entity.setRequestToken(userEntity.getRequestToken());
						entity.setPublicKey(userEntity.getPublicKey());

						userApi.loginByPassword(entity, new ResponseCallback<KSUserEntity>() {
							@Override
							public void onSuccess(PagedResponse<KSUserEntity> result) {
								List<KSUserEntity> items = result.getItems();
								// An empty reply is routed to onFailure, so the caller still
								// receives that reply's code.
								if (items != null && !items.isEmpty()) {
									KSUserEntity user = items.get(0);

									// Only the access token, its expiry, the uid and the public
									// key are copied into the context user; the stored credentials
									// are not.
									userEntity.setAccessToken(user.getAccessToken());
									userEntity.setAccessTokenExpires(user.getAccessTokenExpires());
									userEntity.setUid(user.getUid());
									userEntity.setPublicKey(user.getPublicKey());

									context.setUser(userEntity);
									ApiResponse<KSUserEntity> response = new ApiResponse<KSUserEntity>(0);
									response.setEntity(userEntity);
									notifyCallback(callback, response);
								} else {
									this.onFailure(result);
								}
							}

							@Override
							public void onFailure(PagedResponse<KSUserEntity> result) {
								Logger.d(logTag, "refreshAccessToken Fail");
								ApiResponse<KSUserEntity> response = null;
								// 1115, the code the access-token tasks map from 100301, is
								// reported as 1118; all other codes pass through with their
								// message.
								if (result.getCode() == 1115) {
									response = new ApiResponse<KSUserEntity>(1118,
											result.getMessage());
								} else {
									response = new ApiResponse<KSUserEntity>(result.getCode(), result.getMessage());
								}
								notifyCallback(callback, response);
							}
						});
					}
				} else {
					// A failed request-token refresh is passed on unchanged, and here it always
					// carries 1103.
					callback.finish(result);
				}
			}
		};
		refreshRequestToken(uc);

	}
}
