/*
 * The start of the app here (README): there is no device, so the app runs under Robolectric.
 * It starts the backend stand-in on 127.0.0.1 (port from -Dbackend.port, else a free one), points
 * the app at it, launches the launcher activity and follows the app from screen to screen,
 * printing each screen it reaches and each page a WebView loads.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final List<Activity> screens = new ArrayList<>();
    private final Map<WebView, String> pages = new HashMap<>();

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(Integer.getInteger("backend.port", 0), new File("stubs/h5"));
        TytApplication.serverBaseUrl = backend.baseUrl();
        DeviceDownloads device = DeviceDownloads.start(RuntimeEnvironment.getApplication());
        System.out.println("[start] backend at " + backend.baseUrl());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            show(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
            run(3, TimeUnit.SECONDS);
            TextView count = screens.get(0).findViewById(R.id.tvCount);
            System.out.println("[ad] " + count.getText());
            run(5, TimeUnit.SECONDS);
            for (int i = 0; i < 100 && !pages.values().toString().contains(".html"); i++) {
                Thread.sleep(100);
                run(100, TimeUnit.MILLISECONDS);
            }
        } finally {
            device.shutdown();
            backend.stop();
        }
    }

    /** Lets the main looper run for the given time, then starts what the app asked to start. */
    private void run(long time, TimeUnit unit) {
        shadowOf(Looper.getMainLooper()).idleFor(time, unit);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                show(Robolectric.buildActivity(type, next).setup().get());
            } catch (ClassNotFoundException e) {
                System.out.println("[start] intent " + next);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Activity screen : screens) {
            if (!screen.isFinishing()) {
                findPages(screen.getWindow().getDecorView());
            }
        }
    }

    private void show(Activity screen) {
        screens.add(screen);
        System.out.println("[screen] " + screen.getClass().getName() + (screen.isFinishing() ? " (closed)" : ""));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void findPages(View view) {
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (url != null && !url.equals(pages.put((WebView) view, url))) {
                System.out.println("[page] " + url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
