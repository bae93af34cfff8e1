/*
 * Bound service whose binder starts media imports. startServer creates a RestClient with fixed
 * arguments, including a sleep time of 100000. startLokal refreshes the device's local media
 * through LocalFileHelper.
 */
package com.daldemex.player.helper;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.daldemex.player.ampache.RestClient;

public class MediaInsertService extends Service {

    private WifiManager.WifiLock wifiLock;
    private WifiManager wm;

    private final IMediaInsertService.Stub mBinder= new IMediaInsertService.Stub(){

        @Override
        public void startServer() {
            int sleepTime=100000;
            new RestClient(null, getApplicationContext(), true, 101, sleepTime);

        }

        @Override
        public void startLokal() {

            LocalFileHelper fh= new LocalFileHelper(getApplicationContext());

            fh.refreshLocalMedia();
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder instance.
        return mBinder;
    }

}
