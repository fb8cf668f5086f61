/*
 * Declares a binder callback with one method, which carries a play action code between processes.
 * Stub is the receiving side: in the same process asInterface returns the local object, and
 * otherwise it wraps the binder in Proxy. Proxy writes the interface token and the int and makes a
 * blocking transact call, and onTransact checks the token, reads the int and runs
 * onPlayActionChanged.
 */
package com.alsavo.videoplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemotePlayCallback extends IInterface {
	void onPlayActionChanged(int playAction) throws RemoteException;

	abstract static class Stub extends Binder implements RemotePlayCallback {
		private static final java.lang.String DESCRIPTOR = "com.alsavo.videoplayer.RemotePlayCallback";
		/**
		 * Both sides must agree on this code, the first user transaction.
		 */
		static final int TRANSACTION_onPlayActionChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			// Registers the descriptor so that queryLocalInterface finds this object in the same
			// process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static RemotePlayCallback asInterface(android.os.IBinder obj) {
			if (obj == null) {
				return null;
			}
			android.os.IInterface iin = obj
					.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof RemotePlayCallback))) {
				return ((RemotePlayCallback) iin);
			}
			return new RemotePlayCallback.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onPlayActionChanged: {
					// Throws SecurityException when the caller's token differs from DESCRIPTOR.
					data.enforceInterface(DESCRIPTOR);
					int playAction;
					playAction = data.readInt();
					this.onPlayActionChanged(playAction);
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements RemotePlayCallback {
			private IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				// The remote binder itself; removeRemotePlayCallback compares this to match
				// callbacks.
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onPlayActionChanged(int playAction) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(playAction);
					// Flags 0 make the call wait for the reply, and readException then rethrows an
					// exception raised on the other side.
					mRemote.transact(Stub.TRANSACTION_onPlayActionChanged, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
