/*
 * Shows a metronome tempo wheel: a rotatable image centered in the layout, with a ring, ticks, bpm
 * labels and tempo-name arcs drawn around it. onTouch sends ACTION_DOWN to beginDrag, which checks
 * that the touch lies in the draggable band. It sends ACTION_MOVE to dragWheel, which adds the
 * finger's angular step to the raw wheel angle, stops it at the 171°–189° gap and rotates the
 * image to the snapped angle, and ACTION_UP to endDrag. snapAndSaveBpm sets bpm and writes it,
 * with the snapped angle, to the default shared preferences, which loadSettings reads back at
 * construction. Wheel angles run clockwise from the top, and centerX and centerY come from
 * onSizeChanged.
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
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.ViewUtils;

/**
 * A class representing a tempo wheel view
 */
public class TempoWheelView extends RelativeLayout implements View.OnTouchListener {
	final String TAG = getClass().getSimpleName();

	/**
	 * Callbacks for the host: onWheelChanged fires on every accepted ACTION_MOVE, whether or not
	 * the bpm changed. onWheelReleased fires on ACTION_UP only if such a move happened since the
	 * last ACTION_DOWN.
	 */
	public interface OnWheelViewEventListener {
		public void onWheelChanged();
		public void onWheelReleased();
	}

	/**
	 * Stays null until setOnWheelViewEventListener is called; both callback sites check for null
	 * first.
	 */
	OnWheelViewEventListener listener = null;

	/*
 	* Wheel angle (in degrees) at which dragging stops
 	*/
	private final int WHEEL_LEFT_BOTTOM_MAX_ANGLE = 171;
	
	/*
	 * BPM values at the start of each 9° step of the wheel
	 */
	int[] bpmSteps = new int[] {
		40,42,44,46,48,50,52,54,56,58,
		60,63,66,69,72,76,80,84,92,96,
		100,104,108,112,116,120,126,132,138,
		144,152,160,168,176,184,192,200,208
	};
				
	/*
	 * Representing bpm labels
	 */
	int[] bpmLabels = new int[] {
		40,42,44,46,48,50,52,54,56,58,
		60,63,66,69,72,76,80,84,86,92,
		96,100,104,108,112,116,120,126,132,138,
		144,152,160,168,176,184,192,200,208
	};
	
	/*
	 * Currently selected bpm
	 */
	int bpm;
	
	/*
	 * (x,y) position of the center of the view.
	 */
	double centerX;
	/**
	 * centerX and centerY are half the view's width and height, computed with integer division in
	 * onSizeChanged. They stay 0 until the first size change, and both the touch-angle math and
	 * the tick and label layout in onDraw read them.
	 */
	double centerY;
	
	/*
	 * Angle represents the currently selected wheel 
	 * position angle.
	 */
	double wheelAngle;
	
	/*
	 * Used by onTouch(...) to determine what the user 
	 * did. Gets initialized when the user touches the 
	 * display. 
	 */
	boolean touchActive;
	/**
	 * Reset on every ACTION_DOWN and set by the first ACTION_MOVE that passes the touchActive
	 * check, so a tap, or a touch outside the band, never triggers onWheelReleased.
	 */
	boolean dragged;
	
	/*
	 * Keeping track of the previous wheel angles. 
	 */
	double previousAngle;
	/**
	 * Angle in radians read from preferences by loadSettings; addWheelImage snaps it to set the
	 * first rotation and bpm.
	 */
	double lastWheelAngle;
	/*
	 * Take care of windings...
	 */
	int windings;
	
	/*
	 * Keeping track of finger angles.
	 */
	double touchAngle;
	/**
	 * Previous touch angle from touchAngle(...), clockwise from the top in [0, 2π). After a
	 * crossing of the top line it carries the added windings × 2π, so the next difference stays
	 * small.
	 */
	double lastTouchAngle;
	/**
	 * Set on ACTION_DOWN to the atan2 angle of the touch minus the touchAngle field. In dragWheel
	 * the field then equals its ACTION_DOWN value plus the finger's rotation since then.
	 */
	double startTouchAngle;
	/**
	 * Copy of wheelAngle taken on ACTION_DOWN.
	 */
	double startWheelAngle;
	double currentTouchAngle;
	/**
	 * Point of the previous event; updateWindings compares it with the new point to see whether
	 * the finger crossed the vertical line above the center.
	 */
	Point lastTouchPoint;
	
	/*
	 * Helpers to draw...
	 */
	ImageView wheelImage = null;
	Paint ringPaint = null;
	TextPaint labelPaint = null;
	/**
	 * Reused within each onDraw, first for the ring, then reset to the larger radius for the tempo
	 * marks and their text paths.
	 */
	RectF ringBounds = new RectF();
	/**
	 * Reset before each tempo name, so each drawTextOnPath gets a single arc.
	 */
	Path arcPath = new Path();
	Rect textBounds = new Rect();
	Typeface labelTypeface = null;
	Typeface titleTypeface = null;
	
	/**
	 * Snaps the given wheel angle (in radians) to the closest bpm step,
	 * stores the bpm and the snapped angle in the default shared
	 * preferences and returns the snapped angle in radians.
	 */
	double snapToBpm(double angle) {
		// The snapped angle comes back in radians, so callers convert it with ViewUtils.toDegrees
		// before rotating the image.
		return snapAndSaveBpm(angle);
	}
	
	/*
	 * See snapToBpm(...) above...
	 */
	double snapAndSaveBpm(double angle) {
		// testBpm stays 0 unless one of the range blocks below matches the normalized angle.
		int testBpm = 0;
        double difference = 0;
        // The rest of the method works in degrees; the result is converted back to radians.
        angle = ViewUtils.toDegrees((float) angle);

        // Local count of full turns, separate from the windings field and used only for the
        // normalization below. Example: -30° gives 0, which becomes 1 and yields 330°; 725° gives
        // 2 and yields 5°.
        int windings = ((int)Math.abs(angle / 360));

        if (angle >= 360)
            angle = angle - (windings * 360);
        if (angle < 0) {
            windings = windings + 1;
            angle = angle + (windings * 360);
        }

        // No tempo lies between 208 and 40 bpm: an angle there goes to the nearer end.
        if ((angle > WHEEL_LEFT_BOTTOM_MAX_ANGLE) && (angle < 189.0)) {
            // Example: 175° becomes 171° (208 bpm) and 185° becomes 189° (40 bpm).
            angle = (angle < 180.0) ? WHEEL_LEFT_BOTTOM_MAX_ANGLE : 189.0;
        }

        // Offset inside the current 9° step; every step border is a multiple of 9° (189 = 21 × 9).
        // Example: 200° gives 2.
        double remainder  = (angle - (((int)(angle / 9)) * 9));
        // The cast drops the whole part's fraction, so for the non-negative angles reaching it
        // this is 0 and the index formulas reduce to the plain step number.
        int fraction = (int) (angle - ((int) angle));

        // Each range block covers 9° sectors that share one bpm step size, cut into equal
        // sub-slots; here bpmSteps rises by 2 per sector, giving two bpm 4.5° apart. The blocks
        // run in sequence and test the angle as already moved by earlier blocks, so a snapped
        // angle must stay inside its own block's range.
        if ((angle >= 189.0) && (angle < 279.0)) {
            // Step index counted from the 40 bpm start at 189°. Example: 200° gives (200 - 189) /
            // 9 = 1, so bpmSteps[1] = 42.
            int index = (int) ((angle - fraction - 189.0) / 9.0);
            // Within 2.25° above a step start the angle snaps back to the start. Example: 200°
            // (remainder 2) becomes 198° with 42 bpm.
            if (((remainder - 2.25) <= 0)) 	{
                difference = remainder;
                testBpm = bpmSteps[index];
                angle = angle - difference;
            }
            else if ((remainder > 2.25) && (remainder <= 6.75)) {
                // The middle slot is centered 4.5° into the step, one bpm above the step value.
                difference = remainder - 4.5;
                testBpm = bpmSteps[index] + 1;
                angle = angle - difference;
            }
            else if (remainder - 6.75 > 0) {
                // Past the last slot the angle moves up to 0.02° short of the next border and
                // takes the next step's bpm. Stopping short keeps a block whose range starts at
                // that border from snapping it again. Example: 278° has index 9 and remainder 8,
                // so it becomes 278.98° with bpmSteps[10] = 60, still below 279°.
                difference = 9 - remainder - 0.02;
                testBpm = bpmSteps[index + 1];
                angle = angle + difference;
            }
        }

        // bpmSteps jumps from 84 straight to 92, so this sector and the 351°–360° one use literal
        // bpm values: 84, 85 and 86 at 4.5° spacing here.
        if ((angle >= 342.0) && (angle < 351.0)) {
            if (remainder <= 2.25) {
                difference = remainder;
                testBpm = 84;
                angle = angle - difference;
            }
            else if ((remainder > 2.25) && (remainder <= 6.75)) {
                difference = remainder - 4.5;
                testBpm = 85;
                angle = angle - difference;
            }
            else if (remainder > 6.75) {
                // The top snap gives 350.98°, which stays below 351°, so the 351°–360° block does
                // not take it.
                difference = 9 - remainder - 0.02;
                testBpm = 86;
                angle = angle + difference;
            }
        }

        // Three bpm per step (60, 63, 66, 69) make 3° slots centered 0°, 3° and 6° into the step.
        // The index keeps the 189° origin, giving 10 at 279°.
        if ((angle >= 279.0) && (angle < 315.0)) {
            int index = (int) ((angle - fraction - 189.0) / 9.0);
            if (remainder <= 1.5) {
                difference = remainder;
                testBpm = bpmSteps[index];
                angle = angle - difference;
            }
            else if ((remainder > 1.5) && (remainder <= 4.5)) {
                difference = remainder - 3;
                testBpm = bpmSteps[index] + 1;
                angle = angle - difference;
            }
            else if ((remainder > 4.5) && (remainder <= 7.5))	{
                difference = remainder - 6;
                testBpm = bpmSteps[index] + 2;
                angle = angle - difference;
            }
            else if (remainder > 7.5) {
                difference = 9 - remainder - 0.02;
                testBpm = bpmSteps[index + 1];
                angle = angle + difference;
            }
        }

        // Four bpm per step (72, 76, 80, 84) make 2.25° slots centered 0°, 2.25°, 4.5° and 6.75°
        // into the step.
        if ((angle >= 315.0) && (angle < 342.0)) {
            int index = (int) ((angle - fraction - 189.0) / 9.0);
            if (remainder <= 1.125) {
                difference = remainder;
                testBpm = bpmSteps[index];
                angle = angle - difference;
            }
            else if ((remainder > 1.125) && (remainder <= 3.375)) {
                difference = remainder - 2.25;
                testBpm = bpmSteps[index] + 1;
                angle = angle - difference;
            }
            else if ((remainder > 3.375) && (remainder <= 5.625))	{
                difference = remainder - 4.5;
                testBpm = bpmSteps[index] + 2;
                angle = angle - difference;
            }
            else if ((remainder > 5.625) && (remainder <= 7.875))	{
                difference = remainder - 6.75;
                testBpm = bpmSteps[index] + 3;
                angle = angle - difference;
            }
            else if (remainder > 7.875) {
                difference = 9 - remainder - 0.02;
                testBpm = bpmSteps[index + 1];
                angle = angle + difference;
            }
        }

        // Same 2.25° slots for 92 to 120, with origin 0°; adding 162 (18 steps) starts the index
        // at bpmSteps[18] = 92. Example: 18° gives index 20 and remainder 0, so 100 bpm.
        if ((angle >= 0.0) && (angle < 63.0)) {
            int index = (int) ((angle - fraction + 162) / 9.0);
            if (remainder <= 1.125) {
                difference = remainder;
                testBpm = bpmSteps[index];
                angle = angle - difference;
            }
            else if ((remainder > 1.125) && (remainder <= 3.375)) {
                difference = remainder - 2.25;
                testBpm = bpmSteps[index] + 1;
                angle = angle - difference;
            }
            else if ((remainder > 3.375) && (remainder <= 5.625))	{
                difference = remainder - 4.5;
                testBpm = bpmSteps[index] + 2;
                angle = angle - difference;
            }
            else if ((remainder > 5.625) && (remainder <= 7.875))	{
                difference = remainder - 6.75;
                testBpm = bpmSteps[index] + 3;
                angle = angle - difference;
            }
            else if (remainder > 7.875) {
                difference = 9 - remainder - 0.02;
                testBpm = bpmSteps[index + 1];
                angle = angle + difference;
            }
        }

        // Literal 86 to 92 at 1.5° spacing over the last 9° before the top. The top snap stops at
        // 359.98° with 92 bpm rather than wrapping to 0°.
        if ((angle >= 351.0) && (angle < 360.0)) {
            if (remainder <= 0.75) {
                difference = remainder;
                testBpm = 86;
                angle = angle - difference;
            }
            else if ((remainder > 0.75) && (remainder <= 2.25))	{
                difference = remainder - 1.5;
                testBpm = 87;
                angle = angle - difference;
            }
            else if ((remainder > 2.25) && (remainder <= 3.75))	{
                difference = remainder - 3;
                testBpm = 88;
                angle = angle - difference;
            }
            else if ((remainder > 3.75) && (remainder <= 5.25))	{
                difference = remainder - 4.5;
                testBpm = 89;
                angle = angle - difference;
            }
            else if ((remainder > 5.25) && (remainder <= 6.75))	{
                difference = remainder - 6;
                testBpm = 90;
                angle = angle - difference;
            }
            else if ((remainder > 6.75) && (remainder <= 8.25))	{
                difference = remainder - 7.5;
                testBpm = 91;
                angle = angle - difference;
            }
            else if (remainder > 8.25) {
                difference = 9 - remainder - 0.02;
                testBpm = 92;
                angle = angle + difference;
            }
        }

        // Six bpm per step (120 to 144) make 1.5° slots; the index is 25 at 63°.
        if ((angle >= 63.0) && (angle < 99.0)) {
            int index = (int) ((angle - fraction + 162) / 9.0);
            if (remainder <= 0.75) {
                difference = remainder;
                testBpm = bpmSteps[index];
                angle = angle - difference;
            }
            else if ((remainder > 0.75) && (remainder <= 2.25))	{
                difference = remainder - 1.5;
                testBpm = bpmSteps[index] + 1;
                angle = angle - difference;
            }
            else if ((remainder > 2.25) && (remainder <= 3.75))	{
                difference = remainder - 3;
                testBpm = bpmSteps[index] + 2;
                angle = angle - difference;
            }
            else if ((remainder > 3.75) && (remainder <= 5.25))	{
                difference = remainder - 4.5;
                testBpm = bpmSteps[index] + 3;
                angle = angle - difference;
            }
            else if ((remainder > 5.25) && (remainder <= 6.75))	{
                difference = remainder - 6;
                testBpm = bpmSteps[index] + 4;
                angle = angle - difference;
            }
            else if ((remainder > 6.75) && (remainder <= 8.25))	{
                difference = remainder - 7.5;
                testBpm = bpmSteps[index] + 5;
                angle = angle - difference;
            }
            else if (remainder > 8.25) {
                difference = 9 - remainder - 0.02;
                testBpm = bpmSteps[index + 1];
                angle = angle + difference;
            }
        }

        // Eight bpm per step (144 to 208) make 1.125° slots. The upper bound is inclusive, so 171°
        // gives index 37 and remainder 0, which is 208 bpm.
        if ((angle >= 99.0) && (angle <= 171.0)) {
            int index = (int) ((angle - fraction + 162) / 9.0);
            if (remainder <= 0.5625) {
                difference = remainder;
                testBpm = bpmSteps[index];
                angle = angle - difference;
            }
            else if ((remainder > 0.5625) && (remainder <= 1.6875)) {
                difference = remainder - 1.125;
                testBpm = bpmSteps[index] + 1;
                angle = angle - difference;
            }
            else if ((remainder > 1.6875) && (remainder <= 2.8125))	{
                difference = remainder - 2.25;
                testBpm = bpmSteps[index] + 2;
                angle = angle - difference;
            }
            else if ((remainder > 2.8125) && (remainder <= 3.9375))	{
                difference = remainder - 3.375;
                testBpm = bpmSteps[index] + 3;
                angle = angle - difference;
            }
            else if ((remainder > 3.9375) && (remainder <= 5.0625))	{
                difference = remainder - 4.5;
                testBpm = bpmSteps[index] + 4;
                angle = angle - difference;
            }
            else if ((remainder > 5.0625) && (remainder <= 6.1875))	{
                difference = remainder - 5.625;
                testBpm = bpmSteps[index] + 5;
                angle = angle - difference;
            }
            else if ((remainder > 6.1875) && (remainder <= 7.3125))	{
                difference = remainder - 6.75;
                testBpm = bpmSteps[index] + 6;
                angle = angle - difference;
            }
            else if ((remainder > 7.3125) && (remainder <= 8.4375))	{
                difference = remainder - 7.875;
                testBpm = bpmSteps[index] + 7;
                angle = angle - difference;
            }
            else if (remainder > 8.4375) {
                difference = 9 - remainder - 0.02;
                testBpm = bpmSteps[index + 1];
                angle = angle + difference;
            }
        }

        // Every call writes both keys, including the calls from addWheelImage and
        // restoreDefaultAngle that only compute a rotation. apply() updates the in-memory
        // preferences at once and writes to disk in the background.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
                getContext()).edit();
        edit.putInt("SETTINGS_METRONOME_BPM_KEY", testBpm);
        // The saved angle is the snapped one, in radians, which loadSettings restores as
        // lastWheelAngle.
        edit.putFloat("SETTINGS_METRONOME_LAST_WHEEL_ANGLE_KEY",
                ViewUtils.toRadians((float) angle));
        edit.apply();

		if (bpm != testBpm) {
			bpm = testBpm;
		}
		
		return ViewUtils.toRadians((float) angle);
	}	
	
	/**
	 * Function roughly calculates an angle for a given BPM.
	 * @param bpm the BPM
	 * @return angle the rough angle to the bpm
	 */
	double bpmToAngle(int bpm) {
		// Stays 0, the 92 bpm position, when bpm is outside 40..208.
		double angle = 0;

        // Scans 40..208 only to find the matching value. Each branch inverts one slot layout of
        // snapAndSaveBpm: start angle plus bpm offset times the per-bpm spacing. Example: 100
        // gives (100 - 92) × 2.25 = 18°, and 150 gives 99 + 6 × 1.125 = 105.75°.
        for (int i = 40; i <= 208; i++) {
            if (i == bpm) {
                if (i < 60)
                    angle = 189 + (i - 40) * 4.5;
                else if ((i >= 84) && (i < 86))
                    angle = 342 + (i - 84) * 4.5;
                else if ((i >= 60) && (i < 72))
                    angle = 279 + (i - 60) * 3;
                else if ((i >= 72) && (i < 84))
                    angle = 315 + (i - 72) * 2.25;
                else if ((i >= 92) && (i < 120))
                    angle = (i - 92) * 2.25;
                else if ((i >= 86) && (i < 92))
                    angle = 351 + (i - 86) * 1.5;
                else if ((i >= 120) && (i < 144))
                    angle = 63 + (i - 120) * 1.5;
                else if ((i >= 144) && (i <= 208))
                    angle = 99 + (i - 144) * 1.125;
            }
        }
		
		// Returned in degrees; restoreDefaultAngle converts it to radians.
		return angle;
	}
	
	/**
	 * Calculates the angle between the touch angle (theta) and the 
	 * center point of the wheel view in dependence of the selected 
	 * quadrant.
	 * @param touchPoint the point the user touched the display
	 * @return the angle between the wheel's center and the touch point.
	 */
	double touchAngle(Point touchPoint) {
		double angle = 0;
		// Measures the angle in radians clockwise from straight up. deltaY is flipped so that up
		// is positive, and atan(deltaX / deltaY) is 0 straight up.
		double deltaX = touchPoint.x - centerX;
		double deltaY = centerY - touchPoint.y;
		
		angle = Math.atan(deltaX / deltaY);
		
		// atan only covers -π/2..π/2, so the lower half gets +π and the upper-left quarter +2π,
		// giving [0, 2π). Example: deltaX = 1, deltaY = -1 gives -π/4 + π = 135°; deltaX = -1,
		// deltaY = 1 gives -π/4 + 2π = 315°.
		if ((ViewUtils.sign(deltaX) > 0) && (ViewUtils.sign(deltaY) < 0))
			angle += Math.PI;
		else if ((ViewUtils.sign(deltaX) < 0) && (ViewUtils.sign(deltaY) < 0))
			angle += Math.PI;
		else if ((ViewUtils.sign(deltaX) < 0) && (ViewUtils.sign(deltaY) > 0))
			angle += 2 * Math.PI;

		return angle;
	}
	
	/**
	 * Need to track the windings of the user interaction. The winding changes 
	 * when the user drags beyond the zero degrees threshold above the center.
	 * @param touchPoint the point the user touched the display
	 * @param lastPoint the previous touch point
	 * @return 1 or -1 if the touch angle jumped across the zero angle, else 0
	 */
	int updateWindings(Point touchPoint, Point lastPoint) {
		int signum = 0;
		// A jump of more than π between consecutive events means the angle wrapped across the top.
		// From 350° to 10° the difference is about -340°, so signum is 1; the opposite jump gives
		// -1.
		double delta = touchAngle(touchPoint) - lastTouchAngle;

		if (Math.abs(delta) > Math.PI)
			signum = delta < 0 ? 1 : -1;
		
		// Separately, the windings field counts net crossings of the vertical line above the
		// center during this drag. Left to right adds one and right to left subtracts one;
		// crossings below the center are ignored.
		if ((lastPoint.x < centerX) && (touchPoint.x >= centerX) 
			&& (touchPoint.y < centerY))
			windings++;
		else if ((lastPoint.x >= centerX) && (touchPoint.x < centerX) 
			&& (touchPoint.y < centerY))
			windings--;
			
		return signum;
	}
		
	/**
	 * Constructor method for our wheel view class. Loads fonts, paints
	 * and settings and adds the wheel image.
	 * 
	 * @param context  the context.
	 */
	public TempoWheelView(Context context) {
		super(context);
		// A ViewGroup skips onDraw unless this flag is cleared, and the ring and labels are drawn
		// there.
		setWillNotDraw(false); // Need to get an onDraw(...) working...
		
		// Loading fonts...
		labelTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Eurostile LT Medium.ttf");
		// labelTypeface is used for the bpm numbers and titleTypeface for the tempo names in
		// onDraw.
		titleTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Eurostile LT Demi.ttf");
		 
		// One stroke paint serves the ring, the ticks and the tempo marks; onDraw sets its color
		// and width each time.
		ringPaint = new Paint();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setAntiAlias(true);
		
		labelPaint = new TextPaint();
		labelPaint.setSubpixelText(true);
		labelPaint.setAntiAlias(true);
		// The size comes from a dimension resource, so it is already in pixels.
		labelPaint.setTextSize(getResources().getDimension(R.dimen.METRONOME_TEMPO_WHEEL_FONT_SIZE));
		
		// Must run before addWheelImage, which snaps the lastWheelAngle loaded here to set the
		// first rotation.
		loadSettings();
		addWheelImage();	
		
		// Implementing listeners...
		setOnTouchListener(this);
	}
	
	/**
	 * Main settings loader...
	 */
	void loadSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// The default angle 0 is the 92 bpm position.
		lastWheelAngle = prefs.getFloat("SETTINGS_METRONOME_LAST_WHEEL_ANGLE_KEY", 0);
		wheelAngle = lastWheelAngle;
		lastTouchAngle = 0.0f;
		currentTouchAngle = 0.0f;
		// This default of 100 is replaced right away by addWheelImage, whose snap recomputes bpm
		// from the angle; with no saved angle that gives 92.
		bpm = prefs.getInt("SETTINGS_METRONOME_BPM_KEY", 100);
		// The other angle fields start from the saved wheel angle, so the first drag continues
		// from it.
		previousAngle = wheelAngle;
		startTouchAngle = lastWheelAngle;
		touchAngle = lastWheelAngle;
	}
	
	/**
	 * Called on ACTION_DOWN; decides whether this gesture may turn the wheel and records the
	 * starting angles.
	 */
	protected void beginDrag(View v, Point touchPoint) {
        dragged = false;
        // A locked wheel leaves touchActive false, so dragWheel ignores the whole gesture.
        touchActive = !MetronomeActivity.isWheelLocked;
		if (touchActive) {
			// Crossing counts start fresh for each gesture.
			windings = 0;
			double deltaX = touchPoint.x - centerX;
			// Unlike in touchAngle(...), deltaY is not flipped here, so atan2 gives a screen angle
			// measured clockwise from the positive x axis.
			double deltaY = touchPoint.y - centerY;
			startTouchAngle = Math.atan2(deltaY, deltaX) - touchAngle;
			// Seeds the previous angle so that the first move's step is measured from the press
			// point.
			lastTouchAngle = touchAngle(touchPoint);
			startWheelAngle = wheelAngle;
			// Touches count only between 50 dp and half the image width from the center, bounds
			// included. Example: a 600 px image with 50 dp = 150 px gives a band of 150 to 300 px.
			int w = wheelImage.getWidth();
			int innerRadius = w / 2;
			int outerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
					50f, getResources().getDisplayMetrics());
			double distanceFromCenter = Math.sqrt(deltaX*deltaX + deltaY*deltaY);
			
			// Compare points for the angle circle...
			if ((distanceFromCenter > innerRadius) || (distanceFromCenter < outerRadius))
				touchActive = false;
			else
				touchActive = true;
			lastTouchPoint = touchPoint;
		}
	}
	
	/**
	 * Builds the wheel ImageView from the drawable resource, centers it in the layout and rotates
	 * it to the saved angle snapped to a bpm step.
	 */
	void addWheelImage() {
		wheelImage = new ImageView(getContext());
		// The cast requires the resource to be a bitmap drawable.
		BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), 
			R.drawable.metronome_tempo_wheel);
		Bitmap bitmap = drawable.getBitmap();
		wheelImage.setImageBitmap(bitmap);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		wheelImage.setLayoutParams(layoutParams);
		addView(wheelImage);
		// snapToBpm also sets bpm and rewrites both preference keys here.
		ViewHelper.setRotation(wheelImage, ViewUtils.toDegrees((float) snapToBpm(lastWheelAngle)));
	}
	
	/**
	 * Called on ACTION_MOVE; does nothing unless beginDrag accepted the touch.
	 */
	protected void dragWheel(View v, Point touchPoint) {
		if (touchActive) {
            dragged = true;
			// Calc current drag angle...
			double deltaX = touchPoint.x - centerX;
			double deltaY = touchPoint.y - centerY;
			// The field becomes its ACTION_DOWN value plus the screen rotation since then; the
			// next beginDrag uses it to form its offset.
			touchAngle = Math.atan2(deltaY, deltaX) - startTouchAngle;
			currentTouchAngle = touchAngle(touchPoint);

			// After a crossing of the top, adding windings × 2π puts the current angle on the same
			// turn as the last one. Example: last 350°, now 10°, windings becomes 1, so the
			// current angle is 370° and the step is +20° instead of -340°.
			int signum = updateWindings(touchPoint, lastTouchPoint);
			if (signum != 0)
				currentTouchAngle = currentTouchAngle + (windings * Math.PI * 2);
			
			// Calculate delta between last and current drag angle...
			double dragAngle = currentTouchAngle - lastTouchAngle;
			{
				// Comparing the wheel angle with switch points (consider windings)...
				double tempAngle = (double) ViewUtils.toDegrees((float) wheelAngle);
				// Normalizes a degree copy into 0..360 for the comparisons, while wheelAngle
				// itself keeps any full turns.
				int instances = ((int) Math.abs(tempAngle / 360));
				
				if (tempAngle > 360)
					tempAngle = tempAngle - (instances * 360);
				
				// Example: -30° becomes 330°, and -400° gives instances 2 and 320°.
				if (tempAngle < 0) {
					instances = instances + 1;
					tempAngle = tempAngle + (instances * 360);
				}
				
				// Checking bottom left switch point...
				if ((tempAngle <= WHEEL_LEFT_BOTTOM_MAX_ANGLE) && (dragAngle > 0)
					&& ((tempAngle + ViewUtils.toDegrees((float) dragAngle)) >= WHEEL_LEFT_BOTTOM_MAX_ANGLE))
					wheelAngle = ViewUtils.toRadians(WHEEL_LEFT_BOTTOM_MAX_ANGLE);
				// Checking the other switch point...
				else if ((tempAngle >= 189) && (dragAngle < 0)
					&& ((tempAngle + ViewUtils.toDegrees((float) dragAngle)) <= 189))
					wheelAngle = ViewUtils.toRadians(189f);
				else 
					wheelAngle = wheelAngle + dragAngle; // nope, no switch point is ahead, so add drag angle...
			}
			
			// Calculate rotation angle...
			lastTouchAngle = currentTouchAngle;
			// The image shows the snapped angle while wheelAngle keeps the raw sum, so small steps
			// keep adding up between snap points.
			ViewHelper.setRotation(wheelImage, ViewUtils.toDegrees((float) snapToBpm(wheelAngle)));

            // Fires on every accepted move, even when the bpm did not change.
            if (listener != null)
                listener.onWheelChanged();

			lastTouchPoint = touchPoint;
		}
	}
	
	/**
	 * Puts the wheel back at the position of the stored bpm (92 if none), recomputing the angle
	 * with bpmToAngle rather than reading the stored angle.
	 */
	public void restoreDefaultAngle() {
		int defaultBpm = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(
				"SETTINGS_METRONOME_BPM_KEY", 92);
		float defaultAngle = ViewUtils.toRadians((float) bpmToAngle(defaultBpm));

		previousAngle = wheelAngle;
		wheelAngle = defaultAngle;
		startTouchAngle = defaultAngle;
		// The next beginDrag builds its offset from this value.
		touchAngle = defaultAngle;
		// Snapping saves the bpm and the angle again.
		ViewHelper.setRotation(wheelImage, ViewUtils.toDegrees((float) snapToBpm(wheelAngle)));
	}
	
	/**
	 * Called on ACTION_UP; the release callback is skipped when no accepted move happened.
	 */
	protected void endDrag(View v, Point touchPoint) {
        if ((listener != null) && (dragged))
            listener.onWheelReleased();
	}
	
	/**
	 * In onDraw(..) we draw the ring, the ticks, the bpm labels and the
	 * tempo names around the wheel but do not draw the wheel itself,
	 * which is an image view added in addWheelImage().
	 */
	@Override
	protected void onDraw(Canvas canvas) {		
		// Drawing the wheel ring...
		int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
			2.0f, getResources().getDisplayMetrics());
		// White for the ring and ticks; the same paint turns blue further down for the tempo
		// marks.
		ringPaint.setColor(ContextCompat.getColor(getContext(), 
				R.color.METRONOME_WHEEL_VIEW_WHITE_COLOR));
		ringPaint.setStrokeWidth(strokeWidth);		
		
		int r1diff = (int) getResources().getDimension(R.dimen.METRONOME_WHEEL_R1_R2_DELTA);
		// The ring radius is half the image width plus a fixed dimension, so the ring sits just
		// outside the wheel.
		int ringRadius = r1diff + (wheelImage.getWidth() / 2);
		int viewCenterX = getWidth() / 2;
		int viewCenterY = getHeight() / 2;
		ringBounds.set(viewCenterX - ringRadius, viewCenterY - ringRadius, 
				viewCenterX + ringRadius, viewCenterY + ringRadius);
		canvas.drawOval(ringBounds, ringPaint);		
		
		// Drawing corresponding bpm labels... 
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setColor(ContextCompat.getColor(getContext(), 
				R.color.METRONOME_WHEEL_VIEW_WHITE_COLOR));
		labelPaint.setTypeface(labelTypeface); 

		// 4 dp is the tick length; 5 px more sets how far the labels sit outside the ticks.
		int tickGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
			4f, getResources().getDisplayMetrics());
		// r1Rect refers to the same object as ringBounds, so the inset below changes ringBounds;
		// r1 is read before that.
		RectF r1Rect = ringBounds;
		int r1 = (int) (r1Rect.width() / 2);
		int r2 = r1 +  tickGap;
		// 40 ticks give 9° spacing, the same as a wheel step: 39 labels plus one blank tick.
		int numberOfTicks = bpmLabels.length + 1; 
		double tickAngleStep = 2 * Math.PI / numberOfTicks;
		// Canvas angles run clockwise from 3 o'clock, so π/2 puts tick 0, which has no label,
		// straight down in the middle of the 171°–189° gap.
		double gapAngle = (0.5 * Math.PI);
		r1Rect.inset(-2 * (tickGap), -2 * tickGap);
		
		int lineGap = tickGap + 5;
		for (int i = 0; i < numberOfTicks; i++) {
			// Tick i sits at canvas angle 90° + 9i, which is wheel angle 180° + 9i. Tick 1 at 189°
			// carries 40, tick 20 at the top carries 92 and tick 39 at 171° carries 208, matching
			// snapAndSaveBpm.
			double tickAngle = gapAngle + (i * tickAngleStep);
			float tickStartX = (float) (centerX + r1 * Math.cos(tickAngle));
			float tickStartY = (float) (centerY + r1 * Math.sin(tickAngle));
			float tickStopX = (float) (centerX + r2 * Math.cos(tickAngle));
			float tickStopY = (float) (centerY + r2 * Math.sin(tickAngle));
			canvas.drawLine(tickStartX, tickStartY, tickStopX, tickStopY, 
					ringPaint); 
			
			int labelIndex = i - 1;
			if ((labelIndex >= 0) && (labelIndex < bpmLabels.length)) {				
				String text = String.valueOf(bpmLabels[labelIndex]);
				labelPaint.getTextBounds(text, 0, text.length(), textBounds);
				int offsetX = textBounds.width() / 2;
				int offsetY = textBounds.height() / 2;
				// Labels are pushed outward along the tick by half their size plus lineGap. The
				// extra half height turns the baseline position that drawText takes into a
				// centered one.
				double textX = centerX + (r1 + offsetX) * Math.cos(tickAngle);
				double textY = centerY + (r1 + offsetY) * Math.sin(tickAngle) 
						+ textBounds.height() / 2;
				canvas.drawText(text, (float) (textX + lineGap * Math.cos(tickAngle)), 
						(float) (textY + lineGap * Math.sin(tickAngle)), labelPaint);
			}
		}

		// Drawing the tempo range marks...
		ringPaint.setColor(ContextCompat.getColor(getContext(), 
				R.color.METRONOME_WHEEL_VIEW_BLUE_COLOR));
		// 9°, kept in degrees because drawArc and addArc take degrees.
		float intervalAngle = ViewUtils.toDegrees((float) tickAngleStep);
		int r2diff = (int) getResources().getDimension(R.dimen.METRONOME_WHEEL_R2_WHEEL_DELTA);
		// The tempo marks sit on a second, larger radius set by another dimension.
		int markRadius = r2diff + (wheelImage.getWidth() / 2);
		ringBounds.set(viewCenterX - markRadius, viewCenterY - markRadius, 
				viewCenterX + markRadius, viewCenterY + markRadius);
		
		// Gap (in degrees) left at both ends of each mark
		int angleOffset = 1;
		
		// Each arc starts at canvas angle 9k and spans n ticks, trimmed by angleOffset at both
		// ends so that neighbors don't touch. Canvas 9k is tick k - 10 (mod 40), so this arc, from
		// -27° to 45°, runs from tick 27 (120 bpm) to tick 35 (176 bpm).
		canvas.drawArc(ringBounds, -3 * intervalAngle + angleOffset, 
			8 * intervalAngle - 2 * angleOffset, false, ringPaint);
		canvas.drawArc(ringBounds, 5 * intervalAngle + angleOffset, 
			3 * intervalAngle - 2 * angleOffset, false, ringPaint);
		canvas.drawArc(ringBounds, 8 * intervalAngle + angleOffset, 
			1 * intervalAngle - 2 * angleOffset, false, ringPaint);
		canvas.drawArc(ringBounds, 11 * intervalAngle + angleOffset, 
			10 * intervalAngle - 2 * angleOffset, false, ringPaint);
		canvas.drawArc(ringBounds, 21 * intervalAngle + angleOffset, 
			2 * intervalAngle - 2 * angleOffset, false, ringPaint);
		canvas.drawArc(ringBounds, 23 * intervalAngle + angleOffset, 
			3 * intervalAngle - 2 * angleOffset, false, ringPaint);
		canvas.drawArc(ringBounds, 26 * intervalAngle + angleOffset, 
			8 * intervalAngle - 2 * angleOffset, false, ringPaint);
		canvas.drawArc(ringBounds, 34 * intervalAngle + angleOffset, 
			3 * intervalAngle - 2 * angleOffset, false, ringPaint);
				
		// Adding text to the curve...
		labelPaint.setColor(ContextCompat.getColor(getContext(), 
				R.color.METRONOME_WHEEL_VIEW_BLUE_COLOR));

		labelPaint.setTypeface(titleTypeface);
		// Capital-letter height, used to push the names on the reversed arcs clear of the path.
		labelPaint.getTextBounds("A", 0, 1, textBounds);
		
		int padding = strokeWidth + 1;
		arcPath.reset();
		arcPath.addArc(ringBounds, 23 * intervalAngle, 3 * intervalAngle);
		// On a clockwise path over the upper part, a negative offset lifts the text outward from
		// the ring.
		canvas.drawTextOnPath("ADAGIO", arcPath, 0f, -padding, labelPaint);
	
		arcPath.reset();
		arcPath.addArc(ringBounds, 26 * intervalAngle, 8 * intervalAngle);
		canvas.drawTextOnPath("ADANTE", arcPath, 0f, -padding, labelPaint);
		
		arcPath.reset();
		arcPath.addArc(ringBounds, 31 * intervalAngle, 9 * intervalAngle);
		canvas.drawTextOnPath("MODERATO", arcPath, 0f, -padding, labelPaint);

        arcPath.reset();
        // A negative sweep runs the path counterclockwise, so text on the lower half reads left to
        // right and upright. A positive offset of text height plus padding then places it outside
        // the ring.
        arcPath.addArc(ringBounds, 8 * intervalAngle, -3 * intervalAngle);
        canvas.drawTextOnPath("PRESTO", arcPath, 0f, textBounds.height() + padding, labelPaint);
		
		arcPath.reset();
		arcPath.addArc(ringBounds, 21 * intervalAngle, -10 * intervalAngle);
		canvas.drawTextOnPath("LARGO", arcPath, 0f, textBounds.height() + padding, labelPaint);
		
		arcPath.reset();
		arcPath.addArc(ringBounds, 18 * intervalAngle, 8 * intervalAngle);
		canvas.drawTextOnPath("LARGHRETTO", arcPath, 0f, textBounds.height() + padding, labelPaint);
		
		arcPath.reset();
		arcPath.addArc(ringBounds, -3 * intervalAngle, 8 * intervalAngle);
		canvas.drawTextOnPath("ALLEGRO", arcPath, 0f, textBounds.height() + padding, labelPaint);
		
		// With left alignment, this name starts at the path start, canvas 81°, instead of being
		// centered.
		labelPaint.setTextAlign(Paint.Align.LEFT);
		arcPath.reset();
		arcPath.addArc(ringBounds, 9 * intervalAngle, -4 * intervalAngle);
		canvas.drawTextOnPath("PRESTISSIMO", arcPath, 0f, -padding, labelPaint);

		setDrawingCacheEnabled(true);
	}
	
	/**
	 * Recalculates the center of the view when its size changes.
	 */
	@Override
	protected void onSizeChanged(int newW, int newH, int oldW, int oldH) {
		// Recomputes the center only when the size really changes; integer division drops half
		// pixels, e.g. a 601 px width gives 300.0.
		if (!((newH == oldH) && (newW == oldW))) {
			// Get view width...
			int viewWidth = getWidth();
			int viewHeight = getHeight();
			centerX = viewWidth / 2;
			centerY = viewHeight / 2;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates are truncated to whole pixels.
		Point touchPoint = new Point((int) event.getX(), (int) event.getY());
		// Only down, up and move are handled; other actions, such as cancel, reach none of the
		// three handlers.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			beginDrag(v, touchPoint); // ACTION_DOWN
		else if (event.getAction() == MotionEvent.ACTION_UP)
			endDrag(v, touchPoint); // ACTION_UP
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
			dragWheel(v, touchPoint); // ACTION_MOVE
		// Returning true for every event keeps the rest of the gesture coming to this listener.
		return true;
	}

    /**
     * Replaces any earlier listener; passing null turns both callbacks off.
     */
    public void setOnWheelViewEventListener(OnWheelViewEventListener listener) {
        this.listener = listener;
    }

}
