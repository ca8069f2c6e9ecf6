/*
 * Speed gauge that draws a background image, a rotating pointer and a coloured arc whose sweep
 * tracks the current value. setValue starts a 1500 ms Scroller run from the last target to the new
 * one. Each computeScroll maps the scroller's current x to an angle through the piecewise table
 * mSpeeds and stores it in mRotateAngle. The invalidate that follows leads to the next
 * computeScroll, so the needle keeps moving until the scroller finishes. onLayout must run before
 * drawing, since it sets the scale, the image matrices, the centre point and the arc bounds that
 * dispatchDraw uses.
 */
package com.meltara.zhwj.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.meltara.zhwj.R;
import com.meltara.zhwj.core.util.MobileUtil;

/** 
 * @comment 自定义仪表盘
 */
public class DashBoardView extends LinearLayout {

	Context mContext;
	final float WHITE_MAX_ROTATE_ANGLE_OFFSET = 1.5f;
	/**
	 * The canvas is rotated by this angle before the arcs are drawn, so sweep angle zero begins
	 * here, measured clockwise from three o'clock.
	 */
	final float mStartRotateAngle = 130f;
	/**
	 * Full sweep of the gauge. Together with the start angle, the arc spans 130 to 410 degrees.
	 */
	final float MAX_ROTATE_ANGLE = 280f;
	/**
	 * Breakpoints of the value scale. computeScroll gives each interval its own range of angles.
	 */
	int[] mSpeeds = { 0, 115, 230, 460, 691, 921, 1152, 1843, 2304, 6400, };
	float mRotateAngle = 0f, scale;
	float[] mArcPositions;
	int[] mArcColors;
	long mCurrentSize;
	PointF mCenterPoint = new PointF();
	RectF mRec;
	Bitmap backgroundImage, pointImage;
	Matrix mImageMatrix, pointerMatrix;
	Paint mCirclePaint, mArcPaint, mArcWhitePaint;
	Scroller mScroller;
	OnValueChangeListener mOnValueChangeListener;
	
	public DashBoardView(Context context) {
		super(context);
		init(context);
	}

	public DashBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context ct) {
		mContext = ct;
		mScroller = new Scroller(getContext());
		backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.dash_board_background);
		pointImage = BitmapFactory.decodeResource(getResources(),R.drawable.dash_board_pointer);
		mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint.setAntiAlias(true);
		mArcPaint.setDither(true);
		mArcPaint.setStyle(Style.STROKE);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		int bw = MobileUtil.dip2px(mContext, 10);
		mArcPaint.setStrokeWidth(bw);
		mArcWhitePaint = new Paint(mArcPaint);
		mArcWhitePaint.setColor(Color.WHITE);
		mArcWhitePaint.setStrokeWidth(MobileUtil.dip2px(mContext, 2.5f));
		// Gradient colours, paired with mArcPositions in drawCirclePointArcBitmap. The final entry
		// is fully transparent.
		mArcColors = new int[] { 0xff42dfa1, 0xff52cd00, 0xffc6cd00, 0xffffae00, 0xffff4400, 0, };
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(0xff9ee539);
		mRec = new RectF();
	}

	public synchronized void setValue(long size) {
		mCurrentSize = size;
		// Starts from the previous target (getFinalX), not from the needle's current position
		// (getCurrX).
		int startX = mScroller.getFinalX();
		int dx = (int) (size - startX);
		mScroller.startScroll(startX, 0, dx, 0, 1500);
		// The listener gets the target value at once, not the animated values along the way.
		if(mOnValueChangeListener != null) {
			mOnValueChangeListener.onChange(size);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			// The first two intervals each cover 20 degrees, the third 40 degrees, and each later
			// one 40 degrees, up to 280 at 2304. For example, x = 345 falls in [230, 460) and
			// gives 40 + 115 * 40 / 230 = 60 degrees.
			int mCurrentX = mScroller.getCurrX();
			// 每个速度区间对应仪表盘上的一段角度
			if(mCurrentX >= 0 && mCurrentX < mSpeeds[1]) {
				setRotate(mCurrentX * (20f / mSpeeds[1]));
			} else if(mCurrentX >= mSpeeds[1] && mCurrentX < mSpeeds[2]) {
				setRotate(20f + (mCurrentX - mSpeeds[1]) * (20f / (mSpeeds[2] - mSpeeds[1])));
			} else if(mCurrentX >= mSpeeds[2] && mCurrentX < mSpeeds[3]) {
				setRotate(40f + (mCurrentX - mSpeeds[2]) * (40f / (mSpeeds[3] - mSpeeds[2])));
			} else if(mCurrentX >= mSpeeds[3] && mCurrentX < mSpeeds[4]) {
				setRotate(80f + (mCurrentX - mSpeeds[3]) * (40f / (mSpeeds[4] - mSpeeds[3])));
			} else if(mCurrentX >= mSpeeds[4] && mCurrentX < mSpeeds[5]) {
				setRotate(120f + (mCurrentX - mSpeeds[4]) * (40f / (mSpeeds[5] - mSpeeds[4])));
			} else if(mCurrentX >= mSpeeds[5] && mCurrentX < mSpeeds[6]) {
				setRotate(160f + (mCurrentX - mSpeeds[5]) * (40f / (mSpeeds[6] - mSpeeds[5])));
			}  else if(mCurrentX >= mSpeeds[6] && mCurrentX < mSpeeds[7]) {
				setRotate(200f + (mCurrentX - mSpeeds[6]) * (40f / (mSpeeds[7] - mSpeeds[6])));
			} else if(mCurrentX >= mSpeeds[7] && mCurrentX < mSpeeds[8]) {
				setRotate(240f + (mCurrentX - mSpeeds[7]) * (40f / (mSpeeds[8] - mSpeeds[7])));
			} else {
				setRotate(MAX_ROTATE_ANGLE);
			}
		}
	}

	private void setRotate(float rotate) {
		mRotateAngle = rotate;
		// Clamps to MAX_ROTATE_ANGLE, so the sweep never passes the end of the gauge.
		mRotateAngle = mRotateAngle >= MAX_ROTATE_ANGLE ? MAX_ROTATE_ANGLE : mRotateAngle;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// scale fits the background into the view. The pointer matrix reuses it, so both images
		// stay in proportion.
		scale = computeScale();
		mImageMatrix = computeImageMatrix();
		pointerMatrix = computePointerMatrix();
		mCenterPoint.x = getWidth() / 2;
		mCenterPoint.y = getHeight() / 2;
		float ws = mArcPaint.getStrokeWidth() / 2;
		// Insets the arc bounds by half the stroke width so the thick arc stays inside the view.
		mRec.set(ws, ws, getWidth() - ws, getHeight() - ws);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		synchronized (this) {
			Bitmap mybmp = null;
			try {
				// Everything is first drawn into a view-sized ARGB_8888 bitmap, then copied to the
				// real canvas and recycled in finally. Children are drawn afterwards, on top of
				// the gauge.
				mybmp = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
				Canvas myCanvas = new Canvas(mybmp);
				drawImage(myCanvas);
				drawCirclePointArcBitmap(myCanvas);
				canvas.drawBitmap(mybmp, 0, 0, null);
			} catch (Exception e) {
			} finally {
				if (mybmp != null) {
					try {
						mybmp.recycle();
						mybmp =null;
					} catch (Exception e) {
					}
					
				}
			}
		}
		super.dispatchDraw(canvas);
	}
	
	private void drawImage(Canvas canvas) {
		canvas.save();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(backgroundImage, mImageMatrix, null);
		canvas.restore();
		
		canvas.save();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		// The pointer image turns about the view centre by the current angle, so at angle zero it
		// appears as drawn in the bitmap.
		canvas.rotate(mRotateAngle, mCenterPoint.x, mCenterPoint.y);
		canvas.drawBitmap(pointImage, pointerMatrix, null);
		canvas.restore();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measure(widthMeasureSpec);
		int measuredHeight = measure(heightMeasureSpec);
		// The view is always square, sized to the smaller dimension. measure treats an UNSPECIFIED
		// spec as 300 px.
		int d = measuredWidth > measuredHeight ? measuredHeight : measuredWidth;
		setMeasuredDimension(d, d);
	}

	private int measure(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int defaultW = 300;
		
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = defaultW;
		}
		return result;
	}

	private void drawCirclePointArcBitmap(Canvas canvas) {
		float mWhiteRotateAngle = mRotateAngle - WHITE_MAX_ROTATE_ANGLE_OFFSET;
		// Near the end (an angle of 278.5 or more), the white arc is shortened by 3 degrees and
		// the coloured arc gets a flat cap. Below 1.5 degrees the coloured arc is also flat;
		// otherwise both of its ends are round. A round cap extends the stroke by half its width
		// past each end.
		if(mRotateAngle + WHITE_MAX_ROTATE_ANGLE_OFFSET >= MAX_ROTATE_ANGLE) {
			mWhiteRotateAngle = mRotateAngle - 3f;
			mArcPaint.setStrokeCap(Paint.Cap.BUTT);
			mArcWhitePaint.setStrokeCap(Paint.Cap.ROUND);
		} else if(mRotateAngle < WHITE_MAX_ROTATE_ANGLE_OFFSET){
			mArcPaint.setStrokeCap(Paint.Cap.BUTT);
		} else {
			mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		}
		canvas.save();
		mArcPositions = new float[] { 0, 0.2f, 0.4f, 0.6f, 0.75f, 1, };
		// The gradient follows the canvas rotation below, so its position 0 lines up with the
		// start of the arc. Its colours run to 0.75 of a full turn, 270 degrees, before fading to
		// transparent.
		mArcPaint.setShader(new SweepGradient(mCenterPoint.x, mCenterPoint.y, mArcColors, mArcPositions));
		canvas.rotate(mStartRotateAngle, mCenterPoint.x, mCenterPoint.y);
		canvas.drawArc(mRec, 0, mRotateAngle, false, mArcPaint);
		// The white line starts 1.5 degrees in and is drawn only when its sweep exceeds 1.5
		// degrees, that is, once the angle passes 3. For an angle of 100 it runs from 1.5 to 100.
		if(mWhiteRotateAngle > WHITE_MAX_ROTATE_ANGLE_OFFSET) {
			canvas.drawArc(mRec, WHITE_MAX_ROTATE_ANGLE_OFFSET, mWhiteRotateAngle, false, mArcWhitePaint);
		}
		canvas.restore();
	}

	private Matrix computeImageMatrix() {
		Matrix result = new Matrix();
		float ch = backgroundImage.getHeight();
		float cw = backgroundImage.getWidth();
		// Centres the scaled background. With a 600 px view and a 300 px image at scale 2, dx is
		// 300 - 300 = 0.
		float dx = getWidth() / 2 - (scale * cw) / 2;
		float dy = getHeight() / 2 - (scale * ch) / 2;
		result.setScale(scale, scale);
		result.postTranslate(dx, dy);
		return result;
	}

	private Matrix computePointerMatrix() {
		Matrix result = new Matrix();
		float ph = pointImage.getHeight();
		float pw = pointImage.getWidth();
		float dx = getWidth() / 2 - (scale * pw) / 2;
		float dy = (float) getHeight() / 2 - (scale * ph) / 2;
		result.setScale(scale, scale);
		result.postTranslate(dx, dy);
		return result;
	}

	private float computeScale() {
		float ch = backgroundImage.getHeight();
		float cw = backgroundImage.getWidth();
		float pro1 = (float) getWidth() / cw;
		float pro2 = (float) getHeight() / ch;
		// Takes the smaller of the two ratios so the whole background fits. For a 600 by 500 view
		// and a 300 px square image, scale is 500/300.
		return pro1 > pro2 ? pro2 : pro1;
	}
	
	public void setOnValueChangeListener(OnValueChangeListener listener) {
		mOnValueChangeListener = listener;
	}
	
	/**
	 * Receives the target value passed to setValue, once per call.
	 */
	public interface OnValueChangeListener {
		void onChange(long value);
	}
}
