package pl.melsavo.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.support.ServerConfig;
import pl.melsavo.app.activities.SplashScreenActivity;
import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app in its host, Robolectric, from the launcher activity (through the manifest's
 * application class), with the server stand-in on loopback, follows it from screen to screen and saves a screenshot of
 * each screen it shows. The app's own classes do the rest.
 */
public class AppStart {

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // as the tests run it: server times in Polish time, as on a phone in Poland
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Warsaw"));
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {

        @Test
        public void start() throws Exception {
            StubServer server = StubServer.start(0);
            try {
                ServerConfig.setOverrideUrl(server.baseUrl());
                File dir = new File(System.getProperty("buildDir", "target"), "screens");
                dir.mkdirs();
                Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
                for (int screen = 1; activity != null && screen <= 5; screen++) {
                    Intent next = settle(activity);
                    save(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
                    activity = next == null ? null : Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                }
            } finally {
                server.stop();
            }
        }

        /** Lets the screen run for a while (its animations, tasks and requests) and returns the next screen it opens. */
        private Intent settle(Activity activity) throws InterruptedException {
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    shadowOf(Looper.getMainLooper()).idle();
                    return next;
                }
                Thread.sleep(50);
            }
            return null;
        }

        private void save(Activity activity, File file) throws Exception {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + file.getAbsolutePath());
        }
    }
}
