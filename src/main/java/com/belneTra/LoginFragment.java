/*
 * Builds the login form, keeps it in step with the saved login in NetFileApp.prefs, and starts
 * logins through one shared LoginThread. Both login() and handleServerLoginRequestWithAction first
 * pass checkInput and write the retry fields in NetFileApp. Then they call prepareLoginThread,
 * which publishes the typed id and reuses or replaces MainTabNew.loginThread. Only the form views
 * are held here; everything else is static state shared with MainTabNew.
 */
package com.belneTra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.filelist.LoginThread;
import app.util.FileNetUtils;

/**
 * The login page, page 0 of V2Fragment1's pager: id, password, the "remember" check and the login
 * button. The login itself runs in the LoginThread kept in MainTabNew.loginThread, which answers
 * MainTabNew's handler (2001 / 2002 on success, 1004 with the server's text on failure).
 */
public class LoginFragment extends Fragment {

	/**
	 * All four are null until onCreateView runs.
	 */
	EditText idEdit = null;
	EditText passwordEdit = null;
	CheckBox saveCheck = null;
	Button loginButton = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);

		idEdit = view.findViewById(R.id.idLoginId);
		passwordEdit = view.findViewById(R.id.idLoginPw);
		saveCheck = view.findViewById(R.id.idLoginSave);
		loginButton = view.findViewById(R.id.idLoginBtn);

		// The form is filled before the listener below is attached, so setting the check from
		// prefs does not write it back.
		refreshSavedLogin();

		// The check is stored at once; MainTabNew reads it back after a login (2001) to keep or
		// clear the saved id and password.
		saveCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NetFileApp.prefs.setMyfolderCKID(isChecked);
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		return view;
	}

	/**
	 * Normal login (command 1002). An empty id or password is refused before anything is sent.
	 */
	public void login() {
		// An empty form sends nothing and never shows the loading view.
		if (!checkInput())
			return;

		FileNetUtils.hideKeyboard(getActivity());
		// 0 = normal login: a reconnect by the LoginThread logs in the same way.
		NetFileApp.retryCount = 0;
		// The loading view is shown before the thread is started or reconfigured.
		NetFileApp.showLoading(getActivity());
		prepareLoginThread().startLogin();
	}

	/**
	 * Mode login (command 9503) with mode 0..3, sent as "00".."03". The mode stays in maxRetry so
	 * that a reconnect repeats it. MainTabNew's 2002 case does not dismiss a loading view, so none
	 * is shown here.
	 */
	public void handleServerLoginRequestWithAction(int mode) {
		if (!checkInput())
			return;

		NetFileApp.maxRetry = mode;
		// Set to 1 here, unlike the 0 of login().
		NetFileApp.retryCount = 1;
		LoginThread thread = prepareLoginThread();
		// Any other mode sends nothing, though maxRetry, retryCount and the thread have already
		// been set.
		switch (mode) {
			case 0: thread.requestMode00(); break;
			case 1: thread.requestMode01(); break;
			case 2: thread.requestMode02(); break;
			case 3: thread.requestMode03(); break;
		}
	}

	/**
	 * Refills the form from the saved login, e.g. after a logout.
	 */
	public void refreshSavedLogin() {
		// Before onCreateView the fields are null, so a call made then does nothing.
		if (idEdit == null)
			return;
		saveCheck.setChecked(NetFileApp.prefs.isMyfolderCKID());
		idEdit.setText(NetFileApp.prefs.getMyfolderUserid());
		passwordEdit.setText(NetFileApp.prefs.getMyfolderPasswd());
	}

	/**
	 * Keeps the id and password of this login when save is true, clears them otherwise.
	 */
	public void saveOrClearCredentials(boolean save) {
		if (save) {
			// The id is trimmed as in checkInput; the password is kept exactly as typed.
			NetFileApp.prefs.setMyfolderUserid(idEdit.getText().toString().trim());
			NetFileApp.prefs.setMyfolderPasswd(passwordEdit.getText().toString());
		} else {
			NetFileApp.prefs.setMyfolderUserid("");
			NetFileApp.prefs.setMyfolderPasswd("");
		}
	}

	boolean checkInput() {
		// Spaces around the id are dropped, so an id of only spaces counts as empty. The password
		// is not trimmed, so " " passes.
		String id = idEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (id.equals("") || password.equals("")) {
			NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_login_empty), Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/**
	 * The login reads the id from NetFileApp.enteredId. A running LoginThread is pointed at the
	 * id and password now typed; a stopped one cannot be started again, so a new one replaces it.
	 */
	LoginThread prepareLoginThread() {
		String id = idEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();

		// Set before the thread is touched, so it always holds the id of this attempt.
		NetFileApp.enteredId = id;
		// A running thread is reused with the new id and password instead of a second one being
		// started.
		if (MainTabNew.loginThread != null && MainTabNew.loginThread.isRunning()) {
			MainTabNew.loginThread.configure(id, password);
		} else {
			MainTabNew.loginThread = new LoginThread(id, password);
			MainTabNew.loginThread.start();
		}
		return MainTabNew.loginThread;
	}
}
