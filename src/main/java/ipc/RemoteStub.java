/*
 * Service side of a Binder interface: onTransact checks each incoming call and then hands it to
 * dispatchTransaction, which subclasses override.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {

	protected RemoteStub(final String descriptor) {
		// Lets queryLocalInterface return this object for the descriptor, so callers in the same
		// process can get it directly.
		this.attachInterface(this, descriptor);
	}

	@Override
	public final IBinder asBinder() {
		return this;
	}

	/**
	 * Subclasses handle their own codes here; returning false reports an unknown code.
	 */
	protected boolean dispatchTransaction(
			final int code, final Parcel data, final Parcel reply, final int flags)
			throws RemoteException {
		return false;
	}

	@Override
	public final boolean onTransact(
			final int code, final Parcel data, final Parcel reply, final int flags)
			throws RemoteException {
		// Codes above the last user code are system transactions, tried on the base Binder first.
		// User codes must carry the descriptor token, such as the one newRequest writes, or
		// enforceInterface throws.
		if (code > 0x00FFFFFF) {
			if (super.onTransact(code, data, reply, flags)) {
				return true;
			}
		} else {
			data.enforceInterface(this.getInterfaceDescriptor());
		}

		return this.dispatchTransaction(code, data, reply, flags);
	}

}
