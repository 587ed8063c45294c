/*
 * A JUnit rule that gives each test a new temporary data directory and a StubServer on it, through
 * public fields. after() closes the server and ignores any failure in doing so.
 */
package testsupport;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.rules.ExternalResource;
import stubserver.StubServer;

/** Starts the replacement server (stubs/server) on 127.0.0.1:13000 with fresh data for one test, and stops it. */
public class StubServerRule extends ExternalResource {

	public StubServer server;
	public Path dataDir;

	@Override
	protected void before() throws Throwable {
		dataDir = Files.createTempDirectory("stubserver");
		server = StubServer.start(dataDir);
	}

	@Override
	protected void after() {
		try {
			server.close();
		} catch (Exception ignored) {
		}
	}
}
