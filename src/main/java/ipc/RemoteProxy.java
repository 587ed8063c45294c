/*
 * Client side of a Binder interface: a subclass gets a request from newRequest, writes its
 * arguments, sends it through transact and reads the returned reply.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {

	private final IBinder binder;
	private final String descriptor;

	protected RemoteProxy(final IBinder binder, final String descriptor) {
		this.binder = binder;
		this.descriptor = descriptor;
	}

	@Override
	public final IBinder asBinder() {
		return this.binder;
	}

	/**
	 * Recycles data in every case; the caller owns the returned reply and must recycle it.
	 * readException rethrows any exception the remote side wrote into the reply.
	 */
	protected final Parcel transact(final int code, final Parcel data) throws RemoteException {
		final Parcel reply = Parcel.obtain();

		try {
			this.binder.transact(code, data, reply, 0);
			reply.readException();
		} catch (final RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}

		return reply;
	}

	protected final Parcel newRequest() {
		final Parcel data = Parcel.obtain();
		data.writeInterfaceToken(this.descriptor);
		return data;
	}

}
