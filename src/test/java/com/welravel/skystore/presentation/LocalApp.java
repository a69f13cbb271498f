package com.welravel.skystore.presentation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.cast.framework.CastContext;
import com.welravel.skystore.core.MainChromeCastApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.app.controller.activity.StartupActivity;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsSingletaskActivity;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.phenix.consume.ConsumePreparationActivity;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;
import com.welravel.skystore.core.phenix.devtools.admin.model.LocalConfig;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.video.VideoDetailModel;

import java.io.IOException;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import com.welravel.skystore.player.module.DrmAgentModule;
import devicedrm.NativeDrm;
import stubs.server.StoreServer;

/**
 * The app (the manifest's MobileMainApp, as RebootableMobileMainApp boots it in tests) against the
 * local store server on a free port: the environments of res/raw/config.json are read as the app
 * reads them with their endpoints on the server's port, the first one is selected as the environment
 * selection screen selects it (EnvironmentHelper.setEnvironment), and boot and navigation run as
 * StartupActivity runs them (NavigationController.bootAndNavigation), so the screens find the
 * endpoints the app stores. The device is on Wi-Fi with free storage; its DRM agent is the app's own,
 * over the device's DRM stand-in (stubs/java/devicedrm), whose root checks pass.
 */
public final class LocalApp implements AutoCloseable {

    /**
     * One port for the JVM: what the app keeps for the process (its request queue's cache, the
     * environment list) was fetched from the first boot's server, so every test's server answers
     * on the same port.
     */
    private static final int PORT = freePort();

    public final Application application = RuntimeEnvironment.getApplication();
    public final StoreServer server;

    public LocalApp() throws Exception {
        noAgentYet();
        server = StoreServer.start(StoreServer.findRoot(), PORT);
        pointEnvironmentsAt(server);
        EnvironmentHelper.setEnvironment(server.bootUrl(), "local-uk");
        pointSignInAt();
        onWifi();
        freeSpace(800);
        AtomicReference<Object> done = new AtomicReference<>();
        NavigationController.getInstance().bootAndNavigation(ok -> done.set(Boolean.TRUE), error -> done.set(error));
        await(done::get, "boot and navigation");
        if (done.get() != Boolean.TRUE) fail("boot failed: " + done.get());
        // a device with nothing downloaded yet (the repository is kept by the process, as the app's other modules)
        DownloadsRepositoryModule.downloadsRepository().deleteAll();
        // the platform media router's process state, which the cast button's router (kept by the
        // process since an earlier boot) goes on using
        application.getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    /** The configured environments (the list the app keeps for the process), with their endpoints on the server's port. */
    private void pointEnvironmentsAt(StoreServer server) throws IOException {
        String config;
        try (InputStream in = application.getResources().openRawResource(R.raw.config)) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        LocalConfig local = new ObjectMapper().readValue(
                config.replaceAll("127\\.0\\.0\\.1:\\d+", "127.0.0.1:" + server.port()), LocalConfig.class);
        List<Environment> environments = EnvironmentHelper.getEnvironmentsList(application);
        environments.clear();
        environments.addAll(local.environments);
    }

    /**
     * The sign-in environment's login and token URLs (authorize_NAME, authenticate_NAME) on the
     * server's port, kept in the sign-in module's preferences under the resources' names.
     */
    private void pointSignInAt() {
        String name = AccountManagerModule.getAuthenticationEnvironment(application).name();
        application.getSharedPreferences("AuthModulePreferences", Context.MODE_PRIVATE).edit()
                .putString("authorize_" + name, base() + "/api/signin")
                .putString("authenticate_" + name, base() + "/api/token")
                .commit();
    }

    /** Opens an activity with an intent as the app builds it (created, started, resumed, visible). */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    public String base() {
        return "http://127.0.0.1:" + server.port();
    }

    public void onWifi() {
        network(ConnectivityManager.TYPE_WIFI);
    }

    public void onMobileData() {
        network(ConnectivityManager.TYPE_MOBILE);
    }

    private void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The device's storage, with this many 4 KB blocks free. */
    public void freeSpace(int blocks) {
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), Math.max(1000, blocks), blocks, blocks);
    }

    /** Signs the user in as the app finds them signed in: an account of the app's type on the device. */
    public void signIn() {
        shadowOf(AccountManager.get(application)).addAccount(
                new Account("viewer@local", application.getString(com.welravel.skystore.app.R.string.account_type)));
    }

    /**
     * Starts the app from its launcher as a device does: StartupActivity boots (and sets casting up when the
     * boot's feature set lists it) and opens browse, which is opened as it asked; answers browse.
     */
    public BrowseActivity start() {
        StartupActivity startup = open(StartupActivity.class, new Intent(application, StartupActivity.class));
        Intent browse = await(() -> {
            settle();
            return shadowOf(startup).peekNextStartedActivity();
        }, "the screen after start");
        return open(BrowseActivity.class, browse);
    }

    /** The page's cast button (the action view of its media_route_menu_item), once the page shows it. */
    public static MediaRouteButton castButton(Activity page) {
        try {
            return await(() -> {
                settle();
                return (MediaRouteButton) shown(page.getWindow().getDecorView(), MediaRouteButton.class::isInstance);
            }, "the cast button");
        } catch (AssertionError e) {
            CastContext cast = CastContext.getSharedInstance();
            throw new AssertionError(e.getMessage() + " (casting set up: " + MainChromeCastApp.isEnabled() + ", cast state: "
                    + (cast == null ? "no context" : cast.getCastState()) + ", hidden at: " + hiddenAt(page.getWindow().getDecorView()) + ")");
        }
    }

    /** Where the first cast button under the view is hidden: the id of its first ancestor (or itself) that is not visible. */
    private static String hiddenAt(View view) {
        if (view instanceof MediaRouteButton) return view.getVisibility() == View.VISIBLE ? "" : name(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            String below = hiddenAt(((ViewGroup) view).getChildAt(i));
            if (below == null) continue;
            if (!below.isEmpty() || view.getVisibility() == View.VISIBLE) return below;
            return name(view);
        }
        return null;
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }

    /**
     * Casts to the Cast device as a user chooses it: taps the page's cast button and, in the route chooser that
     * it opens, the device's row (the first); answers the device's name.
     */
    public static String castTo(FragmentActivity page) {
        tap(page, castButton(page), "the cast button");
        DialogFragment chooser = await(() -> (DialogFragment) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().orElse(null), "the route chooser");
        ListView devices = await(() -> {
            settle();
            ListView list = chooser.getDialog().findViewById(R.id.mr_chooser_list);
            return list.getChildCount() > 0 ? list : null;
        }, "a device in the route chooser");
        TextView name = devices.getChildAt(0).findViewById(R.id.mr_chooser_route_name);
        tap(page, name, "the device's row");
        settle();
        return name.getText().toString();
    }

    /** Opens a movie's details page as the browse grid opens it (the title's self link). */
    public ProgrammeDetailsActivity details(String assetId) {
        return open(ProgrammeDetailsSingletaskActivity.class, NavigationController.getProgrammeDetailsIntent(application,
                base() + "/api/assets/" + assetId, null, null, null, null, ActionBarState.PDP, AssetType.Programme, CatalogSectionType.Movies));
    }

    /** The view with this id that the page shows (pages hold some ids more than once), once it shows one. */
    public static View shown(Activity page, int id, String what) {
        return await(() -> shown(page.getWindow().getDecorView(), view -> view.getId() == id), what);
    }

    /** The first view under this one that is shown and matches. */
    private static View shown(View view, Predicate<View> match) {
        if (!view.isShown()) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the view with this id as a user does, once the page shows it: scrolled to where it scrolls,
     * it is drawn in the window, with its word if it is a text view, and a touch at its middle, sent
     * to the window, clicks it.
     */
    public static void tap(Activity page, int id) {
        String name = page.getResources().getResourceEntryName(id);
        tap(page, shown(page, id, name), name);
    }

    /**
     * Taps a view that the page shows (one with no id of its own, such as a tab, or one in a list's row,
     * or one of a dialog the page opened) as tap(page, id) does, in the window that holds it.
     */
    public static void tap(Activity page, View view, String name) {
        assertTrue(name + " is not shown", view.isShown());
        Rect at = new Rect();
        // scrolled to again while the page still moves (pictures that arrive change its layout)
        await(() -> {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            return view.getGlobalVisibleRect(at);
        }, name + " drawn");
        if (view instanceof TextView) assertFalse(name + " has no word", ((TextView) view).getText().toString().trim().isEmpty());
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signed in, presses an owned movie's play button on its details page; answers the intent the
     * page starts (the playback preparation, with the title and entitlement as the page builds them).
     */
    public Intent play(String assetId) {
        return press(assetId, R.id.cta_play, "the play button");
    }

    /** Signed in, presses an owned movie's download button on its details page; answers the intent the page starts. */
    public Intent download(String assetId) {
        return press(assetId, R.id.download_widget, "the download button");
    }

    private Intent press(String assetId, int button, String what) {
        signIn();
        ProgrammeDetailsActivity page = details(assetId);
        shown(page, button, what).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    /** The title as its details page's play button hands it to the playback preparation. */
    public AssetPlayable playable(String assetId) {
        return play(assetId).getParcelableExtra(ConsumePreparationActivity.PARAM_PLAYABLE_ASSET);
    }

    /** The user's entitlement to the title, from the server's user options. */
    public Entitlement entitlement(String assetId) throws Exception {
        JsonNode options = ObjectMapperModule.objectMapper().readTree(new URL(base() + "/api/user/options/" + assetId));
        return ObjectMapperModule.objectMapper().treeToValue(options.get("content").get("entitlements").get(0), Entitlement.class);
    }

    /**
     * A title downloaded as the download service records it: queued with its details, video data
     * and entitlement from the server, then marked DOWNLOADED. Answers the download's id.
     */
    public String downloaded(String entitlementId, String assetId) throws Exception {
        DrmDownload download = queued(entitlementId, assetId);
        DownloadsRepositoryModule.downloadsRepository().updateStateForId(download.getId(), DownloadState.DOWNLOADED);
        return download.getId();
    }

    /** A title's details, from the server. */
    public AssetDetailModel asset(String assetId) throws Exception {
        ObjectMapper mapper = ObjectMapperModule.objectMapper();
        return mapper.treeToValue(mapper.readTree(new URL(base() + "/api/assets/" + assetId)).get("content"), AssetDetailModel.class);
    }

    /** The video data of an owned title in HD, from the server. */
    public VideoDetailModel video(String entitlementId) throws Exception {
        ObjectMapper mapper = ObjectMapperModule.objectMapper();
        return mapper.treeToValue(mapper.readTree(new URL(base() + "/api/user/video/" + entitlementId + "/HD")).get("content"), VideoDetailModel.class);
    }

    private DrmDownload queued(String entitlementId, String assetId) throws Exception {
        DownloadsRepository downloads = DownloadsRepositoryModule.downloadsRepository();
        return downloads.queueDownload(base() + "/api/assets/" + assetId,
                base() + "/api/user/video/" + entitlementId + "/HD", asset(assetId), video(entitlementId), false, base() + "/api/user/video/" + entitlementId,
                null, null, null, entitlement(assetId), new ArrayList<>(), false);
    }

    /**
     * Lets the screen's frames go by as a device draws them: the clock moves on and the window is
     * drawn, which moves on what moves frame by frame (a pager scrolling to the page a tab selects).
     */
    public static void drawFrames(Activity page) {
        settle();
        View window = page.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the queue and the server's pending answers are done. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the value is there (not null, not false), 30 s at most; answers
     * it. The looper's clock stays (the player's position goes by it): settle() moves it.
     */
    public static <T> T await(Supplier<T> value, String what) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            if (System.currentTimeMillis() > end) fail("no " + what + " within 30 s");
            sleep(20);
        }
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

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new process has no DRM agent yet: the last test's application released its agent when it
     * terminated, and DrmAgentModule, which this JVM keeps, would hand out that released one.
     */
    public static void noAgentYet() {
        try {
            Field agent = DrmAgentModule.class.getDeclaredField("drmAgent");
            agent.setAccessible(true);
            agent.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        NativeDrm.rootDetection = 0;
        server.stop();
    }
}
