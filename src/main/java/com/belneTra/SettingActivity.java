/*
 * A settings screen built as a fragment. onCreateView binds the views and seeds each switch and
 * the list-count spinner from the static fields in NetFileApp. It then installs listeners that
 * write each change both to those fields and to NetFileApp.prefs. Other code reaches the fragment
 * through the static instance and its handler, whose messages refresh the login panel, the
 * save-path label with storage size, or the enabled state of the multi-download switch. Two inner
 * dialogs confirm leaving Wi-Fi-only mode and logging out. Every method that touches a view field
 * needs onCreateView to have run first; showLoginInfo is the only one that checks.
 */
package com.belneTra;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.StorageUtils;

public class SettingActivity extends Fragment {
	/**
	 * Assigned in onCreateView to the fragment whose views were last built; openWebPage takes its
	 * context from this reference rather than from this.
	 */
	public static SettingActivity instance;
	private Switch onlyWifiSwitch, autoDownSwitch, multiDownSwitch, downAlarmSwitch, dnNotificationSwitch, subtitleSwitch, addTagSwitch, jjimSwitch, sortListSwitch;
	private Button savePathButton, logoutButton, adultCertiButton;
	private TextView savePathView, loginIdView;
	private LinearLayout loginInfoLayout, optionLayout;
	private TextView endDateView = null, timeCoinView = null,  storageSizeView = null;
	private Spinner listCountSpinner;
	private	boolean savePathPending = false;
	
	/**
	 * Each selection is parsed as an integer from the item's own text, so every spinner entry must
	 * be a plain number; the value goes both to prefs and to the in-memory listViewCount.
	 */
	private AdapterView.OnItemSelectedListener listCountListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String countText = (String) parent.getItemAtPosition(position);
			NetFileApp.prefs.setListViewCount(Integer.parseInt(countText));
			NetFileApp.listViewCount = Integer.parseInt(countText);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Dispatches on msg.what: 2001 reshows the login panel, 7004 refreshes the save-path label and
	 * storage size, 7013 and 7014 enable or disable the multi-download switch, and 7015 only
	 * refreshes the account texts. Any other code is ignored. Every case touches view fields, so
	 * messages must come after onCreateView.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				
			case 2001:
				loginInfoLayout.setVisibility(View.VISIBLE);
				logoutButton.setVisibility(View.VISIBLE);
				loginIdView.setVisibility(View.VISIBLE);
				// Does the same work as showLoginInfo, with a space before the suffix.
				loginIdView.setText(NetFileApp.loginId+" 님");

					updateAccountViews(NetFileApp.loggedIn);
				break;
				
			case 7004:

					savePathView.setText(getStorageLocationLabel()+ NetFileApp.savePath);
					updateStorageSize();

				break;
				
			case 7013:
				multiDownSwitch.setEnabled(true);
				break;
				
			case 7014:
				multiDownSwitch.setEnabled(false);
				break;
				
			case 7015:
				
		
				updateAccountViews(NetFileApp.loggedIn);
				break;
				
			}
		}
	};

	/**
	 * The save-path label is set again in onResume when the user comes back from this screen.
	 */
	public void openFileBrowser(View view) {
		Intent intent = new Intent(NetFileApp.appContext, FileBrowserActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the pair 1001 and 200 refreshes the label; any other request or result code is
		// ignored.
		if (requestCode == 1001 && resultCode == 200) {

			savePathView.setText(getStorageLocationLabel() + NetFileApp.savePath);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_setting, container, false);
		instance = this;

		savePathView = (TextView) view.findViewById(R.id.idSavePath);
		savePathButton = (Button) view.findViewById(R.id.idBtnSavePath);
		onlyWifiSwitch = (Switch) view.findViewById(R.id.idCkOnlyWiFi);
		autoDownSwitch = (Switch) view.findViewById(R.id.idCkAutoDown);
		multiDownSwitch = (Switch) view.findViewById(R.id.idCkMultiDown);
		downAlarmSwitch = (Switch) view.findViewById(R.id.idCkDownAlram);
		dnNotificationSwitch = (Switch) view.findViewById(R.id.idCkDnNotification);
		subtitleSwitch = (Switch) view.findViewById(R.id.idCkSubtitle);
		jjimSwitch = (Switch) view.findViewById(R.id.idCkJJim);
		sortListSwitch = (Switch) view.findViewById(R.id.idCkSortList);
		optionLayout = (LinearLayout) view.findViewById(R.id.idSOptionLayout);
		listCountSpinner = (Spinner) view.findViewById(R.id.idListViewCount);
		addTagSwitch = (Switch) view.findViewById(R.id.idCkAddTag);
		logoutButton = (Button) view.findViewById(R.id.idSettingLogout);
		adultCertiButton = (Button) view.findViewById(R.id.idAdultCerti);
		loginInfoLayout = (LinearLayout)  view.findViewById(R.id.idLoginInfo);
		loginIdView = (TextView) view.findViewById(R.id.idLoginid);
		endDateView = (TextView) view.findViewById(R.id.idEnddate);
		timeCoinView = (TextView) view.findViewById(R.id.idTimecoin);
		storageSizeView = (TextView) view.findViewById(R.id.idStorage_size);
		 

		// This must run before the switches are loaded at 155. Clearing useExternalPlayer here makes
		// the hidden addTagSwitch start unchecked, and the cleared value stays in memory only.
		if (!NetFileApp.videoPlayerInstalled) {
			addTagSwitch.setVisibility(View.GONE);
			NetFileApp.useExternalPlayer = false;
		}
		
		optionLayout.setVisibility(View.VISIBLE);
		sortListSwitch.setVisibility(View.VISIBLE);

		// Runs after every view is bound, so the null guard in showLoginInfo passes. When loggedIn
		// is false, the account fields of NetFileApp are overwritten here.
		showLoginInfo();
		
		logoutButton.setVisibility(View.VISIBLE);

	

		// Switches are seeded with setChecked before any click listener is attached, and click
		// listeners fire only on taps, so seeding writes nothing back to prefs.
		onlyWifiSwitch.setChecked(NetFileApp.onlyWifi);
		autoDownSwitch.setChecked(NetFileApp.autoDown);
		multiDownSwitch.setChecked(NetFileApp.multiDown);

		downAlarmSwitch.setChecked(NetFileApp.downAlarm);
		dnNotificationSwitch.setChecked(NetFileApp.notificationsEnabled);
		subtitleSwitch.setChecked(NetFileApp.subtitleFirst);
		addTagSwitch.setChecked(NetFileApp.useExternalPlayer);
		sortListSwitch.setChecked(NetFileApp.sortList);
		jjimSwitch.setChecked(NetFileApp.jjimNotification);

		// The label is a storage prefix from getStorageLocationLabel followed by the raw path.
		savePathView.setText(getStorageLocationLabel() + NetFileApp.savePath);
		
		// The adult-certification button is hidden only when the type is exactly "A";
		// loginSession must be non-null.
		if (NetFileApp.loginSession.getType().equals("A"))
			adultCertiButton.setVisibility(View.GONE);
		else
			adultCertiButton.setVisibility(View.VISIBLE);

		updateStorageSize();

		listCountSpinner.setOnItemSelectedListener(listCountListener);
		
		// Unknown counts fall back to 200 entries
		switch (NetFileApp.listViewCount) {
		
		    // Positions follow the spinner's item order. For example, 300 selects position 2 and
		    // 2000 selects position 6, while a stored 250 falls to the default, which resets only
		    // the in-memory count to 200 and selects position 1.
		    case 100: listCountSpinner.setSelection(0);	  break;
		    case 200: listCountSpinner.setSelection(1);	  break;
			case 300: listCountSpinner.setSelection(2);		break;
			case 400: listCountSpinner.setSelection(3);	  break;
			case 500: listCountSpinner.setSelection(4);		break;
			case 1000: listCountSpinner.setSelection(5);    	break;
			case 2000: listCountSpinner.setSelection(6);      break;
			default: NetFileApp.listViewCount = 200; listCountSpinner.setSelection(1); break;
		}

		//	Button savePathButton
		savePathButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePathPending = true;
				openFileBrowser(v);
			}
		});
		//	Switch subtitleSwitch
		subtitleSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch state after the tap is the new value. The field is written first and
				// then persisted, and every toggle below keeps that same order.
				NetFileApp.subtitleFirst = ((Switch) v).isChecked();
				NetFileApp.prefs.setSubtitle(NetFileApp.subtitleFirst);
			}
		});
		
		//	Switch dnNotificationSwitch
		dnNotificationSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning this on only sets the flag; turning it off also clears any download
				// notification already shown through NetFileApp.instance.
				if (((Switch) v).isChecked())
					NetFileApp.notificationsEnabled = true;
				else {
					NetFileApp.notificationsEnabled = false;
					NetFileApp.instance.cancelDownloadNotification();
				}
				NetFileApp.prefs.setDnNotification(NetFileApp.notificationsEnabled);
			}
		});	
		//	Switch JJim
		jjimSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The off branch calls the same cancelDownloadNotification as the notification
				// switch.
				if (((Switch) v).isChecked())
					NetFileApp.jjimNotification = true;
				else {
					NetFileApp.jjimNotification = false;
					NetFileApp.instance.cancelDownloadNotification();
				}
				NetFileApp.prefs.setJJim(NetFileApp.jjimNotification);
			}
		});
		
		
		
		//	Switch downAlarmSwitch
		downAlarmSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetFileApp.downAlarm = ((Switch) v).isChecked();
				NetFileApp.prefs.setDownAlram(NetFileApp.downAlarm);
			}
		});
		//	Switch autoDownSwitch
		autoDownSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetFileApp.autoDown = ((Switch) v).isChecked();
				NetFileApp.prefs.setAutoDown(NetFileApp.autoDown);
			}
		});
		//	Switch multiDownSwitch
		multiDownSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The setting changes only while no download runs. Otherwise a toast is shown, and
				// neither multiDown nor prefs is written.
				if (!NetFileApp.downloadRunning) {
					// The handler codes 7013 and 7014 can also disable this switch so it takes no
					// taps at all.
					if (((Switch) v).isChecked())
						NetFileApp.multiDown = true;
					else
						NetFileApp.multiDown = false;
					NetFileApp.prefs.setMultiDown(NetFileApp.multiDown);
				} else
					NetFileApp.showToast(getContext(), getString(R.string.toast_txt_setting_msg), Toast.LENGTH_SHORT);
			}
		});
		//	Switch onlyWifiSwitch
		onlyWifiSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning Wi-Fi-only off is not applied here; the dialog decides, while the switch
				// already shows off. Turning it on needs no confirmation and is saved at once.
				if (!((Switch) v).isChecked()) {
					Dialog dialog = new WifiWarningDialog(getActivity());
					// Back press and outside touch cannot close the dialog, so the user must pick
					// OK or Cancel before onlyWifi is settled.
					dialog.setCancelable(false);
					dialog.show();
				} else {
					NetFileApp.onlyWifi = true;
					NetFileApp.prefs.setWifiOnly(NetFileApp.onlyWifi);
				}
			}
		});

		sortListSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetFileApp.sortList = ((Switch) v).isChecked();
				NetFileApp.prefs.setSortList(NetFileApp.sortList);
			}
		});

		// This switch is hidden when no video player is installed, so the listener only runs when
		// one is.
		addTagSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetFileApp.useExternalPlayer = ((Switch) v).isChecked();
				NetFileApp.prefs.setAddTag(NetFileApp.useExternalPlayer);
			}
		});

		sortListSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetFileApp.sortList = ((Switch) v).isChecked();
				NetFileApp.prefs.setSortList(NetFileApp.sortList);
			}
		});
		
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutDialog("로그아웃 하시겠습니까?");
			}
		});
		
		adultCertiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// loginId is appended as the user_id query value.
				openWebPage("https://www.service.example/m_app/adult_certi.jsp?user_id=" + NetFileApp.loginId);
			}
		});

		return view;
	}

	/**
	 * OK leaves the switch off and saves false. Cancel re-checks the enclosing fragment's switch
	 * and saves true, which undoes the tap. Both buttons dismiss afterwards.
	 */
	public class WifiWarningDialog extends Dialog {
		Button okButton = null;
		Button cancelButton = null;
		
		public WifiWarningDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.wifi_message_layout);

			okButton = (Button) findViewById(R.id.id_wifi_msgbox_ok);
			cancelButton = (Button) findViewById(R.id.id_wifi_msgbox_cencel);

			// Copies the current window attributes before narrowing width and height to wrap the
			// content, so the other attributes are kept.
			LayoutParams params = new LayoutParams();
			params.copyFrom(getWindow().getAttributes());
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.WRAP_CONTENT;
			this.getWindow().setAttributes(params);

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NetFileApp.onlyWifi = false;
					NetFileApp.prefs.setWifiOnly(NetFileApp.onlyWifi);
					dismiss();
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onlyWifiSwitch.setChecked(true);
					NetFileApp.onlyWifi = true;
					NetFileApp.prefs.setWifiOnly(NetFileApp.onlyWifi);
					dismiss();
				}
			});

			this.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {

				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the label on each return to the fragment, using whatever savePath holds at
		// that moment.
		savePathView.setText(getStorageLocationLabel() + NetFileApp.savePath);
	}

	/**
	 * Maps the storage index of savePath to a prefix. -1 gives an empty string, 0 gives the
	 * internal prefix, and any other index, such as 1 or 2, gives the external one.
	 */
	String getStorageLocationLabel() {
		// findStorageIndex is given savePath as the path to look up.
		int index = StorageUtils.findStorageIndex(NetFileApp.savePath);
		if (index == -1) {
			return "";
		} else {
			return index == 0 ? "내부/" : "외부/";
		}
	}
	
	public void showLoginInfo() {
		if(loginInfoLayout != null) {
			loginInfoLayout.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.VISIBLE);
			loginIdView.setVisibility(View.VISIBLE);
			loginIdView.setText(NetFileApp.loginId+"님");
			updateAccountViews(NetFileApp.loggedIn);
		}
	}
	
	/**
	 * Unlike showLoginInfo this has no null guard, so it needs the views bound by onCreateView.
	 */
	public void hideLoginInfo() {
		loginInfoLayout.setVisibility(View.GONE);
		loginIdView.setVisibility(View.GONE);
		logoutButton.setVisibility(View.GONE);
	}

	/**
	 * If savePath starts with the primary path, this shows primary free and total space; otherwise
	 * it shows the first other storage. The text is "free ( total )" in GB. The storage tab
	 * (V2Fragment2.storageActivity) then refreshes its own space display.
	 */
	public void updateStorageSize() {
		if(NetFileApp.savePath.startsWith(StorageUtils.getPrimaryPath())) {
			storageSizeView.setText(String.format("%s ( %s )", 
					StorageUtils.formatSizeWithUnit(StorageUtils.getPrimaryFreeSpace(), "GB"), 
					StorageUtils.formatSizeWithUnit(StorageUtils.getPrimaryTotalSpace(), "GB")));
		} else {
			storageSizeView.setText(String.format("%s ( %s )", 
					StorageUtils.formatSizeWithUnit(StorageUtils.getFirstFreeSpace(), "GB"), 
					StorageUtils.formatSizeWithUnit(StorageUtils.getFirstTotalSpace(), "GB")));
		}
		// Called without a check, so V2Fragment2.storageActivity must already exist.
		V2Fragment2.storageActivity.showStorageSpace();
	}
	
	
	
	void openWebPage(String url)	{
		// Takes its context from the static instance, so instance must point to a fragment that is
		// attached.
		Intent intent = new Intent(instance.getContext(), EtcWebviewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("URL", url);
		startActivity(intent);
	}

	/**
	 * Because the dialog is not cancelable, only its OK or Cancel button closes it.
	 */
	void showLogoutDialog(String message) {
		Dialog dialog = new LogoutDialog(getActivity());
		dialog.setTitle(message);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Logout confirmation laid out like WifiWarningDialog; its title view always shows
	 * logoutMessage, and only the OK button changes state.
	 */
	public class LogoutDialog extends Dialog {
		Button okButton = null;
		Button cancelButton = null;
		TextView titleView;
		String logoutMessage = "로그아웃 하시겠습니까?";

		public LogoutDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.exit_layout);

			okButton = (Button) findViewById(R.id.btnExitOk);
			cancelButton = (Button) findViewById(R.id.btnExitCancel);

			titleView = (TextView) findViewById(R.id.id_exit_title);
			titleView.setText(logoutMessage);

			LayoutParams params = new LayoutParams();
			params.copyFrom(getWindow().getAttributes());
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.WRAP_CONTENT;
			this.getWindow().setAttributes(params);

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK hides the login panel, has the folder fragment log out, and posts code
					// 5003 to the main tab handler before it dismisses. The panel stays hidden
					// until showLoginInfo or handler code 2001 shows it again.
					hideLoginInfo();
					
					V2Fragment2.myFolderActivity.logout();

					Message msg = Message.obtain(MainTabNew.instance.handler, 5003);
					MainTabNew.instance.handler.sendMessage(msg);
					dismiss();
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			this.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {

				}
			});
		}
	}

	/**
	 * When loggedIn is false, this overwrites serverAddress, downloadedCount and expireDate with "-"
	 * for the whole app, not just for display. When it is true, an empty serverAddress still shows
	 * "-".
	 */
	public void updateAccountViews(boolean loggedIn) {
		
		
		String planText, coinText;
		
		if(!loggedIn) {
			NetFileApp.serverAddress = "-";
			NetFileApp.downloadedCount = "-";
			NetFileApp.expireDate = "-";
			
			planText = "정액제 : - ";
			coinText = "코인 : -";
		} else {
			if(NetFileApp.serverAddress.equals(""))
				planText = "정액제 : - ";
			else
				planText = "정액제 : "+NetFileApp.serverAddress;
			// For example, a downloadedCount of 12 shows as the coin label, then 12, then Coin.
			coinText = "코인 : "+NetFileApp.downloadedCount +" Coin";
		}
		
		endDateView.setText(planText);
		timeCoinView.setText(coinText);
		

		// Repeats the check from onCreateView, so each account refresh, including those from the
		// handler, keeps the button in step with the session type.
		if (NetFileApp.loginSession.getType().equals("A"))
			adultCertiButton.setVisibility(View.GONE);
		else
			adultCertiButton.setVisibility(View.VISIBLE);
	}
	

}
