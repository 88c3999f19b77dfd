/*
 * Downloads a zip file with the system DownloadManager into the app's external "zip" folder, then
 * waits for it to finish. downWithUrl takes the file name from the URL, queues the download and
 * calls listenterLoad, which polls the download's status in a loop on the caller's thread. On
 * success, listenterLoad saves the unzip folder path in UserDataBean and sends a local "DownZip"
 * broadcast carrying the zip path and the unzip folder path. On failure it stops without any
 * broadcast.
 */
package com.milevia.tyt.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.milevia.tyt.config.UserDataBean;

import java.io.File;

public class DownloadUtils {
    public static final String TAG = "DownloadUtils";

    /**
     * 下载zip文件到应用外部存储的zip目录下
     *
     * @param context
     * @param url     zip文件的下载地址
     */
    public static void downWithUrl(Context context, String url) {
        // Stays empty when no URL segment contains ".zip".
        String fileName = "";//获取文件的名字
        String[] strings = url.split("/");
        for (int i = 0; i < strings.length; i++) {
            // The last matching segment wins. split takes a regular expression, so the text after
            // the name is dropped: "pkg.zip?v=1" gives "pkg" and the result is "pkg.zip".
            if (strings[i].contains(".zip")) {
                fileName = strings[i].split(".zip")[0] + ".zip";
            }
        }
        Log.d(TAG, "fileName: " + fileName);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverRoaming(false);
        request.setDestinationInExternalFilesDir(context, "zip", fileName);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long id = dm.enqueue(request);
        // Blocks until the download succeeds, fails or a query throws, so the caller's thread is
        // held for the whole download.
        listenterLoad(context, fileName, dm, id);
    }

    /**
     * 轮询监听文件的下载，下载完成后发送本地广播
     *
     * @param context
     * @param fileName
     * @param downloadManager
     * @param id
     */
    private static void listenterLoad(Context context, String fileName, DownloadManager downloadManager, long id) {
        String dirName = "html";
        // Receivers must listen for the action "DownZip" through LocalBroadcastManager. The unzip
        // folder name "html" goes in as the extra dirName.
        Intent localIntent = new Intent("DownZip");
        localIntent.putExtra("dirName", dirName);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        boolean isGoing = true;
        // Loops without pause. Pending, running and paused statuses keep it going; only success,
        // failure or an exception end it.
        while (isGoing) {
            try {
                Cursor cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    // 下载完成
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        String zipPath = context.getExternalFilesDir("zip").getPath();
                        // The trailing separator lets a file name be added directly to this path.
                        String dirPath = context.getExternalFilesDir(dirName).getPath() + File.separator;
                        //存储解压目录的路径名
                        UserDataBean.getInstance().setDirPath(dirPath);
                        isGoing = false;
                        localIntent.putExtra("zipPath", zipPath + File.separator + fileName);
                        localIntent.putExtra("dirPath", dirPath);

                        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
                        mLocalBroadcastManager.sendBroadcast(localIntent);
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // 下载失败时停止轮询
                        isGoing = false;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Leaves the loop on any error, for example a failing query, without sending a
                // broadcast.
                break;
            }

        }

    }

}
