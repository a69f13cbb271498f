package com.welravel.skystore.presentation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import stubs.server.StoreServer;

/**
 * The app (the manifest's MobileMainApp, as RebootableMobileMainApp boots it in tests) against the local store server on a free port: the
 * environments of res/raw/config.json are pointed at it, the Local one is selected as the
 * environment selection screen selects it, and boot and navigation run as StartupActivity runs
 * them (NavigationController.bootAndNavigation), so the screens find the endpoints the app stores.
 */
public final class LocalApp implements AutoCloseable {
    public final StoreServer server;

    public LocalApp() throws Exception {
        server = StoreServer.start(new File(StoreServer.findRoot().getPath()), 0);
        List<Environment> environments = EnvironmentHelper.getEnvironmentsList(MainAppModule.mainAppContext());
        for (Environment environment : environments) {
            for (Field field : Environment.class.getDeclaredFields()) {
                if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                String value = (String) field.get(environment);
                if (value != null && value.contains("127.0.0.1:")) {
                    field.set(environment, value.replaceAll("127\\.0\\.0\\.1:\\d+", "127.0.0.1:" + server.port()));
                }
            }
        }
        Environment local = environments.get(0);
        EnvironmentHelper.setEnvironment(local, local.getShops().get(0));
        AtomicReference<Object> done = new AtomicReference<>();
        NavigationController.getInstance().bootAndNavigation(ok -> done.set(Boolean.TRUE), error -> done.set(error));
        await(() -> done.get() != null, "boot and navigation");
        if (done.get() != Boolean.TRUE) fail("boot failed: " + done.get());
    }

    /** Opens an activity with an intent as the app builds it (created, started, resumed, visible). */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Runs the main looper until the queue and the server's pending answers are done. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("no " + what + " within 30 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the window shows. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
