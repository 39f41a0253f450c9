/*
 * Stand-in for the CTPass cert-manager app's AIDL callback interface
 * (com.belrerix.android.ctpasscertmgr.aidl.AsyncServiceCallBack): the cert manager (another
 * app, not in this build) calls it back with the results of AsyncService's asynchronous calls.
 * Written in the form aidl generates (Stub / asInterface / Proxy).
 */
package com.belrerix.android.ctpasscertmgr.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AsyncServiceCallBack extends IInterface {

    /** Answer of Async_ConnectService: 0 when connected. */
    void ConnectedNotify(int errCode, String errMsg) throws RemoteException;

    /** Answer of an asynchronous key pair listing. */
    void GetKeyPairNamesNotify(int callId, int errCode, String errMsg, String[] keyPairNames) throws RemoteException;

    /** Answer of Async_PrvKeyCMSSign: the PKCS#7 signed data when resultCode is 0. */
    void CMSSignNotify(int callId, int resultCode, String errMsg, byte[] signedData) throws RemoteException;

    /** Answer of a raw private-key signature. */
    void PrvKeySignNotify(int callId, int resultCode, String errMsg, byte[] signature) throws RemoteException;

    /** Answer of a PIN change. */
    void UpdatePINNotify(int callId, int resultCode, String errMsg) throws RemoteException;

    public static abstract class Stub extends Binder implements AsyncServiceCallBack {
        private static final String DESCRIPTOR = "com.belrerix.android.ctpasscertmgr.aidl.AsyncServiceCallBack";
        static final int TRANSACTION_ConnectedNotify = 1;
        static final int TRANSACTION_GetKeyPairNamesNotify = 2;
        static final int TRANSACTION_CMSSignNotify = 3;
        static final int TRANSACTION_PrvKeySignNotify = 4;
        static final int TRANSACTION_UpdatePINNotify = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AsyncServiceCallBack asInterface(IBinder obj) {
            AsyncServiceCallBack callBack = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && (iin instanceof AsyncServiceCallBack)) {
                    callBack = (AsyncServiceCallBack) iin;
                } else {
                    callBack = new Proxy(obj);
                }
            }
            return callBack;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result = true;
            switch (code) {
                case TRANSACTION_ConnectedNotify:
                    data.enforceInterface(DESCRIPTOR);
                    ConnectedNotify(data.readInt(), data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_GetKeyPairNamesNotify: {
                    data.enforceInterface(DESCRIPTOR);
                    int _callId = data.readInt();
                    int _errCode = data.readInt();
                    String _errMsg = data.readString();
                    GetKeyPairNamesNotify(_callId, _errCode, _errMsg, data.createStringArray());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_CMSSignNotify: {
                    data.enforceInterface(DESCRIPTOR);
                    int _callId = data.readInt();
                    int _resultCode = data.readInt();
                    String _errMsg = data.readString();
                    CMSSignNotify(_callId, _resultCode, _errMsg, data.createByteArray());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_PrvKeySignNotify: {
                    data.enforceInterface(DESCRIPTOR);
                    int _callId = data.readInt();
                    int _resultCode = data.readInt();
                    String _errMsg = data.readString();
                    PrvKeySignNotify(_callId, _resultCode, _errMsg, data.createByteArray());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_UpdatePINNotify: {
                    data.enforceInterface(DESCRIPTOR);
                    int _callId = data.readInt();
                    int _resultCode = data.readInt();
                    UpdatePINNotify(_callId, _resultCode, data.readString());
                    reply.writeNoException();
                    break;
                }
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                default:
                    _result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return _result;
        }

        private static class Proxy implements AsyncServiceCallBack {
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

            public void ConnectedNotify(int errCode, String errMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(errCode);
                    _data.writeString(errMsg);
                    this.mRemote.transact(TRANSACTION_ConnectedNotify, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void GetKeyPairNamesNotify(int callId, int errCode, String errMsg, String[] keyPairNames)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(callId);
                    _data.writeInt(errCode);
                    _data.writeString(errMsg);
                    _data.writeStringArray(keyPairNames);
                    this.mRemote.transact(TRANSACTION_GetKeyPairNamesNotify, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void CMSSignNotify(int callId, int resultCode, String errMsg, byte[] signedData)
                    throws RemoteException {
                sendSigned(TRANSACTION_CMSSignNotify, callId, resultCode, errMsg, signedData);
            }

            public void PrvKeySignNotify(int callId, int resultCode, String errMsg, byte[] signature)
                    throws RemoteException {
                sendSigned(TRANSACTION_PrvKeySignNotify, callId, resultCode, errMsg, signature);
            }

            private void sendSigned(int code, int callId, int resultCode, String errMsg, byte[] bytes)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(callId);
                    _data.writeInt(resultCode);
                    _data.writeString(errMsg);
                    _data.writeByteArray(bytes);
                    this.mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void UpdatePINNotify(int callId, int resultCode, String errMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(callId);
                    _data.writeInt(resultCode);
                    _data.writeString(errMsg);
                    this.mRemote.transact(TRANSACTION_UpdatePINNotify, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
