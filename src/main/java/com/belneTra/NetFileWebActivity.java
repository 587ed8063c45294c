/*
 * Hosts the service's search page in a WebView inside a fragment and links the page to the app's
 * native download list. The page calls the "Android" JsBridge methods to collect files into
 * downloadList, report errors and ask for progress dialogs or button modes. Because those calls
 * arrive off the UI thread, they mostly post messages to the handler, which does the UI work. The
 * bottom buttons run page functions chosen by the mode field. startDownloadAll hands the collected
 * items to DownloadListFragment on a worker thread and reports progress through ProgressPopup. A
 * Timer-driven timeout hides any progress indicator left showing.
 */
package com.belneTra;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.download.ItemType;
import app.filelist.SessionInfo;
import app.util.FileNetUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NetFileWebActivity extends Fragment {
	/**
	 * Set in onCreateView to the last created fragment; the SSL error callback reads its context
	 * from here.
	 */
	public static NetFileWebActivity instance;
	
    /**
     * Static, so every instance of this fragment shares one WebView reference, which is replaced
     * on each onCreateView.
     */
    static WebView webView;
	private WebViewClient webViewClient;
	private ProgressBar progressBar;
	private Button wifiButton, cellDataButton;
	private LinearLayout etcLayout;
	/**
	 * loadFailed keeps onProgressChanged from revealing the WebView after an offline error;
	 * adultCertiFailed is set from the page and read once in onPageFinished.
	 */
	boolean loadFailed, adultCertiFailed;
	TextView messageText;

	ImageButton selectAllButton, unselectAllButton, backButton, jjimButton, downloadButton, moreButton;
	
	/**
	 * Raw list of SessionInfo items that the page builds through AddDownlist; AppListReset clears
	 * it, and startDownloadAll reorders and reads it.
	 */
	ArrayList downloadList;
	
	private Activity hostActivity = null;
	/**
	 * True while a watched page load is in progress; the 30 second watchdog started in
	 * onLoadResource checks it, and onPageStarted, onPageFinished and markPageLoaded clear it.
	 */
	boolean pageLoading = true;

    /**
     * progressDialog is used only below Lollipop and waitDialog from Lollipop on; showProgress and
     * hideProgress pick between them the same way.
     */
    public ProgressDialog progressDialog = null;
    public LoadingView waitDialog = null;
    ProgressPopup addListDialog = null;
    /**
     * Created lazily by startTimeoutTimer and set to null by cancelTimeoutTimer, so a later start
     * always builds a new Timer.
     */
    Timer timeoutTimer = null;

    LinearLayout bottomLayout;

    /**
     * Written by the startDownloadAll worker thread and read in MSG_DOWNLIST_DONE after the loop
     * posts that message.
     */
    int normalDoneCount = 0, specialDoneCount = 0;
    int processedCount = 0;
    boolean errorOccurred = false;
    
    int mode = 0;   //0이면 기본 목록 모드, 1이면 하위 목록 모드

    //현재 모드에 맞게 하단 버튼 활성화 상태를 갱신
    Runnable updateButtonsRunnable = new Runnable() {
		@Override
		public void run() {
			// Sets the same enabled states as setModeButtons but only reads mode, never changing
			// it; mode 0 is the only value that disables the back button.
			int currentMode = mode;
			selectAllButton.setEnabled(true);
			unselectAllButton.setEnabled(true);
			if(currentMode == 0) {
				backButton.setEnabled(false);
			} else {
				backButton.setEnabled(true);
			}
			jjimButton.setEnabled(true);
			downloadButton.setEnabled(true);
		}
	};

    /**
     * The "what" codes handled by handler; JsBridge, OkCancelDialog, TimeoutTask and the download
     * worker post them so that UI work runs on the handler's thread.
     */
    static final int MSG_ADD_FRIEND          		= 1009;
    static final int MSG_FRIEND_ADDED            	= 1010;
    
    static final int MSG_DOWNLIST_DONE        	= 3001;   
    static final int MSG_HIDE_PROGRESS      	= 3002;
    static final int MSG_DOWNLIST_ADDING      	= 3004;
    static final int MSG_MYFOLDER_LOGOUT      	= 3006;
    
    static final int MSG_SET_BUTTON_MODE    	= 3013;
    static final int MSG_SHOW_OFFLINE       	= 3014;
    static final int MSG_SHOW_PROGRESS      	= 3044;	
    
    static final int MSG_FILENET_DOWNSTART 		= 6601;
        
    static final int MSG_DISCONNECT_NETWORK   	= 3300;   
    
	/**
	 * Request code 2000 comes back from the settings screens opened by openSettings and the cell
	 * data button; the offline panel is hidden and the search page is reloaded or the guide text
	 * is shown.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
		switch(requestCode) {
		case 2000:
			etcLayout.setVisibility(View.GONE);
			// Only a session of type "A" gets the search list; any other type sees the HTML guide
			// text in messageText instead of the WebView.
			if(NetFileApp.loginSession.getType().equals("A")) {
				setListVisible(true);
                String viewUrl = "https://www.webdisk.example/m_app/search_list.jsp?user_id=" + NetFileApp.loginId + "&ver=2.2.2&showFriendButton=y";

				webView.loadUrl(viewUrl);
			} else {
				setListVisible(false);
				messageText.setText(Html.fromHtml(getString(R.string.html_adult_guide_text)));
			}
			break;
		}		
	}
	  	
    /**
     * Wires the whole screen: views, WebView settings, the JS bridge, the chrome and page clients,
     * and button listeners, then starts the first load based on the login session.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_search, container, false);

    	// Stored before any callback can fire, because the SSL error dialog and static helpers
    	// depend on it.
    	instance = this;
    	hostActivity = getActivity();
    	waitDialog = new LoadingView(hostActivity);
    	
    	loadFailed = false;
    	adultCertiFailed = false;
    	progressBar = view.findViewById(R.id.idSch_progress);
		progressBar.setIndeterminate(false);
		progressBar.setMax(100);
		progressBar.setProgress(80);


		// Keeps the keyboard from resizing the host window, so the WebView layout does not move
		// when a page field takes focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    	
        downloadList = new ArrayList();
        
        bottomLayout = view.findViewById(R.id.idSchBottomLayout);
		messageText = view.findViewById(R.id.idSch_Text);
		webView = view.findViewById(R.id.idSch_web);
    	
		selectAllButton = view.findViewById(R.id.idSch_Sel);
		unselectAllButton	 = view.findViewById(R.id.idSch_UnSel);
		backButton	 = view.findViewById(R.id.idSch_Back);
		jjimButton = view.findViewById(R.id.idSch_jjim);
		downloadButton = view.findViewById(R.id.idSch_down);
		moreButton = view.findViewById(R.id.idSchMore);
        moreButton.setEnabled(false);

		setModeButtons(0);
		
		
		
		etcLayout = view.findViewById(R.id.idSch_Layout_etc);
		wifiButton = view.findViewById(R.id.idSch_Wifi_etc);
		cellDataButton = view.findViewById(R.id.idSch_CellData_etc);		
		
		etcLayout.setVisibility(View.GONE);
    	
    	//웹뷰의 쿠키를 삭제하고 새로 웹뷰에서 요청한다.
	    CookieManager.getInstance().removeAllCookie();
       	webView.setHorizontalScrollBarEnabled(false);

        // Read once here and used later to decide whether the scroll listener can be attached.
        int currentapiVersion = Build.VERSION.SDK_INT;

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    	
        if(webView.getSettings() != null) {
        	webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        	// LOAD_NO_CACHE makes each load go to the network, so the list always reflects the
        	// server's current state.
        	webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            
        	webView.getSettings().setJavaScriptEnabled(true);
        	webView.getSettings().setTextZoom(100);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        }

    	// The page reaches JsBridge as the global object "Android"; only methods marked
    	// @JavascriptInterface are visible to it.
    	webView.addJavascriptInterface(new JsBridge(), "Android");    	
    	
    	// With no session, nothing is loaded and a re-login message replaces the list; with a
    	// session, the same type "A" rule as elsewhere decides between list and guide.
    	if(NetFileApp.loginSession != null) {
			if(NetFileApp.loginSession.getType().equals("A")) {
				setListVisible(true);
                String viewUrl = "https://www.webdisk.example/m_app/search_list.jsp?user_id=" + NetFileApp.loginId + "&ver=2.2.2&showFriendButton=y";

				webView.loadUrl(viewUrl);
			} else {
				setLoadingVisible(false);
				setListVisible(false);
				messageText.setText(Html.fromHtml(getString(R.string.html_adult_guide_text)));
			}
			
		}else{
			setLoadingVisible(false);
			setListVisible(false);
			messageText.setText(Html.fromHtml("로그인 정보가 없습니다. 재로그인 해주세요."));
		}
    	
    	// Wi-Fi and cell data buttons sit on the offline panel: when still offline they open
    	// settings, and when online they hide the panel and reload.
    	wifiButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onWifiButtonClick(v);
			}
		});
		
    	cellDataButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The explicit class name targets the system data usage screen; the request code
				// 2000 lets onActivityResult reload after the user returns.
				if(!FileNetUtils.isNetworkConnected(NetFileApp.appContext)) {
		    		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	    			intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
	    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			startActivityForResult(intent, 2000);	    			
		    	} else {
		    		getEtcLayout(NetFileWebActivity.this).setVisibility(View.GONE);
		    		if(NetFileApp.loginSession.getType().equals("A")) {
		    			setListVisible(true);
                        String viewUrl = "https://www.webdisk.example/m_app/search_list.jsp?user_id=" + NetFileApp.loginId + "&ver=2.2.2&showFriendButton=y";

		    			webView.loadUrl(viewUrl);
		    		} else {
		    			setListVisible(false);
		    			messageText.setText(Html.fromHtml(getString(R.string.html_adult_guide_text)));
		    		}
		    	}
			}
		});
    	
    	
    	webView.setWebChromeClient(new WebChromeClient() {
    	    
    	    // Shows the page's alert() as a native dialog that cannot be cancelled, so the script
    	    // stays blocked until OK confirms the JsResult.
    	    @Override
    	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
    	    {				
    	    	new AlertDialog.Builder(getHostActivity(NetFileWebActivity.this))
    	    	.setTitle("")
    	    	.setMessage(message)
    	    	.setPositiveButton(android.R.string.ok,
    	    	new DialogInterface.OnClickListener() {
    	    	public void onClick(DialogInterface dialog, int which) {result.confirm();}
    	    	})
    	    	.setCancelable(false)
    	    	.create()
    	    	.show();
    	    	return true;
    	    }
    	    
    	    // Maps confirm() to OK and Cancel, which confirm or cancel the JsResult; returning
    	    // true tells the WebView the dialog is handled here.
    	    @Override
    	    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)    	    
    	    {
    	    	new AlertDialog.Builder(getHostActivity(NetFileWebActivity.this))
    	    	.setTitle("")
    	    	.setMessage(message)
    	    	.setPositiveButton(android.R.string.ok,
    	    	new DialogInterface.OnClickListener() {
    	    	public void onClick(DialogInterface dialog, int which) {result.confirm();}
    	    	})
    	    	.setNegativeButton(android.R.string.cancel, 
    	    	new DialogInterface.OnClickListener() {
    	    	public void onClick(DialogInterface dialog, int which) {result.cancel();}
    	    	})
    	    	.create()
    	    	.show();    	    
    	    	return true;
    	    }
    	    
    	    @Override
    	    public void onProgressChanged(WebView view, int newProgress) {
				// The progress bar is shown on each callback and hidden only once progress reaches
				// 100, which is also when the WebView is first made visible and scrolled to the
				// top.
				setLoadingVisible(true);
				if (newProgress >= 100) { //완료
					setLoadingVisible(false);
					if(!loadFailed) {
						webView.setVisibility(View.VISIBLE); //최초에 보여주기!
						webView.setScrollY(0);
					}
				}
    	    }
    	});
    	
    	// View.setOnScrollChangeListener exists only from API 23, so older devices get no infinite
    	// scrolling.
    	if (currentapiVersion >= Build.VERSION_CODES.M) {
	    	webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					if (!v.canScrollVertically(-1)) {
		                Log.d("TAG", "최상단 ");
		            }
					if (!v.canScrollVertically(1)) {
		            	Log.d("TAG", "최하단 ");
		            	
		            	// When the view can no longer scroll down, the page's scrollthemore() is
		            	// called to load the next batch of results.
		            	webView.loadUrl("javascript:scrollthemore()");
		            }
				}
			});
    	}

		webViewClient =  new android.webkit.WebViewClient() {
            @Override
            public void onLoadResource(final WebView view, String url) {
                super.onLoadResource(view, url);
                // Watches only the search list and adult certification pages of the current user
                // for a session of type "A"; other resources start no watchdog.
                if(NetFileApp.loginSession.getType().equals("A") && (url.equals("https://www.webdisk.example/m_app/search_list.jsp?user_id=" + NetFileApp.loginId) || url.equals("https://www.webdisk.example/m_app/search_list.jsp?user_id=" + NetFileApp.loginId + "&ver=2.2.2&showFriendButton=y") || url.equals("https://www.webdisk.example/m_app/adult_certi.jsp?user_id=" + NetFileApp.loginId))) {
                    pageLoading = true;

                    //30초 후에도 로딩 중이면 로딩을 중단한다.
                    new Thread(new Runnable () {
						public void run () {
							try {
								// Sleeps on its own thread for 30000 ms; if pageLoading is still
								// true afterwards, the load is stopped and any progress indicator
								// is hidden on the WebView's thread through view.post.
								Thread.sleep(30000L);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							
							if(pageLoading){
								view.post(new Runnable() {
                                    @Override
                                    public void run() {
										webView.stopLoading();
										hideProgress();
                                    }
								});
							}
						}
					}).start();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
    			// When offline, the WebView is swapped for the offline panel and loadFailed stops
    			// onProgressChanged from showing it again; when online, the error page is skipped
    			// by going back if history allows.
    			if(!FileNetUtils.isNetworkConnected(NetFileApp.appContext)) {
    				loadFailed = true;
    				webView.setVisibility(View.GONE);
    				getEtcLayout(NetFileWebActivity.this).setVisibility(View.VISIBLE);
    				webView.invalidate();
    			} else {
    				if(webView.canGoBack()) {
    					webView.goBack();
    				}
    			}
    		}
    		
            @Override
    		public void onPageStarted(WebView view, String url, Bitmap facIcon) { 
    			// Starting a page counts as no longer pending for the watchdog and clears any
    			// earlier failure.
    			loadFailed = false;
                pageLoading = false;
    		}
    		
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			loadFailed = false;

                pageLoading = false;
    			
    			// AdultCertiError sets the flag during the page's script, so the check happens
    			// here, once the page is done, and the flag is reset after one use.
    			if(adultCertiFailed) {
    				adultCertiFailed = false;
    				webView.setVisibility(View.GONE);
    				messageText.setVisibility(View.VISIBLE);
    				messageText.setText(Html.fromHtml(getString(R.string.html_adult_guide_text)));
    			}
    			
    			// Persists the WebView cookies: CookieSyncManager below Lollipop,
    			// CookieManager.flush from Lollipop on.
    			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.getInstance().sync();
    			else CookieManager.getInstance().flush();
    		}


			// Shows a message and calls handler.cancel when OK is pressed, so a page with a
			// certificate error never loads; a failure while building the dialog is only printed.
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				try{
					AlertDialog.Builder builder = new AlertDialog.Builder(instance.getContext());
					String message = "이 사이트의 보안 인증서는 신뢰하는 보안 인증서가 아니어서 열 수 없습니다.";
					builder.setMessage(message);
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							handler.cancel();
						}
					}).create().show();
				}catch (Exception e){
					e.printStackTrace();
				}

			}

			// Returning false lets the WebView load the URL itself; returning true means the URL
			// is handed to openEtcWebview.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//자바스크립트 브리지가 있는 이 탭에는 서비스의 페이지만 연다. 다른 사이트는 브리지가 없는 창으로 연다.
				Uri uri = Uri.parse(url);
				// Only https URLs on the two service hosts stay here; for example an http link to
				// one of those hosts still fails the scheme test and opens in the separate
				// activity.
				if("https".equals(uri.getScheme()) && ("www.webdisk.example".equals(uri.getHost()) || "www.fileshare.example".equals(uri.getHost()))) return false;
				openEtcWebview(url);
                return true;
    		}
    		
			// Reads the key code but takes no action, so unhandled keys get no extra handling
			// here.
			@Override
    		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    			int keyCode = event.getKeyCode();
    		}
        };
        
        webView.setWebViewClient(webViewClient);
        
        //페이지의 창 너비를 지원
    	webView.getSettings().setUseWideViewPort(true);
    	// Together with the wide viewport, starts zoomed out so the page's declared width fits the
    	// screen.
    	webView.getSettings().setLoadWithOverviewMode(true);
    	
    	// Each list button calls a page function chosen by mode: the plain name in mode 0 and the
    	// Sub variant in mode 1.
    	selectAllButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mode == 0) {
					webView.loadUrl("javascript:CheckAll()");
				} else {
					webView.loadUrl("javascript:CheckSubAll()");
				}
				
			}
		});
    	
    	unselectAllButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mode == 0) {
					webView.loadUrl("javascript:UnCheckAll()");
				} else {
					webView.loadUrl("javascript:UnCheckSubAll()");
				}				
			}
		});

    	backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_move_return), Toast.LENGTH_SHORT);
				// CallLayerClose is expected to close the sub list in the page, which then calls
				// SetButtonPosion to switch the buttons back.
				webView.loadUrl("javascript:CallLayerClose()");
			}
		});
    	
    	jjimButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mode == 0) {
					webView.loadUrl("javascript:CallJJim()");
				} else {
					webView.loadUrl("javascript:CallSubJJim()");
				}
				
			}
		});
    	
    	downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mode == 0) {
					webView.loadUrl("javascript:CallDownload()");
				} else {
					webView.loadUrl("javascript:CallSubDownload()");
				}			
			}
		});
		
		messageText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the guide or error text switches the main pager to page 5.
				V2Fragment2.mainPager.setCurrentItem(5, false);
			}
		});

		return view;
    }
	
	/**
	 * Static accessors that let listeners and the handler reach the hostActivity and etcLayout
	 * fields of a given fragment.
	 */
	static Activity getHostActivity(NetFileWebActivity instance) {
		return instance.hostActivity;
	}

	static LinearLayout getEtcLayout(NetFileWebActivity instance) {
		return instance.etcLayout;
	}
	
	/**
	 * Same flow as the cell data button but opens Wi-Fi settings through openSettings, which also
	 * uses request code 2000.
	 */
	private void onWifiButtonClick(View v) {
    	if(!FileNetUtils.isNetworkConnected(NetFileApp.appContext)) {
    		openSettings(Settings.ACTION_WIFI_SETTINGS);

    	} else {
    		etcLayout.setVisibility(View.GONE);
    		if(NetFileApp.loginSession.getType().equals("A")) {
    			setListVisible(true);
                String viewUrl = "https://www.webdisk.example/m_app/search_list.jsp?user_id=" + NetFileApp.loginId + "&ver=2.2.2&showFriendButton=y";

                webView.loadUrl(viewUrl);
    		} else {
    			setListVisible(false);
    			messageText.setText(Html.fromHtml(getString(R.string.html_adult_guide_text)));
    		}
    	}
    }
	
	private static void onDismissed(DialogInterface dialog) {
	}

	/**
	 * Cancels the timeout timer first, so the TimeoutTask cannot post another hide once the
	 * indicator is gone; it is safe to call when nothing is showing.
	 */
	public void hideProgress() {
		cancelTimeoutTimer();	//타임아웃 타이머 취소
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if(progressDialog != null) {
		        progressDialog.dismiss();
		        progressDialog = null;
			}
		} else {
			waitDialog.hideLoading();
		}

		// showProgress clears this flag and hideProgress sets it, so elsewhere in the app it shows
		// whether this fragment's progress indicator is up.
		NetFileApp.noLoadingView = true;	
	}
	
	public void setLoadingVisible(boolean visible) {		
		 
		 if(visible) this.progressBar.setVisibility(View.VISIBLE);
		 else this.progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * The timeout is in seconds and converted to milliseconds, for example 15 becomes 15000; an
	 * existing ProgressDialog is dismissed and its timer cancelled before a new one starts.
	 */
	public void showProgress(  Context ctx ,String msg, int timeout ) {
		NetFileApp.noLoadingView = false;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if( progressDialog != null ) {
				cancelTimeoutTimer();	//타임아웃 타이머 취소
				progressDialog.dismiss();
				progressDialog = null;
				System.gc();
			}
			startTimeoutTimer(timeout*1000);	//타임아웃 타이머 시작
			progressDialog = ProgressDialog.show(ctx, null, msg, false, false);
		} else {
			startTimeoutTimer(timeout*1000);	//타임아웃 타이머 시작
			waitDialog.setMessage(msg);
			waitDialog.show();
		}
	}	
	
	
    /**
     * Methods called by page scripts; they run on a WebView background thread, not the UI thread,
     * so most of them post to a handler rather than touch views.
     */
    public class JsBridge {

		public JsBridge() {
		}
		
		/**
		 * The one-argument form uses the same string as both the id and the display name of the
		 * friend.
		 */
		@JavascriptInterface
		public synchronized void AppMessageBox_AddFriend(String friend) {
		
    		Message msg = Message.obtain(handler, MSG_ADD_FRIEND);
    		TextHolder textHolder = new TextHolder();
    		textHolder.setFirst(friend);
    		textHolder.setSecond(friend);
    		msg.obj = textHolder;
    		handler.sendMessage(msg);
		}
		
		/**
		 * Wraps the id and name in a TextHolder for MSG_ADD_FRIEND, whose handler shows
		 * OkCancelDialog.
		 */
		@JavascriptInterface
		public synchronized void AppMessageBox_AddFriend(String userId, String userName) {
		
    		Message msg = Message.obtain(handler, MSG_ADD_FRIEND);
    		TextHolder textHolder = new TextHolder();
    		textHolder.setFirst(userId);
    		textHolder.setSecond(userName);

    		msg.obj = textHolder;
    		handler.sendMessage(msg);
		}
		
		/**
		 * Forwards the text to MainTabNew's handler as message 1006; AppToastMsg below does the
		 * same with 1007.
		 */
		@JavascriptInterface
		public synchronized void AppMessageBox(String tip_text) {
			
			Message msg = Message.obtain(MainTabNew.instance.handler, 1006);
			msg.obj = tip_text;
			MainTabNew.instance.handler.sendMessage(msg);
		}
		
		@JavascriptInterface
    	public synchronized void AppToastMsg(String msg) {
		
    		Message alertMessage = Message.obtain(MainTabNew.instance.handler, 1007);
    		alertMessage.obj = msg;
    		MainTabNew.instance.handler.sendMessage(alertMessage);    	    	
    	}
		
		/**
		 * Passes list_flag to FriendTabActivity's handler as message 1011.
		 */
		@JavascriptInterface
		public synchronized void AppReloadFriendList(String list_flag) {
					
			Message msg = FriendTabActivity.instance.handler.obtainMessage();
			msg.what = 1011;
    		msg.obj = list_flag;
    		FriendTabActivity.instance.handler.sendMessage(msg);
		}
		
		/**
		 * Both certification choices open the same adult certification page of the current user in
		 * the separate web activity.
		 */
		@JavascriptInterface
		public synchronized void adult_ipine() {
			openEtcWebview("https://www.webdisk.example/m_app/adult_certi.jsp?user_id=" + NetFileApp.loginId);
		}
		
		@JavascriptInterface
		public synchronized void adult_cellphone() {
			openEtcWebview("https://www.webdisk.example/m_app/adult_certi.jsp?user_id=" + NetFileApp.loginId);
		}
				
		/**
		 * Returns false for empty or "undefined" fields, for a non-numeric size, or for an item
		 * already listed, and true once the item is added.
		 */
		@JavascriptInterface
		public synchronized boolean AddDownlist(String code, String filename, String filesize) {
			
			if(filename.equals("") || code.equals("") || filesize.equals("")) return false;
			if(filename.equals("undefined") || code.equals("undefined") || filesize.equals("undefined")) return false;
			
			if(!FileNetUtils.isNumeric(filesize)) return false;
			
			// Each '?' in the name becomes '_', for example "a?b.avi" becomes "a_b.avi"; the
			// duplicate check below compares against this changed name.
			filename = filename.replaceAll("[?]", "_");
			
			//이미 목록에 있는 항목은 추가하지 않는다.
			for(int i=0 ; i<downloadList.size() ; i++){
		    	// An item counts as a duplicate only when id, changed name and size string all
		    	// match; the same code with a different size is added again.
		    	if (((SessionInfo)downloadList.get(i)).getId().equals(code) && ((SessionInfo)downloadList.get(i)).getName().equals(filename) && ((SessionInfo)downloadList.get(i)).getCurrent().equals(filesize)){
		    		return false;
		    	}
		
		    }
			
            // Every item from this page is built with the search file type; startDownloadAll later
            // reads its owner, location, tag, cost, type code and label.
            SessionInfo info =  new SessionInfo(code, filename, filesize, "", "N", "N", "0", false, "", ItemType.TYPE_SEARCH_FILE, "0", true, 0);
		    downloadList.add(info);
			
			return true;
		}
		
		/**
		 * Reports how many items are already in the native download list, so the page can check
		 * room before adding.
		 */
		@JavascriptInterface
		public synchronized int GetDownListCount() {
			return V2Fragment2.downloadFragment.getItemCount();
		}
		
		@JavascriptInterface
		public synchronized boolean AppDownStart() {
			// An empty list only shows a toast; otherwise MSG_FILENET_DOWNSTART makes
			// startDownloadAll run on the handler's thread; true is returned either way.
			if(downloadList.size() > 0) {
				handler.sendEmptyMessage(MSG_FILENET_DOWNSTART);			    
			    
			} else {
                NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_searchweb_msg), Toast.LENGTH_SHORT);
			}
				    
			return true;
		}
		
		@JavascriptInterface
		public synchronized boolean AppListReset() {
			downloadList.clear();
		    
		    return true;
		}
				
		/**
		 * These four methods only show their arguments in a toast and do nothing else.
		 */
		@JavascriptInterface
		public synchronized void down(String down_url) {
			NetFileApp.showToast(NetFileApp.appContext, "down:" + down_url, Toast.LENGTH_SHORT);
		}
		
		@JavascriptInterface
		public synchronized void DownloadContentInfo(String code, String code_nm, String filesize) {
			NetFileApp.showToast(NetFileApp.appContext, "DownloadContentInfo:" + code + ":" + code_nm + ":" + filesize, Toast.LENGTH_SHORT);
		}
		
		@JavascriptInterface
		public synchronized void jjim(String jjim_url) {
			NetFileApp.showToast(NetFileApp.appContext, "jjim:" + jjim_url, Toast.LENGTH_SHORT);
		}
		
		@JavascriptInterface
		public synchronized void AddFriend(String code_nm) {
			NetFileApp.showToast(NetFileApp.appContext, "AddFriend:" + code_nm, Toast.LENGTH_SHORT);
		}
		
		/**
		 * Posts MSG_SHOW_PROGRESS with the text in obj and the timeout seconds in arg1 after a 10
		 * ms delay, since dialogs must be built on the UI thread.
		 */
		@JavascriptInterface
		public synchronized void Progress_start(String msg, int timeout) {
			Message msgnet = Message.obtain(handler, MSG_SHOW_PROGRESS);
			msgnet.obj = msg;
			msgnet.arg1 = timeout;
			handler.sendMessageDelayed(msgnet, 10);
		}
		
		/**
		 * Hides this fragment's progress and also sends message 3333 to MyfolderActivity's
		 * handler.
		 */
		@JavascriptInterface
		public synchronized void Progress_end() {
			Message msgnet = Message.obtain(handler, MSG_HIDE_PROGRESS);
	    	
			handler.sendMessageDelayed(msgnet, 10);
	    	
	    	Message uimsg = MyfolderActivity.instance.messageHandler.obtainMessage();
	    	uimsg.what = 3333;
	    	
			MyfolderActivity.instance.messageHandler.sendMessageDelayed(uimsg, 10);
		}
		
		/**
		 * Only records the failure; onPageFinished acts on it once the current page is done.
		 */
		@JavascriptInterface
		public synchronized void AdultCertiError() {
			adultCertiFailed = true;
		}
		
		/**
		 * Posts the page's list mode to MSG_SET_BUTTON_MODE, where setModeButtons treats 0 as the
		 * main list and any other value as the sub list.
		 */
		@JavascriptInterface
		public synchronized void SetButtonPosion(int mode) {
			Message msg = Message.obtain(handler, MSG_SET_BUTTON_MODE);
	    	msg.arg1 = mode;
	    	
	    	handler.sendMessageDelayed(msg, 10);
		}
		
		/**
		 * Lets the page ask for a connectivity check; when offline it sets loadFailed right away
		 * and posts MSG_SHOW_OFFLINE to show the offline panel.
		 */
		@JavascriptInterface
		public synchronized void InterNetCheck() {
			if(!FileNetUtils.isNetworkConnected(NetFileApp.appContext)) {
				loadFailed = true;
				
				Message uimsg = Message.obtain(handler, MSG_SHOW_OFFLINE);
				handler.sendMessageDelayed(uimsg, 10);
			}
		}
		
		/**
		 * Forwards a logout to MainTabNew's handler as message 5003.
		 */
		@JavascriptInterface
		public synchronized void MyfolderLogout() {
			Message uimsg = Message.obtain(MainTabNew.instance.handler, 5003);
	    	MainTabNew.instance.handler.sendMessage(uimsg);
		}
    }   
    
	/**
	 * Builds a new GuideDialog on each call; it cannot be dismissed by back or outside touch, only
	 * by its buttons.
	 */
	public void showGuideDialog() {
		Dialog dialog = new GuideDialog(getActivity());
		dialog.setCancelable(false);
		if(dialog.isShowing()) return;
		dialog.show();
	}
	
	/**
	 * Each call replaces addListDialog with a new ProgressPopup whose max is the number of items
	 * about to be added.
	 */
	public void showAddListDialog(int max) {
		if(addListDialog == null) {
			addListDialog = new ProgressPopup(hostActivity);
		} else {
			addListDialog = null;
			addListDialog = new ProgressPopup(hostActivity);
		}
		
		addListDialog.setTitle(this.getString(R.string.txt_addlist_msg));
		addListDialog.setMaxValue(max);
		addListDialog.setCancelable(false);
		
		if(!addListDialog.isShowing()) addListDialog.show();
	}
	
	/**
	 * Runs on the handler's thread after AppDownStart; it checks the 1000 item limit, may reorder
	 * the list, and then adds items on a worker thread.
	 */
	public void startDownloadAll() {
		int currentDownCount = V2Fragment2.downloadFragment.getItemCount();
		
		// The limit counts existing plus new items, for example 990 listed plus 15 selected is
		// 1005, so nothing is added and MainTabNew gets message 1004 with the text.
		if(currentDownCount + downloadList.size() > 1000) {
			Message uimsg = Message.obtain(MainTabNew.instance.handler, 1004);
			uimsg.obj = "다운목록에 저장할 수 있는 최대 개수를 초과하였습니다.\n다운로드를 완료하시거나 목록 삭제후 재시도해 주세요.";
			MainTabNew.instance.handler.sendMessage(uimsg);
		} else {
			
			// With subtitleFirst, items whose category is "smi" or "images" go to the front in
			// their original order, for example [a.avi, a.smi, b.jpg] becomes [a.smi, b.jpg,
			// a.avi].
			if(NetFileApp.subtitleFirst) {
				ArrayList<SessionInfo> subtitleImageList = new ArrayList<SessionInfo>();
				ArrayList<SessionInfo> normalList = new ArrayList<SessionInfo>();

				for(int i=0; i<downloadList.size(); i++) {
					String type = FileNetUtils.getFileCategory(((SessionInfo)downloadList.get(i)).getName());

					if(type.equals("smi") || type.equals("images")) subtitleImageList.add(((SessionInfo)downloadList.get(i)));
					else normalList.add(((SessionInfo)downloadList.get(i)));
				}

				downloadList.clear();

				downloadList.addAll(subtitleImageList);
				downloadList.addAll(normalList);
			}

			if(downloadList.size() > 0) {
				showAddListDialog(downloadList.size());

				// The worker resets the counters, then holds DownloadListFragment's lock for the
				// whole loop, which it releases only after the done messages are posted.
				new Thread(new Runnable() {
					public void run() {
						normalDoneCount = 0;
						specialDoneCount = 0;
						processedCount = 0;
						errorOccurred = false;
						DownloadListFragment.instance.acquireLock();
						for(int i=0; i<downloadList.size(); i++) {
							Log.e("down count : ", Integer.toString(i));
                            processedCount++;
							// Owner "Y" items count as special and owner "X" items are skipped;
							// any other owner counts as normal; a false return from
							// addDownloadItem only sets errorOccurred.
							if(((SessionInfo)downloadList.get(i)).getOwner().equals("Y")) {
								if(DownloadListFragment.instance.addDownloadItem(NetFileApp.loginId, ((SessionInfo)downloadList.get(i)).getId(), ((SessionInfo)downloadList.get(i)).getName(), ((SessionInfo)downloadList.get(i)).getCurrent(), ((SessionInfo)downloadList.get(i)).getOwner(), ((SessionInfo)downloadList.get(i)).getLocation(), ((SessionInfo)downloadList.get(i)).getTag(),NetFileApp.savePath, FileNetUtils.getCurrentDate(), ((SessionInfo)downloadList.get(i)).getCost(), true, ((SessionInfo)downloadList.get(i)).getType().getCode(), ((SessionInfo)downloadList.get(i)).getLabel())) {
									specialDoneCount++;
								} else {
									errorOccurred = true;
								}
							} else if(!((SessionInfo)downloadList.get(i)).getOwner().equals("X")) {
								if(DownloadListFragment.instance.addDownloadItem(NetFileApp.loginId, ((SessionInfo)downloadList.get(i)).getId(), ((SessionInfo)downloadList.get(i)).getName(), ((SessionInfo)downloadList.get(i)).getCurrent(), ((SessionInfo)downloadList.get(i)).getOwner(), ((SessionInfo)downloadList.get(i)).getLocation(), ((SessionInfo)downloadList.get(i)).getTag(),NetFileApp.savePath, FileNetUtils.getCurrentDate(), ((SessionInfo)downloadList.get(i)).getCost(), true, ((SessionInfo)downloadList.get(i)).getType().getCode(), ((SessionInfo)downloadList.get(i)).getLabel())) {
									normalDoneCount++;
								} else {
									errorOccurred = true;
								}
							}

                            // Reports every item while i is below 10, then only when i is a
                            // multiple of i / 10, plus the last item; for example i=25 gives 25 %
                            // 2 = 1 and is skipped, while i=26 is reported.
                            if (i / 10 == 0 || (i / 10 > 0 && (i % (i / 10) == 0 || downloadList.size() - 1 == i))) {
                                Message msg = Message.obtain(handler, MSG_DOWNLIST_ADDING);
                                msg.arg1 = processedCount;
                                msg.obj = ((SessionInfo) downloadList.get(i)).getName();

                                handler.sendMessageDelayed(msg, 10);
                            }
						}
						
						// Posted after the loop, so MSG_DOWNLIST_DONE reads final counters;
						// DownloadListFragment also gets message 4007.
						handler.sendEmptyMessageDelayed(MSG_DOWNLIST_DONE, 10);
						DownloadListFragment.instance.handler.sendEmptyMessageDelayed(4007, 10);
						DownloadListFragment.instance.releaseLock();
					}
				}).start();
			}
		}
	}
	
	/**
	 * Stores the mode used by the list button listeners; only 0 disables the back button, and any
	 * other value becomes mode 1.
	 */
	public void setModeButtons(int newMode) {
		if(newMode == 0) {
			mode = 0;
			
			selectAllButton.setEnabled(true);			
			unselectAllButton.setEnabled(true);			
			backButton.setEnabled(false);
		} else{
			mode = 1;
			
			selectAllButton.setEnabled(true);
			unselectAllButton.setEnabled(true);
			backButton.setEnabled(true);
		}
		
		jjimButton.setEnabled(true);
		downloadButton.setEnabled(true);
	}
	
	/**
	 * Switches between the list (WebView plus bottom buttons) and messageText; each view is
	 * null-checked, so it can be called before onCreateView has found them.
	 */
	public void setListVisible(boolean visible) {
		if(visible) {
			if(messageText != null) messageText.setVisibility(View.GONE);
			if(bottomLayout != null) bottomLayout.setVisibility(View.VISIBLE);
			if(webView != null) webView.setVisibility(View.VISIBLE);
		} else {
			if(messageText != null) messageText.setVisibility(View.VISIBLE);
			if(bottomLayout != null) bottomLayout.setVisibility(View.GONE);
			if(webView != null) webView.setVisibility(View.GONE);
		}
	}
	
	
	
    /**
     * Built with the default Handler constructor, so it runs on the Looper of the thread that
     * constructs the fragment, where all JsBridge UI requests end up.
     */
    public Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {			
			switch(msg.what) {
			case MSG_MYFOLDER_LOGOUT:
				markPageLoaded();
				Log.e("TCP", "MSG_MYFOLDER_LOGOUT");
				//아래 친구추가 처리로 이어진다.
			case MSG_ADD_FRIEND:
				// MSG_ADD_FRIEND expects a TextHolder in obj; the dialog shows the second value as
				// its text and sends the first back as the friend id on OK.
				NetFileApp.dismissLoading();
				TextHolder textHolder =(TextHolder) msg.obj;
				String userId = textHolder.first;
				String userName = textHolder.second;
				
				OkCancelDialog dialog = new OkCancelDialog(getHostActivity(NetFileWebActivity.this));
				
				dialog.setMessage(userId, userName);
				dialog.setCancelable(false);
				
				dialog.show();
				break;
			case MSG_FRIEND_ADDED:
				String friendId = (String)msg.obj;
				// The friend id is put inside single quotes in a javascript: URL, so the page's
				// callAjaxAddUser receives it as a string literal.
				webView.loadUrl("javascript:callAjaxAddUser('" + friendId + "')");
				break;
			case MSG_DOWNLIST_DONE:				
				// The refresh and the guide or toast happen only when at least one item was added;
				// the error toast is shown independently, so both can appear.
				if(normalDoneCount + specialDoneCount > 0) {
					DownloadListFragment.instance.refreshList();
					
					// The guide dialog appears while the getDownActMove preference is false;
					// checking its box stores true and later runs show the toast instead.
					if(!NetFileApp.prefs.getDownActMove()) showGuideDialog();
					else NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_str2), Toast.LENGTH_LONG);
				}		
				if(errorOccurred) NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_str1), Toast.LENGTH_LONG);
				break;
			case MSG_HIDE_PROGRESS:
				hideProgress();
				break;
			// arg1 carries processedCount and obj the file name; addListDialog must already exist,
			// which showAddListDialog ensures before the worker starts.
			case MSG_DOWNLIST_ADDING:
				int count = msg.arg1;
				String filename = (String)msg.obj;

				addListDialog.updateProgress(count, filename);
				break;
			// getActivity is read when the message arrives, 10 ms after Progress_start posted it.
			case MSG_SHOW_PROGRESS:
				String progressText = (String)msg.obj;
				int timeout = msg.arg1;
				showProgress(getActivity(), progressText, timeout);
				break;
			case MSG_DISCONNECT_NETWORK:
				String msg_text = (String)msg.obj;
				NetFileApp.showToast(NetFileApp.appContext, msg_text, Toast.LENGTH_SHORT);
				break;
			case MSG_FILENET_DOWNSTART:
				startDownloadAll();
				break;
			// This local mode only passes arg1 on; setModeButtons updates the field.
			case MSG_SET_BUTTON_MODE:
				int mode = msg.arg1;
				setModeButtons(mode);
				break;
			// Same swap as the offline branch of onReceivedError; loadFailed was already set in
			// InterNetCheck.
			case MSG_SHOW_OFFLINE:
				webView.setVisibility(View.GONE);
				getEtcLayout(NetFileWebActivity.this).setVisibility(View.VISIBLE);
				webView.invalidate();
				break;
			}	
	    }
    };
    
    
    
    /**
     * Confirmation dialog for adding a friend; setMessage must be called before show because
     * onCreate reads messageText when it first builds the view.
     */
    class OkCancelDialog extends Dialog {
    	
    	String friendId = "", messageText = "";
    	
    	TextView textView = null;

		Button okButton = null;
	    Button cancelButton = null;
	    	    
		private void onCancelClicked(View v) {
			this.dismiss();
		}
	
		private void onOkClicked(View v) {
			// An empty friend id closes the dialog without sending MSG_FRIEND_ADDED.
			if(!friendId.equals("")) {
				Message msg = Message.obtain(handler, MSG_FRIEND_ADDED);
	    		msg.obj = friendId;
	    		handler.sendMessage(msg);
			}
			
			this.dismiss();
		}
		
		
    	
    	public void setMessage(String newFriendId, String newMessageText) {
	    	friendId = newFriendId;
			messageText = newMessageText;	    		
    	}

    	public OkCancelDialog(Context context) {
    		super(context);
    	}

    	/**
    	 * The window background is made transparent and the title bar removed, so only the custom
    	 * layout is visible; the same is done in the other dialogs.
    	 */
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {

    		super.onCreate(savedInstanceState);

    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		getWindow().setBackgroundDrawable(new ColorDrawable(0));

    		setContentView(R.layout.messagebox_okcancel_layout);
    		
    		textView = findViewById(R.id.id_msgbox2_text);
    		
    		textView.setText(messageText);
    		
    		okButton = findViewById(R.id.id_msgbox2_ok);
            cancelButton = findViewById(R.id.id_msgbox2_cancel);
            
            cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onCancelClicked(v);
				}
			});
            
            okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onOkClicked(v);
				}
			});
    		
    		setOnDismissListener(new OnDismissListener() {
    			
    			@Override
    			public void onDismiss(DialogInterface dialog) {
    				NetFileWebActivity.onDismissed(dialog);
    			}
    		});
    	}
    }

    /**
     * Shown after items are added; OK switches the main pager to page 3, and the checkbox stores
     * the preference that later suppresses this dialog.
     */
    public class GuideDialog extends Dialog {

        Button okButton = null;
        Button cancelButton = null;
        CheckBox dontShowCheckBox = null;

        public GuideDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));

            setContentView(R.layout.guide_layout);

            okButton = findViewById(R.id.btnGuidOk);
            cancelButton = findViewById(R.id.btnGuideCancel);
            dontShowCheckBox = findViewById(R.id.chkGuideView);

            // The checkbox starts from the stored preference; clicking it saves the new state and
            // closes the dialog right away.
            dontShowCheckBox.setChecked(NetFileApp.prefs.getDownActMove());

            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    V2Fragment2.mainPager.setCurrentItem(3, false);

                    dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            dontShowCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox)v;

                    NetFileApp.prefs.setDownActMove(checkBox.isChecked());
                    dismiss();
                }
            });

            setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

        }
    }
    
    /**
     * Progress dialog for adding items to the download list; setTitle and setMaxValue must come
     * before show, since onCreate reads the title and updateProgress divides by maxValue.
     */
    public class ProgressPopup extends Dialog {
    	
    	int maxValue = 0;
    	
    	String title = "";
    	
    	TextView titleView = null;
    	TextView messageView = null;
    	TextView countView = null;
    	ProgressBar progressBar = null;
    	Button closeButton = null;
    	
	    public void setMaxValue(int newMaxValue) {
	    	maxValue = newMaxValue;
	    }
	    
	    /**
	     * The percent uses integer math, for example count 3 of max 12 gives 100*3/12 = 25; when
	     * count reaches maxValue the close button is shown and the dialog is dismissed.
	     */
	    public void updateProgress(int count, String message) {
	    	if(maxValue == count) {
	    		closeButton.setVisibility(View.VISIBLE);
	    		this.dismiss();
	    	}
	    	
	    	int percent = 100*count/maxValue;
	    	
	    	progressBar.setProgress(percent);
	    	messageView.setText(message);
	    	countView.setText(count + "/" + maxValue);
	    }

    	/**
    	 * Only stores the title; onCreate applies it unless it is empty, in which case the
    	 * layout's own title text stays.
    	 */
    	public void setTitle(String newTitle) {
    		title = newTitle;    		
    	}

    	public ProgressPopup(Context context) {
    		super(context);
    	}

    	@Override
    	protected void onCreate(Bundle savedInstanceState) {

    		super.onCreate(savedInstanceState);

    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		getWindow().setBackgroundDrawable(new ColorDrawable(0));

    		setContentView(R.layout.progress_layout);

    		titleView = findViewById(R.id.idProgress_title);
    		messageView = findViewById(R.id.idProgress_text);
    		countView = findViewById(R.id.idProgress_bartext);
    		progressBar = findViewById(R.id.idProgress_bar);
    		closeButton = findViewById(R.id.idProgress_close);
    		
    		progressBar.setMax(100);
             
    		if(!title.equals("")) titleView.setText(title);

    		// The close button stays hidden until updateProgress reaches the max count.
    		closeButton.setVisibility(View.GONE);
    		
    		closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();					
				}
			});

    		setOnDismissListener(new OnDismissListener() {

    			@Override
    			public void onDismiss(DialogInterface dialog) {

    			}
    		});
    	}
    }
    
    /**
     * Timer callback that runs on the Timer's thread and posts MSG_HIDE_PROGRESS, leaving the hide
     * itself to the handler.
     */
    class TimeoutTask extends TimerTask
	{
		
		public TimeoutTask() {
			super();			
		}
		
		@Override
		public void run() {			
			handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 10);
		}		
	}

	/**
	 * Cancelling discards all tasks scheduled on the Timer; nulling the field makes the next
	 * startTimeoutTimer create a new one.
	 */
	public void cancelTimeoutTimer()
	{
		if( timeoutTimer != null ) timeoutTimer.cancel();
		timeoutTimer = null;
	}


	/**
	 * Schedules at a fixed rate with the same delay and period, so the first run comes after msec;
	 * the hideProgress it causes cancels the timer, which stops the later runs.
	 */
	public void startTimeoutTimer(int msec)
	{
		if( timeoutTimer == null )
			timeoutTimer = new Timer();

		TimeoutTask timeoutTask = new TimeoutTask();
		timeoutTimer.scheduleAtFixedRate(timeoutTask, msec, msec);
	}


	/**
	 * Starts EtcWebviewActivity in a new task with the URL as the "URL" extra; this is the path
	 * for links that leave the service hosts and for the certification pages.
	 */
	void openEtcWebview(String url) {
    	Intent intent = new Intent(NetFileApp.appContext, EtcWebviewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("URL", url);
		
		startActivity(intent);
	}

	/**
	 * Any exception from starting the settings activity is swallowed, so the user just stays on
	 * the offline panel.
	 */
	public void openSettings(String action) {
		try {
			Intent intent = new Intent(action);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(intent, 2000);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns early when the view has not been created yet, since webView is null until the first
	 * onCreateView.
	 */
	public void reloadSearchPage() {
		if(webView == null) return;
    	
		if(NetFileApp.loginSession.getType().equals("A")) {
			setListVisible(true);
            String viewUrl = "https://www.webdisk.example/m_app/search_list.jsp?user_id=" + NetFileApp.loginId + "&ver=2.2.2&showFriendButton=y";

			webView.loadUrl(viewUrl);
		} else {
			cancelTimeoutTimer();
			setListVisible(false);
			messageText.setText(Html.fromHtml(getString(R.string.html_adult_guide_text)));
		}
    }

	/**
	 * Called before MSG_MYFOLDER_LOGOUT is handled, so the 30 second watchdog will not stop a page
	 * that has already moved on.
	 */
	public void markPageLoaded(){
		pageLoading = false;
	}
    
}
