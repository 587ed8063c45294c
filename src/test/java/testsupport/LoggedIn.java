/*
 * Puts the app into a known state for Robolectric tests. open() resets the statics a login reads,
 * reports a Wi-Fi connection, starts MainTabNew and closes its first-run dialog. submit() fills in
 * and sends the login form, and login() runs both and then waits with Wait.until for the server's
 * root list. The helpers work on MainTabNew.instance and static thread fields, not on an activity
 * passed in, so only one app can be driven at a time.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.belneTra.DownloadListFragment;
import com.belneTra.MainTabNew;
import com.belneTra.MyfolderActivity;
import com.belneTra.NetFileWebActivity;
import com.belneTra.NetFileApp;
import com.belneTra.R;
import com.belneTra.StorageSearch2Fragment;
import com.belneTra.StorageSearchActivity;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts MainTabNew as the app does and logs in through its login page (with StubServerRule's server). */
public final class LoggedIn {

	/** The controller of the MainTabNew that open() started (for pause/resume). */
	public static ActivityController<MainTabNew> controller;

	private LoggedIn() {
	}

	/** A fresh app on its login page: the statics a login rests on are reset, the first-run manual is closed. */
	public static MainTabNew open() {
		// Statics outlive each test's activity in the shared JVM, so every field a login reads is
		// set back to its starting value; otherwise state left by an earlier test would still be
		// found here.
		MainTabNew.loginThread = null;
		MainTabNew.folderThread = null;
		MainTabNew.syncThread = null;
		MainTabNew.listThread = null;
		NetFileApp.loggedIn = false;
		NetFileApp.isTransferring = false;
		NetFileApp.loginSession = null;
		NetFileApp.loginId = "";
		NetFileApp.enteredId = null;
		NetFileApp.trashFolderId = "";
		NetFileApp.serverAddress = "";
		NetFileApp.downloadedCount = "";
		NetFileApp.retryCount = 0;
		// screen statics that outlive a test's activity (a new process would start without them)
		MyfolderActivity.currentFolderId = "0";
		DownloadListFragment.downloadList = null;
		StorageSearchActivity.loading = false; // set by an earlier test's unfinished listing, it makes the tabs drop their own
		StorageSearch2Fragment.loading = false;
		try {
			// webView is private, hence reflection; set with a null target works only for a static
			// field and otherwise throws NullPointerException.
			Field webView = NetFileWebActivity.class.getDeclaredField("webView");
			webView.setAccessible(true);
			webView.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// the device is on Wi-Fi (FileNetUtils.isNetworkAvailable asks for Wi-Fi)
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		// Wi-Fi is registered both by type and as the active network, so getNetworkInfo(TYPE_WIFI)
		// and getActiveNetworkInfo both report it connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// IntroActivity opens MainTabNew with this intent after its fade
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabNew.class);
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// login page exists when it returns.
		controller = Robolectric.buildActivity(MainTabNew.class, intent).setup();
		MainTabNew main = controller.get();
		// Runs what those callbacks posted to the main looper, so a dialog they show exists before
		// getLatestDialog is asked.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog manual = ShadowDialog.getLatestDialog();
		if (manual != null && manual.findViewById(R.id.idbtnCloseMenual) != null) {
			manual.findViewById(R.id.idbtnCloseMenual).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the permission chain's settings screens, which a test does not answer
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return main;
	}

	/** Types id and password into the login page and presses its button. */
	public static void submit(String id, String password) {
		MainTabNew main = MainTabNew.instance;
		((EditText) main.findViewById(R.id.idLoginId)).setText(id);
		((EditText) main.findViewById(R.id.idLoginPw)).setText(password);
		main.findViewById(R.id.idLoginBtn).performClick();
	}

	/** open() and submit(), then waits until the main tabs show My Folder's root list from the server. */
	public static MainTabNew login(String id, String password) {
		MainTabNew main = open();
		submit(id, password);
		// The tabs container becoming visible is taken as a successful login; if it never shows,
		// Wait fails after 20 seconds.
		Wait.until("the main tabs after the login of " + id,
				() -> main.findViewById(R.id.container_num2).getVisibility() == View.VISIBLE);
		// the list first holds the local root ("내 웹하드", ...) until the server's root replaces it
		Wait.until("My Folder's root list from the server", () -> {
			ListView list = main.findViewById(R.id.myFolderlist);
			// The null and count checks come first, since myFolderRows needs an adapter and get(0)
			// needs a row.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
					&& !myFolderRows().get(0).equals("내 웹하드");
		});
		return main;
	}

	/** The names the rows of My Folder's list show, top to bottom (as its adapter draws them). */
	public static List<String> myFolderRows() {
		ListView list = MainTabNew.instance.findViewById(R.id.myFolderlist);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows come from the adapter, not from the ListView's children, so rows off screen or
			// not yet laid out are read too.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.filename)).getText().toString());
		}
		return rows;
	}

	/** Taps the row of My Folder's list that shows this name, as the user does. */
	public static void tapMyFolderRow(String name) {
		ListView list = MainTabNew.instance.findViewById(R.id.myFolderlist);
		int i = myFolderRows().indexOf(name);
		if (i < 0) {
			throw new AssertionError("no row " + name + " in " + myFolderRows());
		}
		// performClick on this row runs only the listener set on idMyitem; the ListView's
		// item-click listener is not involved.
		list.getAdapter().getView(i, null, list).findViewById(R.id.idMyitem).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops the app's worker threads (for @After). */
	public static void logout() {
		// Each thread is stopped only if its field is set; because open() nulls these fields, a
		// thread from before the last open() is not reached here.
		if (MainTabNew.loginThread != null) {
			MainTabNew.loginThread.requestStop();
		}
		if (MainTabNew.folderThread != null) {
			MainTabNew.folderThread.stopRunning();
		}
		if (MainTabNew.listThread != null) {
			MainTabNew.listThread.stopRunning();
		}
		if (MainTabNew.syncThread != null) {
			MainTabNew.syncThread.stopRunning();
		}
	}
}
