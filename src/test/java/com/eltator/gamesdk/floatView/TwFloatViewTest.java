/*
 * Robolectric tests of the floating button. Each test starts TwFloatView on a bare Activity
 * against a local GameServer and drives it with touches, lifecycle calls and server answers. It
 * then reads the window's place, the background resource, the drawable and the dialog. setUp
 * resets the shared state (TWSDK's user, gIsEltator and the meta-data) because TWSDK and
 * TwFloatView persist between tests. tearDown destroys the view before stopping the server.
 * Answers come back through the main looper, so the helpers idle it or poll with sleeps.
 */
package com.eltator.gamesdk.floatView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TwUser;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gameserver.GameServer;
import com.eltator.gamesdk.dialog.TwUserCenterDialog;
import com.eltator.gamesdk.net.model.GameEventBean;
import com.eltator.gamesdk.utils.TwUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TwFloatViewTest {
    /**
     * TwFloatView.getInstance hands every test the same object, which is why tearDown destroys it.
     */
    private final TwFloatView floatView = TwFloatView.getInstance();
    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        Application app = RuntimeEnvironment.getApplication();
        TWSDK.getInstance().init(app);
        // Clears a user left by an earlier test; the visibility test relies on onResume seeing no
        // user at first.
        TWSDK.getInstance().setUser(null);
        // Resets the flag that the placement test turns off, so later tests get the normal build's
        // icon.
        TwConnectSDK.gIsEltator = true;
        // A null FLOATVIEWSTATE gives the default place, x 0 and y at half the screen height, as
        // the first test checks.
        setMetaData(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        floatView.onDestroyFloatView();
        // Runs whatever the destroy left queued on the main looper before the server stops and the
        // next test starts the view again.
        idle();
        server.stop();
    }

    /** The game's manifest meta-data: the SDK server's address and the button's place. */
    private void setMetaData(String floatViewState) {
        Bundle metaData = new Bundle();
        metaData.putString("BASE_URL", server.getBaseUrl());
        // A null state is stored as a null value, so getStringFromMateData returns "" for it.
        metaData.putString("FLOATVIEWSTATE", floatViewState);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageButton button() {
        return (ImageButton) floatView.getContentView().findViewById(TwUtils.addRInfo("id", "img_floatwindows"));
    }

    private WindowManager.LayoutParams place() {
        return (WindowManager.LayoutParams) floatView.getContentView().getRootView().getLayoutParams();
    }

    private int icon() {
        // The resource id the background drawable was loaded from; tests compare it with
        // drawable(name).
        return shadowOf(button().getBackground()).getCreatedFromResId();
    }

    private static int drawable(String name) {
        return TwUtils.addRInfo("drawable", name);
    }

    private boolean touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets the current uptime as both its down time and its event time; only the
        // action and the position vary.
        return button().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private TwUserCenterDialog dialog() {
        // Idles first so that a pending fragment transaction commits; without it, a dialog shown
        // by the tap would not be found yet.
        idle();
        return (TwUserCenterDialog) activity.getFragmentManager().findFragmentByTag("twUserCenterDialog");
    }

    /** Runs the main looper, for up to tries * 50 ms, while other threads post to it. */
    private static void await(int tries, BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so a condition already met costs nothing. A
        // timeout returns silently, so callers assert afterwards.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void settle() throws InterruptedException {
        // A condition that is never met makes it run all 20 rounds, about 1 s. This lets late
        // answers land before a test checks that nothing changed.
        await(20, () -> false);
    }

    private Map<String, String> request() throws InterruptedException {
        // Returns null after 5 s with no request, so a missing request fails the test instead of
        // blocking it.
        return server.requests.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void showsWhereTheManifestSaysWithTheBuildsIcon() {
        floatView.startFloatView(activity);
        // Default place: the left edge, at half the screen height.
        assertEquals(0, place().x);
        assertEquals(TwUtils.getScreenHeight(activity) / 2, place().y);
        assertEquals(drawable("eltator_toolbar_normalbtn"), icon());
        floatView.onDestroyFloatView();
        idle();

        setMetaData("bottom|right");
        // A build that is not the eltator's uses the _qudao icon.
        TwConnectSDK.gIsEltator = false;
        floatView.startFloatView(activity);
        // bottom|right puts the window's origin at the full real screen width and the full screen
        // height.
        assertEquals(TwUtils.getRealScreenWidth(activity), place().x);
        assertEquals(TwUtils.getScreenHeight(activity), place().y);
        assertEquals(drawable("eltator_toolbar_normalbtn_qudao"), icon());
    }

    @Test
    public void shrinksAfterThreeSecondsAndTheNextPressOnlyRestores() throws Exception {
        setMetaData("right");
        floatView.startFloatView(activity);
        // Polls up to 120 times 50 ms, that is 6 s, for the shrink that comes after 3 s. On the
        // right edge, the shrunk icon is the _left one.
        await(120, () -> icon() == drawable("eltator_toolbar_normalbtn_left"));
        assertEquals(drawable("eltator_toolbar_normalbtn_left"), icon());
        assertEquals(TwUtils.getRealScreenWidth(activity), place().x);

        // A tap on the shrunk button restores the normal icon and opens no dialog.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertEquals(drawable("eltator_toolbar_normalbtn"), icon());
        assertNull(dialog());
    }

    @Test
    public void dragSnapsToTheNearerEdgeAndASmallMoveIsATap() {
        floatView.startFloatView(activity);
        idle();
        int width = button().getWidth();
        // Dragging 200 px to the right from x 0 moves the window by the same 200 px while the
        // finger is down.
        touch(MotionEvent.ACTION_DOWN, 5, 240);
        touch(MotionEvent.ACTION_MOVE, 205, 240);
        idle();
        assertEquals(200, place().x);
        touch(MotionEvent.ACTION_UP, 205, 240);
        // Released nearer the right edge, the window snaps there: its x is the screen width minus
        // the button's width.
        assertEquals(TwUtils.getRealScreenWidth(activity) - width, place().x);
        idle();

        // Dragging 150 px left and releasing nearer the left edge snaps x to 0. Neither drag
        // counts as a tap, so no dialog opens.
        touch(MotionEvent.ACTION_DOWN, 300, 240);
        touch(MotionEvent.ACTION_MOVE, 150, 240);
        idle();
        touch(MotionEvent.ACTION_UP, 150, 240);
        assertEquals(0, place().x);
        assertNull(dialog());

        // A move of 7 px by 9 px still counts as a tap: the place stays and the user centre opens.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 12, 14);
        assertEquals(0, place().x);
        assertNotNull(dialog());
    }

    @Test
    public void tapReportsAndOpensTheUserCentreWithTheEvent() throws Exception {
        // Set before initHongBao, so the answer, and the bean the dialog later gets, carry status
        // false.
        server.eventStatus = false;
        floatView.startFloatView(activity);
        floatView.initHongBao();
        // The first recorded request must be the gameEvent one; the tap's report comes after it.
        assertEquals("gameEvent", request().get("do"));
        // Lets the event answer be applied on the main looper before the tap.
        settle();

        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        TwUserCenterDialog dialog = dialog();
        Map<String, String> report = request();
        assertEquals("logReport", report.get("do"));
        // A tap reports event id 150 through do=logReport.
        assertEquals("150", report.get("event"));
        assertTrue(dialog.getDialog().isShowing());
        GameEventBean bean = dialog.getArguments().getParcelable("gameEventBean");
        // The bean came through the Parcel in the dialog's arguments and kept its status false.
        assertFalse(bean.getData().getEventInfo().isStatus());
    }

    @Test
    public void eventIconOnlyWhenTheEventIsOnAndAServerErrorChangesNothing() throws Exception {
        TWSDK.getInstance().setUser(new TwUser("alice", "sess-1"));
        floatView.startFloatView(activity);
        server.eventStatus = false;
        floatView.initHongBao();
        Map<String, String> request = request();
        assertEquals("gameEvent", request.get("do"));
        // The gameEvent form carries the signed-in name as uname and the token as phpsessid.
        assertEquals("alice", request.get("uname"));
        assertEquals("sess-1", request.get("phpsessid"));
        settle();
        // With status false, no event icon is set.
        assertNull(button().getDrawable());

        server.eventStatus = true;
        floatView.initHongBao();
        // With status true, Glide loads the icon from the server, and the result arrives through
        // the main looper.
        await(100, () -> button().getDrawable() != null);
        assertNotNull(button().getDrawable());

        // With the server stopped, the next request fails, and the error leaves the very same
        // drawable object on the button.
        server.stop();
        Object icon = button().getDrawable();
        floatView.initHongBao();
        settle();
        assertSame(icon, button().getDrawable());
    }

    @Test
    public void visibilityFollowsTheGamesLifecycle() {
        floatView.startFloatView(activity);
        // ondismiss hides the button, and onResume with no signed-in user keeps it hidden;
        // resumePop shows it regardless.
        floatView.ondismiss();
        assertEquals(View.INVISIBLE, button().getVisibility());
        floatView.onResume();
        assertEquals(View.INVISIBLE, button().getVisibility());
        floatView.resumePop();
        assertEquals(View.VISIBLE, button().getVisibility());
        floatView.onPause();
        assertEquals(View.INVISIBLE, button().getVisibility());
        // With a user signed in, onResume shows the button again after onPause.
        TWSDK.getInstance().setUser(new TwUser("alice", "sess-1"));
        floatView.onResume();
        assertEquals(View.VISIBLE, button().getVisibility());
    }

    @Test
    public void destroyDismissesAndStopsTheTimer() throws Exception {
        floatView.startFloatView(activity);
        floatView.onDestroyFloatView();
        idle();
        assertFalse(floatView.isShowing());
        // mTimer is private, so reflection checks that destroy sets it to null.
        Field timer = TwFloatView.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        assertNull(timer.get(floatView));
    }
}
