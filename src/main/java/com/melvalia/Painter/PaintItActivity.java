/*
 * Runs a finger-painting screen: a custom view keeps an off-screen bitmap that finished strokes
 * are drawn into, while the stroke in progress is kept as a path and drawn over it on each redraw.
 * Toolbar listeners, the dialogs built in onCreateDialog and the color-picker callback all change
 * state shared on the activity. That state is chiefly the single Paint, the current and saved
 * stroke colors, the background color and the kids, erase and menu-visible flags, which the view
 * reads at the start of each stroke and on each draw. Images come in through a gallery pick
 * handled in onActivityResult and go out as files written from the bitmap for saving or sharing.
 * An analytics session opens in onStart and closes in onStop.
 */
package com.melvalia.Painter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PaintItActivity extends Activity implements ColorPickerDialog.OnColorChangedListener
{
	/**
	 * Values of mTargetToColor; colorChanged uses them to decide whether a picked color goes to
	 * the brush or to the background.
	 */
	static final int BRUSHCOLOR = 0;
	static final int BACKGROUNDCOLOR = BRUSHCOLOR + 1;
	
	/**
	 * Preference key holding the version code of the last launch; onCreate compares it with the
	 * current code to decide whether to show the what's-new dialog.
	 */
	private static final String PREF_LAST_APP_LAUNCH_VERSIONCODE_ID = "last.app.launch.versioncode";
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_CONTACT = 0;
	private static final int DIALOG_SIZE = 1;
	private static final int DIALOG_EFFECT = 2;
	private static final int DIALOG_ABOUT = 3;
	private static final int DIALOG_WHATSNEW = 4;
	private static final int DIALOG_START = 5;
	MyView mMyView;
	private Paint  mPaint;
	private MaskFilter     mEmboss;
	private MaskFilter     mBlur;
	/**
	 * Set to black in onCreate; painted under the bitmap on each draw, and used by clear and by
	 * erase mode as the fill and stroke color.
	 */
	private int mBackgroundColor;
	private int				mCurrentStrokeColor = Color.RED;
	/**
	 * Holds the brush color while erase mode replaces mCurrentStrokeColor with the background
	 * color, so leaving erase mode can restore it.
	 */
	private int				mSavedStrokeColor = mCurrentStrokeColor;
	/**
	 * Either BRUSHCOLOR or BACKGROUNDCOLOR, set by the color buttons just before the picker opens
	 * and read later in colorChanged.
	 */
	int mTargetToColor;
	boolean	mKidsMode = false;
	boolean mEraseMode = false;
	/**
	 * Whether the toolbar scroll view and ad are shown; the menu key toggles it, and turning kids
	 * mode on sets it false so the next menu press shows them again.
	 */
	boolean mMenuVisible = true;
	/**
	 * Stroke width in pixels, replaced from the size dialog's seek bar.
	 */
	float mStrokeSize = 5.0f;
	private ShakeDetector mShaker;
	ErrorReporter mReporter;

	/**
	 * Drawing surface: finished strokes live in mBitmap through mCanvas, and the stroke in
	 * progress lives in mPath until the finger lifts.
	 */
	public class MyView extends View 
	{
		/**
		 * Minimum move, in pixels along either axis, before a new curve segment is added; smaller
		 * moves are dropped and the next segment still starts from the last accepted point.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		// Handles drawing
		private Bitmap 	 mBitmap;
		private Canvas   mCanvas; 
		private Path     mPath;
		private float    mX, mY;
		
		public MyView(Context c) 
		{
			// The bitmap starts at 320 by 480 and onSizeChanged grows it when the view is laid out
			// larger.
			super(c);
			// Initialize mBitmap and canvas
			mBitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.RGB_565);
			mCanvas = new Canvas(this.mBitmap);

			// Initialize Path()
			mPath = new Path();

		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) 
		{
			// Don't create a new bitmap if existing bitmap is larger
			int curW = mBitmap != null ? mBitmap.getWidth() : 0;
			int curH = mBitmap != null ? mBitmap.getHeight() : 0;
			// The bitmap only ever grows: each side becomes the larger of the old and new sizes.
			// For example a 320x480 bitmap with a 240x800 view becomes 320x800, and a later shrink
			// keeps the larger bitmap and its drawing.
			if (curW >= w && curH >= h) 
			{
				return;
			}
	
			if (curW < w) curW = w;
			if (curH < h) curH = h;
	
			Bitmap newBitmap = Bitmap.createBitmap(curW, curH,
					Bitmap.Config.RGB_565);
			Canvas newCanvas = new Canvas();
			newCanvas.setBitmap(newBitmap);
			// The old pixels are copied to the top-left of the new bitmap so the drawing survives
			// the resize; the new canvas then replaces mCanvas for later strokes.
			if (mBitmap != null) 
			{
				newCanvas.drawBitmap(mBitmap, 0, 0, null);
			}
			mBitmap = newBitmap;
			mCanvas = newCanvas;
		}

		@Override
		protected void onDraw(Canvas canvas) 
		{
			// The bitmap is RGB_565 and so opaque; it covers the background color wherever it
			// reaches, and the background only shows beyond its bounds. The live path is drawn
			// last so the current stroke appears over the committed ones.
			canvas.drawColor(mBackgroundColor);

			canvas.drawBitmap(mBitmap, 0, 0, null);
			canvas.drawPath(mPath, mPaint);
		}

		/**
		 * Fills the whole bitmap with the background color, or in kids mode with a random color,
		 * wiping every committed stroke.
		 */
		public void clear() 
		{
			if (mCanvas != null) 
			{
				if(mKidsMode)
				{
					int col;
					// Worked as ints, 0xFFFFFFFF minus 0xFF000000 is 16777215 and 0xFF000000 is
					// -16777216, so after truncation the result lies between 0xFF000000 and
					// 0xFFFFFFFF: full alpha with random RGB.
					col = (int) ((Math.random()*(0xFFFFFFFF-0xFF000000))+0xFF000000);
					mCanvas.drawColor(col);
				}
				else
				{
					mCanvas.drawColor(mBackgroundColor);
				}
				invalidate();
			}
		}
		
		/**
		 * Begins a new stroke at the touch point; the paint color is set here, so color or erase
		 * changes take effect from the next stroke on.
		 */
		private void touch_start(float x, float y) 
		{
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			mPaint.setColor(mCurrentStrokeColor);
		}
		private void touch_move(float x, float y) 
		{
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			// Each accepted move adds a quadratic curve with the previous point as control and the
			// midpoint as end, which smooths the line; moving from (0,0) to (10,0) ends the
			// segment at (5,0).
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) 
			{
				mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() 
		{
			// Closes the path at the last accepted point, draws it into the bitmap, then empties
			// it so onDraw does not draw the same stroke twice.
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			// kill this so we don't double draw
			mPath.reset();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) 
		{
			float x = event.getX();
			float y = event.getY();
			
			switch (event.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
					// Kids mode gives each stroke a random width from 0 up to but not including 30
					// and a random opaque color, stored in both color fields so erase mode saves
					// and restores it.
					if(mKidsMode)
					{
						mPaint.setStrokeWidth((float) (5*(Math.random()*6)));
	                	mSavedStrokeColor = (int) ((Math.random()*(0xFFFFFFFF-0xFF000000))+0xFF000000);
	                	mCurrentStrokeColor = mSavedStrokeColor;
					}
					touch_start(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					touch_move(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					touch_up();
					invalidate();
					break;
			}
			// Returns true for every event so the view keeps receiving the move and up events of
			// the gesture.
			return true;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        LinearLayout layout = (LinearLayout) findViewById(R.id.view);
        // The drawing view goes into the layout's container; the paint it reads is built just
        // below, before any draw or touch can reach the view.
        mMyView = new MyView(this);
        layout.addView(mMyView);
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.BEVEL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeSize);

        mBackgroundColor = Color.BLACK;
        
        // Emboss light comes from direction (1,1,1) with ambient 0.4, specular 6 and blur radius
        // 3.5; the blur filter has radius 8. Both instances are kept so the effect dialog can set
        // them and compare against them.
        mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        
        ImageButton button = (ImageButton) findViewById(R.id.about);
        button.setOnClickListener(mAboutListener);

        button = (ImageButton) findViewById(R.id.color);
        button.setOnClickListener(mColorListener);
        
        button = (ImageButton) findViewById(R.id.background);
        button.setOnClickListener(mBackgroundColorListener);
        
        button = (ImageButton) findViewById(R.id.new1);
        button.setOnClickListener(mNewListener);

        button = (ImageButton) findViewById(R.id.kids);
        button.setOnClickListener(mKidsListener);
        
        button = (ImageButton) findViewById(R.id.size);
        button.setOnClickListener(mSizeListener);
        
        button = (ImageButton) findViewById(R.id.effect);
        button.setOnClickListener(mEffectListener);

        button = (ImageButton) findViewById(R.id.erase);
        button.setOnClickListener(mEraseListener);

        button = (ImageButton) findViewById(R.id.load);
        button.setOnClickListener(mLoadListener);

        button = (ImageButton) findViewById(R.id.save);
        button.setOnClickListener(mSaveListener);
        
        button = (ImageButton) findViewById(R.id.share);
        button.setOnClickListener(mShareListener);
        
        // ShakeDetector initialization
        mShaker = new ShakeDetector(this);
        // Shaking the device clears the picture only in kids mode; otherwise the shake is ignored.
        mShaker.setOnShakeListener(new ShakeDetector.OnShakeListener() 
        {
          public void onShake()
          {
            if(mKidsMode)
            {
            	mMyView.clear();
            }
          }
        });

        // Error Reporting
        mReporter = ErrorReporter.getInstance();
		mReporter.Init(this);
		mReporter.CheckErrorAndSendMail(this);

        Toast.makeText(this,getString(R.string.toast_info) , Toast.LENGTH_SHORT).show();
        
    	int currentVersionCode = getVersionCode();
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	// The stored code defaults to -1, so the first launch, and each launch with a higher
    	// version code, shows the what's-new dialog and records the current code. If
    	// getVersionCode fails it returns -1, and -1 < -1 is false, so the dialog is skipped.
    	if (prefs.getInt(PREF_LAST_APP_LAUNCH_VERSIONCODE_ID, -1) < currentVersionCode) {
      	  	showDialog(DIALOG_WHATSNEW);
      	  	prefs.edit().putInt(PREF_LAST_APP_LAUNCH_VERSIONCODE_ID, currentVersionCode).commit();
    	}

    	// The start dialog is requested on every creation, after the what's-new dialog when that
    	// one is shown.
    	showDialog(DIALOG_START);
    	// Any exception from the news manager's setup is swallowed, so it cannot stop the activity
    	// from starting.
    	try
        {
        	ESNewsManager.init(this);
        }
        catch(Exception e)
        {
        }        	
    }

	public OnClickListener mAboutListener = new OnClickListener() 
    {
        public void onClick(View v)
        {
			showDialog(DIALOG_ABOUT);
        }
    };

    public OnClickListener mNewListener = new OnClickListener() 
    {
        public void onClick(View v)
        {
            ((PaintItActivity)v.getContext()).mMyView.clear();
			// Starting a new picture also leaves erase mode: the transfer mode is cleared and the
			// saved brush color restored. The same block recurs in several listeners, so each of
			// those actions returns the brush to normal.
			if(mEraseMode)
            {
                Toast.makeText(v.getContext(),getString(R.string.erase_off) , Toast.LENGTH_SHORT).show();
                mPaint.setXfermode(null);
                mEraseMode = false;
                mCurrentStrokeColor = mSavedStrokeColor;
			}
        }
    };
        
    public OnClickListener mColorListener = new OnClickListener() 
    {
        public void onClick(View v)
        {
            ((PaintItActivity)v.getContext()).mTargetToColor = BRUSHCOLOR;
			// The picker starts from the paint's current color; colorChanged receives the choice
			// later, which is why mTargetToColor is set first.
			new ColorPickerDialog(v.getContext(), (PaintItActivity)v.getContext(), mPaint.getColor()).show();
			if(mEraseMode)
            {
                Toast.makeText(v.getContext(),getString(R.string.erase_off) , Toast.LENGTH_SHORT).show();
                mPaint.setXfermode(null);
                mEraseMode = false;
                mCurrentStrokeColor = mSavedStrokeColor;
			}
        }
    };

	public OnClickListener mBackgroundColorListener = new OnClickListener() 
	{
		public void onClick(View v)
        {
            ((PaintItActivity)v.getContext()).mTargetToColor = BACKGROUNDCOLOR;
			// Sets the target to the background before opening the picker, so colorChanged updates
			// mBackgroundColor and clears the canvas with it.
			new ColorPickerDialog(v.getContext(), (PaintItActivity)v.getContext(), mPaint.getColor()).show();
			if(mEraseMode)
            {
                Toast.makeText(v.getContext(),getString(R.string.erase_off) , Toast.LENGTH_SHORT).show();
                mPaint.setXfermode(null);
                mEraseMode = false;
                mCurrentStrokeColor = mSavedStrokeColor;
			}
        }
    };
	
	public OnClickListener mContactListener = new OnClickListener() 
	{
		public void onClick(View v)
		{
			FlurryAgent.onEvent("contact", null);
			
			showDialog(DIALOG_CONTACT);
		}
	};
	
	public OnClickListener mMoreListener = new OnClickListener() 
	{
		public void onClick(View v)
		{
			FlurryAgent.onEvent("Menu autres applis", null);
			
			Intent i = new Intent(Intent.ACTION_VIEW, 
               Uri.parse("market://search?q=pub:SamplePublisher"));
			startActivity(i);
		}
	};
	
	public OnClickListener mKidsListener = new OnClickListener() 
    {
        public void onClick(View v)
        {
        	// Turning kids mode on hides the toolbar and ad and marks the menu hidden; turning it
        	// off shows only the ad, leaving the toolbar to the menu key.
        	AdView ad = (AdView) findViewById(R.id.ad);

        	mKidsMode = !mKidsMode;
        	if(mKidsMode)
            {
                Toast.makeText(v.getContext(),getString(R.string.kids_on) , Toast.LENGTH_SHORT).show();
                HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv);
                hsv.setVisibility(View.GONE);
                ad.setVisibility(View.GONE);
                mMenuVisible = false;
        	}
        	else
        	{
                Toast.makeText(v.getContext(),getString(R.string.Kids_off) , Toast.LENGTH_SHORT).show();
                ad.setVisibility(View.VISIBLE);
        	}
			if(mEraseMode)
            {
                Toast.makeText(v.getContext(),getString(R.string.erase_off) , Toast.LENGTH_SHORT).show();
                mPaint.setXfermode(null);
                mEraseMode = false;
                mCurrentStrokeColor = mSavedStrokeColor;
			}
        }
    };

    
    public OnClickListener mSaveListener = new OnClickListener() 
    {
        public void onClick(View v)
        {
			String pathImage = SaveThePicture(v.getContext());
			// SaveThePicture returns null on failure, so the toast with the saved path appears
			// only when the file was written.
			if(pathImage != null)
			{
		        Toast.makeText(getApplicationContext(),  pathImage, Toast.LENGTH_LONG).show();
			}
        }
    };
    
	public OnClickListener mShareListener = new OnClickListener() 
	{
		public void onClick(View v)
		{
            try
            {
           		// The bitmap goes to a fixed temporary PNG (the quality value is ignored for PNG)
           		// and is registered with the media store; the share intent carries the URI the
           		// store returns rather than the file, and the temporary file is deleted after the
           		// share activity is started.
           		File f = new File("/sdcard/paint.png");
            	FileOutputStream os = new FileOutputStream(f);
            	try
            	{
	            	mMyView.mBitmap.compress(Bitmap.CompressFormat.PNG, 75, os);
	            	os.flush();
            	}
            	finally
            	{
	            	os.close();
            	}
            	String uri = MediaStore.Images.Media.insertImage(v.getContext().getContentResolver(), 
            			f.getAbsolutePath(), f.getName(), f.getName());
			
            	Intent share = new Intent(Intent.ACTION_SEND);
            	share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.info_from)); 
            	share.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            	share.setType("image/png");                                
            	startActivity(share);
            	f.delete();	
            }
            catch(Exception e)
            {
           		// Any failure in writing or sharing is only logged; nothing is shown to the user.
           		Log.e("MyLog", e.toString());
            }
		}
	};
	
	public OnClickListener mEraseListener = new OnClickListener() 
	{
		public void onClick(View v)
		{
			// Erase mode paints with the background color rather than clearing pixels: it strips
			// transfer mode, alpha and mask filter from the paint, saves the brush color and swaps
			// in mBackgroundColor.
			mEraseMode = !mEraseMode;
			if(mEraseMode)
			{
				Toast.makeText(v.getContext(),getString(R.string.erase_on) , Toast.LENGTH_SHORT).show();
                mPaint.setXfermode(null);
                mPaint.setAlpha(0xFF);
                mPaint.setMaskFilter(null);
                mSavedStrokeColor = mCurrentStrokeColor;
				mCurrentStrokeColor = mBackgroundColor;
				
			}
			else
			{
				// Turning erase off only restores the brush color; the effects cleared on entry
				// stay off.
				Toast.makeText(v.getContext(),getString(R.string.erase_off) , Toast.LENGTH_SHORT).show();
				mCurrentStrokeColor = mSavedStrokeColor;
			}
		}
	};
	
	public OnClickListener mSizeListener = new OnClickListener() 
	{
		public void onClick(View v)
		{
			showDialog(DIALOG_SIZE);
		}
	};
	
	public OnClickListener mEffectListener = new OnClickListener() 
	{
		public void onClick(View v)
		{
			// Effects are chosen with erase mode off, so the saved brush color is restored before
			// the dialog opens.
			if(mEraseMode)
			{
				Toast.makeText(v.getContext(),getString(R.string.erase_off) , Toast.LENGTH_SHORT).show();
                mPaint.setXfermode(null);
                mEraseMode = false;
                mCurrentStrokeColor = mSavedStrokeColor;

			}
			
			showDialog(DIALOG_EFFECT);
		}
	};
	
	public OnClickListener mLoadListener = new OnClickListener() 
	{
		public void onClick(View v)
		{
			// Opens the gallery picker; the result comes back in onActivityResult under request
			// code 111.
			Intent pictureActionIntent = new Intent(Intent.ACTION_PICK,
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pictureActionIntent,111);
			if(mEraseMode)
			{
				Toast.makeText(v.getContext(),getString(R.string.erase_off) , Toast.LENGTH_SHORT).show();
				mPaint.setXfermode(null);
				mEraseMode = false;
				mCurrentStrokeColor = mSavedStrokeColor;
			}
		}
	};
	
	
	/** Builds the dialogs shown by this activity */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	// showDialog builds a dialog once per id and reuses it afterwards, so state such as the
    	// seek bar position or the checked effect item carries over between showings.
    	Dialog dialog = null;
    	
        switch(id) 
        {
	        case DIALOG_CONTACT:
            dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.info_contact)
            .setItems(R.array.select_contact_items, new DialogInterface.OnClickListener() 
            {
				public void onClick(DialogInterface dialog, int which) 
				{
					// Item 0 opens the blog in a browser; item 1 starts an email whose subject
					// names the app, its version, the device model and the OS release.
					switch (which) 
					{
						case 0:
						{
							FlurryAgent.onEvent("Blog", null);
							Intent i = new Intent(Intent.ACTION_VIEW, 
							               Uri.parse("http://blog.painter.example/"));
							startActivity(i);
						}
						break;
						case 1:
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, 
							                Uri.parse("mailto:support@painter.example"));	
							intent.putExtra(Intent.EXTRA_SUBJECT, "About " + getString(R.string.app_name) + " " + getVersionName(getPackageManager(), getPackageName())+ " on " + Build.MODEL + " " + Build.VERSION.RELEASE);
							startActivity(intent);
						}
						break;
					}
				}
			}).create();
			
	        break;
        
        case DIALOG_SIZE:
	        
        	LayoutInflater factory = LayoutInflater.from(this);
        	final View loadSizeView = factory.inflate(R.layout.size_dialog, null);
	       				
            dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.size)
                .setTitle(R.string.size)
                .setView(loadSizeView)
                .setPositiveButton("OK", 
						new DialogInterface.OnClickListener() 
						{
					        public void onClick(DialogInterface dialog, int whichButton)
					        {
            		    		// Progress maps to width in three bands: above 10 it is tripled,
            		    		// above 5 doubled, otherwise used as is; so 4 gives 4, 8 gives 16
            		    		// and 12 gives 36.
            		    		SeekBar seek = (SeekBar)loadSizeView.findViewById(R.id.sizeSeek);

            		    		mStrokeSize = seek.getProgress();
            		    		if(mStrokeSize > 10) mStrokeSize = mStrokeSize * 3;
            		    		else if(mStrokeSize > 5) mStrokeSize = mStrokeSize * 2;
            		    		mPaint.setStrokeWidth(mStrokeSize);
                            }
                        })
                .create();
                
            
            break;
        
        case DIALOG_EFFECT:

        	 // List positions 0, 1 and 2 are plain, emboss and spray, matching the switch cases
        	 // below; the initial check is on plain.
        	 final String[] effectList = { getString(R.string.default_effect), getString(R.string.emboss),getString(R.string.spray) };
        	
         	Dialog effectDialog = new AlertDialog.Builder(this).setIcon(R.drawable.effect).setTitle(R.string.effect)
            	.setSingleChoiceItems(effectList, 0, new DialogInterface.OnClickListener() 
                {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						switch (whichButton) 
			        	{
			        		// Plain clears transfer mode, alpha and mask filter together.
			        		case 0:
			                	mPaint.setXfermode(null);
			                	mPaint.setAlpha(0xFF);
			                	mPaint.setMaskFilter(null);
			                	break;
			        		
			        		case 1:
			                	// Emboss replaces any blur, since the paint holds only one mask
			                	// filter at a time.
			                	mPaint.setMaskFilter(mEmboss);
			                	break;
			                
			        		case 2:
			        			// Spray toggles the blur, comparing by reference against the
			        			// shared mBlur instance: choosing it while blur is already set
			        			// removes it.
			        			if (mPaint.getMaskFilter() != mBlur)
			        			{
			        				mPaint.setMaskFilter(mBlur);
			        			} 
			        			else 
			        			{
			        				mPaint.setMaskFilter(null);
			        			}
			                	break;
			                
			        		case 3:
			                	mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			                	break;
			        	}
					}
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() 
                {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}
                })
                .create();

         	
        	return effectDialog;
    		
        case DIALOG_ABOUT:
	        
            // Held as a final local so the anonymous listener can start activities from this
            // activity.
            final Activity final_activity = this;
        	dialog = new AlertDialog.Builder(this).setIcon(R.drawable.about).setTitle(R.string.about)
            .setItems(R.array.select_contact_items, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                	// The 'which' argument contains the index position of the selected item
                	switch(which) 
                	{
                	// Item 0 opens InfoActivity, 1 the what's-new dialog, 2 a support email with
                	// the same subject as the contact dialog, 3 the blog, 4 the publisher's store
                	// search page.
                	case 0:
                		final_activity.startActivity(new Intent(getApplicationContext(), InfoActivity.class));
                		break;
                	case 1:
                		showDialog(DIALOG_WHATSNEW);
                		break;
                	case 2:
                		
                		Intent intent = new Intent(Intent.ACTION_VIEW, 
        				Uri.parse("mailto:support@painter.example"));
    					intent.putExtra(Intent.EXTRA_SUBJECT, "About " + getString(R.string.app_name) + " " + getVersionName(getPackageManager(), getPackageName())+ " on " + Build.MODEL + " " + Build.VERSION.RELEASE);
    					final_activity.startActivity(intent);
                		break;
                	case 3:
                		{
                			intent = new Intent(Intent.ACTION_VIEW,
                			Uri.parse("http://blog.painter.example/"));
                			final_activity.startActivity(intent);
                		}
                		break;
                	case 4:
                		{
                			intent = new Intent(Intent.ACTION_VIEW,
                			Uri.parse("http://market.android.com/search?q=pub:SamplePublisher"));
                			final_activity.startActivity(intent);
                		}
            		}
                }
            }).create();
        	break;
        
        
        case DIALOG_WHATSNEW:
	       
        	LayoutInflater factory2 = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The what's-new dialog shows an inflated layout with an OK button that only dismisses
            // it.
            View view = factory2.inflate(R.layout.whatsnew, null);

            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.whatsnew)
                .setView(view)
                .setIcon(R.drawable.change_logs)
                .setPositiveButton(android.R.string.ok, null)
                .create();
            break;
        
        case DIALOG_START:
        	dialog = new AlertDialog.Builder(this)
        		.setTitle(R.string.app_name)
        		.setMessage(R.string.start_text)
        		.setIcon(R.drawable.icon)
        		.setPositiveButton(android.R.string.ok, null)
	    		.create();
	    	break;
        	
        default:
        	break;
	        	
        }
        return dialog;
	}
	
    /**
     * Callback from the color picker; mTargetToColor, set by whichever color button opened it,
     * chooses the target. A brush color goes into both the current and saved fields, so leaving
     * erase mode keeps it; a background color clears the canvas to it at once, wiping the drawing.
     */
    public void colorChanged(int color) 
    {
    	switch(mTargetToColor)
    	{
    	case BRUSHCOLOR:
	    	mCurrentStrokeColor = color;
	    	mSavedStrokeColor = color;
	    	break;
    	case BACKGROUNDCOLOR:
	    	mBackgroundColor = color;
    		mMyView.clear();
    		break;
    	}
    }

	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean	result = true;
		
		// Build.VERSION.SDK is a string and is parsed here; the slide animations run only on
		// levels above Cupcake (3).
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

		
		// The menu key toggles the toolbar and ad and is always consumed; other keys go to the
		// default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_MENU)
		{
		    HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv);
		    AdView ad = (AdView) findViewById(R.id.ad);
		    if(mMenuVisible)
		    {
		    	mMenuVisible = false;
		    	if(sdkVersion > Build.VERSION_CODES.CUPCAKE)
		    	{
		    		// Hiding slides the toolbar down by its own height with an anticipate curve
		    		// over 800 ms; both views are then set to GONE in the same call.
		    		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, hsv.getHeight());
		    		anim.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_interpolator));
		    		anim.setDuration(800);                                                 // animation duration
		    		anim.setStartOffset(0);   

		    		hsv.startAnimation(anim);
		    	}
		        hsv.setVisibility(View.GONE);
		        ad.setVisibility(View.GONE);
		        
		    }
		    else
		    {
		    	mMenuVisible = true;
		    	hsv.setVisibility(View.VISIBLE);
			    ad.setVisibility(View.VISIBLE);

			    if(sdkVersion > Build.VERSION_CODES.CUPCAKE)
			    {
			    	// Shows top menu w/ animation
			    	TranslateAnimation anim = new TranslateAnimation(0, 0, hsv.getHeight(), 0);
			    	// Showing makes both views visible first, then slides each up from its own
			    	// height with a bounce curve over 800 ms.
			    	anim.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
			    	anim.setDuration(800);                                                 // animation duration
			    	anim.setStartOffset(0);

			    	hsv.startAnimation(anim);


			    	// Shows ad w/ animation
			    	anim = new TranslateAnimation(0, 0, ad.getHeight(), 0);
			    	anim.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
			    	anim.setDuration(800);                                                 // animation duration
			    	anim.setStartOffset(0);

			    	ad.startAnimation(anim);
			   	}
			    // Showing the menu leaves Kids Mode
			    if(mKidsMode)
			    {
			    	mKidsMode = false;
			        Toast.makeText(this,getString(R.string.Kids_off) , Toast.LENGTH_SHORT).show();   	
			    }
		    }

		}
    	else
    	{
    		result = super.onKeyDown(keyCode, event);
    	}
		
		return result;
	}
	
    /**
     * Returns the package's version name, or an empty string after logging when the package is not
     * found.
     */
    static String getVersionName(PackageManager pm, String pkgName) 
    {
    	String ver = "";

    	try 
    	{
    		PackageInfo pi = pm.getPackageInfo(pkgName, 0);
   			ver = pi.versionName;
    	} 
    	catch (NameNotFoundException e) 
    	{
    		Log.e(PaintItActivity.class.getName(), e.getLocalizedMessage(), e);
    	}
    	return ver;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Each start opens an analytics session that onStop closes, then logs a Paint event with
        // the browser user agent read from a throwaway WebView, the OS release, model, build tags
        // and telephony network values.
        FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
     // Create a map of event parameters 
        HashMap<String, String> parameters = new HashMap<String, String>(); 
        WebView myWebView = new WebView(this); 
        parameters.put("UserAgent", myWebView.getSettings().getUserAgentString()); 
        parameters.put("Version", Build.VERSION.RELEASE);
        parameters.put("Model", Build.MODEL);
        parameters.put("Tags", Build.TAGS);
        
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // The MCC key holds the network country ISO value and MNC the operator string;
        // concatenating with an empty string turns a null from the telephony manager into the text
        // null.
        parameters.put("MCC",""+ tm.getNetworkCountryIso());
        parameters.put("MNC", "" + tm.getNetworkOperator());
        parameters.put("Operator Name", "" + tm.getNetworkOperatorName());
        
        FlurryAgent.onEvent("Paint", parameters); 
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
     }
    
    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
         
        
        // Only request 111, from the load button, is handled; a result without data or without a
        // URI is ignored.
        if ( requestCode == 111) 
        {

            Uri selectedImage = null;
            if (data != null) 
            {
               selectedImage = data.getData();
               if (selectedImage != null) 
               {
                    Bitmap bitmap = null;

                    try {
                        String imageFilePath;
                        // The file path is read from the DATA column of the first row for the
                        // picked media entry.
                        Cursor c = getContentResolver().query(selectedImage, new String[] {Images.Media.DATA}, null, null, null);
                        try
                        {
	                        c.moveToFirst();
	                        imageFilePath = c.getString(0);
                        }
                        finally
                        {
	                        c.close();
                        }
                         
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);

                        Options o = new Options();
                            

                        o.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imageFilePath, o);
                        // After a bounds-only decode, the axis whose size differs more from the
                        // screen supplies the ratio; a 2000x3000 image on a 480x800 screen differs
                        // by 2200 in height against 1520 in width, so it scales by height.
                        Boolean scaleByHeight = Math.abs(o.outHeight - dm.heightPixels) >= Math.abs(o.outWidth - dm.widthPixels);
                        // Sampling is only considered for images of at least 8192 pixels, that is
                        // two bytes per pixel reaching 16 KB.
                        if(o.outHeight * o.outWidth * 2 >= 16 * 1024) 
                        {     
                           // The integer ratio is rounded down to a power of two: 3000/800 is 3,
                           // log2 of 3 floors to 1, giving a sample size of 2. An image smaller
                           // than the screen on that axis gives ratio 0 and sample size 0, which
                           // BitmapFactory treats as 1.
                           int sampleSize = (int)Math.pow(2, Math.floor(Math.log( scaleByHeight ? (o.outHeight / dm.heightPixels) : (o.outWidth / dm.widthPixels )) / Math.log(2)));
                           o.inSampleSize = sampleSize;
                        }
                        o.inJustDecodeBounds = false;
                        
                        o.inTempStorage = new byte[16*1024];
                        
                        bitmap = BitmapFactory.decodeFile(imageFilePath, o);
                        // The sampled image is stretched to exactly the screen size, ignoring its
                        // aspect ratio.
                        bitmap = Bitmap.createScaledBitmap(bitmap, dm.widthPixels, dm.heightPixels, true);
                        } 
                      	catch (Exception e)
                        {
                      		e.printStackTrace();
                            Toast.makeText(this,getString(R.string.toast_loadingerror) , Toast.LENGTH_SHORT).show();
                      		
                        }
                    if(bitmap != null)
                    {
                        // The loaded image is drawn at the origin of the drawing bitmap over
                        // whatever was there, then the view is redrawn.
                        mMyView.mCanvas.drawBitmap(bitmap, 0, 0, null);
                    	mMyView.invalidate();
                    }
               }
            }
         }
    }
    
    /**
     * Writes the bitmap as a full-quality JPEG named from the current time under the paint folder
     * on external storage, registers it with the media store, and returns the path, or null if any
     * step throws.
     */
    private String SaveThePicture(Context context)
    {
    	String filePath = null;
    	Date d  = new Date();
        
        try
        {
        	// If the folder is missing and cannot be made, opening the output stream throws and
        	// the method returns null.
        	File file = new File("/sdcard/paint/");
        	file.mkdir();
        	
        	// Date fields are joined without separators, each after the year padded to two digits so
        	// that different times give different names. getYear counts years from 1900 and getMonth
        	// counts from 0.
        	String dateStamp = String.format(Locale.US, "%d%02d%02d%02d%02d%02d", d.getYear(), d.getMonth(), d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds());
        	filePath = "/sdcard/paint/paint_" + dateStamp + ".jpg";
        	file = new File(filePath);
            FileOutputStream os = new FileOutputStream(file);
            try
            {
	        	mMyView.mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
	        	MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
	            os.flush();
            }
            finally
            {
	        	os.close();
            }
    	}
        catch(Exception e)
        {
            Log.e("MyLog", e.toString());
            // The save failed, so no path is returned to be shown.
            filePath = null;
        }
        
        return filePath;
    }
    
    /**
     * Returns true the first time a key is asked for and stores false, so each later call with
     * that key returns false.
     */
    public boolean isFirstTime(String pKey) 
    {
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	boolean firstTime = prefs.getBoolean(pKey, true);
    	if (firstTime) 
    	{
    		// first time
    		Editor editor = prefs.edit();
    		editor.putBoolean(pKey, false);
    		editor.commit();
    	}
    	return firstTime;
    }
	
    /**
     * Returns the installed version code, or -1 if the package lookup fails.
     */
    public int getVersionCode()
    {
    	int versionCode = -1;
    	
    	try { PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
    		versionCode = pi.versionCode;
    	} 
    	catch (NameNotFoundException e) 
    	{
    		/* ignore on purpose */
    	}
    	
    	return versionCode;
    }
    
}
