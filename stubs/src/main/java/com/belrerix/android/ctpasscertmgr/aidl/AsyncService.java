/*
 * Stand-in for the CTPass cert-manager app's AIDL interface
 * (com.belrerix.android.ctpasscertmgr.aidl.AsyncService): the service lives in another app
 * (com.belrerix.android.ctpasscertmgr), which this build does not contain. This is the
 * interface in the form aidl generates (Stub / asInterface / Proxy), so a bound binder of that
 * app, or a test's own Stub, can be called.
 */
package com.belrerix.android.ctpasscertmgr.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AsyncService extends IInterface {

    /** Connects to the cert manager; the answer comes in callback.ConnectedNotify. */
    void Async_ConnectService(AsyncServiceCallBack callback) throws RemoteException;

    /** Names of the key pairs of the given key type. */
    String[] GetKeyPairNames(int keyType) throws RemoteException;

    /** The DER-encoded certificate of a key pair, or null. */
    byte[] GetCertificate(String keyPairName) throws RemoteException;

    /** CMS (PKCS#7) signature over data; the answer comes in CMSSignNotify with the same callId. */
    void Async_PrvKeyCMSSign(int callId, String keyPairName, byte[] data, boolean attached,
                             String hashAlgorithm) throws RemoteException;

    public static abstract class Stub extends Binder implements AsyncService {
        private static final String DESCRIPTOR = "com.belrerix.android.ctpasscertmgr.aidl.AsyncService";
        static final int TRANSACTION_Async_ConnectService = 1;
        static final int TRANSACTION_GetKeyPairNames = 2;
        static final int TRANSACTION_GetCertificate = 3;
        static final int TRANSACTION_Async_PrvKeyCMSSign = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AsyncService asInterface(IBinder obj) {
            AsyncService asyncService = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && (iin instanceof AsyncService)) {
                    asyncService = (AsyncService) iin;
                } else {
                    asyncService = new Proxy(obj);
                }
            }
            return asyncService;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result = true;
            switch (code) {
                case TRANSACTION_Async_ConnectService:
                    data.enforceInterface(DESCRIPTOR);
                    Async_ConnectService(AsyncServiceCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_GetKeyPairNames:
                    data.enforceInterface(DESCRIPTOR);
                    String[] _names = GetKeyPairNames(data.readInt());
                    reply.writeNoException();
                    reply.writeStringArray(_names);
                    break;
                case TRANSACTION_GetCertificate:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _cert = GetCertificate(data.readString());
                    reply.writeNoException();
                    reply.writeByteArray(_cert);
                    break;
                case TRANSACTION_Async_PrvKeyCMSSign:
                    data.enforceInterface(DESCRIPTOR);
                    int _callId = data.readInt();
                    String _keyPairName = data.readString();
                    byte[] _data = data.createByteArray();
                    boolean _attached = data.readInt() != 0;
                    String _hash = data.readString();
                    Async_PrvKeyCMSSign(_callId, _keyPairName, _data, _attached, _hash);
                    reply.writeNoException();
                    break;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                default:
                    _result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return _result;
        }

        private static class Proxy implements AsyncService {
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

            public void Async_ConnectService(AsyncServiceCallBack callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_Async_ConnectService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String[] GetKeyPairNames(int keyType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(keyType);
                    this.mRemote.transact(TRANSACTION_GetKeyPairNames, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public byte[] GetCertificate(String keyPairName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(keyPairName);
                    this.mRemote.transact(TRANSACTION_GetCertificate, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void Async_PrvKeyCMSSign(int callId, String keyPairName, byte[] data, boolean attached,
                                            String hashAlgorithm) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(callId);
                    _data.writeString(keyPairName);
                    _data.writeByteArray(data);
                    _data.writeInt(attached ? 1 : 0);
                    _data.writeString(hashAlgorithm);
                    this.mRemote.transact(TRANSACTION_Async_PrvKeyCMSSign, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
