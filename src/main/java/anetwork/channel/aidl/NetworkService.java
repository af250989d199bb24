/*
 * Android service that hands a remote-network getter binder to clients that bind with the
 * IRemoteNetworkGetter interface name as their action. Each bind rebuilds the degradable and plain
 * HTTP delegates from the application context. RemoteNetworkGetterStub reads these two fields when
 * a client asks for a network, so they are null until the first bind.
 */
package anetwork.channel.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anet.channel.util.ALog;

import anetwork.channel.degrade.DegradableNetworkDelegate;
import anetwork.channel.http.HttpNetworkDelegate;

public class NetworkService extends Service {


  private Context context = null;

  RemoteNetwork.Stub degradableNetwork = null;
  RemoteNetwork.Stub httpNetwork = null;
  /**
   * remote network getter
   */
  IRemoteNetworkGetter.Stub remoteNetworkGetter = new RemoteNetworkGetterStub(this);


  @Override
  public IBinder onBind(Intent intent) {
    context = getApplicationContext();
    if (ALog.isPrintLog(2)) {
      ALog.i("anet.NetworkService", "onBind:" + intent.getAction(), null);
    }

    // These are created before the action check, so even a bind that returns null replaces both
    // delegates.
    degradableNetwork = new DegradableNetworkDelegate(context);
    httpNetwork = new HttpNetworkDelegate(context);

    if (IRemoteNetworkGetter.class.getName().equals(intent.getAction())) {
      return remoteNetworkGetter;
    }
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Started commands do nothing, and the system is not asked to recreate the service after it is
    // killed.
    return Service.START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {

  }
}
