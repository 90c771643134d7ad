/*
 * Captures a handwritten signature on a touch view and exports it as text. Touch events go from
 * onTouchEvent to touch_start, touch_move and touch_up, which extend one shared Path and record
 * taps without movement as points; onDraw paints both over the view's background. init decrypts an
 * encoded watermark with an RC4 cipher, and init, setBackgroundText and mark render
 * comma-separated lines of gray text into a bitmap set as the background of a given view.
 * setCodeImage captures a view's drawing cache, encodes it as Base64 PNG and turns that text into
 * a hex string.
 */
package mx.com.telvinix.mposintegration.mposcontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import crypto.Rc4Cipher;
import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.xml.XML;

public class MPosSignPath extends View implements XML {
	private float mX, mY;
	private Paint mPaint;
	private Path mPath;
	/**
	 * Minimum move in pixels on either axis before a new curve segment is added; smaller moves are
	 * ignored.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	/**
	 * Offscreen 480 by 800 bitmap that touch_up also paints each finished stroke into; onDraw does
	 * not read it.
	 */
	private Bitmap mBitmap;
	private Canvas mCanvas;
	/**
	 * True after construction and after clearCanvas; any touch event sets it false.
	 */
	private boolean empty;
	private boolean moved = false;
	private List<PointF> pointList;
	private Context context;
	private TextView hintTxt;
	private Rc4Cipher rc4;

	public MPosSignPath(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		empty =true;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFF0000EE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(2);

		mBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mPath = new Path();
		pointList = new ArrayList<>();
	}

	public boolean Empty(){
		return empty;
	}

	private void touch_move(float x, float y) {
		empty = false;
		moved = true;
		float dx = Math.abs( x - mX );
		float dy = Math.abs( y - mY );
		// Example: last point (10,10), touch at (16,10): dx is 6, so a curve with control point
		// (10,10) ends at the midpoint (13,10), which smooths the stroke.
		if(dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
			mX = x;
			mY = y;
		}
	}

	private void touch_start(float x, float y) {
		empty = false;
		moved = false;
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		if(hintTxt != null) {
			hintTxt.setVisibility(INVISIBLE);
		}

		// Turns off any earlier capture so the next viewToBitmap builds a cache that includes this
		// stroke.
		if(isDrawingCacheEnabled())
			setDrawingCacheEnabled(false);
	}

	private void touch_up() {
		empty = false;
		mPath.lineTo(mX, mY);
		mCanvas.drawPath(mPath, mPaint);
		// A touch with no ACTION_MOVE leaves a zero-length path, so the tap is kept as a point for
		// onDraw to draw.
		if(!moved){
			PointF point = new PointF(mX, mY);
			pointList.add(point);
		}
	}

	private Bitmap viewToBitmap(View signView){
		signView.setDrawingCacheEnabled(true);
		signView.buildDrawingCache();
		return signView.getDrawingCache();
	}

	public String BitMapToString(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte [] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	public void clearCanvas(){
		empty = true;
		mPath = new Path();
		// The offscreen mBitmap is not cleared here; only the path and tap points that onDraw
		// shows are reset.
		pointList.clear();
		invalidate();
		if(hintTxt != null) {
			hintTxt.setVisibility(VISIBLE);
		}
	}

	public Bitmap init(String watermark, MPosSignPath canvasView) {
		if((watermark == null) || (watermark.equalsIgnoreCase("")))
			return null;
		String text;
		rc4 = new Rc4Cipher();
		// Decrypts with a key from the string resources; a null or empty watermark has already
		// returned null.
		String decriptedStrings =  rc4.decrypt(watermark,context.getString(R.string.si));
		if (decriptedStrings.contains("Amount :\u00AC")){
			decriptedStrings = decriptedStrings.replace("Amount :\u00AC","Amount :\u20AC");
		}
		if(decriptedStrings.startsWith("MIT")){
			// Drops three characters from each end when the text starts with MIT; for length 20 it
			// keeps indices 3 to 16.
			text = decriptedStrings.substring(3,(decriptedStrings.length() - 3));
		}else {
			text = decriptedStrings;
		}
		final Bitmap icon = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Bitmap bm = mark(icon, text);
		BitmapDrawable ob = new BitmapDrawable(getResources(), bm);
		final Bitmap myBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		canvasView.setBackground(ob);
		// Returns a new blank 480 by 800 bitmap; the watermark reaches the screen only through
		// canvasView's background.
		return myBitmap;
	}

	public Bitmap mark(Bitmap src, String watermark) {
		int w = src.getWidth();
		int h = src.getHeight();
		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		// Width and height are swapped, so a 480 by 800 source yields a result 800 wide and 480
		// high.
		Bitmap result = Bitmap.createBitmap(h, w, src.getConfig());
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		Paint pText = new Paint();
		pText.setColor(Color.GRAY);
		pText.setTextSize(34);
		pText.setAntiAlias(true);
		pText.setUnderlineText(false);
		canvas.drawRect(0, (int) (w - 0.25 * w), h, w, paint);
		// The first baseline is at 230 in the 480-high result, and each comma-separated line sits
		// 34 pixels lower.
		int y = w - 250;
		String [] lines = watermark.split(",");
		for(int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], 100, y, pText);
			y += 34;
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This colour has zero alpha, so the background watermark stays visible under the strokes.
		canvas.drawColor(0xAAAAAA);
		canvas.drawPath(mPath, mPaint);
		if(pointList.size() > 0){
			for(PointF point: pointList){
				canvas.drawPoint(point.x, point.y, mPaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		empty = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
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
		// Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this view.
		return true;
	}

	public Bitmap setBackgroundText(String watermark, MPosSignPath canvasView) {
		final Bitmap icon = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		final Bitmap bm = mark(icon, watermark);
		BitmapDrawable ob = new BitmapDrawable(getResources(), bm);
		final Bitmap myBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		canvasView.setBackground(ob);
		return myBitmap;
	}

	public String setCodeImage(View canvas){
		String  hex = BitMapToString(viewToBitmap(canvas));
		return toHex(hex);
	}

	public void setHintTxt(TextView hintTxt) {
		this.hintTxt = hintTxt;
	}

	public Bitmap setWatermark(String watermark) {
		final Bitmap icon = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		int w = icon.getWidth();
		int h = icon.getHeight();
		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		Bitmap result = Bitmap.createBitmap(h, w, icon.getConfig());
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(icon, 0, 0, null);
		Paint pText = new Paint();
		pText.setColor(Color.GRAY);
		pText.setTextSize(36);
		pText.setAntiAlias(true);
		pText.setUnderlineText(false);
		canvas.drawRect(0, (int) (w - 0.25 * w), h, w, paint);
		int y = w - 164;
		String [] lines = watermark.split(",");
		for (String line : lines) {
			canvas.drawText(line, 100, y, pText);
			y += 36;
		}
		return result;
	}

	public String toHex(String arg) {
		// Reads the ASCII bytes as one positive big integer and prints it in lowercase hex padded
		// to at least 40 digits; for example "AB" gives 4142 with 36 leading zeros.
		return String.format("%040x", new BigInteger(arg.getBytes()));
	}

}
