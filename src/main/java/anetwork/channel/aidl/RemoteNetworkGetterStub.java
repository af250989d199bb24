package anetwork.channel.aidl;

import android.os.RemoteException;

/**
 * Hands out the binders that NetworkService creates in onBind.
 */
class RemoteNetworkGetterStub extends IRemoteNetworkGetter.Stub {
  final NetworkService service;

  RemoteNetworkGetterStub(NetworkService service) {
    this.service = service;
  }

  @Override
  public RemoteNetwork getRemoteNetwork(int type) throws RemoteException {
    // type 1 selects the degradable network, anything else the plain HTTP one
    return type == 1 ? service.degradableNetwork : service.httpNetwork;
  }
}
