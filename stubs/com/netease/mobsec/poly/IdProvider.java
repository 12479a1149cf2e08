// Stand-in: small replacement for NetEase mobsec's binder interface
// com.netease.mobsec.poly.IdProvider (not served). Only what DeviceInfoHelper calls:
// Stub.asInterface, getFirstId and getSecondId, read from the remote service over its binder.
package com.netease.mobsec.poly;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IdProvider extends IInterface {

    String getFirstId() throws RemoteException;

    String getSecondId() throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "com.netease.mobsec.poly.IdProvider";

        /** The local object when the binder is in this process, else a proxy that calls it. */
        public static IdProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IdProvider) {
                return (IdProvider) local;
            }
            return new IdProvider() {
                @Override public String getFirstId() throws RemoteException {
                    return call(binder, DESCRIPTOR, IBinder.FIRST_CALL_TRANSACTION);
                }
                @Override public String getSecondId() throws RemoteException {
                    return call(binder, DESCRIPTOR, IBinder.FIRST_CALL_TRANSACTION + 1);
                }
                @Override public IBinder asBinder() {
                    return binder;
                }
            };
        }

        /** One string read from the remote service: the transaction code names the id. */
        static String call(IBinder binder, String descriptor, int code) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(descriptor);
                binder.transact(code, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
