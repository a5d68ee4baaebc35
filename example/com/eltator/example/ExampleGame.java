/*
 * Walks through a game's use of the SDK under Robolectric. It points the manifest meta-data at a
 * local GameServer and creates GameActivity, whose onCreate inits TWSDK and starts one-click
 * login. It then clicks the login button on the auth page, so the listener stores the user. Next
 * it shows the floating button, asks for the game event with initHongBao, waits for the event icon
 * and taps the button, which reports to the server and opens the user centre. TWSDK and
 * TwFloatView are shared singletons, so the order of these steps matters.
 */
package com.eltator.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TwUser;
import com.eltator.gameserver.GameServer;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.onelogin.AbstractTwOneLoginListener;
import com.eltator.onelogin.TwOneLoginHelper;
import com.geetest.onelogin.OneLoginAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** What a game does with the SDK, run under Robolectric: mvn -B -q test -Dtest=ExampleGame */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** The game's Activity: the SDK's start and the one-click login. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before the login and before anything that calls TwUtils.addRInfo or
            // TwHttpUtils.postBASE_URL, since both read the context stored here. That context is
            // the application's, not this Activity.
            TWSDK.getInstance().init(this);
            TwOneLoginHelper login = TwOneLoginHelper.getInstance();
            login.setAbstractTwOneLoginListener(new AbstractTwOneLoginListener() {
                public void gotoAccountLogin() {}
                public void gotoRegister() {}
                public void gotoOrderPhoneLogin() {}
                public void onAuthActivityCreate() {}

                public void onPreGetTokenSuccess(String number, boolean isRequestToken) {
                    System.out.println("pre-fetched number: " + number);
                }

                public void onPreGetTokenFail(int status, String message) {
                    System.out.println("pre-fetch failed: " + status + " " + message);
                }

                public void onRequestTokenSuccess(String processId, String token, String authcode) {
                    System.out.println("token: " + token);
                    // The user stored here is what the test prints after the click and what
                    // TwUserCenterDialog shows. The name is fixed; only the token comes from the
                    // login.
                    TWSDK.getInstance().setUser(new TwUser("player1", token));
                }

                public void onRequestTokenFail(int status, String message) {
                    System.out.println("login failed: " + status + " " + message);
                }
            });
            // init supplies the app id; with an empty one, TwOneLoginHelperTest sees both
            // pre-fetch and token request fail. requestToken starts OneLoginAuthActivity, which
            // the test builds itself.
            login.init(this, "example-app-id");
            login.preGetToken();
            login.requestToken(this, false);
        }
    }

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer();
        Application app = RuntimeEnvironment.getApplication();
        // What the game's manifest names in its <meta-data>.
        Bundle metaData = new Bundle();
        // TwHttpUtils reads BASE_URL at each request, so every SDK request in this run goes to the
        // local server.
        metaData.putString("BASE_URL", server.getBaseUrl());
        metaData.putString("FLOATVIEWSTATE", "top|right");
        // TWHttpUtils.getStringFromMateData reads meta-data from the application info. The
        // meta-data is therefore replaced there, through the shadow package manager, before the
        // Activity is created.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Robolectric records the intent that requestToken started but does not launch it, so the
        // auth page is built from that intent.
        Activity authPage = Robolectric.buildActivity(OneLoginAuthActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ArrayList<View> login = new ArrayList<>();
        authPage.getWindow().getDecorView().findViewsWithText(login, "一键登录", View.FIND_VIEWS_WITH_TEXT);
        // The click leads to onRequestTokenSuccess, which sets the user. If the login failed
        // instead, getUser below returns null and the print throws.
        login.get(0).performClick();
        System.out.println("signed in: " + TWSDK.getInstance().getUser().getUsername());

        TwFloatView floatView = TwFloatView.getInstance();
        floatView.startFloatView(game);
        // Takes the content view's first child as the button; TwFloatViewTest finds the same
        // button by its id.
        ImageButton button = (ImageButton) ((android.view.ViewGroup) floatView.getContentView()).getChildAt(0);
        // The root view's layout params are the float window's, so x and y give the button's place
        // on screen.
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) floatView.getContentView().getRootView().getLayoutParams();
        System.out.println("button at x=" + place.x + " y=" + place.y + ", icon "
                + app.getResources().getResourceEntryName(shadowOf(button.getBackground()).getCreatedFromResId()));

        // initHongBao posts do=gameEvent. take blocks, with no timeout, until the server records
        // that request.
        floatView.initHongBao();
        System.out.println("event request: " + server.requests.take());
        // The icon arrives from other threads through the main looper, so the loop sleeps and
        // idles it: up to 100 tries of 50 ms, about 5 s.
        for (int i = 0; i < 100 && button.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("event icon on the button: " + (button.getDrawable() != null));

        // A down and an up at the same point make a tap. TwFloatViewTest shows that a tap reports
        // event 150 and opens the user centre.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling lets the dialog's fragment transaction run before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("report: " + server.requests.take());
        System.out.println("dialog shown: " + game.getFragmentManager().findFragmentByTag("twUserCenterDialog"));
        floatView.onDestroyFloatView();
        server.stop();
    }
}
