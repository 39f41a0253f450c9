/*
 * Defines a Binder IPC contract with two calls, getVersion and getCertificate(pin). Stub is the
 * service-side base: its onTransact checks the interface token, reads arguments from the incoming
 * Parcel, calls the implementation, then writes an exception marker and the result to the reply.
 * Proxy is the client side: it writes the same token and arguments, calls transact on the remote
 * binder and reads the reply back in the same order. asInterface decides whether a caller gets the
 * object directly or through a Proxy. Both sides must agree on DESCRIPTOR, the transaction codes
 * and the field order in each Parcel.
 */
package com.midadex.ukeyesurfing.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUkeyService extends IInterface {
    String getVersion() throws RemoteException;
    GetCertOprResult getCertificate(String pin) throws RemoteException;

    public static abstract class Stub extends Binder implements IUkeyService {
        /**
         * Proxy writes this interface token and enforceInterface checks it; onTransact also
         * returns it for INTERFACE_TRANSACTION queries.
         */
        private static final String DESCRIPTOR = "com.midadex.ukeyesurfing.aidl.IUkeyService";
        /**
         * Proxy and onTransact share these transaction codes, so changing one side alone routes
         * calls to the wrong method or to super.onTransact.
         */
        static final int TRANSACTION_getCertificate = 2;
        static final int TRANSACTION_getVersion = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface hands it directly
            // to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when the binder lives in this
         * process; otherwise it returns a Proxy that marshals every call.
         */
        public static IUkeyService asInterface(IBinder obj) {
            IUkeyService iUkeyService = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && (iin instanceof IUkeyService)) {
                    iUkeyService = (IUkeyService) iin;
                } else {
                    iUkeyService = new Proxy(obj);
                }
            }
            return iUkeyService;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result = true;
            GetCertOprResult _arg0;
            switch (code) {
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    String _version = getVersion();
                    reply.writeNoException();
                    reply.writeString(_version);
                    break;
                case TRANSACTION_getCertificate:
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = getCertificate(data.readString());
                    reply.writeNoException();
                    // A leading int flags presence: 1 is followed by the parcelled result and 0
                    // means null, and Proxy reads this flag before calling CREATOR.
                    if (_arg0 != null) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, 1);
                        break;
                    } else {
                        reply.writeInt(0);
                        break;
                    }
                // Answers the framework's descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                default:
                    // Codes other than the two transactions and the descriptor query fall through
                    // to Binder's default handling.
                    _result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return _result;
        }

        private static class Proxy implements IUkeyService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply; it must run before
                    // the result is read, because writeNoException precedes the value.
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    // Both parcels go back to the pool even when transact or a read throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public GetCertOprResult getCertificate(String pin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(pin);
                    this.mRemote.transact(Stub.TRANSACTION_getCertificate, _data, _reply, 0);
                    _reply.readException();
                    GetCertOprResult _result = _reply.readInt() != 0 ? GetCertOprResult.CREATOR.createFromParcel(_reply) : null;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
