/*
 * Defines the Binder interface for one remote call, getBackUrl(url, appKey), which returns a
 * string from the launcher's remote service. Stub is the receiving side: onTransact unpacks the
 * two strings, calls getBackUrl and writes the reply. Proxy is the calling side and packs the same
 * two strings into a parcel. asInterface chooses between them, returning the local object when the
 * binder belongs to this process and a Proxy otherwise.
 */
package com.mineza.fui.launcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMyAidlInterface extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IMyAidlInterface
	{
		/**
		 * The proxy writes this token and the stub checks it, so both sides must use the same
		 * descriptor or enforceInterface rejects the call.
		 */
		private static final String DESCRIPTOR = "com.mineza.fui.launcher.IMyAidlInterface";

		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IMyAidlInterface interface,
		 * generating a proxy if needed.
		 */
		public static IMyAidlInterface asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IMyAidlInterface)))
			{
				return ((IMyAidlInterface) iin);
			}
			return new IMyAidlInterface.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			String descriptor = DESCRIPTOR;

			String url;
			String appKey;
			String result;
			switch (code)
			{
				case INTERFACE_TRANSACTION:
					reply.writeString(descriptor);
					return true;
				case TRANSACTION_getBackUrl:
					// The reads must follow the proxy's write order: url first, then appKey.
					data.enforceInterface(descriptor);
					url = data.readString();
					appKey = data.readString();
					result = this.getBackUrl(url, appKey);
					reply.writeNoException();
					reply.writeString(result);
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMyAidlInterface
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public String getBackUrl(String url, String appKey) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(url);
					_data.writeString(appKey);
					mRemote.transact(Stub.TRANSACTION_getBackUrl, _data, _reply, 0);
					// Rethrows any exception the remote side wrote, before the result string is
					// read.
					_reply.readException();
					_result = _reply.readString();
				}
				finally
				{
					// Parcel.obtain takes parcels from a shared pool, so both are returned in
					// finally even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Both sides must agree on this code, because the proxy sends it and onTransact switches
		 * on it.
		 */
		static final int TRANSACTION_getBackUrl = IBinder.FIRST_CALL_TRANSACTION;
	}

	public String getBackUrl(String url, String appKey) throws RemoteException;
}
