/*
 * Hosts a rotating tempo-wheel image in a RelativeLayout and paints a tick ring, BPM labels,
 * tempo-band arcs and tempo names around it. One-finger drags add their angle to mAllAngle.
 * snapWithRad maps that angle piecewise onto a BPM, snaps it to that BPM's position, saves both to
 * the default SharedPreferences and returns the angle that turns the image. The listener hears
 * after each move and once at the end of a gesture that moved. updateWheelViewPosition goes the
 * other way, from stored BPM to angle. mCenterX and mCenterY come from onSizeChanged, so touches
 * and ticks need a layout pass first.
 */
package com.solvevia.multi_measures.metronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.utilities.MiscUtility;

public class MetronomeWheelView extends RelativeLayout implements
		View.OnTouchListener {
	/**
	 * Callbacks fired from the touch handlers: onBPMValueChanged after each handled move sample,
	 * onBPMValueChangedEnd on release only if that gesture moved.
	 */
	public interface OnWheelViewEventListener {
		void onBPMValueChanged();

		void onBPMValueChangedEnd();
	}

	final String tag = this.getClass().getSimpleName();
	OnWheelViewEventListener mListener = null;

	public void setOnWheelViewEventListener(
			OnWheelViewEventListener listener) {
		mListener = listener;
	}

	double mLastAngle;
	double mLastUseAngle;
	double mLastPreloadAngle;
	/**
	 * Running wheel angle in radians, left unsnapped so drags smaller than one BPM step still add
	 * up; it is not reduced here, and snapWithRad and onTouchMove normalise copies of it to 0–360
	 * degrees.
	 */
	double mAllAngle;
	/**
	 * Touch angle of the last handled sample, on the getAngleFromPoint scale plus any whole turns;
	 * set on down and replaced after every move, so each move adds only its own delta.
	 */
	double mDownAngle;
	double mMoveAngle;
	double mPhase2Duration;
	boolean mIs2Phases;
	/**
	 * BPM at the start of each 9-degree cell, read clockwise from 189 degrees: index 0 (40) at
	 * 189, index 17 (84) at 342, index 18 (92) at 0 and index 37 (208) at 171, leaving 171–189 as
	 * a gap. snapWithRad adds in-cell steps to these bases.
	 */
	int[] mTempoArray = { 40, 42, 44, 46, 48, 50, 52, 54, 56, 58, 60, 63, 66,
			69, 72, 76, 80, 84, 92, 96, 100, 104, 108, 112, 116, 120, 126, 132,
			138, 144, 152, 160, 168, 176, 184, 192, 200, 208 };
	/**
	 * Labels painted by onDraw, one per tick after the first; this list also holds 86, which
	 * snapWithRad handles in its own 342–360 branches instead of through mTempoArray.
	 */
	int[] mDrawTempoArray = { 40, 42, 44, 46, 48, 50, 52, 54, 56, 58, 60, 63,
			66, 69, 72, 76, 80, 84, 86, 92, 96, 100, 104, 108, 112, 116, 120,
			126, 132, 138, 144, 152, 160, 168, 176, 184, 192, 200, 208 };
	ImageView mWheelView = null;
	/**
	 * Set in onSizeChanged; getAngleFromPoint, the touch handlers and the tick drawing measure
	 * from here, so they read 0 before the first size change.
	 */
	double mCenterX;
	double mCenterY;

	Paint mPaint = null;
	TextPaint mTextPaint = null;
	RectF mOval = new RectF();
	Path mPath = new Path();
	Rect mTextBounds = new Rect();
	Typeface mNormalFont = null;
	Typeface mBoldFont = null;

	int mPreBPM;

	// Track
	Point mPrevPoint;
	/**
	 * Set by any handled move and read by onTouchUp to decide whether to fire
	 * onBPMValueChangedEnd.
	 */
	boolean mIsMoved;
	/**
	 * Net crossings of the vertical line above the centre in the current gesture, +1 left to
	 * right, -1 right to left; reset on each accepted down.
	 */
	int mRotatedCircle;
	double mAngle;
	double mStartAngle;
	/**
	 * Whether the current gesture drives the wheel: false while the activity is locked or when the
	 * down point falls outside the ring.
	 */
	boolean mCanTouch;

	public MetronomeWheelView(Context context) {
		super(context);
		// ViewGroups skip onDraw by default, and this one paints the ring around its child.
		setWillNotDraw(false);
		mNormalFont = Typeface.createFromAsset(getResources().getAssets(),
				"fonts/Eurostile LT Medium.ttf");
		mBoldFont = Typeface.createFromAsset(getResources().getAssets(),
				"fonts/Eurostile LT Demi.ttf");
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mTextPaint = new TextPaint();
		mTextPaint.setSubpixelText(true);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(getResources().getDimension(
				R.dimen.METRONOME_TEMPO_WHEEL_FONT_SIZE));

		// initInfo must run first, because initSubviews turns the image to the stored angle it
		// loads.
		initInfo();
		initSubviews();
		setOnTouchListener(this);
	}

	/**
	 * A new drag continues from the saved snapped angle because it seeds mAllAngle. With nothing
	 * stored the angle is 0 radians, which snaps to 92 BPM.
	 */
	void initInfo() {
		// get data from shared preference
		mLastUseAngle = PreferenceManager.getDefaultSharedPreferences(
				getContext()).getFloat(
				"SETTINGS_METRONOME_LAST_WHEEL_ANGLE_KEY", 0);
		mAllAngle = mLastUseAngle;

		mDownAngle = 0;
		mMoveAngle = 0;

		mPreBPM = PreferenceManager.getDefaultSharedPreferences(getContext())
				.getInt("SETTINGS_METRONOME_BPM_KEY", 100);
		mLastAngle = mAllAngle;

		mStartAngle = mLastUseAngle;
		mAngle = mLastUseAngle;
	}

	void initSubviews() {
		mWheelView = new ImageView(getContext());
		Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.metronome_tempo_wheel)).getBitmap();
		mWheelView.setImageBitmap(bmp);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mWheelView.setLayoutParams(layoutParams);

		addView(mWheelView);

		// Snapping the stored angle also writes the BPM and angle back to preferences before the
		// image is turned.
		ViewHelper.setRotation(mWheelView, (float) MiscUtility
				.radian2Degree((float) snapWithRad(mLastUseAngle)));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (h != oldh || w != oldw) {
			mCenterX = this.getWidth() / 2;
			mCenterY = this.getHeight() / 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Three layers: a white circle just outside the image with 40 ticks and BPM labels, then
		// blue arcs for the tempo bands on a second circle, then the band names set along those
		// arcs.
		int dimentionPixelSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());

		mPaint.setColor(getResources().getColor(
				R.color.METRONOME_WHEEL_VIEW_WHITE_COLOR));
		mPaint.setStrokeWidth(dimentionPixelSize);
		int delta = (int) getResources().getDimension(
				R.dimen.METRONOME_WHEEL_R1_R2_DELTA);
		int r = mWheelView.getWidth() / 2 + delta;
		int centerx = getWidth() / 2;
		int centery = getHeight() / 2;
		mOval.set(centerx - r, centery - r, centerx + r, centery + r);
		canvas.drawOval(mOval, mPaint);

		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(getResources().getColor(
				R.color.METRONOME_WHEEL_VIEW_WHITE_COLOR));
		mTextPaint.setTypeface(mNormalFont);
		int linelen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				4, getResources().getDisplayMetrics());
		int R1 = (int) (mOval.width() / 2.0f);
		int R2 = R1 + linelen;
		// 40 slots of 2π/40, that is 9 degrees: tick 0 sits at the bottom (π/2 with screen y
		// pointing down) and gets no label, and ticks 1 to 39 take the mDrawTempoArray entries
		// going clockwise.
		int count = mDrawTempoArray.length + 1;
		double arc = (double) (2.0f * Math.PI / count);
		mOval.inset(-linelen * 2, -linelen * 2);
		linelen = linelen + 1 + 4;
		for (int i = 0; i < count; i++) {
			double angle = (double) (Math.PI / 2.0f + i * arc);
			double x1 = mCenterX + R1 * Math.cos(angle);
			double y1 = mCenterY + R1 * Math.sin(angle);
			double x2 = mCenterX + R2 * Math.cos(angle);
			double y2 = mCenterY + R2 * Math.sin(angle);
			canvas.drawLine((float) x1, (float) y1, (float) x2, (float) y2,
					mPaint);
			int id = i - 1;
			if (id < 0)
				continue;
			if (id >= mDrawTempoArray.length)
				break;
			int bpm = mDrawTempoArray[id];
			String sNo = String.valueOf(bpm);

			mTextPaint.getTextBounds(sNo, 0, sNo.length(), mTextBounds);

			// Moves the text centre out by half its width in x and half its height in y, then adds
			// half the height so the baseline sits under a glyph centred on the ray; the draw call
			// adds linelen more along the ray.
			x1 = mCenterX + (R1 + mTextBounds.width() / 2) * Math.cos(angle);
			y1 = mCenterY + (R1 + mTextBounds.height() / 2) * Math.sin(angle)
					+ (mTextBounds.height() / 2);
			canvas.drawText(sNo, (float) (x1 + linelen * Math.cos(angle)),
					(float) (y1 + linelen * Math.sin(angle)), mTextPaint);
		}

		mPaint.setColor(getResources().getColor(
				R.color.METRONOME_WHEEL_VIEW_BLUE_COLOR));
		// One slot in degrees, 9. Arc angles below use Canvas degrees (0 at 3 o'clock, clockwise)
		// as multiples of it, and each band is shortened by spaceArc at both ends to leave a gap
		// between bands.
		float dArc = (float) MiscUtility.radian2Degree((float) arc);
		float spaceArc = 1.0f;

		delta = (int) getResources().getDimension(
				R.dimen.METRONOME_WHEEL_R2_WHEEL_DELTA);
		r = mWheelView.getWidth() / 2 + delta;
		mOval.set(centerx - r, centery - r, centerx + r, centery + r);
		canvas.drawArc(mOval, -3 * dArc + spaceArc, 8 * dArc - 2
				* spaceArc, false, mPaint);
		canvas.drawArc(mOval, 5 * dArc + spaceArc, 3 * dArc - 2
				* spaceArc, false, mPaint);
		canvas.drawArc(mOval, 8 * dArc + spaceArc, 1 * dArc - 2
				* spaceArc, false, mPaint);
		canvas.drawArc(mOval, 11 * dArc + spaceArc, 10 * dArc - 2
				* spaceArc, false, mPaint);
		canvas.drawArc(mOval, 21 * dArc + spaceArc, 2 * dArc - 2
				* spaceArc, false, mPaint);
		canvas.drawArc(mOval, 23 * dArc + spaceArc, 3 * dArc - 2
				* spaceArc, false, mPaint);
		canvas.drawArc(mOval, 26 * dArc + spaceArc, 8 * dArc - 2
				* spaceArc, false, mPaint);
		canvas.drawArc(mOval, 34 * dArc + spaceArc, 3 * dArc - 2
				* spaceArc, false, mPaint);

		mTextPaint
				.setColor(getResources().getColor(
						R.color.METRONOME_WHEEL_VIEW_BLUE_COLOR));
		mTextPaint.setTypeface(mBoldFont);
		// The height of a bold "A" sets how far the names below sit from their paths.
		mTextPaint.getTextBounds("A", 0, 1, mTextBounds);
		dimentionPixelSize++;
		mPath.reset();
		mPath.addArc(mOval, 23 * dArc, 3 * dArc);
		// A negative vOffset puts text on the left of the path's direction, which for a clockwise
		// arc is outside the circle.
		canvas.drawTextOnPath("ADAGIO", mPath, 0.0f, -dimentionPixelSize,
				mTextPaint);
		mPath.reset();
		mPath.addArc(mOval, 26 * dArc, 8 * dArc);
		canvas.drawTextOnPath("ADANTE", mPath, 0.0f, -dimentionPixelSize,
				mTextPaint);
		mPath.reset();
		mPath.addArc(mOval, 31 * dArc, 9 * dArc);
		canvas.drawTextOnPath("MODERATO", mPath, 0.0f, -dimentionPixelSize,
				mTextPaint);

		// A negative sweep makes the path run counter-clockwise. Positive offsets put text on the
		// right of the path's direction: outside the circle for these reversed arcs, but inside it
		// for the clockwise LARGHRETTO and ALLEGRO arcs.
		mPath.reset();
		mPath.addArc(mOval, 8 * dArc, -3 * dArc);
		canvas.drawTextOnPath("PRESTO", mPath, 0.0f, mTextBounds.height()
				+ dimentionPixelSize, mTextPaint);
		mPath.reset();
		mPath.addArc(mOval, 21 * dArc, -10 * dArc);
		canvas.drawTextOnPath("LARGO", mPath, 0.0f, mTextBounds.height()
				+ dimentionPixelSize, mTextPaint);
		mPath.reset();
		mPath.addArc(mOval, 18 * dArc, 8 * dArc);
		canvas.drawTextOnPath("LARGHRETTO", mPath, 0.0f, mTextBounds.height()
				+ dimentionPixelSize, mTextPaint);
		mPath.reset();
		mPath.addArc(mOval, -3 * dArc, 8 * dArc);
		canvas.drawTextOnPath("ALLEGRO", mPath, 0.0f, mTextBounds.height()
				+ dimentionPixelSize, mTextPaint);

		// Left alignment starts PRESTISSIMO at the beginning of its reversed path instead of
		// centring it.
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mPath.reset();
		mPath.addArc(mOval, 9 * dArc, -4 * dArc);
		canvas.drawTextOnPath("PRESTISSIMO", mPath, 0.0f, -dimentionPixelSize,
				mTextPaint);

		setDrawingCacheEnabled(true);
	}

	/**
	 * The angle is reduced to degrees in 0–360. It is split into a 9-degree cell and an offset
	 * within it, and the matching region branch divides the cell into equal BPM steps, moving
	 * finalDeg to the chosen step and picking its BPM. Each call saves BPM and angle, then returns
	 * the snapped angle in radians.
	 */
	double snapWithRad(double Rad, boolean PlaySound) {
		int BPMreturn = 0;
		double finalDeg = MiscUtility.radian2Degree((float) Rad);
		int aPara = (int) (Math.abs(finalDeg) / 360.0);
		if (finalDeg > 360) {
			finalDeg = finalDeg - aPara * 360;
		}
		if (finalDeg < 0) {
			finalDeg = finalDeg + (aPara + 1) * 360;
		}

		// The wheel is divided into 9 degree cells between two marks; inside a
		// cell the angle snaps to the nearest BPM step of that range.
		int tempDeg = (int) (finalDeg / 9) * 9;
		double subDeg = finalDeg - tempDeg;

		// Truncating a fraction gives 0 for these normalised angles, so numIndex below is simply
		// the cell count from the region's base.
		int intDeg = (int) (finalDeg - (int) finalDeg);

// 189–279: two BPM per cell, 4.5 degrees apart. Example: 200 degrees gives tempDeg 198, subDeg 2
// and numIndex 1; since 2 ≤ 2.25 it snaps to 198 with BPM mTempoArray[1] = 42, and
// getAngleFromBPM(42) maps back to 198.
if (finalDeg>=189&finalDeg<279)
{
int numIndex=(int)((finalDeg-intDeg-189)/9);
if (subDeg-2.25<=0){
finalDeg-=subDeg;
BPMreturn=mTempoArray[numIndex];
}else{
if (subDeg>2.25&subDeg<=6.75){
finalDeg=finalDeg-subDeg + 4.5;
BPMreturn=mTempoArray[numIndex]+1;
}else{
if (subDeg-6.75>0){
// Past the last step the angle rounds up to the next cell but stops .02 short, so later region
// tests, which see the updated finalDeg, do not match again: 278 becomes 278.98 with BPM 60 and
// misses the 279 branch.
finalDeg+=9-subDeg-.02;
BPMreturn=mTempoArray[numIndex+1];
}}
}
}
// 342–351: 84, 85 and 86 at 0, 4.5 and 9 degrees into the cell, written out because mTempoArray
// jumps from 84 to 92.
if (finalDeg>=342 & finalDeg<351)
{
if (subDeg<=2.25){
finalDeg-=subDeg;
BPMreturn=84;
}else{
if (subDeg>2.25&subDeg<=6.75)
{
finalDeg=finalDeg-subDeg + 4.5;
BPMreturn=85;
}else{
if (subDeg>6.75){
finalDeg+=9-subDeg-.02;
BPMreturn=86;
}
}
}
}

// 279–315: three BPM per cell, 3 degrees apart, with decision points halfway between. Example: 284
// gives subDeg 5, which is above 4.5, so it snaps to 285 with BPM 60 + 2 = 62.
if (finalDeg>=279&finalDeg<315)
{
int numIndex=(int)((finalDeg-intDeg-189)/9);
if (subDeg<=1.50){
finalDeg-=subDeg;
BPMreturn=mTempoArray[numIndex];
}else{
if (subDeg>1.50 & subDeg<=1.50+1.5*2)
{
finalDeg=finalDeg-subDeg + 3;
BPMreturn=mTempoArray[numIndex]+1;
}
else{
if (subDeg>1.50+2*1.5&subDeg<=4.5+2*1.5){
finalDeg=finalDeg-subDeg + 3*2;
BPMreturn=mTempoArray[numIndex]+2;
}else{
if (subDeg>4.5+2*1.5){
finalDeg+=9-subDeg-.02;
BPMreturn=mTempoArray[numIndex+1];
}}
}
}
}

// 315–342: four BPM per cell, 2.25 degrees apart.
if (finalDeg>=315 & finalDeg<342)
{
int numIndex=(int)((finalDeg-intDeg-189)/9);
if (subDeg<=1.125){
finalDeg-=subDeg;
BPMreturn=mTempoArray[numIndex];
}
else{
if (subDeg>1.125&subDeg<=1.125+2.25){
finalDeg=finalDeg-subDeg + 2.25;
BPMreturn=mTempoArray[numIndex]+1;
}
else{
if (subDeg>1.125+2.25 & subDeg<=5.625){
finalDeg=finalDeg-subDeg + 4.5;
BPMreturn=mTempoArray[numIndex]+2;
}
else{
if (subDeg>5.625 & subDeg<=7.875){
finalDeg=finalDeg-subDeg + 6.75;
BPMreturn=mTempoArray[numIndex]+3;
}
else{
if (subDeg>7.875){
finalDeg+=9-subDeg-.02;
BPMreturn=mTempoArray[numIndex+1];
}}
}
}
}
}

// 0–63 continues after 360: adding 162, which is 18 cells, makes 0 degrees index 18 (BPM 92), with
// the same four steps as 315–342.
if (finalDeg>=0&finalDeg<63)
{
int numIndex=(int)((finalDeg-intDeg+162)/9);
if (subDeg<=1.125){
finalDeg-=subDeg;
BPMreturn=mTempoArray[numIndex];
}
else{
if (subDeg>1.125&subDeg<=1.125+2.25){
finalDeg=finalDeg-subDeg + 2.25;
BPMreturn=mTempoArray[numIndex]+1;
}
else{
if (subDeg>1.125+2.25 & subDeg<=5.625){
finalDeg=finalDeg-subDeg + 4.5;
BPMreturn=mTempoArray[numIndex]+2;
}
else{
if (subDeg>5.625 & subDeg<=7.875){
finalDeg=finalDeg-subDeg + 6.75;
BPMreturn=mTempoArray[numIndex]+3;
}
else{
if (subDeg>7.875){
finalDeg+=9-subDeg-.02;
BPMreturn=mTempoArray[numIndex+1];
}}
}
}
}
}

// 351–360: 86 up to 92 in 1.5-degree steps.
if (finalDeg>=351&finalDeg<360)
{
if (subDeg<=.75){
finalDeg-=subDeg;
BPMreturn=86;
}else{
if (subDeg>.75&subDeg<=2.25)
{
finalDeg=finalDeg-subDeg + 1.5;
BPMreturn=87;
}
else{
if (subDeg>2.25 & subDeg<=3.75){
finalDeg=finalDeg-subDeg + 3;
BPMreturn=88;
}
else{
if (subDeg>3.75 & subDeg<=5.25){
finalDeg=finalDeg-subDeg + 4.5;
BPMreturn=89;
}
else{
if (subDeg>5.25 & subDeg<=6.75){
finalDeg=finalDeg-subDeg + 6;
BPMreturn=90;
}
else{
if (subDeg>6.75&subDeg<=8.25){
finalDeg=finalDeg-subDeg + 7.5;
BPMreturn=91;
}
else{
if (subDeg>8.25){
finalDeg+=9-subDeg-.02;
BPMreturn=92;
}}
}
}
}
}
}
}

// 63–99: six BPM per cell, 1.5 degrees apart, with index 25 (120) at 63.
if (finalDeg>=63&finalDeg<99)
{
int numIndex=(int)((finalDeg-intDeg+162)/9);
if (subDeg<=.75){
finalDeg-=subDeg;
BPMreturn=mTempoArray[numIndex];
}else{
if (subDeg>.75&subDeg<=.75+1.5)
{
finalDeg=finalDeg-subDeg + 1.5;
BPMreturn=mTempoArray[numIndex]+1;
}
else{
if (subDeg>.75+1.5 & subDeg<=2.25+1.5){
finalDeg=finalDeg-subDeg + 3;
BPMreturn=mTempoArray[numIndex]+2;
}
else{
if (subDeg>2.25+1.5 & subDeg<=5.25){
finalDeg=finalDeg-subDeg + 4.5;
BPMreturn=mTempoArray[numIndex]+3;
}
else{
if (subDeg>5.25 & subDeg<=6.75){
finalDeg=finalDeg-subDeg + 6;
BPMreturn=mTempoArray[numIndex]+4;
}
else{
if (subDeg>6.75&subDeg<=8.25){
finalDeg=finalDeg-subDeg + 7.5;
BPMreturn=mTempoArray[numIndex]+5;
}
else{
if (subDeg>8.25){
finalDeg+=9-subDeg-.02;
BPMreturn=mTempoArray[numIndex+1];
}}
}
}
}
}
}
}

// 99–171: eight BPM per cell, 1.125 degrees apart, ending at index 37 (208) at 171. Angles in the
// 171–189 gap match no branch and keep BPMreturn 0; onTouchMove pins drags at the edges of that
// gap.
if (finalDeg>=99&finalDeg<=171)
{
int numIndex=(int)((finalDeg-intDeg+162)/9);
if (subDeg<=.5625){
finalDeg-=subDeg;
BPMreturn=mTempoArray[numIndex];
}
else{
if (subDeg>.5625&subDeg<=1.125+.5625){
finalDeg=finalDeg-subDeg + 1.125;
BPMreturn=mTempoArray[numIndex]+1;
}
else{
if (subDeg>1.125+.5625 & subDeg<=1.125+1.125+.5625){
finalDeg=finalDeg-subDeg + 2.25;
BPMreturn=mTempoArray[numIndex]+2;
}
else{
if (subDeg>2*1.125+.5625 & subDeg<=3*1.125 + .5625){
finalDeg=finalDeg-subDeg + 3.375;
BPMreturn=mTempoArray[numIndex]+3;
}
else{
if (subDeg>3*1.125+.5625 & subDeg<=4.5 + .5625){
finalDeg=finalDeg-subDeg + 4.5;
BPMreturn=mTempoArray[numIndex]+4;
}
else{
if (subDeg>4.5+.5625 & subDeg<=5.625+.5625){
finalDeg=finalDeg-subDeg + 5.625;
BPMreturn=mTempoArray[numIndex]+5;
}
else{
if (subDeg>5.625+.5625&subDeg<=6.75+.5625){
finalDeg=finalDeg-subDeg + 6.75;
BPMreturn=mTempoArray[numIndex]+6;
}
else{
if (subDeg>6.75+.5625 & subDeg<=7.875+.5625){
finalDeg=finalDeg-subDeg + 7.875;
BPMreturn=mTempoArray[numIndex]+7;
}
else{
if (subDeg>7.875+.5625){
finalDeg+=9-subDeg-.02;
BPMreturn=mTempoArray[numIndex+1];
}}
}
}
}
}
}
}
}
}

        // commit writes synchronously, once for every move sample that reaches this point.
        SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(getContext()).edit();
		editor.putInt("SETTINGS_METRONOME_BPM_KEY", BPMreturn);
		editor.putFloat(
				"SETTINGS_METRONOME_LAST_WHEEL_ANGLE_KEY",
				(float) MiscUtility.degree2Radian((float) finalDeg));
		editor.commit();

		if (mPreBPM != BPMreturn) {
			mPreBPM = BPMreturn;
		}
		return (double) MiscUtility.degree2Radian((float) finalDeg);
	}

	/**
	 * Fills the flag from the general sound-effects preference, which defaults to true.
	 */
	double snapWithRad(double Rad) {
		return snapWithRad(
				Rad,
				PreferenceManager.getDefaultSharedPreferences(getContext())
						.getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true));
	}

	/**
	 * Gives the snap position in degrees, not radians: the loop only finds the matching BPM, and
	 * each range places it at its region base plus BPM steps. Example: 100 gives (100 - 92) × 2.25
	 * = 18. A BPM outside 40–208 returns 0, the position of 92.
	 */
	double getAngleFromBPM(int BPM) {
		double angleReturn = 0;
        for ( int i = 40; i <= 208; i++)
            if (i == BPM) {
                if (i < 60 )
                angleReturn = 189 + (i - 40)*4.5;
                else if ( i >=84 && i < 86 )
                angleReturn = 342 + (i - 84)*4.5;
                else if ( i >=60 && i < 72 )
                angleReturn = (i - 60)*3 + 279;
                else if ( i >=72 && i < 84 )
                angleReturn = 315 + (i - 72)*2.25;
                else if ( i >=92 && i < 120 )
                angleReturn = (i - 92)*2.25;
                else if ( i >=86 && i < 92 )
                angleReturn = 351 + (i - 86)*1.5;
                else if ( i >=120 && i < 144 )
                angleReturn = 63 + (i - 120)*1.5;
                else if ( i >=144 && i <=208 )
                angleReturn = 99 + (i - 144)*1.125;
            }
		return angleReturn;
	}

	// Track
	double getAngleFromPoint(Point pt) {
		// The angle runs clockwise from 12 o'clock. y is flipped so up is positive, which makes
		// atan(x / y) 0 straight up and π/2 to the right. The quadrant terms below shift the other
		// three quadrants onto that scale; a zero x or y counts as positive, so the column below
		// the centre gives π and the centre row on the left 3π/2.
		double x = pt.x - mCenterX;
		double y = mCenterY - pt.y;

		double angle = (double) Math.atan(x / y);
		if (MiscUtility.getSign(x) >= 0 && MiscUtility.getSign(y) < 0) {
			angle += Math.PI;
		} else if (MiscUtility.getSign(x) < 0 && MiscUtility.getSign(y) < 0) {
			angle += Math.PI;
		} else if (MiscUtility.getSign(x) < 0 && MiscUtility.getSign(y) >= 0) {
			angle += 2 * Math.PI;
		}
		return angle;
	}

	/**
	 * Returns 1 when the angle falls by more than π from mDownAngle, as when the finger passes 12
	 * o'clock clockwise (6.2 to 0.1 rad), -1 for the reverse jump, and 0 otherwise. It also
	 * updates mRotatedCircle, counting only crossings above the centre, which onTouchMove adds as
	 * whole turns.
	 */
	int getMoveType(Point current, Point prev) {
		int result = 0;
		double angleCur = getAngleFromPoint(current);
		double angleDown = mDownAngle;
		if (Math.abs(angleCur - angleDown) > Math.PI) {
			// vuot qua 12h
			if (angleCur - angleDown < 0)
				result = 1; // MoveAdd;
			else
				result = -1; // MoveSub;
		}

		if (prev.x < mCenterX && current.x >= mCenterX
				&& current.y < mCenterY) {
			mRotatedCircle++;
		} else if (prev.x >= mCenterX && current.x < mCenterX
				&& current.y < mCenterY) {
			mRotatedCircle--;
		}
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true claims the gesture so later move and up events reach this listener; other
		// actions, such as cancel, are ignored.
		Point pt = new Point((int) event.getX(), (int) event.getY());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			onTouchDown(v, pt);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			onTouchUp(v, pt);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			onTouchMove(v, pt);
		}
		return true;
	}

	protected void onTouchDown(View source, Point currentPosition) {
		// While locked, the whole gesture is ignored and, but for mIsMoved, none of the state below
		// is reset.
		mIsMoved = false;
		mCanTouch = !MetronomeActivity.mIsLocked;
		if (mCanTouch) {
			mRotatedCircle = 0;
			double x = currentPosition.x - mCenterX;
			double y = currentPosition.y - mCenterY;
			mStartAngle = Math.atan2(y, x) - mAngle;
			// mAllAngle is left alone here, so the wheel turns only once the finger moves.
			mDownAngle = getAngleFromPoint(currentPosition);
			mLastPreloadAngle = mAllAngle;

			// Constraint: only accept touches on the wheel ring
			int outerRadius = mWheelView.getWidth() / 2;
			int innerRadius = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
							.getDisplayMetrics());
			double distanceFromCenter = Math.sqrt(x * x + y * y);

			if (distanceFromCenter > outerRadius) {
				mCanTouch = false;
			} else if (distanceFromCenter < innerRadius) {
				mCanTouch = false;
			} else {
				mCanTouch = true;
			}

			mPrevPoint = currentPosition;
		}
	}

	protected void onTouchMove(View source, Point currentPosition) {
		if (mCanTouch) {
			mIsMoved = true;
			double x = currentPosition.x - mCenterX;
			double y = currentPosition.y - mCenterY;
			mAngle = Math.atan2(y, x) - mStartAngle;

			// Unwraps the raw angle by the counted turns, only on a sample where a 12 o'clock jump
			// was seen. Example: prev 6.2 rad, now 0.1 rad, crossing left to right above the
			// centre gives mRotatedCircle 1, so mMoveAngle is 0.1 + 2π ≈ 6.38 and the delta is
			// +0.18 rather than -6.1.
			mMoveAngle = getAngleFromPoint(currentPosition);
			int type = getMoveType(currentPosition, mPrevPoint);
			if (type != 0) {
				mMoveAngle += mRotatedCircle * Math.PI * 2;
			}

			double moveAngle = mMoveAngle - mDownAngle;

			// A 0–360 copy keeps the gap test independent of how many turns mAllAngle holds.
			double nowDegree = MiscUtility.radian2Degree((float) mAllAngle);
			int aPara = (int) (Math.abs(nowDegree) / 360.0);
			if (nowDegree > 360) {
				nowDegree = nowDegree - aPara * 360;
			}
			if (nowDegree < 0) {
				nowDegree = nowDegree + (aPara + 1) * 360;
			}

            // Constraint: the wheel cannot be turned across the gap between 171 and 189 degrees
			if (nowDegree <= 171 && moveAngle > 0
					&& MiscUtility.radian2Degree((float) (moveAngle))
							+ nowDegree >= 171) {
				// Example: at 168 degrees a move of +5 would reach 173, so the angle is set to 171
				// instead of adding; at 190 a move of -3 pins it to 189.
				mAllAngle = MiscUtility.degree2Radian((float) 171);
			}
			else if (nowDegree >= 189 && moveAngle < 0
					&& MiscUtility.radian2Degree((float) (moveAngle))
							+ nowDegree <= 189) {
				mAllAngle = MiscUtility.degree2Radian((float) 189);
			} else {
				mAllAngle += moveAngle;
			}
			// Makes the next sample's delta relative to this one.
			mDownAngle = mMoveAngle;

			// Only the image shows the snapped angle; mAllAngle keeps the raw sum.
			ViewHelper.setRotation(mWheelView, (float) MiscUtility
					.radian2Degree((float) snapWithRad(mAllAngle)));

			if (mListener != null) {
				mListener.onBPMValueChanged();
			}
			mPrevPoint = currentPosition;
		}
	}

	protected void onTouchUp(View source, Point currentPosition) {
		// A tap or a rejected touch fires nothing, since mIsMoved stays false.
		if (mListener != null) {
			if (mIsMoved)
				mListener.onBPMValueChangedEnd();
		}
	}

	/**
	 * Moves the wheel to the stored BPM: its position becomes the new mAllAngle and touch base,
	 * and snapping writes BPM and angle back. With no stored BPM it uses 92, at position 0.
	 */
	public void updateWheelViewPosition() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		int BPM = prefs.getInt(
				"SETTINGS_METRONOME_BPM_KEY", 92);
		double temp = getAngleFromBPM(BPM);
		float angleInRad = MiscUtility.degree2Radian((float) temp);
		mLastAngle = mAllAngle;
		mAllAngle = angleInRad;
		mStartAngle = angleInRad;
		mAngle = angleInRad;
		ViewHelper.setRotation(mWheelView, (float) MiscUtility
				.radian2Degree((float) snapWithRad(mAllAngle)));
	}
}
