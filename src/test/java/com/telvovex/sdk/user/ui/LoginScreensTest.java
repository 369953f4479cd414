/*
 * Checks the sign-in screens' own rules: form checks that stop a request, deleting a saved
 * account, the register agreement, recreating the activity, a restored activity with no SDK state,
 * the find-password phone check and leaving the bind guide. Whether a request went out is judged
 * by serverGot over the server's call log, and expected error texts come from the app's string
 * resources through text, so they follow the resources rather than fixed words.
 */
package com.telvovex.sdk.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.export.listener.OnBindTelListener;
import com.telvovex.sdk.export.listener.OnLogoutListener;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.UserTestSupport;
import com.telvovex.sdk.user.ui.adapter.AccountAdapter;
import com.telvovex.stub.server.SdkServer;
import com.telvovex.stub.server.UserEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Rules of the sign-in screens (the jobs themselves are in user.SignInTest and its siblings):
 * form checks stop a request before it is sent, a deleted saved account leaves the list and the
 * database, and the bind guide answers "not bound" when left for the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends UserTestSupport {

    /**
     * Looks up a string resource by its name in the host's package.
     */
    private String text(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /** Whether the stand-in got a request with this method parameter or path end. */
    private boolean serverGot(String method) {
        for (SdkServer.Call c : server.calls) {
            // A request counts if its method query parameter equals the value or its path ends
            // with it, so one helper covers both route styles.
            if (method.equals(c.query.get("method")) || c.path.endsWith(method)) {
                return true;
            }
        }
        return false;
    }

    private void logout() {
        final AtomicReference<NoxEvent<KSUserEntity>> out = new AtomicReference<NoxEvent<KSUserEntity>>();
        platform.noxDirectLogout(new OnLogoutListener() {
            @Override
            public void finish(NoxEvent<KSUserEntity> event) {
                out.set(event);
            }
        });
        // Waits for the logout to finish so the next step sees the user saved but signed out.
        awaitValue(out);
    }

    @Test
    public void loginFormRejectsEmptyAndMalformedNamesWithoutAsking() {
        initSdk();
        AtomicReference<NoxEvent<KSUserEntity>> answer = noxLogin();
        openScreen();

        // A name of only spaces gets the empty-name error, so the form trims the name before its
        // check.
        type("edit_user_name", "  ");
        type("edit_password", PASSWORD);
        click("btn_login");
        assertEquals(text("nox_error_login_name_null"), shownError());

        type("edit_user_name", "!!");
        click("btn_login");
        assertEquals(text("nox_error_login_name_no_exist"), shownError());

        idle(200);
        // No login request went out for either rejected name.
        assertTrue(!serverGot("accesstoken_v2"));
        assertNull(answer.get());
    }

    @Test
    public void deletedSavedAccountLeavesListAndDatabase() throws Exception {
        login();
        // Logging in and then out leaves exactly one saved account for the list.
        logout();
        noxLogin();
        openScreen();
        click("toggle_list");
        ListView list = (ListView) find("lv_accounts");
        final AccountAdapter adapter = (AccountAdapter) list.getAdapter();
        assertEquals(1, adapter.getCount());

        // A fresh row view is built for position 0 and its delete button clicked, which acts on
        // the adapter the list uses.
        adapter.getView(0, null, list).findViewById(
                activity.getResources().getIdentifier("iv_delete", "id", activity.getPackageName())).performClick();
        idle(100);

        // With no entries left the list is hidden, and the stored user must disappear; the
        // assertion message is what prints if it does not.
        assertEquals(0, adapter.getCount());
        assertEquals(View.GONE, list.getVisibility());
        assertTrue("the saved user stays in the database", await(new Callable<Boolean>() {
            public Boolean call() {
                return userManager().getStoredUser() == null;
            }
        }));
    }

    @Test
    public void registerNeedsTheAgreementAndCancelGoesBackToLogin() {
        initSdk();
        noxLogin();
        openScreen();
        click("btn_register");
        click("ll_tab_name");
        type("et_name", "newplayer1");
        type("et_pass", PASSWORD);
        // One click on toggle_agree leaves the agreement unaccepted, so finishing must show the
        // agreement error and send no register request.
        click("toggle_agree");
        click("btn_finish");

        assertEquals(text("nox_error_agree"), shownError());
        idle(200);
        assertTrue(!serverGot("register_username"));

        click("btn_cancel");
        // find asserts that btn_login is shown, which is the check that cancel returned to login.
        find("btn_login");
    }

    @Test
    public void loginScreensComeBackWhenTheActivityIsRecreated() throws Exception {
        login();
        initSdk();
        noxLogin();
        openScreen();
        find("tv_switch");
        // recreate gives a new activity, so screen must be reassigned before find searches it; the
        // recreated prompt's loading text names the cached user.
        screen = screenController.recreate().get();
        assertTrue(((TextView) find("tv_loading")).getText().toString().contains(userManager().getCachedUser().getUserName()));

        click("tv_switch");
        find("edit_user_name");
        screen = screenController.recreate().get();
        find("btn_login");
    }

    @Test
    public void autoLoginPromptBackAfterTheProcessEndedClosesWithItsActivity() throws Exception {
        login();
        initSdk();
        noxLogin();
        openScreen();
        find("tv_switch");
        Bundle saved = new Bundle();
        // The state is saved as the system would before ending the process.
        screenController.pause().saveInstanceState(saved).stop();

        // a new process: the system brings the SDK activity back before the game inits the SDK
        Map<String, BaseContext> contexts = ContextRegistry.getAll();
        // To mimic a new process the registered contexts and the LogReporter instance are cleared
        // by reflection; both are taken first so the finally block can put them back for the tests
        // that follow.
        Field registry = ContextRegistry.class.getDeclaredField("contexts");
        Field reporter = LogReporter.class.getDeclaredField("instance");
        registry.setAccessible(true);
        reporter.setAccessible(true);
        Object logReporter = reporter.get(null);
        ((Map<?, ?>) registry.get(null)).clear();
        reporter.set(null, null);
        try {
            NoxActivity restored = Robolectric.buildActivity(NoxActivity.class).setup(saved).get();
            idle(100);
            // Without SDK state the restored activity finishes itself.
            assertTrue(restored.isFinishing());
        } finally {
            reporter.set(null, logReporter);
            for (Map.Entry<String, BaseContext> e : contexts.entrySet()) ContextRegistry.register(e.getKey(), e.getValue());
        }
    }

    @Test
    public void findPasswordStopsAtAPhoneWithoutAccount() {
        initSdk();
        noxLogin();
        openScreen();
        click("btn_find_password");
        type("et_tel", "13700000009");
        click("btn_next");

        assertEquals("该手机号未注册", shownError());
        // The unregistered phone gets no code, and no code-sent view appears.
        assertNull(UserEndpoints.lastCode("13700000009"));
        // The two-argument find is used because it returns null instead of waiting and failing.
        assertNull(find(screen, "tv_code_send_to_tel"));
    }

    @Test
    public void bindGuideLeftForTheGameAnswersNotBound() throws Exception {
        login();
        final AtomicReference<NoxEvent<KSUserEntity>> answer = new AtomicReference<NoxEvent<KSUserEntity>>();
        platform.noxBindTel(null, new OnBindTelListener() {
            @Override
            public void finish(NoxEvent<KSUserEntity> event) {
                answer.set(event);
            }
        });
        // The bind guide is shown on the host activity, so the click searches there.
        screen = activity;
        click("btn_game");

        assertEquals(1141, awaitValue(answer).getCode());
        idle(100);
        // Leaving through btn_game answers 1141 and removes the guide's dialog fragment.
        assertNull(activity.getFragmentManager().findFragmentByTag("BindTelGuideDialog"));
    }
}
