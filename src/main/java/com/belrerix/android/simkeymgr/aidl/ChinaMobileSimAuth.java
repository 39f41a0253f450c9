/*
 * Wraps a bound Android service that manages a SIM key: it binds by action and package, connects,
 * reads key-pair names and a certificate, and starts asynchronous signing. Results come back
 * through the AIDL callback stub, which turns each notification into a Message tagged with one of
 * the MSG_ codes. These go to mHandler and, for binding events, connect results and raw
 * signatures, also to connHandler. Callers register a context and handlers, call bindservice, wait
 * for MSG_BINDSERVER_CONNECTED, then connectservice, then getKeyPairName to fill mKeyname, and
 * only then getCert or a signing method. State is shared through the single instance from
 * getInstance and static fields, and failures are shown in a dialog on mContext.
 */
package com.belrerix.android.simkeymgr.aidl;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.sangfor.ssl.service.utils.logger.Log;

public class ChinaMobileSimAuth {
	static boolean mSIMKeyConnected = false;
	static boolean mPINLogined = false;
	/**
	 * Proxy to the remote service, assigned only in onServiceConnected; every method that calls
	 * through it needs the binding to have connected first.
	 */
	private AsyncService mSIMKeyService;

	/**
	 * Values written to Message.what for the registered handlers; each operation has a
	 * success/failure pair, and the last two report binding state.
	 */
	public static final int MSG_CONNECTED = 0x9001;
	public static final int MSG_CONNECTE_F = 0x9002;
	public static final int MSG_PIN_LOGIN_OK = 0x9003;
	public static final int MSG_PIN_LOGIN_F = 0x9004;
	public static final int MSG_CHANGEPIN_OK = 0x9005;
	public static final int MSG_CHANGEPIN_F = 0x9006;
	public static final int MSG_CMSSIGN_OK = 0x9007;
	public static final int MSG_CMSSIGN_F = 0x9008;
	public static final int MSG_PRVSIGN_OK = 0x9009;
	public static final int MSG_PRVSIGN_F = 0x9010;
	public static final int MSG_BINDSERVER_CONNECTED = 0x9011;
	public static final	int MSG_BINDSERVER_DISCONNECT = 0x9012;
	
	private static final String CTPASSCERTMGR_SERVICE = "com.belrerix.android.simkeymgr.aidl.SIMKEYMGR_SERVICE";
	private static final String SIMKEYMGR_PKG = "com.belrerix.android.ctpasscertmgr";

	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * Second handler that receives binding connect and disconnect events, the connect result and
	 * raw signature results in addition to mHandler.
	 */
	private Handler connHandler = null;
	private String mTitle = "提示";
	/**
	 * Request id passed to every asynchronous call and compared with the callId in notifications;
	 * nothing in this class changes it, so it stays 1.
	 */
	private int mCallid = 1;
	/**
	 * Key-pair name set by getKeyPairName and used by getCert, getP1Sign and getP7Sign; static, so
	 * it is shared by every instance.
	 */
	private static String mKeyname = null;
	/**
	 * Set true only in onServiceConnected and false on disconnect or unbind; connectservice
	 * depends on it.
	 */
	public static boolean ChinaMobileBindServiceSuccess = false;
	/**
	 * Whether bindService accepted the request; unbindservice only calls unbindService when this
	 * is true.
	 */
	private boolean mBound = false;

	private static ChinaMobileSimAuth instance = null;
	private static String TAG = "ChinaMobileSimAuth";
	
	public void commitHandleForConnectionCallback(Handler hander) {
		connHandler = hander;
	}

	/**
	 * A null argument is ignored, so an earlier context stays registered.
	 */
	public void register(Context context) {
		if (context != null)
			mContext = context;
	}

	public void registerHandle(Handler handler) {
		if (handler != null)
			mHandler = handler;
	}

	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static ChinaMobileSimAuth getInstance() {
		if (instance == null) {
			instance = new ChinaMobileSimAuth();
		}
		return instance;
	}

	/**
	 * The intent names both the action and the package, so only that package's service can match;
	 * the return value only says the bind request was accepted, and the actual connection is
	 * reported later through conn.
	 */
	public boolean bindservice() {
		 Intent intent = new Intent();
	     intent.setAction(CTPASSCERTMGR_SERVICE);
	     intent.setPackage(SIMKEYMGR_PKG);
	     mBound = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	     return  mBound;
    }
	
	 /**
     * 	功    能：解绑服务
     */
	public void unbindservice() {
		if(mContext != null)
		{
			Log.info(TAG, "----------------------------");
			// Skips unbinding when no binding was started or it was already unbound.
			if(mBound)
			{
				mContext.unbindService(conn);
				mBound = false;
			}
			// Cleared even when no binding was active, so connectservice refuses to run until the
			// next onServiceConnected.
			ChinaMobileBindServiceSuccess = false;
		}
	}
	
	
	private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        	ChinaMobileBindServiceSuccess = false;
        	Log.info(TAG, "service has disconnected");
        	// Message.obtain(handler) sets the target, so the message is delivered to
        	// connHandler's queue.
        	Message mss = Message.obtain(connHandler);
        	mss.what = MSG_BINDSERVER_DISCONNECT;
        	connHandler.sendMessage(mss);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	// asInterface wraps the raw binder in the AIDL interface used by every later call.
        	mSIMKeyService = AsyncService.Stub.asInterface(service);
        	ChinaMobileBindServiceSuccess = true;
        	Log.info(TAG, "service has connected");
        	// Binding events are only forwarded when a connection handler has been committed.
        	if(connHandler != null)
        	{
        		Message mss = Message.obtain(connHandler);
        		mss.what = MSG_BINDSERVER_CONNECTED;
        		connHandler.sendMessage(mss);
        	}
        }
    };
	
	/**
	 * Does not return the result; the remote side reports it asynchronously through
	 * ConnectedNotify as MSG_CONNECTED or MSG_CONNECTE_F.
	 */
	public void connectservice(){
		
		if (!ChinaMobileBindServiceSuccess) {
			showResult(mContext,"connect service","bindservice is error");
			return;
		}
		try {
			mSIMKeyService.Async_ConnectService(callback);
		} catch (RemoteException e) {
			Log.info(TAG, "connect service has catch an exception "+e.getMessage());
			showResult(mContext, "connect service", "connect service has catch an exception "+e.getMessage());
			return;
		}
	}

	/**
	 * Binder callbacks invoked by the remote service; each one converts its result into handler
	 * messages so the UI thread can react.
	 */
	private AsyncServiceCallBack.Stub callback = new AsyncServiceCallBack.Stub() {
		@Override
		public void ConnectedNotify(int errCode, String errMsg)
				throws RemoteException {
			Log.info(TAG, "connected notify errcode is " + errCode + "errmsg is "
					+ errMsg);
			Message msg = Message.obtain(mHandler);
			if (errCode == 0) {
				msg.what = MSG_CONNECTED;
			} else {
				msg.what = MSG_CONNECTE_F;
				msg.obj = errMsg;
			}
			mHandler.sendMessage(msg);
			
			// A separate Message is obtained for connHandler because each Message has one target
			// and can be sent only once.
			Message mss = Message.obtain(connHandler);
			if (errCode == 0) {
				mss.what = MSG_CONNECTED;
			} else {
				mss.what = MSG_CONNECTE_F;
				mss.obj = errMsg;
			}
			connHandler.sendMessage(mss);
		}

		@Override
		public void PINLoginNotify(int callId, int resultCode, String errMsg)
				throws RemoteException {
		}

		/**
		 * changePIN's callback function. A non-zero resultCode means the
		 * change failed; errMsg then describes the error.
		 */
		@Override
		public void UpdatePINNotify(int callId, int resultCode, String errMsg)
				throws RemoteException {
			// Only notifications carrying this instance's request id produce a message.
			if (mCallid == callId) {

				Message msg = Message.obtain(mHandler);

				// resultCode and errmsg are attached to the message only on failure; on success
				// only what is set.
				Bundle bundle = new Bundle();
				bundle.putInt("resultCode", resultCode);

				if (resultCode == 0) {
					// change pin success
					msg.what = MSG_CHANGEPIN_OK;
				} else {
					// change pin failed
					msg.what = MSG_CHANGEPIN_F;
					bundle.putString("errmsg", errMsg);
					msg.setData(bundle);
				}
				mHandler.sendMessage(msg);
			}
		}

		/**
		 * Private key Hash then sign with CMS-standard. some errors occur
		 * during operation if status is not 0.
		 */
		@Override
		public void CMSSignNotify(int callId, int errCode, String errMsg,
				byte[] data) throws RemoteException {
			Message msg = Message.obtain(mHandler);

			android.util.Log.i(TAG, errCode + ":" + errMsg);
			if (mCallid == callId) {
				if (errCode == 0) {
					// sign success
					android.util.Log.i(TAG, "cmssignNotify  is normal");
					msg.what = MSG_CMSSIGN_OK;
					// Signature bytes are Base64-encoded into a String for msg.obj; on failure obj
					// holds the error text instead.
					msg.obj = Base64Encoder.encode(data);
				} else {
					android.util.Log.i(TAG, "cmssignNotify  is failed, erro code is "+errCode+"error message is "
							+ errMsg);
					// sign failed
					msg.what = MSG_CMSSIGN_F;
					msg.obj = errMsg;
				}
			}
			mHandler.sendMessage(msg);
			
		}

		@Override
		public void PrvKeySignNotify(int callId, int errCode, String errMsg,
				byte[] data) throws RemoteException {
			Message msg = Message.obtain(mHandler);

			if (mCallid == callId) {
				if (errCode == 0) {
					// sign success
					android.util.Log.i(TAG, "cmssignNotify  is normal");
					msg.what = MSG_PRVSIGN_OK;
					msg.obj = Base64Encoder.encode(data);
				} else {
					android.util.Log.i(TAG, "cmssignNotify  is failed, erro code is "+errCode+"error message is "
							+ errMsg);
					// sign failed
					msg.what = MSG_PRVSIGN_F;
					msg.obj = errMsg;
				}
			}
			mHandler.sendMessage(msg);
			
			// This copy for connHandler is only sent when the callId matches, unlike the mHandler
			// message above.
			Message mss = Message.obtain(connHandler);
			if (mCallid == callId) {
				if (errCode == 0) {
					// sign success

					mss.what = MSG_PRVSIGN_OK;
					mss.obj = Base64Encoder.encode(data);
				} else {
					
					// sign failed
					mss.what = MSG_PRVSIGN_F;
					mss.obj = errMsg;
				}
				connHandler.sendMessage(mss);
			}
		}
	};
	
	

	/**
	 * Names are joined with spaces only for logging; mKeyname ends up as the last name in the
	 * returned array, so with names A and B it becomes B, and with an empty array it keeps its
	 * previous value.
	 */
	public void getKeyPairName() {
		String kpname = "";
		byte keyType =2;
		try {
			String[] keyPairNames = mSIMKeyService.GetKeyPairNames(keyType);
			for (int i = 0; i < keyPairNames.length; ++i) {
				kpname += keyPairNames[i]+" ";
				mKeyname = keyPairNames[i];
				
			}
			Log.info(TAG, "kpname is " + kpname);
			Log.info(TAG, "keypairname is "+mKeyname);
			
			android.util.Log.i(TAG, "keypairname is " + kpname);
			android.util.Log.i(TAG, "keypairname is "+mKeyname);
			
		} catch (RemoteException e) {
			showResult(mContext, mTitle, e.getMessage());
			android.util.Log.i(TAG, "getKeyPairName catch a exception");
		}

	}

	/**
	 * Returns the certificate bytes for mKeyname, or null after showing the exception message in a
	 * dialog when the remote call fails.
	 */
	public byte[] getCert() {
		byte[] cert = null;
		try {
			Log.info(TAG, "now begin to getcert! ");
			android.util.Log.i(TAG, "444444444");
			cert = mSIMKeyService.GetCertificate(mKeyname);
		} catch (RemoteException e) {
			showResult(mContext, mTitle, e.getMessage());
			android.util.Log.i(TAG, "getcert catch a exception");
			return null;
		}
		return cert;
	}
	
	public void login(){
	}

	/**
	 * @param data
	 *            : sign data 功能：中移动的P7签名
	 */
	public void getP7Sign(byte[] data) {

		try {
			android.util.Log.i(TAG, "begin to getP7Sign" );
			// Only starts the signature; the outcome is delivered later through the callback stub.
			mSIMKeyService.Async_PrvKeyCMSSign(mCallid, mKeyname, data, false,
					null);
			
		} catch (Exception e) {
			showResult(mContext, mTitle, e.getMessage());
			android.util.Log.i(TAG, "p7sign has get an erro: " + e.getMessage());
		}

	}

	public void getP1Sign(byte[] data) {
		try {
			Log.info(TAG, "now begin to getsign");
			android.util.Log.i(TAG, "now begin to getsign");
			// Asks the service to sign with the current key using the named SHA1 digest; the
			// result arrives in PrvKeySignNotify as MSG_PRVSIGN_OK with Base64 text or
			// MSG_PRVSIGN_F with the error.
			mSIMKeyService.Async_PrvKeySign(mCallid, mKeyname, data,
					"SHA1");
			
		} catch (Exception e) {
			Log.info(TAG, "getsign result: has catch a exception "+e.getMessage());
			showResult(mContext, mTitle, e.getMessage());
		}

	}

	/**
	 * @param context
	 * @param title
	 * @param message
	 *            显示提示信息框
	 */
	protected void showResult(Context context, final String title,
			final String message) {
		// Builds a dialog with a single button that only dismisses it.
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setTitle(title);
		build.setMessage(message);
		build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		build.show();
	}
	
}
