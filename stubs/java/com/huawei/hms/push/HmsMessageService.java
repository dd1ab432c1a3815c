/* A stand-in for the Huawei HMS push HmsMessageService (not served by any registry): no HMS service here, so it is a plain Service that nothing feeds. */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }

    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}
}
