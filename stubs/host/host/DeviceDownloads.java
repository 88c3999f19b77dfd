/*
 * Stand-in for the device's download manager under Robolectric: Robolectric's DownloadManager
 * only records requests, so this does the device's part: it fetches each enqueued request's URL
 * to the destination the request names and marks the download successful (or failed).
 */
package host;

import android.app.DownloadManager;
import android.content.Context;

import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public class DeviceDownloads extends Thread {
    private final ShadowDownloadManager downloads;
    private final Set<Long> done = new HashSet<>();
    private volatile boolean running = true;

    private DeviceDownloads(Context context) {
        downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        setDaemon(true);
    }

    public static DeviceDownloads start(Context context) {
        DeviceDownloads device = new DeviceDownloads(context);
        device.start();
        return device;
    }

    public void shutdown() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            for (long id = 0; id < downloads.getRequestCount(); id++) {
                DownloadManager.Request request = downloads.getRequest(id);
                if (request != null && done.add(id)) {
                    fetch(shadowOf(request));
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void fetch(ShadowDownloadManager.ShadowRequest request) {
        File target = new File(request.getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream();
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            long total = 0;
            for (int n; (n = in.read(buffer)) > 0; total += n) {
                out.write(buffer, 0, n);
            }
            request.setTotalSize(total);
            request.setBytesSoFar(total);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (Exception e) {
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
        System.out.println("[device] download " + request.getUri() + " -> " + target);
    }
}
