// The start command's launcher: opens the app under Robolectric against the local store server,
// follows the screens it starts and leaves a picture (NN-Name.png) and the texts (NN-Name.txt) of each.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.StoreServer;

/**
 * Robolectric's native graphics mode lets decor.draw in save() paint real pixels. The qualifiers
 * fix the display metrics that save() reads for the bitmap size. The custom runner below decides
 * which of the two test methods runs.
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
public class StartApp {
    /**
     * At most ten screens are captured in one run. The loop in run() can stop earlier, on a screen
     * it cannot resolve or on the same screen twice in a row.
     */
    static final int MAX_SCREENS = 10;
    /**
     * Milliseconds that settle() waits on each screen for the app to start the next one.
     * -Dstart.wait overrides the 10 000 default.
     */
    static final long WAIT_MS = Long.getLong("start.wait", 10_000);

    /** Runs start() when the manifest's Application class is in the build, else notInBuild(), which says what stops it. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Reads the manifest under the project root and takes the application tag's android:name.
         * It then tries to load that class. If loading fails, only notInBuild is kept, and the
         * reason reaches it through the start.missingApplication system property.
         */
        @Override
        protected List<FrameworkMethod> computeTestMethods() {
            String keep = "start";
            try {
                String manifest = new String(Files.readAllBytes(StoreServer.findRoot().toPath().resolve("src/main/AndroidManifest.xml")), "UTF-8");
                // [^>]*? cannot cross the tag's closing >, so only the application tag's own
                // android:name is taken. A manifest whose tag has no android:name loads nothing
                // and leaves start selected.
                Matcher m = Pattern.compile("<application[^>]*?android:name=\"([^\"]+)\"").matcher(manifest);
                // Passing false loads the class without running its static initializers, so this
                // only tests whether it and its supertypes resolve. LinkageError covers a class
                // that is found but whose superclass is missing.
                if (m.find()) Class.forName(m.group(1), false, getClass().getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                System.setProperty("start.missingApplication", missing(e));
                keep = "notInBuild";
            } catch (IOException e) {
                // An unreadable manifest fails test discovery instead of choosing either method.
                throw new IllegalStateException(e);
            }
            List<FrameworkMethod> methods = new ArrayList<>();
            // Keeps only the annotated method whose name equals keep, so exactly one of start and
            // notInBuild runs.
            for (FrameworkMethod method : super.computeTestMethods()) {
                if (method.getName().equals(keep)) methods.add(method);
            }
            return methods;
        }
    }

    /** A plain Application to boot while the manifest's one is not in the build. */
    public static class Plain extends Application {
    }

    @Test
    @Config(application = Plain.class)
    public void notInBuild() {
        // Booted with Plain so Robolectric can start without the missing class; it only reports
        // what the runner stored in the property.
        System.out.println("start: the manifest's Application is not in the build yet: " + System.getProperty("start.missingApplication") + " stops it");
    }

    @Test
    public void start() throws Exception {
        // The store server is started before the app so the first screen's requests reach it; the
        // finally below stops it even when a screen throws.
        StoreServer server = StoreServer.start(StoreServer.findRoot(), StoreServer.defaultPort());
        System.out.println("start: store server on http://127.0.0.1:" + server.port() + "/");
        // With -Dstart.log=true, Robolectric's log goes to standard out and the app's own log is
        // switched on by reflection. If that lookup fails, the run prints why and goes on.
        if (Boolean.getBoolean("start.log")) { // -Dstart.log=true: the app's log too
            org.robolectric.shadows.ShadowLog.stream = System.out;
            try {
                // invoke is given null as its target because setShouldPrint is called as a static
                // method.
                Class.forName("com.welravel.skystore.support.util.Log").getMethod("setShouldPrint", boolean.class).invoke(null, true);
            } catch (ReflectiveOperationException e) {
                System.out.println("start: the app's log stays quiet: " + e);
            }
        }
        try {
            run(RuntimeEnvironment.getApplication());
        } finally {
            server.stop();
        }
    }

    private void run(Application app) throws Exception {
        // The same MAIN/LAUNCHER intent a launcher would send, limited to the app's package. With
        // no activity resolving it, nothing is captured.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        if (launcher == null) {
            System.out.println("start: no MAIN/LAUNCHER activity for " + app.getPackageName());
            return;
        }
        // The output directory comes from -Dstart.out, default target/screens. It is made absolute
        // so the printed path does not depend on the working directory.
        File out = new File(System.getProperty("start.out", "target/screens")).getAbsoluteFile();
        out.mkdirs();
        System.out.println("start: screens go to " + out);
        // Naming the launcher class explicitly gives the first intent a component, so className()
        // returns it without resolving again.
        Intent intent = new Intent(main).setPackage(null)
                .setClassName(app.getPackageName(), launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String previous = null;
        // Each pass builds one activity, saves it and takes the next intent the app started. When
        // nothing was started, intent is null and the loop ends. For example, a splash that starts
        // a home screen which starts nothing gives 01 and 02 and then stops.
        for (int n = 1; n <= MAX_SCREENS && intent != null; n++) {
            String name = className(app, intent);
            // Only back-to-back repeats stop the run: an activity restarting itself ends it, but
            // A, B, A goes on until MAX_SCREENS.
            if (name == null || name.equals(previous)) {
                System.out.println("start: stops at " + intent + (name == null ? " (no activity for it)" : " (same screen again)"));
                return;
            }
            Activity activity;
            try {
                Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
                // setup() takes the activity through create, start, post-create, resume and
                // visible. settle() then lets the app's queued work and timers run before the
                // picture is taken.
                activity = Robolectric.buildActivity(cls, intent).setup().get();
                settle(app);
            } catch (ClassNotFoundException | NoClassDefFoundError e) {
                System.out.println("start: " + name + " is not in the build yet: " + missing(e) + " stops it");
                return;
            } catch (RuntimeException e) {
                // A missing class can arrive wrapped in runtime exceptions. The cause chain is
                // walked, and only a missing-class cause ends the run quietly; any other failure
                // is rethrown.
                Throwable cause = e;
                while (cause != null && !(cause instanceof ClassNotFoundException || cause instanceof NoClassDefFoundError)) {
                    cause = cause.getCause();
                }
                if (cause == null) throw e;
                System.out.println("start: " + name + " is not in the build yet: " + missing(cause) + " stops it");
                return;
            }
            // NN is the screen number padded to two digits, and Name is the built activity's
            // simple class name. For example, a third screen of class LoginActivity becomes
            // 03-LoginActivity.png and 03-LoginActivity.txt.
            String file = String.format("%02d-%s", n, activity.getClass().getSimpleName());
            int texts = save(activity, new File(out, file));
            System.out.println("start: screen " + n + ": " + name + " -> " + file + ".png, " + texts + " texts");
            previous = name;
            // Unlike the peek in settle(), this removes the intent from the queue, so each started
            // intent is followed once. If the app queued several starts, only the earliest is
            // followed here.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Runs the main looper (advancing its clock) for up to WAIT_MS, until the app starts another screen. */
    private static void settle(Application app) throws InterruptedException {
        // Each step advances the main looper's clock by 100 ms and runs what falls due, then
        // sleeps 100 ms of real time for work on other threads. With the default wait that is at
        // most about 100 steps. The loop ends early once a start is queued, and the peek leaves
        // that start for run().
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end && shadowOf(app).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // A last idle runs tasks that are already due, without moving the clock, so the layout
        // drawn next reflects them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An explicit component wins. Otherwise the package manager resolves the intent, and null,
     * meaning no activity handles it, is what run() reports as its stopping point.
     */
    private static String className(Application app, Intent intent) {
        if (intent.getComponent() != null) return intent.getComponent().getClassName();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }

    private static String missing(Throwable e) {
        String m = String.valueOf(e.getMessage());
        // NoClassDefFoundError gives the name in internal form, such as a/b/C, which becomes
        // a.b.C. String.valueOf turns a null message into the text null.
        return e instanceof NoClassDefFoundError ? m.replace('/', '.') : m;
    }

    /** Draws the window into NN-Name.png and writes the visible texts into NN-Name.txt; returns how many texts. */
    private static int save(Activity activity, File base) throws Exception {
        // The decor view is measured and laid out at exactly the display size before drawing, so
        // the picture matches the screen. Under the configured qualifiers that is 1080 by 1920
        // pixels. PNG is lossless, so the quality of 100 has no effect on it.
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(base.getPath() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // The text file is written as UTF-8. The count from texts() is returned while the writer
        // is closed by try-with-resources.
        try (PrintWriter txt = new PrintWriter(base.getPath() + ".txt", "UTF-8")) {
            return texts(decor, txt);
        }
    }

    /**
     * Walks the views depth first, each parent before its children, in child order. A view that is
     * not shown is skipped along with its whole subtree. Blank texts are neither written nor
     * counted. Line breaks and the spaces around them collapse to one space so each text takes one
     * line: "Sign\n  in" is written as "Sign in".
     */
    private static int texts(View view, PrintWriter txt) {
        if (!view.isShown()) return 0;
        int count = 0;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                txt.println(text.toString().replaceAll("\\s*\\n\\s*", " ").trim());
                count++;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) count += texts(group.getChildAt(i), txt);
        }
        return count;
    }
}
