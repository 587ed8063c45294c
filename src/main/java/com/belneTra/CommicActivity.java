/*
 * Shows a comic archive one page at a time in a BitmapView driven by a ComicPager, and turns user
 * commands into page moves through integer message codes that the handler switches on, all on the
 * main thread. Auto paging is a loop: MSG_AUTO_PAGE starts a background thread that waits out
 * autoPageSeconds, the thread posts MSG_NEXT_PAGE, and a successful page turn posts MSG_AUTO_PAGE
 * again. The volatile fields autoPageSeconds and autoPageHalted are the only link between that
 * thread, the auto-page dialog and the lifecycle methods, which stop the loop by zeroing or
 * setting them. onCreate must wire the view and controller together before the archive is opened
 * and the saved page is restored.
 */
package com.belneTra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belneTra.comic.BitmapView;

import app.util.FileNetUtils;

import reader.ComicInfo;
import reader.ComicPager;
import reader.ZipPageSource;

public class CommicActivity extends Activity {

	/**
	 * msg.what codes for handler; MSG_FINISH and MSG_CLOSE both end the activity through finish().
	 */
	private final int MSG_FINISH = 1;
	private final int MSG_NEXT_PAGE = 2;
	public final int MSG_AUTO_PAGE = 3;
	public final int MSG_SPLIT_NONE = 11;
	public final int MSG_SPLIT_LEFT = 12;
	public final int MSG_SPLIT_RIGHT = 13;
	public final int MSG_FIRST_PAGE = 14;
	public final int MSG_LAST_PAGE = 15;
	public final int MSG_GOTO_PAGE = 16;
	public final int MSG_AUTO_PAGE_DIALOG = 17;
	public final int MSG_CLOSE = 18;

	/**
	 * Null until onCreate assigns these, which is why releaseResources checks the view and
	 * controller before using them.
	 */
	private BitmapView comicView=null;
	public ComicPager controller=null;
	ComicInfo comicSource=null;

	/**
	 * Input filter that refuses any edit whose resulting number falls outside the bounds given to
	 * the constructor.
	 */
	public class PageRangeFilter implements InputFilter {

		private int minPage;
		private int maxPage;

		/**
		 * Bounds arrive as strings and are parsed at once, so a non-numeric bound throws
		 * NumberFormatException from the constructor.
		 */
		public PageRangeFilter(String min, String max) {
			minPage = Integer.parseInt(min);
			maxPage = Integer.parseInt(max);
		}

		/**
		 * Accepts the bounds in either order, e.g. isInRange(10, 1, 5) and isInRange(1, 10, 5) are
		 * both true.
		 */
		private boolean isInRange(int bound1, int bound2, int value) {
			return bound2 > bound1 ? value >= bound1 && value <= bound2 : value >= bound2 && value <= bound1;
		}

		@Override
		public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
			try {
				// The candidate is the current text followed by the inserted characters, e.g. "1"
				// then typing "0" gives 10, accepted for 1..10, while typing another "0" gives 100
				// and is refused.
				int page = Integer.parseInt(dst.toString() + src.toString());
				if (isInRange(minPage, maxPage, page))
					return null;
			} catch (NumberFormatException e1) { }
			// Returning an empty string drops the inserted characters, which also happens for
			// non-digits because parsing fails; returning null keeps the edit as typed.
			return "";
		}
	}

	/**
	 * Copies the controller's current zero-based index into the ComicInfo loaded in onCreate.
	 */
	public void saveCurrentPage() {
		this.comicSource.pageIndex = controller.getCurrentIndex();
	}
	public void releaseResources() {
		if( comicView != null) comicView.releaseResources();
		if( controller != null ) controller.close();
	}

	/**
	 * The dialog reads comicView.controller for its label and jump, so it only opens once the view
	 * has a controller.
	 */
	public void showGotoPageDialog() {
		if( comicView.controller != null ) {
			GotoPageDialog dialog = new GotoPageDialog(this);
			dialog.show();
		}
	}

	public class GotoPageDialog extends Dialog {
		TextView pageInfoView=null;
		EditText pageNumberInput=null;
		Button okButton=null, cancelButton=null;
		public GotoPageDialog(Context context) {
			super(context);
		}
		@Override protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.comic_page_move);

			pageInfoView = (TextView) findViewById(R.id.comic_gotopage_pageinfostring);
			pageInfoView.setText(comicView.controller != null	? "현재 페이지 (" + comicView.controller.getPageLabel() + ")" : "-");
			cancelButton = (Button)findViewById(R.id.idbtnMovepageCancel);
			okButton = (Button)findViewById(R.id.idbtnMovepageOK);
			pageNumberInput = (EditText)findViewById(R.id.edittext_page_goto_number);
			pageNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Acts only on the Done key; returning false in every case leaves the editor
					// action unconsumed.
					if(actionId == EditorInfo.IME_ACTION_DONE ) {
						String str = pageNumberInput.getText().toString();
						str.trim();
						if( str.length() > 0 ) {
							// The entry is one-based: an integer is tried first, then a float
							// truncated toward zero, e.g. "12.7" gives 12 and gotoPage(11); if
							// both parses fail page stays -1 and gotoPage receives -2.
							int page = -1;
							boolean tFloat = false;
							try { page = Integer.parseInt(str); }
							catch(Exception e) { tFloat = true; }
							try { if( tFloat ) page = (int)Float.parseFloat(str); }
							catch(Exception e) { }
							if( comicView.controller != null ) comicView.controller.gotoPage(page-1);
						}
						 dismiss();
					}
					return false;
				}
			});
			// Same parse-and-jump as the Done key, then the dialog closes whether or not a number
			// was entered.
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					String str = pageNumberInput.getText().toString();
					str.trim();
					if( str.length() > 0 ) {
						int page = -1;
						boolean tFloat = false;
						try { page = Integer.parseInt(str); }
						catch(Exception e) { tFloat = true; }
						try { if( tFloat ) page = (int)Float.parseFloat(str); }
						catch(Exception e) { }
						if( comicView.controller != null ) comicView.controller.gotoPage(page-1);
					}
					dismiss();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) { dismiss(); }
			});

			// Shrinks the dialog window to its content and asks for the soft keyboard to be shown
			// when it appears.
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			final Window window = getWindow();
			params.copyFrom(window.getAttributes());
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * autoPageSeconds is the auto-page interval in seconds. autoPageHalted, while true, halts a
	 * pending wait without turning the page.
	 */
	public volatile int autoPageSeconds = 0;
	public volatile boolean autoPageHalted = false;
	/**
	 * Lets the user set the auto-page interval; while it is open the running wait is halted.
	 */
	public class AutoPageDialog extends Dialog {
		TextView pageInfoView=null;
		EditText pageInput= null;
		Button okButton=null, cancelButton=null;
		public AutoPageDialog(CommicActivity c) {
			super(c);
		}
		@Override protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.comic_autopage);

			pageInfoView = (TextView) findViewById(R.id.comic_autopage_secondvalue);
			pageInput = (EditText) findViewById(R.id.edittext_autopage_editvalue);
			cancelButton = (Button) findViewById(R.id.idbtnAutopageCancel);
			okButton = (Button) findViewById(R.id.idbtnAutopageOK);
			// Edits are limited to the range 1..10, so "0" or "11" cannot be typed.
			PageRangeFilter rangeFilter = new PageRangeFilter("1","10");
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = rangeFilter;
			pageInput.setFilters(filterArray);
			pageInput.requestFocus();
			// Makes any running wait leave its loop without turning the page; Cancel only
			// dismisses, so the halt stays set and auto paging remains stopped until OK or Done
			// clears it.
			autoPageHalted = true;
			pageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_DONE ) {
						String str = pageInput.getText().toString();
						boolean yesNumber=false;
						str.trim();
						if( str.length() > 0)
						{
							boolean tFloat = false;
							int iv = 0;
							try { iv = Integer.parseInt(str); }
							catch(Exception e) { tFloat = true; }
							try { if( tFloat ) iv = (int)Float.parseFloat(str); }
							catch(Exception e) { FileNetUtils.showCustomToast(CommicActivity.this, "정수만 입력 됩니다", 0, 0, 0); }
							// 0 turns auto paging off without restarting it; 1..10 sets the
							// interval and restarts, e.g. "3" makes the new wait post
							// MSG_NEXT_PAGE after 3000 ms.
							if(iv == 0) {
								autoPageSeconds = 0;
								}
							else if(iv > 0 && iv < 11)
								{
								yesNumber=true;
								autoPageSeconds = iv;
								}
						}
						// An empty entry keeps the previous interval and still restarts the wait
						// loop.
						if( str.length() == 0) yesNumber = true;
						autoPageHalted = false;

						if( yesNumber == true ) handler.sendEmptyMessage(MSG_AUTO_PAGE);

						dismiss();
					}
					return false;
				}
			});
			// Same rules as the Done key above, shown with the restart step.
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					String str = pageInput.getText().toString();
					boolean yesNumber=false;
					str.trim();
					if( str.length() > 0)
					{
						boolean tFloat = false;
						int iv = 0;
						try { iv = Integer.parseInt(str); }
						catch(Exception e) { tFloat = true; }
						try { if( tFloat ) iv = (int)Float.parseFloat(str); }
						catch(Exception e) { FileNetUtils.showCustomToast(CommicActivity.this, "정수만 입력 됩니다", 0, 0, 0); }
						if(iv == 0) {
							autoPageSeconds = 0;
							}
						else if(iv > 0 && iv < 11)
							{
							yesNumber=true;
							autoPageSeconds = iv;
							}
					}
					if( str.length() == 0) yesNumber = true;
					autoPageHalted = false;
					if( yesNumber == true ) handler.sendEmptyMessage(MSG_AUTO_PAGE);		// 자동으로 한장씩 자동 넘기기 쓰레드 다시 시작
					dismiss();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) { dismiss(); }
			});

			final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			final Window window = getWindow();
			params.copyFrom(window.getAttributes());
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so these
	 * cases run on the UI thread while the waits run elsewhere.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_FINISH:
					finish();
					break;
				// A non-null result from showNext keeps the auto-page chain going; a null result
				// ends it until MSG_AUTO_PAGE is sent again.
				case MSG_NEXT_PAGE:
					if(controller.showNext() != null)
						handler.sendEmptyMessage(MSG_AUTO_PAGE);
					break;
				case MSG_AUTO_PAGE: {
					// Each request gets its own thread so the busy wait never blocks the UI; the
					// thread reports back only by posting MSG_NEXT_PAGE.
					new Thread(() -> {
						waitAutoPage();
					}).start();
				}
					break;
				// The three split codes only set the controller's two direction flags in the
				// combinations shown.
				case MSG_SPLIT_NONE:
					controller.setDirection(false, false); // 방향 +
					break;
				case MSG_SPLIT_LEFT:
					controller.setDirection(true, false); // 방향 -
					break;
				case MSG_SPLIT_RIGHT:
					controller.setDirection(false, true); // 방향 한페이지단위
					break;
				case MSG_FIRST_PAGE:
					controller.gotoPage(0); // 첫페이지로
					break;
				case MSG_LAST_PAGE:
					// Page indices are zero-based, so the last page is count - 1.
					controller.gotoPage(controller.source.getCount() - 1); // 마지막 페이지로
					break;
				case MSG_GOTO_PAGE:
					showGotoPageDialog(); // 페이지이동
					break;
				case MSG_AUTO_PAGE_DIALOG:
					AutoPageDialog dialogAutoPage = new AutoPageDialog(CommicActivity.this);
					dialogAutoPage.show();
					break;
				case MSG_CLOSE:
					finish();
					break;
			}
		}

		// Busy-waits for the configured number of seconds, then requests the next page unless paused.
		private void waitAutoPage() {
			// autoPageSeconds is re-read on every pass, so setting it to 0 from onDestroy or the
			// back key ends the wait early, e.g. with 5 seconds set the loop spins until 5000 ms
			// pass or a stop arrives.
			int sec;
			long st = System.currentTimeMillis(), now;
			do {
				now = System.currentTimeMillis();
				sec = autoPageSeconds;
			} while (sec > 0 && (now - st) < (sec * 1000) && !autoPageHalted);
			// If the wait ended because autoPageHalted was set or the interval is 0, no page is turned.
			if (autoPageHalted == false && sec > 0)
				handler.sendEmptyMessage(MSG_NEXT_PAGE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			Settings.System.canWrite(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comic);
		// The view and controller need references to each other, and to this activity, before open
		// and gotoPage run.
		comicView = (BitmapView) findViewById(R.id.comicView);
		controller = new ComicPager(comicView, this);
		comicView.setController(controller);
		comicView.setComicActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		// Both extras are read without checks, so the launching intent must carry CONTENT and
		// FILETYPE.
		String content = intent.getExtras().getString("CONTENT");
		String fileType = intent.getExtras().getString("FILETYPE");
		comicSource = new ComicInfo(content);
		ZipPageSource pageSource = new ZipPageSource(comicSource);
		if (fileType.equals("zip")) {
			controller.open(pageSource, comicSource, 0, 2);
		} else {
			controller.open(pageSource, comicSource, 0, 2);
		}
		// Restores the page index held in the app-wide NetFileApp.comicInfo, then records the
		// index actually reached and the page total in this activity's ComicInfo.
		controller.gotoPage(NetFileApp.comicInfo.pageIndex);
		comicSource.pageIndex = controller.getCurrentIndex();
		comicSource.pageTotal = controller.source.getCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running auto-page wait ends without turning a page on the released controller.
		autoPageSeconds = 0;
		releaseResources();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With closeOnBack set, finish is posted 100 ms later and the interval is zeroed so a
		// pending wait exits without turning a page.
		if (keyCode == KeyEvent.KEYCODE_BACK && NetFileApp.closeOnBack) {
			Message message = Message.obtain(handler, MSG_FINISH);
			handler.sendMessageDelayed(message, 100L);
			autoPageSeconds = 0;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100) {
			int result = grantResults[0];
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
