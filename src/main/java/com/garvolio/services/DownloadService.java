/*
 * Takes download commands as intents, turns the integer "action" extra into a call on the
 * DownloadManager singleton, and stops itself after each command. Actions 1, 2 and 3 pause, resume
 * and remove the task named by the "url" extra and only log when it is missing; 4 and 8 start all
 * tasks, 5 stops all, and 9 stops all then starts all. onBind returns null, so clients cannot
 * bind.
 */
package com.garvolio.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.garvolio.download.DownloadManager;
import com.utils.Logger;

/**
 * 处理下载操作的service
 */
public class DownloadService extends Service {

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onStart(Intent intent, int startId) {

        Logger.log("dl", "DownloadService : onStart--->");

        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            // getInt gives 0 when the key is absent, which matches no branch, so the service just
            // stops.
            int action = bundle.getInt("action");

            if (action == 1) {

                String url = bundle.getString("url");
                if (url != null) {
                    DownloadManager.getInstance().pauseTask(url);
                }

                Logger.log("dl", "DownloadService : onStart--->USER_PAUSE url=" + url);

            } else if (action == 3) {

                String url = bundle.getString("url");
                if (url != null) {
                    DownloadManager.getInstance().removeTask(url);
                }

                Logger.log("dl", "DownloadService : onStart--->USER_REMOVE url=" + url);

            } else if (action == 2) {

                String url = bundle.getString("url");
                if (url != null) {
                    DownloadManager.getInstance().resumeTask(url);
                }

                Logger.log("dl", "DownloadService : onStart--->USER_RESTART url=" + url);

            } else if (action == 4) {

                Logger.log("dl", "DownloadService : onStart--->SYS_START");
                DownloadManager.getInstance().startAllTasks();

            } else if (action == 5) {

                DownloadManager.getInstance().stopAllTasks();
                Logger.log("dl", "DownloadService : onStart--->SYS_STOP");

            } else if (action == 8) {

                Logger.log("dl", "DownloadService : onStart--->WIFI_START");
                DownloadManager.getInstance().startAllTasks();
            } else if (action == 9) {

                Logger.log("dl", "DownloadService : onStart--->GPRS_START");

                // The order matters here: every task is stopped before all are started again.
                DownloadManager.getInstance().stopAllTasks();
                DownloadManager.getInstance().startAllTasks();

            }

        }

        // The command has been handed to DownloadManager by now, so the service stops after each
        // start request.
        this.stopSelf();

    }

    // 服务连接中断
    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
