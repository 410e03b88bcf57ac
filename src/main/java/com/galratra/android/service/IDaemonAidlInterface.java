/*
 * Defines a Binder interface with one call, basicTypes, and a Stub base class that receives
 * incoming transactions for it. A service subclasses Stub and returns it from onBind. Binder then
 * hands each transaction to onTransact, which unpacks the arguments from the Parcel and calls the
 * subclass's basicTypes.
 */
package com.galratra.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDaemonAidlInterface extends IInterface {

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;

    abstract class Stub extends Binder implements IDaemonAidlInterface {

        public Stub() {
            // Registering itself under the descriptor lets a caller in the same process get this
            // object back directly, instead of going through a Parcel.
            this.attachInterface(this, "com.galratra.android.service.IDaemonAidlInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1598968902:
                    reply.writeString("com.galratra.android.service.IDaemonAidlInterface");
                    return true;
                case 1:
                    // The call fails unless the sender first wrote the same descriptor. The reads
                    // below must follow the sender's write order exactly: int, long, boolean sent
                    // as an int (any nonzero value counts as true), float, double, String.
                    data.enforceInterface("com.galratra.android.service.IDaemonAidlInterface");
                    int _arg0;
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    _arg2 = 0 != data.readInt();
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    String _arg5;
                    _arg5 = data.readString();
                    basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
