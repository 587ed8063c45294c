/*
 * A foreground service that starts, pauses and stops the download workers on command.
 * onStartCommand maps the extra to startDownload, pauseDownload or a full stop. The prefs'
 * isDownload flag records whether a run should be on: startDownload sets it and STOP clears it.
 * RESTART and onDestroy read it to decide whether to carry on.
 */
package com.belneTra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

import app.download.DownloadThread;

/**
 * Runs the DownloadThread workers. NetFileApp.sendStart/Pause/StopCommand and RestartService start
 * it with the extra "p_value": START, PAUSE, STOP or RESTART.
 * Workers are numbered from 1, because the notification ignores progress messages whose arg1 is 0.
 * The worker list is static so that a new start still finds the workers of an earlier one.
 */
public class FDownloadService extends Service {
    // 다운로드 동시 작업 수 (멀티 다운로드 설정시)
    static final int MULTI_DOWN_COUNT = 2;
    static ArrayList<DownloadThread> workers = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service restarted by the system comes back without its intent.
        String value = (intent == null) ? "RESTART" : intent.getStringExtra("p_value");
        Log.i("000 FDownloadService", "onStartCommand : " + value);
        if ("START".equals(value)) {
            startDownload();
        } else if ("PAUSE".equals(value)) {
            pauseDownload();
        } else if ("STOP".equals(value)) {
            // STOP pauses the workers first, keeps the notification (false), and clears the flag
            // before stopSelf, so onDestroy sends no restart broadcast.
            pauseDownload();
            stopForeground(false);
            NetFileApp.prefs.setIsDownload(false);
            stopSelf();
        } else if ("RESTART".equals(value)) {
            // Started through startForegroundService, so it must go to the foreground at once.
            startForeground(1, NetFileApp.getDownloadNotification());
            if (NetFileApp.prefs.getIsDownload()) {
                startDownload();
            } else {
                stopForeground(true);
                stopSelf();
            }
        }
        // Not sticky, so the system does not recreate the service with a null intent on its own;
        // restarts arrive as explicit commands.
        return START_NOT_STICKY;
    }

    //작업 스레드 시작 (이미 돌고 있으면 그대로)
    void startDownload() {
        NetFileApp.showDownloadStartNotification(1, "넷파일 Lite", "넷파일 다운로드 실행중", "NetFile");
        startForeground(1, NetFileApp.getDownloadNotification());
        NetFileApp.downloadRunning = true;
        NetFileApp.isPaused = false;
        NetFileApp.prefs.setIsDownload(true);

        // If any worker is still alive and not marked stopped, the run is already going, and only
        // the notification and flags set above are refreshed.
        for (DownloadThread worker : workers) {
            if (worker.isAlive() && !worker.stopped) {
                return;
            }
        }
        final ArrayList<DownloadThread> previous = workers;
        final ArrayList<DownloadThread> fresh = new ArrayList<>();
        // With multiDown there are two workers, numbered 1 and 2; otherwise one, numbered 1.
        int count = NetFileApp.multiDown ? MULTI_DOWN_COUNT : 1;
        for (int i = 1; i <= count; i++) {
            fresh.add(new DownloadThread(i));
        }
        // The new list is published before the join, so any pause from now on reaches the new
        // workers.
        workers = fresh;
        // Paused workers may still be finishing their last read; the new ones start only after
        // they have left, so that no item is written by two workers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (DownloadThread worker : previous) {
                    try {
                        worker.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                for (DownloadThread worker : fresh) {
                    worker.start();
                }
            }
        }).start();
    }

    //작업 스레드 중지: 각 작업은 자기 항목을 대기 상태로 돌리고 끝남
    void pauseDownload() {
        for (DownloadThread worker : workers) {
            // Only marks each worker; the workers end on their own, and the next startDownload
            // waits for them.
            worker.stopped = true;
        }
        NetFileApp.isPaused = true;
        ((NetFileApp) getApplication()).notificationHandler.sendEmptyMessage(1001);
        // false leaves the foreground state but keeps the notification on screen.
        stopForeground(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A run still marked as on is picked up again through RestartService.
        if (NetFileApp.prefs.getIsDownload()) {
            Intent intent = new Intent(this, RestartService.class);
            intent.setAction("ACTION.RESTART.FDownloadService");
            sendBroadcast(intent);
        }
    }
}
