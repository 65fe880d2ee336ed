/*
 * Turns a 14-item menu wheel by drag or tap, with a gear drawn at the opposite angle, an OK button
 * and an iris shutter on top. The shared state is rotation, in radians: itemForAngle maps it to an
 * item 0–13 over a cycle of fourteen 60° sectors, and tickForAngle maps it to a slot 0–5 over one
 * turn. A drag rotates the wheel directly and snaps to the nearest 60° on release. A tap queues
 * quarter-, half- and full-sector steps, which runNextStep and onAnimationEnd play one by one
 * while animating blocks touches. Item changes move the wheel's highlight, play a sound and are
 * posted to the hosting MenuActivity, which must be the context.
 */
package com.solvevia.multi_measures.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.SoundManager;
import com.solvevia.multi_measures.util.ViewUtils;
import com.solvevia.multi_measures.widget.BitmapImageButton;

import java.util.ArrayList;

public class MenuWheelView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener,
        Animation.AnimationListener {

    // One queued rotation step; type 1 advances the ticks, type 2 moves the highlight
    class AnimationStep {

        int type;
        /**
         * Absolute wheel rotation in radians that this step animates to.
         */
        float angle;
        int tick;
        int item;
        long duration;
        /**
         * Holds the direction, +1 or −1, handed to the wheel as its step argument.
         */
        int steps;

        public int getType() {
            return type;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public float getAngle() {
            return angle;
        }

        public void setTick(int tick) {
            this.tick = tick;
        }

        public int getTick() {
            return tick;
        }

        public void setItem(int item) {
            this.item = item;
        }

        public int getItem() {
            return item;
        }

        public void setSteps(int steps) {
            this.steps = steps;
        }

        public long getDuration() {
            return duration;
        }

        public int getSteps() {
            return steps;
        }
    }

    final String simpleName = getClass().getSimpleName();
    final int okButtonId = 1234;
    final int gearId = 1235;
    final int pivotId = 1236;
    final int rimId = 1237;
    final int wheelId = 1238;
    /**
     * Fourteen 60° sectors, so item numbers repeat every 14π/3 radians (two and a third turns),
     * while ticks repeat every full turn.
     */
    final double fullCircle = 14 * Math.PI / 3;
    ImageView pivotImage;
    ImageView gearImage;
    ImageView rimImage;
    MenuWheel wheel;
    ImageView spareImage;
    BitmapImageButton okButton;
    MenuShutterView shutter;
    /**
     * moved is set once a drag passes 10 px; touchValid is cleared for touches off the ring or in
     * sector 3; animating makes every touch handler return at once.
     */
    boolean moved;
    boolean touchValid;
    boolean animating;
    /**
     * The head is the step now animating and is removed when it ends.
     */
    ArrayList<AnimationStep> pendingSteps;
    int centerX;
    int centerY;
    Point downPoint;
    Point lastTouchPoint;
    /**
     * Touches count only between these two radii, both taken from bitmap widths in buildViews.
     */
    float outerRadius;
    float innerRadius;
    /**
     * Set to −π/3 by reset; dividing by it, rounding and multiplying back yields multiples of 60°,
     * whatever its sign.
     */
    float snapAngle;
    float startOffset;
    float rotationOffset;
    /**
     * Net crossings of the vertical line above the centre, with left to right counting +1.
     */
    int wrapCount;
    float touchStartAngle;
    float touchAngle;
    float rotation;
    int previousItem;
    int currentItem;
    /**
     * Rotation and half-sector index at the last handled tick; they give the drag direction and
     * detect the next tick.
     */
    float lastRotation;
    int lastTick;

    public MenuWheelView(Context context) {
        super(context);
        pivotImage = null;
        gearImage = null;
        rimImage = null;
        wheel = null;
        spareImage = null;
        okButton = null;
        shutter = null;
        moved = false;
        touchValid = true;
        animating = false;
        pendingSteps = null;
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
        // reset must run before buildViews, because selectItem inside buildViews divides by
        // snapAngle.
        reset();
        onCreated();
        buildViews();
    }

    /**
     * Snaps to the nearest 60°, folds the result into [0, 2π) and counts sectors: 2π/3 gives tick
     * 2, and −π/3 becomes 5π/3, giving tick 5. A rounded value of 6 wraps to 0.
     */
    int tickForAngle(float angle) {
        float snappedAngle = Math.round(angle / snapAngle) * snapAngle;
        int direction = ViewUtils.sign(snappedAngle);
        double absAngle1 = Math.abs(snappedAngle);
        double absAngle2 = absAngle1 - Math.floor(absAngle1 / (2 * Math.PI)) * (2 * Math.PI);
        float newAngle = (float) direction * (float) absAngle2;
        if (newAngle < 0.0F) {
            newAngle = (float) (newAngle + 2 * Math.PI);
        }
        absAngle1 = Math.floor(newAngle / (2 * Math.PI));
        double newAngle2 = newAngle - absAngle1 * 2D * Math.PI;
        int tick = (int) Math.round(newAngle2 / (Math.PI / 3));
        return tick >= 6 ? 0 : tick;
    }

    /**
     * Turns a tapped sector into a target item: sectors 0–3 add 0–3, while sectors 4 and 5 add 12
     * and 13, i.e. −2 and −1 mod 14. Item 0 with sector 5 gives 13.
     */
    int wrapItem(int index, int item) {
        if (index > 3) {
            index = 14 + (index - 6);
        }
        return((item + index) % 14);
    }

    /**
     * A jump of more than π from the previous angle means the finger crossed the 0/2π seam, and
     * the jump's sign picks the result. Going from 6.2 to 0.1 rad gives −6.1, so 1 is returned,
     * and the left-to-right crossing above the centre raises wrapCount to 1.
     */
    int wrapDirection(Point wrapCheckPoint, Point originalPoint) {
        int result = 0;
        float checkAngle = angleOf(wrapCheckPoint);
        if (Math.abs(checkAngle - touchStartAngle) > Math.PI) {
            if (checkAngle - touchStartAngle < 0) {
                result = 1;
            } else {
                result = -1;
            }
        }

        // count crossings of the vertical line above the center
        if (originalPoint.x < centerX && wrapCheckPoint.x >= centerX && wrapCheckPoint.y < centerY) {
            wrapCount += 1;
        } else if (originalPoint.x >= centerX && wrapCheckPoint.x < centerX && wrapCheckPoint.y < centerY) {
            wrapCount -= 1;
        }
        return(result);
    }

    /**
     * Sector index is floor(angle / 60°) after ViewUtils.reverseAngle and a −π/6 angleDifference;
     * onTouchDown rejects sector 3, and onTouchUp turns the others into steps.
     */
    int touchSector(Point touchPoint) {
        float pointAngle = ViewUtils.reverseAngle(angleOf(touchPoint));
        pointAngle = ViewUtils.angleDifference(pointAngle, -0.5235988F);

        int sector = (int) Math.round(Math.floor(pointAngle / (Math.PI / 3)));

        return(sector);
    }

    /**
     * Drops queued steps and zeroes the rotation state; the child views are not rotated here.
     */
    void reset() {
        pendingSteps = null;
        rotation = 0.0F;
        touchStartAngle = 0.0F;
        touchAngle = 0.0F;
        lastRotation = 0.0F;
        lastTick = 0;
        startOffset = 0.0F;
        rotationOffset = 0.0F;
        snapAngle = -1.0471976F;
        moved = false;
    }

    /**
     * Each sector of travel becomes three queued steps: type 1 at a quarter sector, type 2 at half
     * a sector (its item and tick read π/12 further on), and type 0 at the full sector, lasting
     * 37, 37 and 75 ms. From rotation 0 with a difference of 2, the angles are π/12, π/6, π/3,
     * then 5π/12, π/2, 2π/3.
     */
    void buildSteps(float originalRotation, int sectorDifference) {
        if (pendingSteps == null) {
            pendingSteps = new ArrayList<>();
        }

        int direction = ViewUtils.sign(sectorDifference);
        float accumulatedOffset = 0.0F;
        int count = Math.abs(sectorDifference);
        for (int i = 0; i < count; i++) {
            float angleOffset = (float) (accumulatedOffset + originalRotation +
                (direction * Math.PI) / 12D);
            AnimationStep step1 = new AnimationStep();
            step1.setType(1);
            step1.setAngle(angleOffset);
            step1.setItem(itemForAngle(angleOffset));
            step1.setTick(tickForAngle(angleOffset));
            step1.setDuration(37L);
            step1.setSteps(direction);
            pendingSteps.add(step1);

            angleOffset = (float) (accumulatedOffset + originalRotation +
                (direction * Math.PI) / 6D);
            AnimationStep step2 = new AnimationStep();
            step2.setType(2);
            step2.setAngle(angleOffset);
            step2.setItem(itemForAngle((float) (angleOffset +
                    (direction * Math.PI) / 12D)));
            step2.setTick(tickForAngle((float) (angleOffset +
                    (direction * Math.PI) / 12D)));
            step2.setDuration(37L);
            step2.setSteps(direction);
            pendingSteps.add(step2);

            // Equals originalRotation + direction·π/3 plus the travel so far, the end of this
            // sector.
            angleOffset = accumulatedOffset + originalRotation - direction * -1.0471976F;
            AnimationStep step3 = new AnimationStep();
            step3.setType(0);
            step3.setAngle(angleOffset);
            step3.setItem(itemForAngle(angleOffset));
            step3.setTick(tickForAngle(angleOffset));
            step3.setDuration(75L);
            step3.setSteps(direction);
            pendingSteps.add(step3);

            accumulatedOffset = (float) (accumulatedOffset +
                (direction * Math.PI) / 3D);
        }
    }

    void selectItem(int item, boolean animated) {
        // Only items 0–13 exist; any other value leaves the wheel unchanged.
        if (item <= -1 || item >= 14) {
            return;
        }

        currentItem = item;
        previousItem = item;
        // Item n sits at n·π/3; for example, item 2 sits at 2π/3, which maps back to item 2 and
        // tick 2.
        rotation = -item * -1.0471976F;
        wheel.setPosition(item, tickForAngle(rotation));
        ViewUtils.rotateView(wheel, ViewUtils.toDegrees(rotation), wheel.getLayoutParams().width / 2,
                wheel.getLayoutParams().height / 2);
        ViewUtils.rotateView(gearImage, ViewUtils.toDegrees(-rotation), gearImage.getLayoutParams().width / 2,
                gearImage.getLayoutParams().height / 2);
    }

    protected void onTouchDown(View parent, Point location) {
        if (animating) {
            return;
        }

        downPoint = location;
        wrapCount = 0;
        moved = false;
        touchValid = true;
        float xDiff = (float) (location.x - centerX);
        float yDiff = (float) (location.y - centerY);
        // startOffset is stored relative to rotationOffset so that onTouchMove can rebuild
        // rotationOffset from the current touch angle.
        startOffset = (float) (Math.atan2(yDiff, xDiff) - rotationOffset);
        touchStartAngle = angleOf(location);
        lastRotation = rotation;

        float distance = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
        // Touches off the ring can neither drag nor tap.
        if (distance > outerRadius || distance < innerRadius) {
            touchValid = false;
        }
        if (touchSector(location) == 3) {
            touchValid = false;
        }
        lastTouchPoint = location;
    }

    protected void onTouchMove(View parent, Point location) {
        if (animating) {
            return;
        }

        if (touchValid) {
            // Motion within 10 px of the down point still counts as a tap; beyond that, the
            // gesture is a drag until it ends.
            float pointDiff = (float) Math.sqrt( (downPoint.x - location.x) * (downPoint.x - location.x) + (downPoint.y - location.y) * (downPoint.y - location.y) );

            if(pointDiff > 10.0f) {
                moved = true;

                float xDiff = (float) (location.x - centerX);
                float yDiff = (float) (location.y - centerY);
                rotationOffset = (float) (Math.atan2(yDiff, xDiff) - startOffset);
                touchAngle = angleOf(location);
                // Across the seam, adding wrapCount full turns keeps the change small: going from
                // 6.2 to 0.1 rad, touchAngle becomes about 6.38, a change of 0.18 instead of −6.1.
                if (wrapDirection(location, lastTouchPoint) != 0) {
                    touchAngle = (float) (touchAngle + wrapCount * Math.PI * 2D);
                }
                // Rotation adds only the change since the previous move, because touchStartAngle
                // follows the finger.
                rotation = touchAngle - touchStartAngle + rotation;
                touchStartAngle = touchAngle;
                ViewUtils.rotateView(wheel, ViewUtils.toDegrees(rotation),
                        wheel.getLayoutParams().width / 2,
                        wheel.getLayoutParams().height / 2);
                ViewUtils.rotateView(gearImage, ViewUtils.toDegrees(-rotation),
                        gearImage.getLayoutParams().width / 2,
                        gearImage.getLayoutParams().height / 2);
                int idx = itemForAngle(rotation);
                int tick = tickForAngle(rotation);
                // Direction compares against the rotation at the last tick, not at the last move.
                int direction = 1;
                if (rotation < lastRotation) {
                    direction = -1;
                }
                // Entering a new item moves the highlight, plays a sound and posts the change, so
                // the activity hears of it after this event is handled.
                if (idx != currentItem) {
                    wheel.moveHighlight(idx, tick, direction);
                    previousItem = currentItem;
                    currentItem = idx;
                    if (PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true)) {
                        SoundManager.getInstance().playSound(5, 1.0F);
                    }

                    post(new Runnable() {
                        @Override
                        public void run() {
                            ((MenuActivity)getContext()).onItemChanged();
                        }

                    });
                }
                int tickIndex = stepForAngle(rotation);
                // Work happens only when the half-sector index changes: odd indexes reset the
                // current item's slot, then the tick and rotation are recorded.
                if (tickIndex != lastTick) {
                    if ((direction > 0) && ((tickIndex % 2) == 1) || ((direction < 0) && ((tickIndex % 2) == 1))) {
                        wheel.resetSlot(currentItem, tick, direction);
                    }
                    lastTick = tickIndex;
                    lastRotation = rotation;
                }
                lastTouchPoint = location;
            }
        }
    }

    protected void onTouchUp(View parent, Point location) {
        // Rejected taps and touches during an animation do nothing.
        if ((animating) || (!touchValid && !moved)) {
            return;
        }

        if (moved) {
            float previousRotation = rotation;
            // Snaps to the nearest 60°: 1.2 rad divided by −π/3 is −1.15, which rounds to −1 and
            // gives π/3.
            rotation = (float) ((double) Math.round(rotation / snapAngle) * (double) snapAngle);
            ViewUtils.rotateViewAnimated(wheel, ViewUtils.toDegrees(previousRotation),
                    ViewUtils.toDegrees(rotation), wheel.getLayoutParams().width / 2,
                    wheel.getLayoutParams().height / 2, 150L, null);
            ViewUtils.rotateViewAnimated(gearImage, ViewUtils.toDegrees(-previousRotation),
                    ViewUtils.toDegrees(-rotation), gearImage.getLayoutParams().width / 2,
                    gearImage.getLayoutParams().height / 2, 150L, null);
            currentItem = itemForAngle(rotation);
        } else {
            int touchSector = touchSector(location);
            int item = currentItem;
            int stopItem = wrapItem(touchSector, currentItem);
            int direction = ViewUtils.sign(3 - touchSector);
            // Counts sectors from the current item to the target in the tap's direction. Current
            // 12, sector 2: target 0, direction +1, sectors 14 − 12 = 2. Current 0, sector 5:
            // target 13, direction −1, sectors −14 + 13 = −1, so one step back. Sector 0 gives 14,
            // and % 14 makes that no steps.
            int sectors = 14 * ViewUtils.sign(3 - touchSector) + (stopItem - item);
            int sectorDifference = Math.abs(sectors % 14) * direction;
            buildSteps(rotation, sectorDifference);
            runNextStep();
        }
    }

    /**
     * Plays the head of the queue; the step stays queued until onAnimationEnd removes it.
     */
    void runNextStep() {
        if (pendingSteps == null || pendingSteps.size() <= 0)
            return;

        animating = true;
        AnimationStep step = pendingSteps.get(0);
        // Only the wheel animation reports to this view, so each step ends once.
        ViewUtils.rotateViewAnimated(wheel, ViewUtils.toDegrees(rotation),
                ViewUtils.toDegrees(step.getAngle()), wheel.getLayoutParams().width / 2,
                wheel.getLayoutParams().height / 2, step.getDuration(), this);
        ViewUtils.rotateViewAnimated(gearImage, ViewUtils.toDegrees(-rotation),
                ViewUtils.toDegrees(-step.getAngle()), gearImage.getLayoutParams().width / 2,
                gearImage.getLayoutParams().height / 2, step.getDuration(), null);
    }

    /**
     * Half-sector index (π/6 wide) after a −π/12 angleDifference; onTouchMove and type-1 steps
     * store it in lastTick.
     */
    int stepForAngle(float position) {
        double rawTick = ViewUtils.angleDifference(position, -0.2617994F);
        double newPosition = rawTick / (Math.PI / 6);
        double tick = Math.floor(newPosition);
        return (int) Math.round(tick);
    }

    void onCreated() {
    }

    /**
     * Same folding as tickForAngle, but over 14 sectors: −π/3 becomes 13π/3 and gives item 13,
     * while 4π/3 gives item 4.
     */
    int itemForAngle(float angle) {
        float snappedAngle = Math.round(angle / snapAngle) * snapAngle;
        int direction = ViewUtils.sign(snappedAngle);
        double absAngle1 = Math.abs(snappedAngle);
        double absAngle2 = absAngle1 - Math.floor(absAngle1 / fullCircle) * fullCircle;
        float newAngle = (float) direction * (float) absAngle2;
        if (newAngle < 0.0F) {
            newAngle = (float) (newAngle + fullCircle);
        }
        absAngle1 = Math.floor(newAngle / fullCircle);
        double newAngle2 = newAngle - absAngle1 * fullCircle;
        int item = (int) Math.round(newAngle2 / (Math.PI / 3));
        return item >= 14 ? 0 : item;
    }

    int getCurrentItem() {
        return currentItem;
    }

    /**
     * Children are added as rim, wheel, gear, pivot, OK button, then shutter.
     */
    void buildViews() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.menu_wheel_rim);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        rimImage = new ImageView(getContext());
        rimImage.setImageBitmap(bitmap);
        // Later children draw on top, so the shutter ends up above everything.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        rimImage.setLayoutParams(params);
        addView(rimImage);
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.menu_wheel_background);
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Half the wheel background width; the wheel's layout size is set to this bitmap, and its
        // halves are passed to every rotation.
        outerRadius = (float)(bitmap.getWidth() / 2);
        wheel = new MenuWheel(getContext());
        wheel.setId(wheelId);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        wheel.setLayoutParams(params);
        addView(wheel);
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.menu_wheel_gear);
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The inner touch limit lies 15 px inside the gear's edge.
        innerRadius = (float)(bitmap.getWidth() / 2 - 15);
        gearImage = new ImageView(getContext());
        gearImage.setImageBitmap(bitmap);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        gearImage.setLayoutParams(params);
        addView(gearImage);
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.menu_wheel_pivot);
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        pivotImage = new ImageView(getContext());
        pivotImage.setImageBitmap(bitmap);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        pivotImage.setLayoutParams(params);
        addView(pivotImage);
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.menu_ok_button);
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        okButton = new BitmapImageButton(getContext());
        okButton.setId(okButtonId);
        okButton.setClickable(true);
        okButton.setBackgroundBitmap(bitmap);
        okButton.setOnClickListener(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        okButton.setLayoutParams(params);
        addView(okButton);
        shutter = new MenuShutterView(getContext());
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        shutter.setLayoutParams(params);
        addView(shutter);
        // Restores the last used tool, falling back to item 0 when the stored value is outside
        // 0–13.
        int item = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt("SETTINGS_GENERAL_LAST_USED_TOOL_KEY", 0);
        if (item <= -1 || item >= 14) {
            item = 0;
        }
        selectItem(item, false);
        setOnTouchListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rings, sectors and angles are measured from the middle, where every child is centred.
        centerX = w / 2;
        centerY = h / 2;
    }

    /**
     * Lets outside code block or unblock touch handling.
     */
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The head of the queue is the step that just finished.
        if (pendingSteps.size() <= 0)
            return;

        AnimationStep step = pendingSteps.get(0);
        if (animation instanceof RotateAnimation) {
            // Rotation takes the step's exact target, so the next step starts from it.
            rotation = step.getAngle();
            // Type 1 resets a slot, type 2 changes the item as a drag would, and type 0 only
            // updates rotation.
            if (step.getType() == 1) {
                int tick = stepForAngle(step.getAngle());
                wheel.resetSlot(step.getItem(), step.getTick(), step.getSteps());
                lastTick = tick;
                lastRotation = step.getAngle();
            } else if (step.getType() == 2) {
                wheel.moveHighlight(step.getItem(), step.getTick(), step.getSteps());
                previousItem = currentItem;
                currentItem = step.getItem();
                if (PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true)) {
                    SoundManager.getInstance().playSound(5, 1.0F);
                }

                post(new Runnable() {
                    @Override
                    public void run() {
                        ((MenuActivity)getContext()).onItemChanged();
                    }

                });
            }
            // Removing the head and starting the next step chains the queue; after the last step,
            // animating is cleared so touches are accepted again.
            pendingSteps.remove(0);
            if (pendingSteps.size() > 0) {
                runNextStep();
            } else {
                animating = false;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onClick(View view) {
        // Every click plays the sound, but only the OK button reaches the activity.
        if (PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true)) {
            SoundManager.getInstance().playSound(6, 1.0F);
        }

        if (view.getId() == okButtonId) { // "OK" button
            ((MenuActivity) getContext()).onOkButtonClicked();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each event becomes an integer point in this view's coordinates; other actions, such as
        // cancel, are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown(v, new Point((int) event.getX(), (int) event.getY()));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            onTouchUp(v, new Point((int) event.getX(), (int) event.getY()));
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            onTouchMove(v, new Point((int) event.getX(), (int) event.getY()));
        }

        // Returning true consumes the gesture, so move and up events keep arriving.
        return(true);
    }

    /**
     * Returns a clockwise angle from straight up in [0, 2π): (1, 1) above right gives π/4, (1, −1)
     * below right gives −π/4 + π = 3π/4, and (−1, 1) above left gives −π/4 + 2π = 7π/4.
     */
    float angleOf(Point touchPoint) {
        float xd = touchPoint.x - centerX;
        float yd = -(touchPoint.y - centerY); // the upper right quadrant has positive tangent, so
        // we must negate the y value
        float angle = (float) Math.atan(xd / yd);
        if ((ViewUtils.sign(xd) > 0) && (ViewUtils.sign(yd) < 0)) {
            angle = (float) (angle + Math.PI);
        } else if ((ViewUtils.sign(xd) < 0) && (ViewUtils.sign(yd) < 0)) {
            angle = (float) (angle + Math.PI);
        } else if ((ViewUtils.sign(xd) < 0) && (ViewUtils.sign(yd) > 0)) {
            angle = (float) (angle + 2 * Math.PI);
        }

        return(angle);
    }

}
