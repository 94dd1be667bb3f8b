/*
 * Turns connectivity-change broadcasts into app events. On each change it asks NetUtils whether
 * any network is connected and whether Wi-Fi is, logs the connection type, posts a NetEvent with
 * the result on the default EventBus and shows a toast naming the state. While connected,
 * NetEvent(true) is posted twice per broadcast, once before the Wi-Fi check and again inside its
 * branch, so subscribers receive two identical events.
 */
package com.az.newelblock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.ab.util.AbLogUtil;
import com.az.newelblock.utils.NetEvent;
import com.az.newelblock.utils.NetUtils;

import de.greenrobot.event.EventBus;

public class NetReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        String action = intent.getAction();
        // Any other action delivered to this receiver is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
        {
            boolean isConnected = NetUtils.isNetworkConnected(context);
            boolean wlan = NetUtils.isWifiConnected(context);
            AbLogUtil.i("4", "网络连接类型：" + NetUtils.getConnectedType(context));
            if (isConnected)
            {
                AbLogUtil.i("1", "网络状态：" + isConnected);
                EventBus.getDefault().post(new NetEvent(true));
                // A connection that is not Wi-Fi is labelled as mobile data in the else branch.
                if (wlan)
                {
                    AbLogUtil.i("2", "wifi状态：" + NetUtils.isWifiConnected(context));
                    EventBus.getDefault().post(new NetEvent(true));
                    Toast.makeText(context, "有网络连接", Toast.LENGTH_LONG).show();
                } else
                {
                    AbLogUtil.i("3", "移动网络状态：" + NetUtils.isMobileConnected
                            (context));
                    EventBus.getDefault().post(new NetEvent(true));
                    Toast.makeText(context, "GPRS流量", Toast.LENGTH_LONG).show();
                }
            } else
            {
                EventBus.getDefault().post(new NetEvent(false));
                Toast.makeText(context, "无网络连接", Toast.LENGTH_LONG).show();
            }
        }
    }
}
