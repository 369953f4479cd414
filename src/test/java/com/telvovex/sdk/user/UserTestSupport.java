package com.telvovex.sdk.user;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.export.listener.OnLoginListener;
import com.telvovex.stub.server.UserEndpoints;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sign-in tests drive the SDK's own screens: the SDK starts its activity (NoxActivity) for the
 * login UI; {@link #openScreen()} brings the started activity up, and the helpers find views by
 * their resource name in the dialogs it shows.
 */
public abstract class UserTestSupport extends SdkTestSupport {
	/** The SDK activity currently shown (the login UI), or the host activity. */
	protected Activity screen;
	/** The controller of the {@link #screen} that {@link #openScreen()} brought up. */
	protected ActivityController<? extends Activity> screenController;

	protected UserManager userManager() {
		return platform.getPayContext().getUserContext();
	}

	/** Calls platform.noxLogin(listener) (no credentials) and returns the answer holder. */
	protected AtomicReference<NoxEvent<KSUserEntity>> noxLogin() {
		final AtomicReference<NoxEvent<KSUserEntity>> answer = new AtomicReference<NoxEvent<KSUserEntity>>();
		platform.noxLogin(new OnLoginListener() {
			@Override
			public void finish(NoxEvent<KSUserEntity> event) {
				answer.set(event);
			}
		});
		return answer;
	}

	/** Creates the activity the SDK started last and makes it the {@link #screen}. */
	protected Activity openScreen() {
		final AtomicReference<Intent> started = new AtomicReference<Intent>();
		await(new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(activity.getApplication()).getNextStartedActivity();
				if (i == null) i = shadowOf(activity).getNextStartedActivity();
				started.set(i);
				return i != null;
			}
		});
		assertNotNull("the SDK started no activity", started.get());
		try {
			Class<? extends Activity> type = Class.forName(started.get().getComponent().getClassName()).asSubclass(Activity.class);
			screenController = Robolectric.buildActivity(type, started.get()).setup();
			screen = screenController.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		idle(200);
		return screen;
	}

	/** The shown view with this resource name in the topmost dialog that has it, or null. */
	protected View find(Activity in, String name) {
		int id = in.getResources().getIdentifier(name, "id", in.getPackageName());
		List<Fragment> fragments = in.getFragmentManager().getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment f = fragments.get(i);
			View root = f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					? ((DialogFragment) f).getDialog().getWindow().getDecorView() : f.getView();
			View v = root == null ? null : root.findViewById(id);
			if (v != null && v.isShown()) return v;
		}
		return null;
	}

	protected View find(final String name) {
		final AtomicReference<View> view = new AtomicReference<View>();
		await(new Callable<Boolean>() {
			public Boolean call() {
				view.set(find(screen, name));
				return view.get() != null;
			}
		});
		assertNotNull("no view " + name, view.get());
		return view.get();
	}

	protected void type(String name, String text) {
		((EditText) find(name)).setText(text);
	}

	protected void click(String name) {
		find(name).performClick();
		idle(100);
	}

	/** The text of the error prompt the screens show (tv_error), once one is shown. */
	protected String shownError() {
		return ((TextView) find("tv_error")).getText().toString();
	}

	/** The SMS code the stand-in sent to the phone, once it was sent. */
	protected static String smsCode(final String phone) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return UserEndpoints.lastCode(phone) != null;
			}
		});
		return UserEndpoints.lastCode(phone);
	}

	/** Registers a phone account on the stand-in through its passport routes (test set-up). */
	protected void registerPhone(String phone, String password) throws Exception {
		String token = new JSONObject(get("/sso/o2/authorize?client_id=" + APP_ID)).getString("request_token");
		get("/sso/o2/register?method=send_validatecode&request_token=" + token + "&username=" + phone);
		get("/sso/o2/register?method=register_user&request_token=" + token + "&username=" + phone
				+ "&password=" + URLEncoder.encode(password, "UTF-8") + "&validatecode=" + UserEndpoints.lastCode(phone));
	}
}
