/*
 * Robolectric tests of TwOneLoginHelper on a 360 by 640 dp xxhdpi portrait screen. setUp inits
 * TWSDK and the helper with a listener that logs each callback as a string in calls, so each test
 * asserts on the latest entries. openAuthPage builds OneLoginAuthActivity from the intent that
 * requestToken started, since Robolectric does not launch started activities by itself. The tests
 * cover the pre-fetch result, layout sizes, token success and failure, the unchecked checkbox, and
 * each page button.
 */
package com.eltator.onelogin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.onelogin.AbstractTwOneLoginListener;
import com.eltator.gamesdk.utils.TwUtils;
import com.geetest.onelogin.OneLoginAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class TwOneLoginHelperTest {
    /**
     * A shared singleton. setUp replaces its listener and re-inits it with app-1 before each test,
     * undoing the empty app id some tests set.
     */
    private final TwOneLoginHelper helper = TwOneLoginHelper.getInstance();
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        TWSDK.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.setAbstractTwOneLoginListener(new AbstractTwOneLoginListener() {
            public void gotoAccountLogin() { calls.add("account"); }
            public void gotoRegister() { calls.add("register"); }
            public void gotoOrderPhoneLogin() { calls.add("order"); }
            public void onPreGetTokenSuccess(String number, boolean isRequestToken) { calls.add("pre " + number + " " + isRequestToken); }
            public void onPreGetTokenFail(int status, String message) { calls.add("preFail " + status + " " + message); }
            public void onRequestTokenSuccess(String processId, String token, String authcode) { calls.add("token " + processId + " " + token + " " + authcode); }
            public void onRequestTokenFail(int status, String message) { calls.add("fail " + status + " " + message); }
            public void onAuthActivityCreate() { calls.add("created"); }
        });
        helper.init(activity, "app-1");
    }

    /** Pre-fetches, asks for the token, and opens the auth page that the stand-in starts. */
    private Activity openAuthPage(boolean isHiddenRegister) {
        helper.preGetToken();
        helper.requestToken(activity, isHiddenRegister);
        return Robolectric.buildActivity(OneLoginAuthActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    private static View view(Activity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches views whose text contains the string, ignoring case. get(0)
        // takes the first match and throws if there is none.
        return found.get(0);
    }

    private static View view(Activity page, int index) {
        // Indexes the children of the page's root layout: index 0 is the logo view whose height is
        // checked, and index 1 is the first custom view.
        return ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    private String last() {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void initThenPreGetTokenGivesTheNumberAndAnEmptyAppIdFails() {
        helper.preGetToken();
        // A plain preGetToken reports success with isRequestToken false.
        assertEquals("pre 138****5678 false", last());
        helper.init(activity, "");
        helper.preGetToken();
        // An empty app id makes the pre-fetch fail with status 500 and a message that ends with
        // the empty id.
        assertEquals("preFail 500 not initialised with app id ", last());
    }

    @Test
    public void requestTokenOpensTheSizedPageAndReportsEachOutcome() {
        Activity page = openAuthPage(false);
        // A 1080 px short side at density 3: a 299 dp high dialog, so the logo is 65 dp and the
        // custom views sit 273 dp down, each scaled by 299 / 300.
        assertEquals(194, view(page, 0).getLayoutParams().height);
        assertEquals(819, ((ViewGroup.MarginLayoutParams) view(page, 1).getLayoutParams()).topMargin);
        view(page, "一键登录").performClick();
        // On success, the entry splits into the label and three space-free values: process id,
        // token and authcode.
        String[] token = last().split(" ");
        assertEquals("token", token[0]);
        assertEquals(4, token.length);
        // The page finishes itself after a successful login.
        assertTrue(page.isFinishing());

        // Asking again without a fresh pre-fetch reports -2 and then pre-fetches with
        // isRequestToken true, so the failure is the second-last call.
        helper.requestToken(activity, false);
        assertEquals("fail -2 预取号已过期", calls.get(calls.size() - 2));
        assertEquals("pre 138****5678 true", last());

        page = openAuthPage(false);
        ((CheckBox) view(page, "同意服务条款")).setChecked(false);
        view(page, "一键登录").performClick();
        // With the checkbox unchecked, the click fails with status 500 and an empty message, and
        // the page still finishes.
        assertEquals("fail 500 ", last());
        assertTrue(page.isFinishing());

        // After an empty app id, requestToken fails at once with status -1.
        helper.init(activity, "");
        helper.requestToken(activity, false);
        assertEquals("fail -1 初始化失败", last());
    }

    @Test
    public void pageButtonsCloseThePageAndReachTheirCallback() {
        String[] buttons = {"账号登录", "注册", "其他手机号码登录", "返回"};
        // The third and fourth buttons both lead to gotoOrderPhoneLogin.
        String[] expected = {"account", "register", "order", "order"};
        for (int i = 0; i < buttons.length; i++) {
            Activity page = openAuthPage(false);
            // Each page creation reports onAuthActivityCreate before any click.
            assertEquals("created", last());
            // The auth page's window is fullscreen.
            assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            view(page, buttons[i]).performClick();
            assertEquals(expected[i], last());
            assertTrue(page.isFinishing());
        }

        // With isHiddenRegister true, the views eltator_one_register_parent and center_line are
        // gone, while the button that leads to gotoAccountLogin stays visible.
        Activity page = openAuthPage(true);
        assertEquals(View.GONE, page.findViewById(TwUtils.addRInfo("id", "eltator_one_register_parent")).getVisibility());
        assertEquals(View.GONE, page.findViewById(TwUtils.addRInfo("id", "center_line")).getVisibility());
        assertEquals(View.VISIBLE, view(page, "账号登录").getVisibility());
    }
}
