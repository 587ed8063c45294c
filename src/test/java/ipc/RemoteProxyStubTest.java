/*
 * Tests a call across an IBinder with Robolectric. EchoProxy writes a string into a request and
 * sends it with code ECHO. EchoStub answers that code with a no-exception header and the same
 * string behind "echo:". The first test checks the round trip and that the stub returns itself
 * from queryLocalInterface for its descriptor. The second checks that a proxy holding another
 * descriptor gets a SecurityException, and that an unknown code makes transact return false.
 */
package ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteProxyStubTest {

	private static final String DESCRIPTOR = "test.Echo";
	private static final int ECHO = 1;

	private static class EchoStub extends RemoteStub {
		EchoStub(final String descriptor) {
			super(descriptor);
		}

		@Override
		protected boolean dispatchTransaction(final int code, final Parcel data, final Parcel reply, final int flags) {
			if (code != ECHO) {
				// Returning false here is what makes stub.transact with code 99 report the code as
				// unknown.
				return false;
			}
			reply.writeNoException();
			reply.writeString("echo:" + data.readString());
			return true;
		}
	}

	private static class EchoProxy extends RemoteProxy {
		EchoProxy(final IBinder binder, final String descriptor) {
			super(binder, descriptor);
		}

		String echo(final String text) throws RemoteException {
			final Parcel data = newRequest();
			data.writeString(text);
			final Parcel reply = transact(ECHO, data);
			try {
				return reply.readString();
			} finally {
				// The string is read before finally recycles the reply, so the returned value is
				// taken first.
				reply.recycle();
			}
		}
	}

	@Test
	public void callThroughProxyReachesStub() throws Exception {
		final EchoStub stub = new EchoStub(DESCRIPTOR);
		assertEquals("echo:안녕", new EchoProxy(stub, DESCRIPTOR).echo("안녕"));
		assertEquals(stub, stub.queryLocalInterface(DESCRIPTOR));
	}

	@Test
	public void wrongDescriptorIsRefusedAndUnknownCodeReportedUnknown() throws Exception {
		final EchoStub stub = new EchoStub(DESCRIPTOR);
		assertThrows(SecurityException.class, () -> new EchoProxy(stub, "other.Interface").echo("x"));
		final Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		final Parcel reply = Parcel.obtain();
		assertFalse(stub.transact(99, data, reply, 0));
		data.recycle();
		reply.recycle();
	}
}
