package com.altero.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altero.shop.R;
import com.altero.shop.bean.UserBean;
import com.altero.shop.manager.ITopicApplication;
import com.altero.shop.tools.JsonUtil;
import com.altero.shop.tools.OkHttpHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.ApiError;
import stubserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the server replacement, which starts once on 127.0.0.1 and
 * is reseeded before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected static final ApiServer server = startServer();

    private static ApiServer startServer() {
        try {
            ApiServer server = ApiServer.start(0);
            System.setProperty(OkHttpHelper.SERVER_KEY, server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static volatile Thread mainThread;

    static {
        Thread ticker = new Thread(ShopTestBase::tick, "clock ticker");
        ticker.setDaemon(true);
        ticker.start();
    }

    /**
     * Moves Robolectric's clock while the main thread is held in a looper's idle: an animation that
     * re-posts itself (a pull-to-refresh header) never lets an idle end while the clock stands still.
     */
    private static void tick() {
        while (true) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            Thread thread = mainThread;
            if (thread != null) {
                for (StackTraceElement frame : thread.getStackTrace()) {
                    if (frame.getClassName().endsWith("ShadowPausedLooper") && frame.getMethodName().equals("idle")) {
                        ShadowSystemClock.advanceBy(Duration.ofMillis(25));
                        break;
                    }
                }
            }
        }
    }

    @Before
    public void resetServer() {
        mainThread = Thread.currentThread();
        server.reset();
    }

    /** Refuses the calls to the path with the message, until the next test. */
    protected void refuse(String path, String message) {
        server.route(path, req -> {
            throw new ApiError(0, message);
        });
    }

    /**
     * Holds the answers to the path until the latch that it gives is opened (or 30 s pass): a screen
     * can be left before they come. The server answers one call at a time, so the others wait too.
     */
    protected CountDownLatch hold(String path) {
        CountDownLatch release = new CountDownLatch(1);
        ApiServer.Handler own = server.route(path, null);
        server.route(path, req -> {
            try {
                release.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new ApiError(500, "interrupted");
            }
            return own.handle(req);
        });
        return release;
    }

    protected ITopicApplication app() {
        return (ITopicApplication) RuntimeEnvironment.getApplication();
    }

    /** Signs the given seed user in, as the sign-in screen leaves it. */
    protected UserBean signIn(String userid) {
        JSONObject row = server.store().find("users", "userid", userid);
        UserBean user = JsonUtil.getObject(row.toJSONString(), UserBean.class);
        app().getMyUserBeanManager().storeUserInfoAndNotity(user);
        return user;
    }

    /** Starts the activity once the looper is idle: its setup idles the looper without a bound. */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        waitFor(() -> shadowOf(Looper.getMainLooper()).isIdle());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /**
     * Runs the main looper until the condition holds: calls to the server answer on other threads,
     * and the clock moves a frame at a time so that delayed work and animations go on. Tasks run a
     * bounded number at a time, since an animation that re-posts itself never lets a looper idle.
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            runDueTasks();
            if (condition.getAsBoolean()) {
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Pulls the list down to refresh it once it has settled: a pull is refused, or lost in one still running, before. */
    protected void pull(View view) {
        waitFor(() -> settled(view));
        ((PtrFrameLayout) view).autoRefresh();
    }

    /** Whether the pull-to-refresh frame rests at the top, no refresh running and none springing back. */
    protected boolean settled(View view) {
        PtrFrameLayout frame = (PtrFrameLayout) view;
        return !frame.isRefreshing() && frame.getContentView().getTop() == 0;
    }

    protected void runDueTasks() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    /** The activity that the given one started last, created and shown. */
    protected Activity next(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** The activity that the intent names, created and shown. */
    protected Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        runDueTasks();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first view of the type in the tree under root (root itself included), or null. */
    protected <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Writes the files into the device's Pictures folder and picks them all through the grid's 添加 cell. */
    protected void pick(Activity submit, String... names) throws IOException {
        GridView grid = submit.findViewById(R.id.photo_gridview);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        choose(submit, names);
    }

    /** Writes the files into the device's Pictures folder and picks them all in the picker that the activity opened (a single-pick picker returns on the tap). */
    protected void choose(Activity submit, String... names) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : names) {
            Files.write(new File(dir, name).toPath(), name.getBytes());
        }
        forResult(submit, picker -> {
            ListView files = find(picker.getWindow().getDecorView(), ListView.class);
            for (int i = 0; i < files.getCount(); i++) {
                files.performItemClick(null, i, i);
            }
            Button done = find(picker.getWindow().getDecorView(), Button.class);
            if (done != null) {
                done.performClick();
            }
        });
    }

    /** Runs the screen that `from` started for a result through `act` and hands the result back. */
    protected void forResult(Activity from, Consumer<Activity> act) {
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity to = next(from);
        act.accept(to);
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }
}
