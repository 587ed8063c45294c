/*
 * Shows a text file as pages. onCreate reads the file with a detected charset into the shared
 * static content, measures the screen and creates a TextPager bound to the book view and the
 * page-number view. If the intent's saved position is past 100 pages or 200000 bytes, a
 * ReadChoiceDialog is shown first and pagination starts only when it is dismissed. messageHandler
 * reacts to codes 8000 to 8003, where 8003 continues paging and may jump once to readIndex. Taps
 * on the edge zones turn pages, and a long press opens PageMoveDialog so the user can type a page
 * number.
 */
package com.belneTra;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import reader.ComicInfo;
import reader.TextPager;

import util.CharsetDetector;
import util.DetectionResult;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Timer;

public class TextviewActivity extends Activity {
	/**
	 * These fields are static so the dialogs, the handler and other classes can reach them without
	 * a reference to this activity; onCreate sets each of them again.
	 */
	public static TextView textBook;
	static TextView pageView;
	private static TextPager pager;
	private Display display;
	public static ComicInfo contentInfo;
	static String content;

	//==== Dialog ====//
	public ProgressDialog loadingDialog;
	/**
	 * Set in onCreate before either dialog is built, because both dialogs and the dismiss listener
	 * use it as their context.
	 */
	public static TextviewActivity instance;
	
	//==== Reading Condition ====//
	//1. 텍스트 읽기시 읽어들일 용량 & 인덱스 설정 조건
	//2. 헤더부터 스킵읽기 선택 조건
	public static int readIndex; //100 초과 시 읽기 방식 선택
	public static long readSize; //200000 초과 시 읽기 방식 선택
	
	public static int linesPerPage;
	public static int charsPerLine;
	
	/**
	 * Defaults to true, so when no choice dialog appears, message 8003 may still jump to
	 * readIndex.
	 */
	public static boolean continueReading = true;
	String filePath;
	
	//==== Encoders ====//
	static CharsetEncoder asciiEncoder =
			Charset.forName("US-ASCII").newEncoder();
	static CharsetEncoder utf8Encoder =
			Charset.forName("UTF-8").newEncoder();
	static CharsetEncoder utf16Encoder =
			Charset.forName("UTF-16").newEncoder();
	static CharsetEncoder eucKrEncoder =
			Charset.forName("euc-kr").newEncoder();
	
	final String encodings[] = {
		"US-ASCII", // 0
		"ISO-8859-1", // 1
		"UTF-8", // 2
		"UTF-16BE", // 3
		"UTF-16LE", // 4
		"UTF-16" // 5
	};
    public Rect screenRect;
    
    static TextPager getPager() {
        return pager;
    }

    /**
     * Returns a third of the screen height, e.g. 1920 px gives 640; a height of 10 px or less
     * returns the full height.
     */
    public int getTapZoneHeight() {
    	int height = screenRect.height();
    	if (height > 10)
    		return (screenRect.height() / 3);
    	else
    		return screenRect.height();
    }
    /**
     * Returns a quarter of the screen width, e.g. 1080 px gives 270; a width of 10 px or less
     * returns the full width.
     */
    public int getTapZoneWidth() {
    	int width = screenRect.width();
    	if (width > 10)
    		return (screenRect.width() / 4);
    	else
    		return screenRect.width();        	
    }
    
	/**
	 * Divides the display height, less both vertical margins, by one line's font height and keeps
	 * two lines spare. With 1920 px, margins of 32 and a line height of 56: 1888/56 = 33.7,
	 * truncated to 33, gives 31.
	 */
	private int calcLinesPerPage(TextView textView) {
		float verticalMargin = getResources().getDimension(R.dimen.activity_vertical_margin) * 2;
		int height = display.getHeight();
		Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
		float textHeight = Math.abs(fm.top - fm.bottom);
		int count = (int) ((height - verticalMargin) / textHeight);
		return count - 2;
	}

	//고정폭 글꼴 사용을 가정하고 pt 당 1 픽셀로 가정한다.
	private int calcCharsPerLine() {
		float horizontalMargin = getResources().getDimension(R.dimen.activity_horizontal_margin) * 2;
		int width = display.getWidth();
		// The result is in pixels, not characters, e.g. 1080 - 32 = 1048.
		return (int) (width - horizontalMargin);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textview);
		instance = this;
		// Reset here because the static value can still hold a choice made on an earlier screen.
		continueReading = true;
		Intent intent = getIntent();
		// The intent must carry extras. READ_INDEX and READ_SIZE default to 0 when absent, which
		// leads to immediate pagination.
		String path = intent.getExtras().getString("CONTENT");
	    readIndex = intent.getExtras().getInt("READ_INDEX"); 
	    readSize  = intent.getExtras().getLong("READ_SIZE"); 

		contentInfo = new ComicInfo(path);
		pageView = (TextView) findViewById(R.id.idpage);
		pageView.setTypeface(Typeface.DEFAULT);
		pageView.setTextSize(14);

		textBook = (TextView) findViewById(R.id.idTextBook);
		textBook.setTypeface(Typeface.DEFAULT);
		textBook.setTextSize(16);
		textBook.setMovementMethod(new ScrollingMovementMethod());
		// Must be set before screenRect and calcLinesPerPage, which both read the display size.
		display = getWindowManager().getDefaultDisplay();
        screenRect = new Rect(0, 0, display.getWidth(), display.getHeight());
		pager = new TextPager(textBook, pageView);
		filePath = path;
		// The file is read on the UI thread before paging, and an I/O error gives an empty string.
		content = readFileText(path);
		linesPerPage = calcLinesPerPage(textBook);
		charsPerLine = calcCharsPerLine();


		// 100 페이지 또는 200000 바이트 넘게 읽었던 경우
		//스킵읽기 or 헤더부터 처음 읽기 선택
		if ((readIndex <= 100) && (readSize <= 200000L)) {
			paginate(content);
		} else {
			Dialog dialog = new ReadChoiceDialog(instance);
			// The dialog cannot be cancelled, so the user must press one of its buttons; each
			// button sets continueReading before the dismiss listener paginates.
			dialog.setCancelable(false);
			dialog.show();
		}
		
		textBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});
		
		textBook.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showPageMoveDialog();
				// Returning false marks the long press as not consumed.
				return false;
			}
		});

		/*
		 * touch zone paging: top/left zones go back, bottom/right zones go forward
		 */
		textBook.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP turns pages. Every path returns false, so the TextView still
				// handles the event itself, including scrolling and long presses.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Uses screen coordinates. With a 1920x1080 screen, the zones are 640 px high
					// and 270 px wide. rawY 1500 is at or past 1280, so the next page; rawY 900
					// with rawX 1000 (at or past 810) gives the next page; rawY 900 with rawX 500
					// does nothing; rawY 900 with rawX 100 gives the previous page; rawY 300 gives
					// the previous page.
					if ((int) event.getRawY() > getTapZoneHeight()) {
						if ((int) event.getRawY() >= screenRect.height()
								- getTapZoneHeight()) {
							// next
							getPager().nextPage();
							return false;
						}

						if ((int) event.getRawX() > getTapZoneWidth()) {
							if ((int) event.getRawX() >= screenRect.width()
									- getTapZoneWidth())
							{
								// next
								getPager().nextPage();
								return false;
							}
							// middle: no paging
							return false;
						}
					}
					//previous
					getPager().previousPage();
					return false;
				}
				return false;
			}
		});
	}

	/*
	 * Read File Text method
	 */
	public String readFileText(String filePath) {
		// Every line gets a trailing "\n", so line endings become "\n" and a non-empty file always
		// ends with one.
		StringBuffer text = new StringBuffer();

		try {
			BufferedReader reader;
			InputStream inputStream = new FileInputStream(filePath);
			CharsetDetector charsetDetector = new CharsetDetector(inputStream, false, DetectionResult.LOW_LIMIT, DetectionResult.HIGH_LIMIT, DetectionResult.SAMPLE_SIZE, DetectionResult.MIN_BYTES, DetectionResult.MAX_BYTES);
			DetectionResult resultCharset = charsetDetector.detect();
			String currCharset;
			// The detector's charset name is used when it finds one; otherwise EUC-KR is assumed.
			if (resultCharset != null) currCharset = resultCharset.getCharsetName();
			 else currCharset = "EUC-KR";

			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so the method returns "".
			reader = new BufferedReader(new InputStreamReader(inputStream, currCharset));
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line + "\n");
			}
			reader.close();
			inputStream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			return "";
		}
		return text.toString();
	}
	
	public void showPageMoveDialog() {
		// pager is null until the first onCreate.
		if(pager != null) {
			Dialog pDialog = new PageMoveDialog(instance);
			pDialog.show();
		}
	}
	
	/**
	 * Shows the current page counted from 1 and converts a typed page number back to the pager's
	 * 0-based index.
	 */
	public class PageMoveDialog extends Dialog {

		public PageMoveDialog(Context context) {
			super(context);
		}

		TextView pageInfoView = null;
		EditText pageNumberEdit = null;
		Button okButton = null;
		Button cancelButton = null;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.comic_page_move);

			pageInfoView = (TextView) findViewById(R.id.comic_gotopage_pageinfostring);
			// currentPage is 0-based, so 0 is shown as page 1.
			pageInfoView.setText("현재 페이지 ("+(getPager().currentPage+1)+")");
			
			cancelButton = (Button) findViewById(R.id.idbtnMovepageCancel);
			okButton = (Button) findViewById(R.id.idbtnMovepageOK);
			pageNumberEdit = (EditText) findViewById(R.id.edittext_page_goto_number);
			
			pageNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the Done action applies the entry and closes the dialog; other editor
					// actions leave it open.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						do {
							String pageValue = pageNumberEdit.getText().toString();
							pageValue.trim();
							int page = -1;
							if (pageValue.length() > 0) {
								boolean failed = false;
								try {
									page = Integer.parseInt(pageValue);
								} catch (Exception e) {
									failed = true;
								}
							
								// Accepts decimal input by truncating it, e.g. "7.9" fails
								// Integer.parseInt, gives 7, and leads to goToPage(6).
								if (failed) {
									try
									{
										float p = Float.parseFloat(pageValue);
										page = (int)p;
									} catch (Exception e)
									{
									}
								}
								// Converts from 1-based to 0-based: "12" calls goToPage(11).
								getPager().goToPage(page - 1);
							}
						} while (false);
						dismiss();
					}
					return false;
				}
			});		

			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					do {
						String pageValue = pageNumberEdit.getText().toString();
						pageValue.trim();
						int page = -1;
						if (pageValue.length() > 0) {
							boolean failed = false;
							try {
								page = Integer.parseInt(pageValue);
							} catch (Exception e) {
								failed = true;
							}
						
							if (failed) {
								try
								{
									float p = Float.parseFloat(pageValue);
									page = (int)p;
								} catch (Exception e)
								{
								}
							}
							// Same parsing as the Done action: "12" goes to index 11 and "7.9"
							// goes to index 6.
							getPager().goToPage(page - 1);
						}
					} while (false);
					dismiss();
				}

			});

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}

			});

			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// Starts from the window's current attributes so only the size changes; the dialog
			// then wraps its layout.
			params.copyFrom(getWindow().getAttributes());
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(params);
			// Opens the soft keyboard with the dialog so a number can be typed at once.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		
	}
	
	public void dismissLoading() {
		if(loadingDialog != null)
			loadingDialog.dismiss();
		
		// V2Fragment1.handleBackKey handles the back key only while this flag is true.
		NetFileApp.noLoadingView = true;
	}
	
	
	public class ReadChoiceDialog extends Dialog {
		public ReadChoiceDialog(Context context) {
			super(context);
		}

		Button	headButton = null;
		Button	skipButton = null;

		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The transparent background leaves only the drawn content of pselect_layout visible.
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

			setContentView(R.layout.pselect_layout);
			
			headButton = (Button) findViewById(R.id.idbtnHead);
			skipButton = (Button) findViewById(R.id.idbtnSkip);

			// Fresh parameters set only wrap-content sizing and centring.
			WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
			wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wmlp.gravity = Gravity.CENTER;
			getWindow().setAttributes(wmlp);

			headButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads from the start: with false, 8003 never jumps.
					continueReading = false;
					dismiss();
				}
			});
			
			skipButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Skips to the saved page. Read by message 8003: true lets the pager jump to
					// readIndex once enough pages exist.
					continueReading = true;
					dismiss();
				}
			});

			// Pagination starts here for both buttons, after continueReading has been set.
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					instance.paginate(content);
				}
			});

		}

	}

	void paginate(String content) {
		// The load listener ignores completion; page moves come from messageHandler cases 8002 and
		// 8003.
		pager.load(content,
				new TextPager.LoadListener() {
			@Override
			public void onPaginated() {
				// Do nothing.
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears the static text so it is not kept after this activity ends.
		content = "";
		pager.release();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consumes every touch that reaches the activity without being handled by a view.
		return true;
	}



	@Override
	protected void onStart() {
		super.onStart();
	}

	public void showLoading(String message)
	{
		// Any earlier dialog is dismissed first, so only one loading dialog is shown at a time.
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;

			System.gc();
		}
		// The dialog is neither indeterminate nor cancellable, so it stays up until dismissLoading
		// runs.
		loadingDialog = ProgressDialog.show(instance, null, message, false, false);
	}
	public Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 8000: // show loading
				showLoading(getString(R.string.txt_loading_msg));
				break;
			case 8001: // dismiss loading
				dismissLoading();
				break;
			case 8002: // paginated
				// Starts the reader at the first page.
				getPager().goToPage(0);
				break;
			case 8003: // status updated
				// Paging continues before the check so that pageCount includes the new pages. With
				// readIndex 150: at pageCount 120 there is no jump, and at 160 it goes to index
				// 150.
				getPager().continuePaging();
				// Jumps to the saved index once pagination has reached it. jumpedToReadIndex keeps
				// this to a single jump.
				if (readIndex < getPager().pageCount && continueReading && jumpedToReadIndex == false){
					jumpedToReadIndex = true;
					getPager().goToPage(readIndex);
				}

				break;

			default:
				break;
			}
		}   
	};
/**
 * Starts false for each activity instance and is only ever set to true, so at most one jump
 * happens.
 */
boolean jumpedToReadIndex = false;

Timer timer = null;
View.OnLongClickListener emptyLongClickListener = new View.OnLongClickListener()
{
	@Override
	public boolean onLongClick(View v)
	{
		return false;
	}

};
}
