package com.belneTra.comic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belneTra.CommicActivity;
import com.belneTra.R;

import reader.PageViewer;

public class BitmapView extends View {
	
	private Bitmap bitmap = null;
	private int splitMode = 0;
	private Rect viewRect;
	CommicActivity activity = null;

	public PageViewer controller;
	
	boolean zoomToggle = true;
	
	/** Zoom transformations */
	private float baseScale = 1.0f; // zoom to fit
	private float scale = 1.0f; // user scale
	private Matrix matrix = new Matrix(); // Default blank matrix
	/** Pan transformations */
	private PointF offset = new PointF(0, 0), savedOffset = new PointF(0, 0);
	/** Label painter */
	private String topLabel = "";
	private String bottomLabel = "";
	private Paint labelPaint = new Paint();
	private Paint textPaint = new Paint();
	private Rect textBounds = new Rect();
	private Rect labelRect = new Rect();
	
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	
	// monitors gestures and dispatches them to the appropriate methods of the
	// BitmapView
	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (controller.getPageCount() <= 0)
				return true;
			panBy(distanceX, distanceY); // move image on scroll
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (controller.getPageCount() <= 0)
				return true;
			zoomAt(e); // zoom the image about the tap location
			return true;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (controller.getPageCount() <= 0)
				return true;
			// A tap in an edge zone turns the page, unless auto paging is active. In that case the
			// tap ends auto-page mode and the page does not turn. Taps in the middle do nothing
			// here.
			if( (int)e.getRawX() <= getEdgeWidth())
			{
				if( activity.autoPageSeconds > 0)
				{
					activity.autoPageHalted = true;
					activity.autoPageSeconds = 0;
				}
				else
					controller.showPrevious();
			}
			else if(	( (int)e.getRawX() >= viewRect.width() - getEdgeWidth()) )
			{
				if( activity.autoPageSeconds > 0)
				{
					activity.autoPageHalted = true;
					activity.autoPageSeconds = 0;
				}
				else
					controller.showNext();
				
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling turns pages only at 1x zoom, so when zoomed in, swipes pan the image
			// instead.
			if (controller==null || (scale != 1.0f) || controller.getPageCount() <= 0)
				return false;
			
			// 오토페이지시 fling 동작할 때는 autopage 모드 종료
			if( activity.autoPageSeconds > 0)
			{
				activity.autoPageHalted = true;
				activity.autoPageSeconds = 0;
			}
			else
				return controller.onFling(e1, e2, velocityX, velocityY);
			
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			// The menu opens only when there is more than one page.
			if (controller!=null && controller.getPageCount() > 1) {
				showBrightnessDialog(activity);
			}
		}
	};
	
	public void showBrightnessDialog( Activity activity ) 
	{
		boolean canSetBrightness = false;
		// Write access to system settings is checked differently from API 23 on:
		// Settings.System.canWrite replaces the ordinary permission check.
		if (Build.VERSION.SDK_INT < 23) 
		{
			// 6.0 미만의 버전
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) 
			{
				// 권한이 있는 경우
				canSetBrightness = true;
			} 
			else 
			{
				// 권한이 없는 경우
				canSetBrightness = false;
			}
		}
		else
		{
			if (Settings.System.canWrite(activity))
			{
				// 권한이 있는 경우
				canSetBrightness = true;
			}
			else
			{
				// 권한이 없는 경우
				canSetBrightness = false;
			}
		}
		
		Dialog dialog;
		
		if ( canSetBrightness )
		{
			dialog = new BrightnessMenuDialog(getContext() );
			Window window = dialog.getWindow();
        	// The dim is cleared so the page stays fully visible while the brightness is being
        	// adjusted.
        	window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} 
		else
		{
			// This alert cannot be cancelled, so the user must choose. One button opens the system
			// permission screen or requests the permission. The other opens the menu anyway, with
			// the brightness bar disabled.
			dialog = new AlertDialog.Builder(BitmapView.this.activity)
					.setTitle( "알림" )
					.setMessage( "밝기 설정 권한이 거부되었습니다. 사용을 위해서는 해당 권한을 직접 허용하셔야 합니다." )
					.setNeutralButton("밝기 설정", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							if (Build.VERSION.SDK_INT >= 23) 
							{
					           Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					           intent.setData(Uri.parse("package:" + BitmapView.this.activity.getPackageName()));
					           BitmapView.this.activity.startActivityForResult(intent, 100 );
					       }
					       else
							{
								ActivityCompat.requestPermissions( BitmapView.this.activity, new String[]{ Manifest.permission.WRITE_SETTINGS }, 100 );
							}
						}
					})
					.setPositiveButton("닫기", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							Dialog dialog_menu = new BrightnessMenuDialog(getContext());
							Window window = dialog_menu.getWindow();
				        	window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							
							dialog_menu.show();
						}
					})
					.setCancelable( false )
					.create()
					;
		}
		
		dialog.show();
		
	}
	
	public class BrightnessMenuDialog extends Dialog
	{
		private int brightness; // brightness setting (0-100)
		
		private android.view.WindowManager.LayoutParams savedAttributes;
		
		SeekBar brightnessBar;
		TextView brightnessLabel;
		Button firstButton;
		Button lastButton;
		Button gotoButton;
		Button divLeftButton;
		Button divRightButton;
		Button noDivButton;
		Button autoPageButton;
		Button exitButton;
		Button closeButton;
				
		boolean canWriteSettings = false;
		
		public BrightnessMenuDialog( Context context) 
		{
			
			super(context);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			//다이얼 로그 제목 안보이게
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.comic_setting);
			

			if (Build.VERSION.SDK_INT < 23) 
			{

				// 6.0 미만의 버전
				if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
					// 권한이 있는 경우
					canWriteSettings = true;
				} else {
					// 권한이 없는 경우
					canWriteSettings = false;
				}
			}
			else
			{
				if ( Settings.System.canWrite(BitmapView.this.activity))
				{
					// 권한이 있는 경우
					canWriteSettings = true;
				}
				else
				{
					// 권한이 없는 경우
					canWriteSettings = false;
				}
			}

			//화면밝기
			brightnessLabel = (TextView) findViewById(R.id.brighttext);
			brightnessBar = (SeekBar) findViewById(R.id.ctrlScreenBar);			
			
			firstButton   = (Button) findViewById(R.id.btnMenu_first);
			lastButton    = (Button) findViewById( R.id.btnMenu_last);
			gotoButton    = (Button) findViewById( R.id.btnMenu_goto);
			divLeftButton = (Button) findViewById( R.id.btnMenu_divleft);
			divRightButton= (Button) findViewById( R.id.btnMenu_divright);
			noDivButton	  = (Button) findViewById( R.id.btnMenu_nodiv);			
			autoPageButton= (Button) findViewById( R.id.btnMenu_autopage);
			exitButton	  = (Button) findViewById( R.id.btnMenu_exit);
			closeButton	  = (Button) findViewById( R.id.btnMenu_close);
			
			firstButton.setOnClickListener( buttonClickListener);
			lastButton.setOnClickListener( buttonClickListener);
			gotoButton.setOnClickListener( buttonClickListener);
			divLeftButton.setOnClickListener( buttonClickListener);
			divRightButton.setOnClickListener( buttonClickListener);
			noDivButton.setOnClickListener( buttonClickListener);
			autoPageButton.setOnClickListener( buttonClickListener);
			exitButton.setOnClickListener( buttonClickListener);
			closeButton.setOnClickListener( buttonClickListener);
			
			brightnessBar.setMax(100);
			// Auto paging pauses while the menu is open; the dismiss listener resumes it.
			activity.autoPageHalted = true;
			
			// If the activity doesn't have the WRITE_SETTINGS permission, this
			// can't work
			if (!canWriteSettings)
				brightnessBar.setEnabled(false);
			
			// Apply the brightness when the seek bar moves.
			brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
				{
					// If we can't write settings on this system or the WRITE_SETTINGS permission
					// hasn't been granted to the calling activity, there's no reason to continue					
					if( canWriteSettings )
					{
						applyBrightness( progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) 
				{

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) 
				{

				}
			});
			
			// Remember the window attributes and show the current system brightness
            savedAttributes = getWindow().getAttributes();            
            // The bar maps 0..1 of this setting onto 0..100.
            float curBrightnessValue = android.provider.Settings.System.getFloat( activity.getContentResolver(), "screen_brightness_float", -1f);
            
			brightnessBar.setProgress( Math.round( curBrightnessValue * 100) );
			brightnessLabel.setText( "화면밝기 : (" + Math.round( curBrightnessValue*100) + "% )");
			
			//SystemBrightness 관련
			// Change the brightness mode to manual if it's currently automatic.
			try 
			{
				// While automatic mode is on, the system keeps adjusting the brightness itself, so
				// the mode is set to manual first. Without permission the setting is left alone.
				if( canWriteSettings && Settings.System.getInt( activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE ) 
						== Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
				{
					Settings.System.putInt( activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				}
			}
			catch( SettingNotFoundException snfe) 
			{
				snfe.printStackTrace();
			}
						
			setOnDismissListener(new OnDismissListener() 
			{
				@Override
				public void onDismiss(DialogInterface dialog ) 
				{					
					// The wait the menu halted starts again, unless the auto page dialog has started one meanwhile.
					if (activity.autoPageHalted && activity.autoPageSeconds > 0)
						activity.handler.sendEmptyMessage( activity.MSG_AUTO_PAGE);
					activity.autoPageHalted = false;
				}
			});
		}
		
		// Sends the activity's handler the message code of the pressed menu button
		private final View.OnClickListener buttonClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{					
				int id = v.getId();
				if (id == R.id.btnMenu_first)
				{
					activity.handler.sendEmptyMessage( activity.MSG_FIRST_PAGE);
				}
				else if (id == R.id.btnMenu_last)
				{
					activity.handler.sendEmptyMessage( activity.MSG_LAST_PAGE);
				}
				else if (id == R.id.btnMenu_goto)
				{
					activity.handler.sendEmptyMessage( activity.MSG_GOTO_PAGE);
				}
				else if (id == R.id.btnMenu_divleft)
				{
					activity.handler.sendEmptyMessage( activity.MSG_SPLIT_LEFT);
				}
				else if (id == R.id.btnMenu_divright)
				{
					activity.handler.sendEmptyMessage( activity.MSG_SPLIT_RIGHT);
				}
				else if (id == R.id.btnMenu_nodiv)
				{
					activity.handler.sendEmptyMessage( activity.MSG_SPLIT_NONE);
				}
				else if (id == R.id.btnMenu_autopage)
				{
					activity.handler.sendEmptyMessage( activity.MSG_AUTO_PAGE_DIALOG);
				}

				else if (id == R.id.btnMenu_exit)
				{
					activity.handler.sendEmptyMessage( activity.MSG_CLOSE);
				}				
				else if (id == R.id.btnMenu_close)
				{
					// the dismiss listener clears autoPageHalted after it has read it
					BrightnessMenuDialog.this.dismiss();
				}
			}
		};
		
		/** Adjust the screen brightness of this window and, when permitted, the system setting. */
        private void applyBrightness( int brightnessValue ) 
        {
        	int newBrightnessValue = brightnessValue;
        	
        	// Values below 10 become 0 and values above 100 become 100, so 7 gives 0 and 55 gives
        	// a window brightness of 0.55.
        	if (newBrightnessValue < 10)
        		newBrightnessValue = 0;
        	else
        		if (newBrightnessValue > 100)
        			newBrightnessValue = 100;
        		
        	brightness = newBrightnessValue;
        	
        	WindowManager.LayoutParams attributes = getWindow().getAttributes();
        	
        	// Set the brightness of this window
        	attributes.screenBrightness = newBrightnessValue / 100f;
        	getWindow().setAttributes(attributes);
        	
        	// The system setting is written only with permission. Without it, only this window's
        	// brightness changes.
        	if(canWriteSettings)
        	{
        		saveScreenBrightness(getContext().getContentResolver(), attributes.screenBrightness );            	
        	}
        	brightnessLabel.setText( "화면밝기 : (" + newBrightnessValue + "%)");
        }        
        
        public void saveScreenBrightness(ContentResolver contentResolver, float brightnessValue ) 
        {
        	// Written as the public 0..255 setting; the hidden float setting refuses writes from apps.
        	Uri uri = Settings.System.getUriFor( Settings.System.SCREEN_BRIGHTNESS );
        	Settings.System.putInt( contentResolver, Settings.System.SCREEN_BRIGHTNESS, Math.round( brightnessValue * 255) );
        	// Observers of this setting are told about the change.
        	contentResolver.notifyChange( uri, null );
        }
        
	}	

	// monitors scaling gestures and dispatches them to the appropriate BitmapView methods
	private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{
			scaleBy(detector.getScaleFactor()); // scale image on scale gesture
			return true;
		}
		
	};
	
	/**
	 * Zoom the image by doubling its size at the location of a double tap based
	 * on if the user is in zoom (fit-screen) or zoom mode (double) and then
	 * saving the mode
	 * 
	 * @param e
	 *            MotionEvent to get the x and y coordinates of the tap
	 */
	private void zoomAt(MotionEvent e) 
	{
		// Taps in the left or right edge zones are page-turn taps in onSingleTapUp, so a double
		// tap there does not zoom.
		if ((getEdgeWidth() >= e.getX()) || (viewRect.width() - getEdgeWidth() <= e.getX()))
		{
			return;
		}
		// A double tap zooms only from 1x. Any other state, including one reached by pinching,
		// goes back to fit-to-view.
		if (zoomToggle && (scale == 1.0f))		
		{
			savedOffset.set(offset);
			scaleBy(2.0f); // scaleBy by 2x
			// New transformation x,y = x,y of tap - 1/2 width, height of screen
			// (centers width and height of zoomed image about screen center)
			panBy((e.getX() - viewRect.width() / 2f) * 2, (e.getY() - viewRect.height() / 2f) * 2);			
			zoomToggle = false;
		} 
		else 
		{
			fitToView();	
			invalidate();
			zoomToggle = true;
		}
	}

	/**
	 * Return a ratio of two floats.
	 * 
	 * @param n
	 * @param d
	 * @return n/d
	 */
	private float ratio(float n, float d) {
		return n / d;
	}

	/**
	 * Limits the pan offset so that the image cannot be dragged past its
	 * edges
	 */
	private void clampOffset() {
		// The limits are in bitmap pixels, the same units as offset. For a 2000px-wide bitmap at
		// total scale 1 in a 1000px view, viewWidth is 1000 and the X limit is 500. A bitmap
		// smaller than the view gets a limit of 0 and stays centered.
		float scale = this.scale * baseScale;
		float viewWidth = viewRect.width() / scale;
		float viewHeight = viewRect.height() / scale;
		// largest offset that keeps the image edges at the view edges
		float offsetXLimit = Math.max(0, (bitmap.getWidth() - viewWidth) / 2);
		float offsetYLimit = Math.max(0, (bitmap.getHeight() - viewHeight) / 2);

		// negative offsets due to offsets applied to left and up directions
		float minOffsetX = -offsetXLimit;
		float minOffsetY = -offsetYLimit;
		if (offsetXLimit < offset.x)
			offset.x = offsetXLimit;
		if (offset.x < minOffsetX)
			offset.x = minOffsetX;
		if (offsetYLimit < offset.y)
			offset.y = offsetYLimit;
		if (offset.y < minOffsetY)
			offset.y = minOffsetY;
		invalidate();
	}

	/** Ensure that a loaded image fits to the view */
	private void fitToView() {
		if (bitmap != null && viewRect != null) {
			float bitmapRatio = ratio(bitmap.getWidth(), bitmap.getHeight());
			float viewRatio = ratio(viewRect.width(), viewRect.height());
			float toHeight = (float) viewRect.height() / bitmap.getHeight();
			float toWidth = (float) viewRect.width() / bitmap.getWidth();
			// The page fits whichever dimension is the tighter one. A 1000x2000 bitmap (ratio 0.5)
			// in a 1080x1920 view (ratio 0.5625) fits to height, so baseScale is 1920/2000 = 0.96.
			// This also resets the user zoom and the pan.
			if (bitmapRatio < viewRatio)
				baseScale = toHeight;
			else
				baseScale = toWidth;
			scale = 1.0f;
			offset = new PointF(0, 0);
		}
	}

	private void updateMatrix() 
	{
		// Scale via base fit-to-screen and user's zoom setting
		// Offset so that origin is at image's center
		// Post-translate so that origin becomes the view center (not top-left)
		matrix.reset();
		// The order matters: center the image on the origin, pan in bitmap pixels, scale by fit
		// and then user zoom, then move the origin to the view center. Moving the offset step
		// after the scales would make panning speed depend on zoom.
		matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
		matrix.postTranslate(offset.x, offset.y);
		matrix.postScale(baseScale, baseScale);
		matrix.postScale(scale, scale);
		matrix.postTranslate(viewRect.width() / 2f, viewRect.height() / 2f);
	}

	/**
	 * Use gestures to scale the view by factor; the zoom is kept between 1x
	 * and 16x of the base fit-to-screen magnification
	 * 
	 * @param factor
	 *            Zoom scaling factor
	 */
	private void scaleBy(float factor) 
	{
		// The zoom is kept between 1x and 16x of the fit scale. The offset is clamped again
		// because the allowed pan range shrinks as the scale drops.
		scale *= factor;
		float max = 16.0f;
		float min = 1.0f;
		scale = Math.max(min, Math.min(scale, max));
		clampOffset();
	}

	/**
	 * Pan the image by the specified differentials
	 * 
	 * @param dx
	 *            delta x
	 * @param dy
	 *            delta y
	 */
	private void panBy(float dx, float dy) 
	{
		// Screen deltas are turned into bitmap pixels, because the offset is applied before
		// scaling; the sign makes the image follow the finger. With baseScale 0.5 and scale 2, s
		// is -1, so a 10px scroll moves the offset by -10.
		float s = -baseScale * scale;
		offset.offset(dx / s, dy / s);
		clampOffset();
	}

	/**
	 * The edge zone is one fifth of the view width, for example 216px on a 1080px view. A view
	 * 10px wide or narrower treats its whole width as an edge.
	 */
	public int getEdgeWidth() 
	{	
		int w = viewRect.width();		
		if (w > 10)
			return w/5;
		else
			return w;
	}
	
	/**
	 * After this call, drawing or touching the view would dereference the nulled fields.
	 */
	public void releaseResources() {
		bitmap = null;
		gestureDetector = null;
		scaleDetector = null;
		controller = null;
		activity = null;
		viewRect = null;
		matrix = null;
		offset = null;
		savedOffset = null;
		topLabel = "";
		bottomLabel = "";
		labelPaint = null;
		textPaint = null;
		textBounds = null;
		labelRect = null;
	}
	
	public void setPageData( Bitmap bitmap, String topLabel, String bottomLabel, int splitMode )
	{		
		this.bitmap = bitmap;
		this.topLabel = topLabel;
		this.bottomLabel = bottomLabel;		
		this.splitMode = splitMode;
	
		// Init the 'fit to screen' view
		if (viewRect != null)
			fitToView();
	
		// A new page always resets the zoom and pan to fit-to-view.
		invalidate();		
	}

	public void setController( PageViewer controller )
	{
		this.controller = controller;
	}
	
	public BitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		gestureDetector = new GestureDetector(context, gestureListener);
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
		
		float density = getResources().getDisplayMetrics().density;	
		
		float labelSizeDp = 15.0f;
		
		// A 15dp label size converted to pixels, rounded to nearest. At density 3 this gives 45.5,
		// truncated to 45.
		int calcSize = (int)((labelSizeDp*density) + 0.5f);
		
		// Intialize the text label painters
		labelPaint.setAntiAlias(true);
		labelPaint.setStyle( Style.FILL);
		labelPaint.setTextAlign( Align.LEFT );
		labelPaint.setTextSize(calcSize);
		// The later setStyle call wins; onDraw sets the style again before each draw anyway.
		labelPaint.setStyle( Style.STROKE );
		labelPaint.setColor( Color.GRAY );		
	
		textPaint.setAntiAlias(true);
		textPaint.setStyle( Style.FILL );
		labelPaint.setTextAlign( Align.LEFT );
		textPaint.setTextSize(calcSize);
		
	}	

	@Override
	protected void onDraw(Canvas canvas) 
	{		
		if (bitmap == null)
		{
			String txt = "파일을 읽을 수 없습니다. ";
			
			// The recommended line spacing is used as the label height.
			int labelHeight = (int)labelPaint.getFontMetrics( null );
									
			int labelWidth = (int)labelPaint.measureText(txt) + 1;
			labelRect.left = viewRect.width() / 2 - labelWidth / 2;
			labelRect.right = labelRect.left + labelWidth;
			
			labelRect.top = viewRect.height()/2 - labelHeight/2;
			labelRect.bottom = labelRect.top + labelHeight;
			
			labelPaint.setStyle(Style.STROKE);
			labelPaint.setColor(Color.WHITE);
			labelPaint.setStrokeWidth(4);
			// Each text is drawn twice, as a white stroke and then a gray fill, so it stays
			// readable on any page.
			canvas.drawText( txt, labelRect.left, labelRect.bottom, labelPaint);
						
			labelPaint.setStyle(Style.FILL);
			labelPaint.setColor(Color.GRAY);
			canvas.drawText( txt, labelRect.left, labelRect.bottom, labelPaint);
			
			////////////////////////////////////////////////////////////////
			
			labelWidth = (int)labelPaint.measureText( topLabel ) + 1;
			labelRect.left = (viewRect.width() / 2) - labelWidth / 2;
			labelRect.right = labelRect.left + labelWidth;
			
			// The label sits one and a half line heights above the bottom. With a line height of
			// 40 in a 1920px view, top is 1860 and the baseline is 1900.
			labelRect.top = viewRect.height() - labelHeight - labelHeight/2;
			labelRect.bottom = labelRect.top + labelHeight;
			
			labelPaint.setStyle(Style.STROKE);
			labelPaint.setColor(Color.WHITE);			
			labelPaint.setStrokeWidth(4);
						
			canvas.drawText( topLabel, labelRect.left, labelRect.bottom, labelPaint);
						
			labelPaint.setStyle(Style.FILL);
			labelPaint.setColor(Color.GRAY);
			canvas.drawText( topLabel, labelRect.left, labelRect.bottom, labelPaint);
		}
		else
		{		
			updateMatrix();
			
			Bitmap backUpImage = null;
			
			// Downscale images that exceed the canvas's maximum bitmap size
			{
				// Bitmaps larger than the canvas can draw are scaled down to a copy that fits.
				// Otherwise the original bitmap is drawn.
				if ((bitmap.getHeight() > canvas.getMaximumBitmapHeight()) &&
					(bitmap.getWidth() < canvas.getMaximumBitmapWidth()))
				{
					float vectorRate = (float)canvas.getMaximumBitmapHeight() / (float)bitmap.getHeight();
					
					backUpImage = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() *vectorRate), 
							canvas.getMaximumBitmapHeight() , false);			
				}
				else
					if ((bitmap.getWidth() > canvas.getMaximumBitmapWidth() ) &&
						(bitmap.getHeight() < canvas.getMaximumBitmapHeight()))
					{
						float vectorRate = (float)canvas.getMaximumBitmapWidth() / (float)bitmap.getWidth();		
						backUpImage = Bitmap.createScaledBitmap(bitmap, canvas.getMaximumBitmapWidth(), 
								(int)(bitmap.getHeight() *vectorRate), false);
					}
					else
						if ((bitmap.getWidth() > canvas.getMaximumBitmapWidth() ) &&
							(bitmap.getHeight() > canvas.getMaximumBitmapHeight()))
						{
							float vectorRateY = (float)canvas.getMaximumBitmapHeight() / (float)bitmap.getHeight();
							float vectorRateX = (float)canvas.getMaximumBitmapWidth() / (float)bitmap.getWidth();		
							// One rate for both sides keeps the page's shape: the smaller one fits both limits.
							float vectorRate = Math.min(vectorRateX, vectorRateY);
							backUpImage = Bitmap.createScaledBitmap(bitmap, 
									(int)(bitmap.getWidth() *vectorRate), 
									(int)(bitmap.getHeight() *vectorRate), false);
						}
						else
							backUpImage = bitmap;
				
				// Rebuild the matrix for the bitmap that is drawn, scaled back to the original's size
				// so that the fit scale and the offset, both taken from the original, still apply.
				matrix.reset();
				matrix.postTranslate(-backUpImage.getWidth() / 2f, -backUpImage.getHeight() / 2f);
				matrix.postScale((float)bitmap.getWidth() / backUpImage.getWidth(), (float)bitmap.getHeight() / backUpImage.getHeight());
				matrix.postTranslate( offset.x, offset.y );
				matrix.postScale(baseScale, baseScale);
				matrix.postScale(scale, scale);
				matrix.postTranslate(viewRect.width() / 2f, viewRect.height() / 2f);
			}
						
			canvas.drawBitmap( backUpImage, matrix, null);				
					
			String divLabel = "";
			int labelHeight = 0;
			int labelWidth = 0;
			
			// Draw label if present
			if (!topLabel.equals(""))
			{
				labelPaint.getTextBounds( topLabel, 0, topLabel.length(), textBounds);
				labelHeight = (int)labelPaint.getFontMetrics( null );
								
				labelWidth = (int)labelPaint.measureText( topLabel ) + 1;
				labelRect.left = (viewRect.width() / 2) - labelWidth / 2;
				labelRect.right = labelRect.left + labelWidth;
				
				labelRect.top = viewRect.height() - labelHeight - labelHeight/2;
				labelRect.bottom = labelRect.top + labelHeight;
				
				labelPaint.setStyle(Style.STROKE);
				labelPaint.setColor(Color.WHITE);			
				labelPaint.setStrokeWidth(4);
							
				canvas.drawText( topLabel, labelRect.left, labelRect.bottom, labelPaint);
							
				labelPaint.setStyle(Style.FILL);
				labelPaint.setColor(Color.GRAY);
				canvas.drawText( topLabel, labelRect.left, labelRect.bottom, labelPaint);
			}				
			
			if (!bottomLabel.equals(""))
			{
				labelPaint.getTextBounds( bottomLabel, 0, bottomLabel.length(), textBounds);
				labelHeight = (int)labelPaint.getFontMetrics( null );
								
				labelWidth = (int)labelPaint.measureText( bottomLabel ) + 1;
				labelRect.left = (viewRect.width() / 2) - labelWidth / 2;
				labelRect.right = labelRect.left + labelWidth;
				
				// The title sits half a line below the top edge, clear of the page label.
				labelRect.top = labelHeight/2;
				labelRect.bottom = labelRect.top + labelHeight;
				
				labelPaint.setStyle(Style.STROKE);
				labelPaint.setColor(Color.WHITE);			
				labelPaint.setStrokeWidth(4);
							
				canvas.drawText( bottomLabel, labelRect.left, labelRect.bottom, labelPaint);
				
				labelPaint.setStyle(Style.FILL);
				labelPaint.setColor(Color.GRAY);

				canvas.drawText( bottomLabel, labelRect.left, labelRect.bottom, labelPaint);
			}
	
			// Split modes other than 0, 1 and 2 draw an empty label.
			switch( splitMode)
			{
			case 0:
				divLabel = "분할 안함";
				break;
			case 1:
				divLabel = "분할(왼쪽)";
				break;
			case 2:
				divLabel = "분할(오른쪽)";
				break;
			}
			int lineHeight = (int)labelPaint.getFontMetrics(null);
						
			labelPaint.getTextBounds( divLabel, 0, divLabel.length(), textBounds);
			// The split-mode label starts a fixed 230px from the right edge.
			labelRect.left = (viewRect.width()-230);
			labelRect.right = viewRect.width();			
			
			labelRect.top = viewRect.height() - lineHeight - lineHeight/2;
			labelRect.bottom = labelRect.top + lineHeight;
			
			labelPaint.setStyle(Style.STROKE);
			labelPaint.setColor(Color.WHITE);			
			labelPaint.setStrokeWidth(4);
						
			canvas.drawText( divLabel, labelRect.left, labelRect.bottom, labelPaint);
						
			labelPaint.setStyle(Style.FILL);
			labelPaint.setColor(Color.GRAY);
			canvas.drawText( divLabel, labelRect.left, labelRect.bottom, labelPaint);
		}		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// viewRect is null until the first layout. setPageData only fits the page when viewRect
		// exists, so a page set before that is fitted here.
		viewRect = new Rect(0, 0, w, h);
		fitToView();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Every touch is also reported as a click, for accessibility.
		performClick();
		{
			if (controller.getPageCount() > 0) 
			{
				gestureDetector.onTouchEvent(event); // check for scroll/tap gestures
				scaleDetector.onTouchEvent(event); // check for scale gestures
			}
		}
		// Returning true keeps the view receiving the rest of the gesture, even when there are no
		// pages.
		return true;
	}
	
	@Override
	public boolean performClick()
	{
		return super.performClick();
	}

	public void setComicActivity(CommicActivity activity) {
		this.activity = activity;
	}
}
