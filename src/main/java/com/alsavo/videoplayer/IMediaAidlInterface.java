/*
 * Binder contract of the media service. Stub is the service side: onTransact checks the interface
 * token, reads the arguments for the transaction code, calls the method, then writes no-exception
 * and the result. Proxy is the client side: each method writes the token and arguments, sends them
 * with call and reads the reply. Both sides must agree on the codes and on the order and types of
 * every value, or a call reads the wrong data.
 */
package com.alsavo.videoplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of MediaPlayerService.
 */
public interface IMediaAidlInterface extends IInterface {
	long getCurrentPosition() throws RemoteException;

	long getDuration() throws RemoteException;

	boolean isPlaying() throws RemoteException;

	/**
	 * The action and position travel as an int followed by a long.
	 */
	void playAction(int playAction, long positionMs) throws RemoteException;

	void setMediaBean(MediaBean mediaBean) throws RemoteException;

	MediaBean getMediaBean() throws RemoteException;

	void addRemotePlayCallback(RemotePlayCallback callback) throws RemoteException;

	void removeRemotePlayCallback(RemotePlayCallback callback) throws RemoteException;

	void setHasNextSong(boolean hasNextSong) throws RemoteException;

	abstract static class Stub extends Binder implements IMediaAidlInterface {
		/**
		 * Every proxy call writes this as the interface token and enforceInterface checks it;
		 * queryLocalInterface also matches on it.
		 */
		private static final java.lang.String DESCRIPTOR = "com.alsavo.videoplayer.IMediaAidlInterface";
		/**
		 * Codes run from FIRST_CALL_TRANSACTION in declaration order, so setHasNextSong is
		 * FIRST_CALL_TRANSACTION + 8. Inserting a method in the middle shifts every later code on
		 * both ends.
		 */
		static final int TRANSACTION_getCurrentPosition = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getDuration = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_isPlaying = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_playAction = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_setMediaBean = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getMediaBean = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_addRemotePlayCallback = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_removeRemotePlayCallback = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_setHasNextSong = (IBinder.FIRST_CALL_TRANSACTION + 8);

		public Stub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface finds it when client
			// and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the service object itself in the same process, and
		 * otherwise a Proxy that marshals each call.
		 */
		public static IMediaAidlInterface asInterface(android.os.IBinder obj) {
			if (obj == null) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IMediaAidlInterface))) {
				return ((IMediaAidlInterface) iin);
			}
			return new IMediaAidlInterface.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// The framework's interface query is answered with the descriptor and needs no token.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the nine of this interface go to Binder's default handling, so the
			// switch sees only known codes.
			if (code < TRANSACTION_getCurrentPosition || code > TRANSACTION_setHasNextSong) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException when the token the caller wrote is not DESCRIPTOR.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case TRANSACTION_getCurrentPosition:
					long position = this.getCurrentPosition();
					reply.writeNoException();
					reply.writeLong(position);
					break;
				case TRANSACTION_getDuration:
					long duration = this.getDuration();
					reply.writeNoException();
					reply.writeLong(duration);
					break;
				case TRANSACTION_isPlaying:
					boolean playing = this.isPlaying();
					reply.writeNoException();
					// Booleans travel as int 1 or 0; the proxy reads any non-zero value as true.
					reply.writeInt(playing ? 1 : 0);
					break;
				case TRANSACTION_playAction:
					int playAction = data.readInt();
					long positionMs = data.readLong();
					this.playAction(playAction, positionMs);
					reply.writeNoException();
					break;
				case TRANSACTION_setMediaBean:
					// A leading int flags presence: 0 means null, and anything else is followed by
					// the bean's parcel, as writeMediaBean lays it out.
					MediaBean bean = data.readInt() != 0 ? MediaBean.CREATOR.createFromParcel(data) : null;
					this.setMediaBean(bean);
					reply.writeNoException();
					break;
				case TRANSACTION_getMediaBean:
					MediaBean result = this.getMediaBean();
					reply.writeNoException();
					writeMediaBean(reply, result);
					break;
				case TRANSACTION_addRemotePlayCallback:
					// The callback arrives as a binder and is wrapped by
					// RemotePlayCallback.Stub.asInterface so the service can call back into the
					// client.
					this.addRemotePlayCallback(RemotePlayCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case TRANSACTION_removeRemotePlayCallback:
					this.removeRemotePlayCallback(RemotePlayCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				// After the range check, the only code left here is TRANSACTION_setHasNextSong.
				default:
					this.setHasNextSong(data.readInt() != 0);
					reply.writeNoException();
					break;
			}
			return true;
		}

		/**
		 * Writes 1 and then the bean, or just 0 for null; the same layout serves both arguments
		 * and replies.
		 */
		static void writeMediaBean(Parcel parcel, MediaBean bean) {
			if (bean != null) {
				parcel.writeInt(1);
				bean.writeToParcel(parcel, 0);
			} else {
				parcel.writeInt(0);
			}
		}

		private static class Proxy implements IMediaAidlInterface {
			private IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * Sends one call whose arguments are already written after the token, and returns the
			 * reply for reading; the caller recycles it.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					// readException rethrows an exception the service wrote in place of
					// writeNoException, before any result is read.
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					// data is recycled whether or not the call succeeded, so callers must not use
					// it after call.
					data.recycle();
				}
			}

			private Parcel obtain() {
				Parcel data = Parcel.obtain();
				// Every request starts with the token that onTransact enforces.
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public long getCurrentPosition() throws RemoteException {
				Parcel reply = call(Stub.TRANSACTION_getCurrentPosition, obtain());
				long result = reply.readLong();
				reply.recycle();
				return result;
			}

			@Override
			public long getDuration() throws RemoteException {
				Parcel reply = call(Stub.TRANSACTION_getDuration, obtain());
				long result = reply.readLong();
				reply.recycle();
				return result;
			}

			@Override
			public boolean isPlaying() throws RemoteException {
				Parcel reply = call(Stub.TRANSACTION_isPlaying, obtain());
				boolean result = reply.readInt() != 0;
				reply.recycle();
				return result;
			}

			@Override
			public void playAction(int playAction, long positionMs) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(playAction);
				data.writeLong(positionMs);
				// Example: playAction(1, 0) writes the token, int 1 and long 0, and sends code
				// FIRST_CALL_TRANSACTION + 3; the service side reads them back in that order.
				call(Stub.TRANSACTION_playAction, data).recycle();
			}

			@Override
			public void setMediaBean(MediaBean mediaBean) throws RemoteException {
				Parcel data = obtain();
				writeMediaBean(data, mediaBean);
				call(Stub.TRANSACTION_setMediaBean, data).recycle();
			}

			@Override
			public MediaBean getMediaBean() throws RemoteException {
				Parcel reply = call(Stub.TRANSACTION_getMediaBean, obtain());
				MediaBean result = reply.readInt() != 0 ? MediaBean.CREATOR.createFromParcel(reply) : null;
				reply.recycle();
				return result;
			}

			@Override
			public void addRemotePlayCallback(RemotePlayCallback callback) throws RemoteException {
				Parcel data = obtain();
				// A null callback is sent as a null binder.
				data.writeStrongBinder(callback == null ? null : callback.asBinder());
				call(Stub.TRANSACTION_addRemotePlayCallback, data).recycle();
			}

			@Override
			public void removeRemotePlayCallback(RemotePlayCallback callback) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(callback == null ? null : callback.asBinder());
				call(Stub.TRANSACTION_removeRemotePlayCallback, data).recycle();
			}

			@Override
			public void setHasNextSong(boolean hasNextSong) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(hasNextSong ? 1 : 0);
				call(Stub.TRANSACTION_setHasNextSong, data).recycle();
			}
		}
	}
}
