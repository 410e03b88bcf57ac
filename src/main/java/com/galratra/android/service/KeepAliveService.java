package com.galratra.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.galratra.android.R;

public class KeepAliveService extends Service {

    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("KeepAliveService", "onCreate");

        // KeepAliveService sends a broadcast shortly after creation that asks for a bind and names
        // its own package and class. It answers binds with a Stub whose only call writes a log
        // line.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intentReq = new Intent();
                intentReq.setAction("Request_bind_Intent_Filter_Action");
                intentReq.putExtra("package", getPackageName());
                intentReq.putExtra("message", getString(R.string.EZ01123));
                // Class.toString gives "class " followed by the full name, so stripping that
                // prefix leaves just the fully qualified class name.
                intentReq.putExtra("service", KeepAliveService.class.toString().replace("class ", ""));
                sendBroadcast(intentReq);
            }
        }, 200L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("KeepAliveService", "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new Stub object.
        return new IDaemonAidlInterface.Stub() {
            @Override
            public void basicTypes(int i, long l, boolean b, float v, double v1, String s) throws RemoteException {
                Log.e("KeepAliveService", "IDaemonAidlInterface.Stub > basicTypes(...)");
            }
        };
    }
}
