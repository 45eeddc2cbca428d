/*
 * Binder glue for a single call, control, with six arguments that can cross processes. asInterface
 * returns the local object when caller and service share a process, and otherwise wraps the remote
 * binder in Proxy. Proxy writes the interface token and then the arguments in a fixed order: int,
 * long, boolean as int, float, double and string. Stub.onTransact checks the token and reads the
 * arguments back in that same order before calling control, so both sides must change together. If
 * the transaction returns false, the call falls back to an optional process-wide default
 * implementation.
 */
package com.welbefen.kit.internal.docview;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDocViewServiceControl extends IInterface {

    abstract class Stub extends Binder implements IDocViewServiceControl {
        private static final String DESCRIPTOR = "com.welbefen.kit.internal.docview.IDocViewServiceControl";
        static final int TRANSACTION_control = 1;

        /**
         * attachInterface registers this object under the descriptor, so queryLocalInterface finds
         * it within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDocViewServiceControl asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The same-process case skips parceling and calls the object directly.
            if (((iin != null) && (iin instanceof IDocViewServiceControl))) {
                return ((IDocViewServiceControl) iin);
            }
            return new IDocViewServiceControl.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the standard descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_control: {
                    // Throws if the incoming token does not match the descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    // The boolean travels as an int, and any nonzero value reads as true.
                    _arg2 = (0 != data.readInt());
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    java.lang.String _arg5;
                    _arg5 = data.readString();
                    this.control(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IDocViewServiceControl {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void control(int playType, long timeStamp, boolean loop, float vol, double speed, java.lang.String fileName) throws android.os.RemoteException {
                // Both parcels come from the pool and are returned to it in the finally block,
                // even if an exception is thrown.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playType);
                    _data.writeLong(timeStamp);
                    _data.writeInt(((loop) ? (1) : (0)));
                    _data.writeFloat(vol);
                    _data.writeDouble(speed);
                    _data.writeString(fileName);
                    // A flags value of 0 makes this a blocking call that waits for the reply.
                    boolean _status = remote.transact(Stub.TRANSACTION_control, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().control(playType, timeStamp, loop, vol, speed, fileName);
                        return;
                    }
                    // Rethrows an exception that the service side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static IDocViewServiceControl sDefaultImpl;
        }

        /**
         * The default can be set only once, and a null argument leaves it unset and returns false.
         */
        public static boolean setDefaultImpl(IDocViewServiceControl impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if ((impl != null)) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IDocViewServiceControl getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * A no-op implementation whose asBinder returns null.
     */
    class DefaultImpl implements IDocViewServiceControl {
        @Override
        public void control(int playType, long timeStamp, boolean loop, float vol, double speed, java.lang.String fileName) throws android.os.RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    void control(int playType, long timeStamp, boolean loop, float vol, double speed, java.lang.String fileName) throws android.os.RemoteException;
}
