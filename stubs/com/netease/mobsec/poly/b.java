// Stand-in: small replacement for NetEase mobsec's binder interface com.netease.mobsec.poly.b
// (not served). Only what DeviceInfo calls: b.a.a(IBinder), b() and c(), the two ids read from
// the remote service over its binder.
package com.netease.mobsec.poly;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface b extends IInterface {

    String b() throws RemoteException;

    String c() throws RemoteException;

    abstract class a {
        private static final String DESCRIPTOR = "com.netease.mobsec.poly.b";

        /** The local object when the binder is in this process, else a proxy that calls it. */
        public static b a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof b) {
                return (b) local;
            }
            return new b() {
                @Override public String b() throws RemoteException {
                    return IdProvider.Stub.call(binder, DESCRIPTOR, IBinder.FIRST_CALL_TRANSACTION);
                }
                @Override public String c() throws RemoteException {
                    return IdProvider.Stub.call(binder, DESCRIPTOR, IBinder.FIRST_CALL_TRANSACTION + 1);
                }
                @Override public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
