/*
 * Robolectric tests that call JSBridge's static entry points the way game script would, then check
 * what reached the stubbed channel SDK singletons (User, Payment) and which scripts landed in
 * ConchJNI.scripts. Each test starts from cleared shared state and a freshly set-up MainActivity.
 * The tests cover login, role reports, payment, logout, exit and the loading view.
 */
package com.xq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.quicksdk.Payment;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import layaair.game.browser.ConchJNI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {
    /**
     * Role JSON in the lenient form org.json accepts, with single quotes and bare keys. It has 16
     * keys, one for each GameRoleInfo field asserted below; it has no friendlist key.
     */
    private static final String ROLE = "{serverID:'s1',serverName:'一区',roleName:'剑客',roleID:'r9',"
            + "balance:'50',vipLevel:'3',level:'20',partyName:'帮',roleCreateTime:'1700000000',partyId:'p1',"
            + "roleGender:'男',rolePower:'999',partyRoleId:'pr1',partyRoleName:'帮主',professionId:'7',profession:'剑士'}";
    private MainActivity activity;

    @Before
    public void startGame() {
        // The script list and the stub singletons are static, so they are reset here; otherwise
        // one test's leftovers could satisfy another test's null or value checks.
        ConchJNI.scripts.clear();
        User.getInstance().lastRoleInfo = null;
        Payment.getInstance().lastOrder = null;
        // The activity is kept for the exit test's isFinishing checks and for finding the loading
        // view.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void loginFromScriptReachesScriptCallback() throws Exception {
        JSBridge.callSDKInit();
        // Exactly one script is expected, so init must produce the login callback once and nothing
        // else.
        assertEquals(1, ConchJNI.scripts.size());
        String script = ConchJNI.scripts.get(0);
        assertTrue(script.startsWith("window.sdkImpl.onLoginCallback('") && script.endsWith("')"));
        // The payload is the text between the first and last single quote, for example the JSON
        // inside onLoginCallback('{...}').
        JSONObject login = new JSONObject(script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\'')));
        // The stub User signs in with a random UUID token, so the values are compared with the
        // singleton rather than with fixed strings.
        assertEquals(User.getInstance().userInfo.getUID(), login.getString("uid"));
        assertEquals(User.getInstance().userInfo.getToken(), login.getString("token"));
        assertEquals(MainActivity.PRODUCT_CODE, login.getString("productCode"));
        // "0" matches the stub QuickSDK.getChannelType, which returns 0.
        assertEquals("0", login.getString("channelCode"));
    }

    @Test
    public void roleInfoReachesChannelWithEveryFieldAndCreateFlag() {
        JSBridge.callRoleCreate(ROLE);
        GameRoleInfo info = User.getInstance().lastRoleInfo;
        // callRoleCreate must report with the create flag set to true.
        assertTrue(User.getInstance().lastIsCreate);
        assertEquals("s1", info.getServerID());
        assertEquals("一区", info.getServerName());
        assertEquals("剑客", info.getGameRoleName());
        assertEquals("r9", info.getGameRoleID());
        assertEquals("50", info.getGameBalance());
        assertEquals("3", info.getVipLevel());
        assertEquals("20", info.getGameUserLevel());
        assertEquals("帮", info.getPartyName());
        assertEquals("1700000000", info.getRoleCreateTime());
        assertEquals("p1", info.getPartyId());
        assertEquals("男", info.getGameRoleGender());
        assertEquals("999", info.getGameRolePower());
        assertEquals("pr1", info.getPartyRoleId());
        assertEquals("帮主", info.getPartyRoleName());
        assertEquals("7", info.getProfessionId());
        assertEquals("剑士", info.getProfession());
        // ROLE has no friendlist key, so "无" comes from the bridge itself.
        assertEquals("无", info.getFriendlist());

        JSBridge.callEnterScene(ROLE);
        assertFalse(User.getInstance().lastIsCreate);
        // The flag is forced back to true so that the next assertion proves callRoleUplevel sets
        // it to false instead of leaving the value from callEnterScene.
        User.getInstance().lastIsCreate = true;
        JSBridge.callRoleUplevel(ROLE);
        assertFalse(User.getInstance().lastIsCreate);
    }

    @Test
    public void roleJsonMissingAKeySendsNothing() {
        // Renaming the profession key leaves a required key missing; the assertion expects the
        // whole report to be dropped, not sent with a gap.
        JSBridge.callEnterScene(ROLE.replace("profession:'剑士'", "job:'剑士'"));
        assertNull(User.getInstance().lastRoleInfo);
    }

    @Test
    public void payBuildsOrderAndRoleFromJson() {
        // count 2.9 is expected to become int 2 (asserted below), and amount 6 becomes 6.0.
        JSBridge.callPay(ROLE, "{orderID:'o1',goodsName:'元宝',count:2.9,amount:6,goodsID:'g1',"
                + "goodsDesc:'60元宝',extrasParams:'x=1'}");
        OrderInfo order = Payment.getInstance().lastOrder;
        assertEquals("o1", order.getCpOrderID());
        assertEquals("元宝", order.getGoodsName());
        assertEquals(2, order.getCount());
        assertEquals(6.0, order.getAmount(), 0);
        assertEquals("g1", order.getGoodsID());
        assertEquals("60元宝", order.getGoodsDesc());
        assertEquals("x=1", order.getExtrasParams());
        GameRoleInfo role = Payment.getInstance().lastRoleInfo;
        assertEquals("r9", role.getGameRoleID());
        assertEquals("20", role.getGameUserLevel());

        // The order is cleared so the null check below can only be caused by the second call.
        Payment.getInstance().lastOrder = null;
        // Both JSON objects lack most keys, so no order may reach Payment.
        JSBridge.callPay("{serverID:'s1'}", "{orderID:'o2'}");
        assertNull(Payment.getInstance().lastOrder);
    }

    @Test
    public void logoutAndExitReachChannel() {
        // Logging in first sets userInfo, so the null check after logout shows that logout cleared
        // it.
        JSBridge.callSDKInit();
        JSBridge.callLogout();
        assertNull(User.getInstance().userInfo);

        JSBridge.callExit();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The negative button must dismiss the dialog and leave the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        // A second exit opens a new dialog, and its positive button is expected to finish the
        // activity.
        JSBridge.callExit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is drained so that work posted by the click runs before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hideLoadingViewAndBridgeSelfTests() {
        // The loading view is taken as the first child of the first child of the content frame, so
        // the test depends on that layout.
        View loading = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        loading = ((FrameLayout) loading).getChildAt(0);
        assertEquals(View.VISIBLE, loading.getVisibility());
        JSBridge.hideLoadingView("");
        // The view is only GONE after the main looper runs, which means hideLoadingView does its
        // work through posted main-thread work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loading.getVisibility());

        // The bridge's self-test methods return fixed answers: "LayaBox", 512 for 1, and false for
        // true.
        assertEquals("LayaBox", JSBridge.testString("x"));
        assertEquals(512, JSBridge.testNumber(1), 0);
        assertFalse(JSBridge.testBool(true));
    }
}
