/*
 * Each step hands its result to the next. The server lives for the whole try block. Advancing the
 * main looper by three simulated seconds runs the intro's pending work. The intent IntroActivity
 * fired is replayed to build MainTabNew, and one more second lets that screen settle before its
 * decor view is drawn into a bitmap and saved.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.belneTra.IntroActivity;
import com.belneTra.MainTabNew;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import stubserver.StubServer;

/**
 * The program's start (README): Robolectric is the Android host. Starts the replacement server, launches the
 * launcher activity, lets its fade end, opens the activity it starts and writes that screen to target/screen.png.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		try (StubServer server = StubServer.start(Files.createTempDirectory("server"))) {
			Robolectric.buildActivity(IntroActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
			ActivityController<MainTabNew> main = Robolectric.buildActivity(MainTabNew.class, next).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			View screen = main.get().getWindow().getDecorView();
			// A view that was never laid out is 0x0, and createBitmap rejects a zero size, so each
			// side is at least 1 pixel.
			Bitmap picture = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
			// Drawing gives real pixels only because the class runs in GraphicsMode NATIVE.
			screen.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("MainTabNew is showing; its screen is in target/screen.png");
		}
	}
}
