/*
 * Draws an audio waveform with a selectable region, grid, time labels, playback line and a
 * miniature preview strip, and lets the user pan, fling, pinch-zoom and drag the selection
 * markers. setSoundFile builds amplitude arrays for ten zoom levels from the file's per-frame
 * gains. The offset and selection fields are pixel indexes into the current level's array, and
 * each zoom step doubles or halves them. onTouchEvent and the gesture listeners change that shared
 * state and call invalidate, and onDraw paints the layers in a fixed order from it. Whether
 * setSoundFile succeeds depends on getMeasuredWidth at the moment it is called.
 */
package com.torvibex.ringtoneslicer.gui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.torvibex.core.util.DisplayUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.util.ThemeEngine;
import com.torvibex.ringtoneslicer.util.sound.SoundFile;

/**
 * View containing music waveform and track's selection regions.
 */
public class WaveformView extends View {
    public static final String TAG_METHOD_CALL = "Method Call";
    public static final String TAG = "WaveformView";

    /**
     * Count of horizontal grid lines; drawGridAndLimitLines spaces lines at height divided by this
     * value and fills a literal 10 * 4 float array.
     */
    private static final int HORIZONTAL_LINES_COUNT = 10;
    /**
     * Delay in milliseconds between successive fling steps posted by flingWaveform.
     */
    public static final long FLING_UPDATE_TIME = 10;

    /**
     * Stays null until setSoundFile; onDraw paints nothing while it is null, and hasSoundFile
     * reports it.
     */
    private SoundFile cheapSoundFile;

    private int sampleRate;
    /**
     * Filled from the file's channel count; every time and pixel conversion below divides by it
     * together with sampleRate.
     */
    private int samplesPerFrame;

    // [zoomLevel][section of waveform]
    private double amplitudeByZoomLevel[][];
    // [zoomLevel] -> amplitudeByZoomLevel[zoomLevel].length
    private int[] lengthByZoomLevel;
    // [zoomLevel]
    private double[] zoomFactorByZoomLevel;

    // From 0 to ZOOM_LEVEL_COUNT - 1. 0 max zoomed in, ZOOM_LEVEL_COUNT - 1 max zoomed out
    private static final int ZOOM_LEVEL_COUNT = 10;
    /**
     * Level whose array holds one entry per frame with zoom factor 1; levels below it are
     * upsampled by 2 per step and levels above are halved, so level 0 is 8 times and level 9 is
     * 1/64 of the frame count.
     */
    private static final int UNSCALED_ZOOM_LEVEL = 3;
    /**
     * Index into the three per-level arrays, kept in 0..ZOOM_LEVEL_COUNT - 1 by canZoomIn and
     * canZoomOut; setWaveformViewBundle assigns it without that check.
     */
    private int currentZoomLevel;
    /**
     * Waveform pixel shown at the view's left edge; the screen x of waveform pixel p is p -
     * offsetStartView.
     */
    private int offsetStartView;

    /// Selection boundaries in pixels
    private float selectionStartX;
    /**
     * Both boundaries are waveform pixels at the current zoom, not screen x; drawing subtracts
     * offsetStartView, and zoomIn and zoomOut double or halve them.
     */
    private float selectionEndX;
    /**
     * Shortest selection in milliseconds; converted to selectionMinWidth at the current zoom
     * whenever the level changes.
     */
    private static final int MIN_SELECTION_MILLISECS = 200;
    /**
     * Minimum pixel gap kept between start and end when one marker pushes the other; recomputed by
     * zoomIn, zoomOut and the amplitude calculation.
     */
    private int selectionMinWidth;
    // Position of playback line. Initial value is -1
    private int playbackPositionX;
    // fling
    private int currentVelocity;
    /**
     * Target offset for the slow-approach branch of flingWaveform; ACTION_DOWN and a blocked move
     * set it to the current offset, which stops the fling loop.
     */
    private int flingGoalPosition;

    /**
     * Set only by calculateAmplitudesForAllZoomLevels: true when the deepest zoom level is at
     * least as long as the measured width and no error occurred.
     */
    private boolean isInitialized;
    /**
     * True until the first complete draw; gradient creation waits for a later draw, and the first
     * draw requests one.
     */
    private boolean isOnDrawFirstTime;

    /// GRAPHIC ELEMENTS
    private Drawable startMarkerDrawable;
    private Drawable endMarkerDrawable;
    private Drawable startMarkerSelectedDrawable;
    private Drawable endMarkerSelectedDrawable;
    /**
     * Side of the square marker drawables, in pixels converted from dp.
     */
    private static final int SELECTION_MARKER_SIZE = DisplayUtils.dpToPx(40);
    /**
     * Margin added around a marker rect when hit-testing, so a touch slightly outside the drawable
     * still grabs it.
     */
    private static final int SELECTION_MARKER_TOUCH_OFFSET = DisplayUtils.dpToPx(15);
    private Rect startMarkerRect;
    private Rect endMarkerRect;
    /**
     * Inset from both visible edges used by setSelectionVisible.
     */
    private static final int SELECTION_BORDER = DisplayUtils.dpToPx(15);
    // Boolean if touch event on start or on end marker
    private boolean isStartMarkerDragging;
    private boolean isEndMarkerDragging;

    private float onTouchDownX;
    /**
     * Drag flags are set on ACTION_DOWN with at most one of them true, cleared on ACTION_UP or
     * ACTION_CANCEL, and ACTION_MOVE routes by them.
     */
    private boolean isPreviewLineDragging;
    private static final int PREVIEW_LINE_TOUCH_OFFSET = DisplayUtils.dpToPx(10);
    private static final int PREVIEW_LINE_ROUND_CORNER = DisplayUtils.dpToPx(5);
    /**
     * Height of the top and bottom bands; the bottom band holds the preview strip, and selection
     * borders, markers and the playback line are drawn between the bands.
     */
    private static final int LIMIT_LINE_OFFSET = DisplayUtils.dpToPx(15);

    // ANDROID PAINTS
    private Paint gridPaint;
    private Paint centerGridPaint;
    private Paint selectedWavePaint;
    private Paint unselectedWavePaint;
    private Paint selectedBackgroundPaint;
    private Paint selectionStartBorderPaint;
    private Paint selectionEndBorderPaint;
    private Paint playbackLinePaint;
    private Paint timecodePaint;
    private Paint previewLinePaint;
    private Paint previewSelectionPaint;

    /**
     * Created lazily inside the draw methods because they span the measured height, which is 0
     * until the view has been measured.
     */
    private LinearGradient waveFormGradient;
    private LinearGradient startSelectionBorderGradient;
    private LinearGradient endSelectionBorderGradient;

    /**
     * Reused and refilled on every draw of the preview strip.
     */
    private RectF previewRect;
    private RectF previewSelectionRect;

    // GESTURES
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Creates paints with fixed stroke widths and antialias settings, loads the four marker
     * drawables and wires the fling and pinch detectors; colors come from ThemeEngine through
     * setThemeColors.
     */
    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.v(TAG_METHOD_CALL, "WaveformView()");
        // Initialize
        isInitialized = false;
        isOnDrawFirstTime = true;

        playbackPositionX = -1;

        gridPaint = new Paint();
        gridPaint.setAntiAlias(false);
        gridPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        centerGridPaint = new Paint();
        centerGridPaint.setAntiAlias(false);
        centerGridPaint.setStrokeWidth(DisplayUtils.dpToPx(3));
        selectedWavePaint = new Paint();
        selectedWavePaint.setAntiAlias(false);
        unselectedWavePaint = new Paint();
        unselectedWavePaint.setAntiAlias(false);
        selectedBackgroundPaint = new Paint();
        selectedBackgroundPaint.setAntiAlias(false);
        playbackLinePaint = new Paint();
        playbackLinePaint.setAntiAlias(false);
        playbackLinePaint.setStrokeWidth(DisplayUtils.dpToPx(3));
        timecodePaint = new Paint();
        timecodePaint.setTextSize(DisplayUtils.dpToPx(12));
        timecodePaint.setAntiAlias(true);
        previewLinePaint = new Paint();
        previewLinePaint.setAntiAlias(true);
        previewSelectionPaint = new Paint();
        previewSelectionPaint.setAntiAlias(true);
        selectionStartBorderPaint = new Paint();
        selectionStartBorderPaint.setStrokeWidth(DisplayUtils.dpToPx(3));
        selectionEndBorderPaint = new Paint();
        selectionEndBorderPaint.setStrokeWidth(DisplayUtils.dpToPx(3));


        // Must run after every paint above exists, since it sets a color on each of them.
        setThemeColors();

        // Normal and selected variants of each marker; drawSelectionMarkersAndBorders uses the
        // selected one while that marker is being dragged.
        startMarkerDrawable = context.getResources().getDrawable(R.drawable.ic_marker_left);
        endMarkerDrawable = context.getResources().getDrawable(R.drawable.ic_marker_right);
        startMarkerSelectedDrawable = context.getResources().getDrawable(R.drawable.ic_marker_left_selected);
        endMarkerSelectedDrawable = context.getResources().getDrawable(R.drawable.ic_marker_right_selected);

        // Filled by each draw and read by the touch hit-tests, so hit areas follow the markers'
        // last drawn positions.
        startMarkerRect = new Rect();
        endMarkerRect = new Rect();

        previewRect = new RectF();
        previewSelectionRect = new RectF();

        // Fling
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Negated so a leftward swipe (negative velocityX) gives a positive velocity,
                // which flingWaveform turns into positive moveOn offsets toward later audio.
                currentVelocity = (int) -velocityX;
                flingWaveform();
                return true;
            }
        });

        // Scaling
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Running product of per-event scale factors since the last zoom step.
            float initialScalePan;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                initialScalePan = detector.getScaleFactor();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each time the product leaves 0.9..1.1 one zoom step is taken and the product
                // resets; pinching apart zooms in, pinching together zooms out. Example: factors
                // 1.05 then 1.06 give 1.113, which triggers one zoomIn.
                initialScalePan *= detector.getScaleFactor();

                if (initialScalePan < 0.9) {
                    zoomOut();
                    initialScalePan = 1.0f;
                } else if (initialScalePan > 1.1) {
                    zoomIn();
                    initialScalePan = 1.0f;
                }

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });
    }

    /**
     * Applies the ThemeEngine colors to the background and to every paint; a top-to-bottom
     * gradient drawable replaces the plain background when the theme asks for one.
     */
    public void setThemeColors() {
        if (ThemeEngine.isBackgroundGradient()) {
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ThemeEngine.getBackgroundUpColor(), ThemeEngine.getBackgroundDownColor()});
            setBackgroundDrawable(gradientDrawable);
        } else {
            setBackgroundColor(ThemeEngine.getBackgroundColor());
        }
        gridPaint.setColor(ThemeEngine.getGridColor());
        centerGridPaint.setColor(ThemeEngine.getCenterAndLimitLinesColor());
        selectedWavePaint.setColor(ThemeEngine.getWaveformSelectedColor());
        unselectedWavePaint.setColor(ThemeEngine.getWaveformColor());
        selectedBackgroundPaint.setColor(ThemeEngine.getBackgroundSelectedColor());
        playbackLinePaint.setColor(ThemeEngine.getPlaybackLineColor());
        timecodePaint.setColor(ThemeEngine.getTimecodeTextColor());
        previewLinePaint.setColor(ThemeEngine.getPreviewLineColor());
        previewSelectionPaint.setColor(ThemeEngine.getPreviewSelectionColor());
        // Cleared so the next draw rebuilds the gradients with the new colors. Shaders are removed
        // so plain colors apply when gradients are off.
        waveFormGradient = null;
        startSelectionBorderGradient = null;
        endSelectionBorderGradient = null;
        selectedWavePaint.setShader(null);
        unselectedWavePaint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures listeners
        scaleGestureDetector.onTouchEvent(event);

        // The scale detector sees every event first. The switch runs only when no pinch is in
        // progress and the touch is on a marker, a drag is active, or the gesture detector did not
        // handle the event; short-circuiting means the gesture detector is consulted only in that
        // last case, so marker and preview drags never feed it.
        if (!scaleGestureDetector.isInProgress() &&
                (!isTouchEventNotOnMarkers(event) || isEndMarkerDragging || isStartMarkerDragging || isPreviewLineDragging
                        || !gestureDetector.onTouchEvent(event))) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Save X pos
                    onTouchDownX = event.getX();

                    // Cancel fling
                    currentVelocity = 0;
                    // Zero velocity plus a goal equal to the current offset makes any pending
                    // fling step stop rescheduling itself.
                    flingGoalPosition = offsetStartView;

                    // Check if it's on marker
                    if (isTouchEventOnStartMarker(event)) {
                        // Hit-tests run in the order start marker, end marker, preview strip, so
                        // overlapping areas go to the first match; a touch elsewhere starts a
                        // waveform pan.
                        isStartMarkerDragging = true;
                        isPreviewLineDragging = false;
                        isEndMarkerDragging = false;
                    } else if (isTouchEventOnEndMarker(event)) {
                        isEndMarkerDragging = true;
                        isPreviewLineDragging = false;
                        isStartMarkerDragging = false;
                    } else if (isTouchEventOnPreviewLine(event)) {
                        isPreviewLineDragging = true;
                        isStartMarkerDragging = false;
                        isEndMarkerDragging = false;
                    } else {
                        isPreviewLineDragging = false;
                        isStartMarkerDragging = false;
                        isEndMarkerDragging = false;
                    }
                    break;
                // Falls through so a cancelled gesture also releases any marker or preview drag.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Off dragging of markers
                    isStartMarkerDragging = false;
                    isEndMarkerDragging = false;
                    isPreviewLineDragging = false;
                    break;
                // Each branch gets the distance from the previous event, not from the first touch,
                // because onTouchDownX is updated after every move.
                case MotionEvent.ACTION_MOVE:
                    // Move selection start, selection end, preview or waveform
                    if (isStartMarkerDragging) {
                        moveSelectionStart(event);
                    } else if (isEndMarkerDragging) {
                        moveSelectionEnd(event);
                    } else if (isPreviewLineDragging) {
                        moveByPreviewLine(event);
                    } else {
                        // The offset is previous x minus current x, so dragging the finger right
                        // gives a negative offset and scrolls toward the start.
                        moveOn(onTouchDownX - event.getX());
                    }
                    onTouchDownX = event.getX();
                    break;
                default:
                    // Other actions, such as extra pointers, are reported as not handled and skip
                    // the redraw.
                    return false;
            }
            // Redraws after every handled action, including down and up, so the selected-marker
            // drawable switches on and off.
            invalidate();
        }
        return true;
    }

    /**
     * Runs both marker tests, so each call widens both marker rects as a side effect.
     */
    public boolean isTouchEventNotOnMarkers(MotionEvent event) {
        return !isTouchEventOnStartMarker(event) && !isTouchEventOnEndMarker(event);
    }

    /**
     * Widens startMarkerRect in place by SELECTION_MARKER_TOUCH_OFFSET on every side, then tests
     * the touch point; drawSelectionMarkersAndBorders resets the rect to the marker bounds on each
     * draw.
     */
    private boolean isTouchEventOnStartMarker(MotionEvent event) {
        float pointedX = event.getX();
        float pointedY = event.getY();
        startMarkerRect.left -= SELECTION_MARKER_TOUCH_OFFSET;
        startMarkerRect.top -= SELECTION_MARKER_TOUCH_OFFSET;
        startMarkerRect.right += SELECTION_MARKER_TOUCH_OFFSET;
        startMarkerRect.bottom += SELECTION_MARKER_TOUCH_OFFSET;

        return startMarkerRect.contains((int) pointedX, (int) pointedY);
    }

    /**
     * Same in-place widening as the start test, applied to the left, top and right edges of
     * endMarkerRect.
     */
    private boolean isTouchEventOnEndMarker(MotionEvent event) {
        float pointedX = event.getX();
        float pointedY = event.getY();
        endMarkerRect.left -= SELECTION_MARKER_TOUCH_OFFSET;
        endMarkerRect.top -= SELECTION_MARKER_TOUCH_OFFSET;
        endMarkerRect.right += SELECTION_MARKER_TOUCH_OFFSET;

        return endMarkerRect.contains((int) pointedX, (int) pointedY);
    }

    /**
     * Only y matters: the hit band spans the full width, from PREVIEW_LINE_TOUCH_OFFSET above the
     * preview strip down to the bottom edge.
     */
    private boolean isTouchEventOnPreviewLine(MotionEvent event) {
        float pointedY = event.getY();
        return (pointedY >= (getMeasuredHeight() - LIMIT_LINE_OFFSET - PREVIEW_LINE_TOUCH_OFFSET));
    }

    /**
     * offset is the x change since the last event; onTouchDownX is not updated until onTouchEvent
     * finishes, so a nested moveSelectionEnd call sees the same offset.
     */
    private void moveSelectionStart(MotionEvent event) {
        float offset = event.getX() - onTouchDownX;
        // If selectionStart offset is largest than selectionEnd
        if ((selectionStartX + offset >= (selectionEndX - selectionMinWidth))
                && (offset > 0)
                && !isEndMarkerDragging) {
            // Moving right into the minimum gap pushes the end marker along; offset is positive
            // here, so moveSelectionEnd's push branch, which needs a negative offset, cannot call
            // back into this method.
            moveSelectionEnd(event);
            // check if movement is moved end above
            if (selectionEndX + offset > getMaxPosition()) {
                // Move out of selection end, set down to it
                selectionStartX = selectionEndX - selectionMinWidth;
                // Move waveform
                moveOn(offset);
                return;
            }
        }
        // If start hits left boundary
        if (selectionStartX + offset < 0) {
            // Set to 0
            selectionStartX = 0;
            // Redraw
            invalidate();
        } else {
            // otherwise move startSelection
            selectionStartX += offset;
            // Redraw
            invalidate();
        }
    }

    /**
     * Mirror of moveSelectionStart: clamps to getMaxPosition on the right and pushes the start
     * marker when moving left into the minimum gap.
     */
    private void moveSelectionEnd(MotionEvent event) {
        float offset = event.getX() - onTouchDownX;

        // If selectionEnd offset is less than selectionStart
        if ((selectionEndX + offset <= selectionStartX + selectionMinWidth)
                && (offset < 0)
                && !isStartMarkerDragging) {
            // offset is negative here, so moveSelectionStart's push branch cannot recurse back; if
            // the start would go below 0, the end is pinned at start plus the minimum width and
            // the waveform scrolls instead.
            moveSelectionStart(event);
            if (selectionStartX + offset < 0) {
                selectionEndX = selectionStartX + selectionMinWidth;
                // Move waveform
                moveOn(offset);
                return;
            }
        }

        // If end hits right boundary
        if (selectionEndX + offset > getMaxPosition()) {
            // Set to max position
            selectionEndX = getMaxPosition();
            // Paint
            invalidate();
        } else {
            // otherwise move endSelection
            selectionEndX += offset;
            // Redraw
            invalidate();
        }
    }

    /**
     * Treats the touch x as a position on the preview strip, where the whole waveform is squeezed
     * into the view width, and centers the view on the matching waveform pixel; onTouchEvent
     * redraws afterwards.
     */
    private void moveByPreviewLine(MotionEvent event) {
        int touchX = (int) event.getX();
        float multiplier = (float) getMeasuredWidth() / getMaxPosition();
        // Example: view width 1000 and getMaxPosition 4000 give a multiplier of 0.25; touch x 500
        // maps to pixel 2000, and subtracting half the width gives offset 1500.
        offsetStartView = (int) (((touchX / multiplier) - getMeasuredWidth() / 2));

        // Normalize
        if (offsetStartView < 0) {
            // Clamped to 0 on the left; the right clamp applies only when the waveform is wider
            // than the view.
            offsetStartView = 0;
        } else if (((offsetStartView + getMeasuredWidth()) > getMaxPosition())
                && (getMaxPosition() > getMeasuredWidth())) {
            offsetStartView = getMaxPosition() - getMeasuredWidth();
        }
    }

    /**
     * Scrolls the waveform by the given offset; returns false when a boundary is hit
     */
    public boolean moveOn(float offset) {
        // isOk stays false whenever a boundary clamps the move, which is how the fling loop
        // detects an edge.
        boolean isOk = false;
        int waveformLength = getMaxPosition();
        // If start hits left boundary
        if (offsetStartView + offset < 0) {
            // Set down to 0
            offsetStartView = 0;
            // Redraw
            invalidate();
        } else if (offsetStartView + getWidth() + offset > waveformLength) {
            // When the whole waveform fits within the view, a move past the right edge leaves the
            // offset unchanged.
            if (waveformLength > getMeasuredWidth()) {
                // align it with right side border
                offsetStartView = waveformLength - getWidth();
                // Paint
                invalidate();
            }
        } else {
            // otherwise move by offset
            offsetStartView += offset;
            // Redraw
            invalidate();
            // The compound assignment above narrows the float sum back to int by truncation toward
            // zero, so 10 + 0.7 stays 10 while 10 - 0.7 becomes 9.
            isOk = true;
        }
        return isOk;
    }

    /**
     * One fling step: computes a pixel step, then posts a moveOn after FLING_UPDATE_TIME ms, and
     * the posted task calls this method again while the fling continues.
     */
    public void flingWaveform() {
        int deltaPixels;
        if (currentVelocity != 0) {
            // With velocity, each step moves velocity / 60 pixels and the velocity decays by 80
            // toward zero. Example: 400 gives steps of 6, 5, 4, 2 and 1 pixels as the velocity
            // drops through 320, 240, 160 and 80 to 0.
            deltaPixels = currentVelocity / 60;
            if (currentVelocity > 80) {
                currentVelocity -= 80;
            } else if (currentVelocity < -80) {
                currentVelocity += 80;
            } else {
                currentVelocity = 0;
            }
        } else {
            // Without velocity, steps toward flingGoalPosition by a tenth of the distance, or by
            // one pixel when within 10; a distance of 35 gives a step of 3.
            deltaPixels = flingGoalPosition - offsetStartView;
            if (deltaPixels > 10) {
                deltaPixels = deltaPixels / 10;
            } else if (deltaPixels > 0) {
                deltaPixels = 1;
            } else if (deltaPixels < -10) {
                deltaPixels = deltaPixels / 10;
            } else if (deltaPixels < 0) {
                deltaPixels = -1;
            }
        }

        final int delta = deltaPixels;
        // new Handler() binds to the calling thread's looper, so the step runs on that thread
        // after the delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                boolean ableToMove = WaveformView.this.moveOn(delta);

                // A clamped move ends the fling; otherwise the chain continues only while velocity
                // remains and the offset differs from the goal, so it stops once velocity reaches
                // 0.
                if (!ableToMove) {
                    currentVelocity = 0;
                    flingGoalPosition = offsetStartView;
                } else if (currentVelocity != 0 && flingGoalPosition != offsetStartView) {
                    flingWaveform();
                }
            }
        }, FLING_UPDATE_TIME);
    }

    public boolean hasSoundFile() {
        return cheapSoundFile != null;
    }

    /**
     * Reads rate and channel count, then builds all zoom levels; because that step compares
     * against getMeasuredWidth, the outcome depends on whether layout has happened. Any failure
     * there surfaces as this RuntimeException, and the file reference stays set even then.
     */
    public void setSoundFile(SoundFile soundFile) {
        Log.v(TAG_METHOD_CALL, "setSoundFile()");
        this.cheapSoundFile = soundFile;
        sampleRate = this.cheapSoundFile.getSampleRate();
        samplesPerFrame = this.cheapSoundFile.getChannels();
        calculateAmplitudesForAllZoomLevels();
        if (!isInitialized) {
            throw new RuntimeException("Can't load file");
        }
    }

    public int getZoomLevel() {
        return currentZoomLevel;
    }

    /**
     * Setting zoom level
     */
    public void setZoomLevel(int zLevel) {
        Log.v(TAG_METHOD_CALL, "setZoomLevel()");

        // Steps one level at a time through zoomIn or zoomOut so selection and offset are rescaled
        // at each step; steps refused by canZoomIn or canZoomOut do nothing, so the final level
        // may differ from zLevel.
        if (zLevel < currentZoomLevel) {
            int zoomInCalls = currentZoomLevel - zLevel;
            for (int i = 0; i < zoomInCalls; i++) zoomIn();
        } else if (zLevel > currentZoomLevel) {
            int zoomOutCalls = zLevel - currentZoomLevel;
            for (int i = 0; i < zoomOutCalls; i++) zoomOut();
        }
    }

    /**
     * Assigns stored values directly: nothing is clamped, rescaled or redrawn, and
     * selectionMinWidth keeps its current value.
     */
    public void setWaveformViewBundle(WaveformViewBundle wvb) {
        currentZoomLevel = wvb.getZoomLevel();
        offsetStartView = wvb.getOffsetStart();
        selectionStartX = wvb.getSelectionStart();
        selectionEndX = wvb.getSelectionEnd();
    }

    public boolean canZoomIn() {
        // Level 0 is the deepest zoom, so zooming in is possible while the level is above 0.
        boolean canZoomIn = currentZoomLevel > 0;
        Log.v(TAG_METHOD_CALL, "canZoomIn() " + canZoomIn);
        return canZoomIn;
    }

    /**
     * Zoom in by one level
     */
    public void zoomIn() {
        Log.v(TAG_METHOD_CALL, "zoomIn()");
        if (canZoomIn()) {
            int targetZoomLevel = currentZoomLevel - 1;
            currentZoomLevel = targetZoomLevel;
            // Recomputed because the same 200 ms spans twice as many pixels at the deeper level.
            selectionMinWidth = millisecsToPixels(MIN_SELECTION_MILLISECS);
            selectionStartX *= 2;
            selectionEndX *= 2;
            // Keeps the same audio at the view's center: the center pixel doubles with the level.
            // Example: width 1000 and offset 400 give center 900, doubled to 1800, so the new
            // offset is 1300 before clamping.
            int center = offsetStartView + getMeasuredWidth() / 2;
            center *= 2;

            offsetStartView = center - getMeasuredWidth() / 2;
            if (offsetStartView < 0) {
                offsetStartView = 0;
            } else if ((offsetStartView + getMeasuredWidth() > getMaxPosition())
                    && (getMaxPosition() > getMeasuredWidth())) {
                offsetStartView = getMaxPosition() - getMeasuredWidth();
            }
            invalidate();
        }
    }

    public boolean canZoomOut() {
        // Refuses when the waveform already fits the view or would fit after halving, and at the
        // last level. Example with width 1000: length 3000 can zoom out since 1500 >= 1000, but at
        // 1500 it cannot because 750 < 1000.
        boolean isAlreadyOnWholeScreen = getMaxPosition() < getMeasuredWidth();
        boolean willBeOnWholeScreen = getMaxPosition() / 2 < getMeasuredWidth();

        boolean canZoomOut = (currentZoomLevel < ZOOM_LEVEL_COUNT - 1) && !isAlreadyOnWholeScreen && !willBeOnWholeScreen;
        Log.v(TAG_METHOD_CALL, "canZoomOut()" + canZoomOut);
        return canZoomOut;
    }

    public void zoomOut() {
        Log.v(TAG_METHOD_CALL, "zoomOut()");
        if (canZoomOut()) {
            int targetZoomLevel = currentZoomLevel + 1;
            currentZoomLevel = targetZoomLevel;
            selectionMinWidth = millisecsToPixels(MIN_SELECTION_MILLISECS);
            // Float halving is exact here, while the center below uses int division and rounds
            // down.
            selectionStartX /= 2;
            selectionEndX /= 2;
            int center = offsetStartView + getMeasuredWidth() / 2;
            center /= 2;

            offsetStartView = center - getMeasuredWidth() / 2;
            if (offsetStartView < 0) {
                offsetStartView = 0;
            } else if ((offsetStartView + getMeasuredWidth() > getMaxPosition())
                    && (getMaxPosition() > getMeasuredWidth())) {
                offsetStartView = getMaxPosition() - getMeasuredWidth();
            }
            invalidate();
        }
    }

    /**
     * Length in pixels of the current level, one pixel per amplitude entry; 0 before the
     * amplitudes exist.
     */
    public int getMaxPosition() {
        int maxPosition = 0;
        if (lengthByZoomLevel != null) {
            maxPosition = lengthByZoomLevel[currentZoomLevel];
        }
        return maxPosition;
    }

    /**
     * Milliseconds at the current zoom, or -1 when no playback position has been set.
     */
    public int getCurrentPlaybackPosition() {
        // Initial state is -1
        if (playbackPositionX != -1) {
            return pixelsToMillisecs(playbackPositionX);
        } else {
            return playbackPositionX;
        }
    }

    /**
     * Frame count for a duration at the unscaled level, ignoring zoom; adding 0.5 rounds
     * non-negative results to the nearest integer.
     */
    public int secondsToFrames(double seconds) {
        return (int) (1.0 * seconds * sampleRate / samplesPerFrame + 0.5);
    }

    /**
     * Pixels = zoom factor * seconds * sampleRate / samplesPerFrame, rounded. Example: factor 0.5,
     * rate 8000, samplesPerFrame 2 and 1.5 s give 0.5 * 1.5 * 8000 / 2 = 3000.
     */
    public int secondsToPixels(double seconds) {
        double z = zoomFactorByZoomLevel[currentZoomLevel];
        return (int) (z * seconds * sampleRate / samplesPerFrame + 0.5);
    }

    /**
     * Inverse of secondsToPixels without rounding; pixelsToSeconds(1) is the time one column
     * covers, which the grid and time labels use.
     */
    public double pixelsToSeconds(int pixels) {
        double z = zoomFactorByZoomLevel[currentZoomLevel];
        return (pixels * (double) samplesPerFrame / (sampleRate * z));
    }

    /**
     * Same formula as secondsToPixels in milliseconds, so the result scales with the current zoom
     * factor.
     */
    public int millisecsToPixels(int msecs) {
        double z = zoomFactorByZoomLevel[currentZoomLevel];
        return (int) (msecs * 1.0 * sampleRate * z / (1000.0 * samplesPerFrame) + 0.5);
    }

    /**
     * Inverse of millisecsToPixels, rounded; logs the zoom factor on every call.
     */
    public int pixelsToMillisecs(int pixels) {
        double z = zoomFactorByZoomLevel[currentZoomLevel];
        Log.d(TAG, "Zoom " + z);
        return (int) (pixels * (1000.0 * samplesPerFrame) / (sampleRate * z) + 0.5);
    }

    // Get/Set Selection
    public float getSelectionStart() {
        return selectionStartX;
    }

    public float getSelectionEnd() {
        return selectionEndX;
    }

    public int getOffset() {
        return offsetStartView;
    }

    /**
     * Assigned without clamping; onDraw pulls it back from the end on the next draw.
     */
    public void setOffset(int offset) {
        offsetStartView = offset;
        invalidate();
    }

    /**
     * Spans the visible window inset by SELECTION_BORDER on each side, in waveform pixels.
     */
    public void setSelectionVisible() {
        selectionStartX = offsetStartView + SELECTION_BORDER;
        selectionEndX = offsetStartView + getMeasuredWidth() - SELECTION_BORDER;
        invalidate();
    }

    /**
     * Waveform pixels at the current zoom, not clamped here; onDraw caps the end at
     * getMaxPosition.
     */
    public void setSelectionStart(int pos) {
        selectionStartX = pos;
        invalidate();
    }

    public void setSelectionEnd(int pos) {
        selectionEndX = pos;
        invalidate();
    }

    // Set playback position
    public void setPlaybackPosition(int pos) {
        playbackPositionX = pos;
        // While a fling has velocity, moveOn already redraws on each step, so no extra redraw is
        // requested here.
        if (currentVelocity == 0) {
            invalidate();
        }
    }

    /**
     * Selection of 20 minimum widths, about 4 seconds at the current zoom, starting at the first
     * pixel; no redraw is requested.
     */
    public void resetSelection() {
        selectionStartX = 0;
        selectionEndX = selectionMinWidth * 20;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a file is set and the amplitudes were built successfully.
        if (cheapSoundFile != null) {
            if (isInitialized) {
                // Normalize waveform offset
                if (getMaxPosition() - offsetStartView < getMeasuredWidth()) {
                    // Pulls the offset back so the view does not run past the end, and to 0 when
                    // the waveform is shorter than the view.
                    offsetStartView = getMaxPosition() - getMeasuredWidth();
                    if (offsetStartView < 0) {
                        offsetStartView = 0;
                    }
                }

                // If file is shorter than screen width
                if (getMaxPosition() < getMeasuredWidth()) {
                    // zoomIn invalidates, so successive draws keep zooming in one level each until
                    // the waveform fills the view or level 0 is reached.
                    zoomIn();
                }

                // If selection end is more than max position
                if (selectionEndX > getMaxPosition()) {
                    selectionEndX = getMaxPosition();
                }

                // Layers are painted in this order, each over the previous: waveform and selection
                // background, selection borders and markers, preview strip, grid and limit lines,
                // playback line, time labels.
                drawWaveformAndSelection(canvas);
                drawSelectionMarkersAndBorders(canvas);
                drawPreviewOnTop(canvas);
                drawGridAndLimitLines(canvas);
                drawPlaybackProgressLine(canvas);
                drawTimeCode(canvas);
                // The first pass skips gradient creation; this extra request lets the next pass
                // build the gradients.
                if (isOnDrawFirstTime) {
                    isOnDrawFirstTime = false;
                    invalidate();
                }

                super.onDraw(canvas);
            }
        }
    }

    private void drawPlaybackProgressLine(Canvas canvas) {
        if (playbackPositionX != -1) {
            // Converts the waveform pixel to screen x; drawn only for positions strictly inside
            // 0..getMaxPosition, between the two bands.
            int playbackPosition = playbackPositionX - offsetStartView;
            if (playbackPositionX > 0 && playbackPositionX < getMaxPosition()) {
                canvas.drawLine(
                        playbackPosition,
                        LIMIT_LINE_OFFSET,
                        playbackPosition,
                        getMeasuredHeight() - LIMIT_LINE_OFFSET,
                        playbackLinePaint);
            }
        }
    }

    private void drawTimeCode(Canvas canvas) {
        // Number of columns to walk: the visible part of the waveform capped at the view width, or
        // the whole length if the offset has passed the end.
        int width = getMaxPosition() - offsetStartView;
        if (width > getMeasuredWidth()) {
            width = getMeasuredWidth();
        } else if (width < 0) {
            width = getMaxPosition();
        }

        double onePixelInSecs = pixelsToSeconds(1);
        // Picks the first of 1, 5, 15, 30, 60 and 120 seconds whose spacing is at least 50 pixels,
        // with 120 as the last resort. Example: 0.05 s per pixel gives 20 pixels for 1 s, too
        // close, and 100 pixels for 5 s, which is kept.
        double intervalSecs = 1.0;
        if (intervalSecs / onePixelInSecs < 50) {
            intervalSecs = 5.0;
        }

        if (intervalSecs / onePixelInSecs < 50) {
            intervalSecs = 15.0;
        }
        if (intervalSecs / onePixelInSecs < 50) {
            intervalSecs = 30.0;
        }
        if (intervalSecs / onePixelInSecs < 50) {
            intervalSecs = 60.0;
        }
        if (intervalSecs / onePixelInSecs < 50) {
            intervalSecs = 120.0;
        }
        // Time at the left edge; a label is drawn at each column where the running time enters a
        // new interval.
        double pixelInSec = offsetStartView * onePixelInSecs;
        int offsetInTextSecs = (int) (pixelInSec / intervalSecs);
        for (int i = 0; i < width; i++) {
            pixelInSec += onePixelInSecs;

            int pixelInSecondsInt = (int) pixelInSec;
            int offsetInSecs = (int) (pixelInSec / intervalSecs);

            if (offsetInSecs != offsetInTextSecs) {
                offsetInTextSecs = offsetInSecs;
                // Labels read minutes:seconds with seconds padded to two digits, so 125 s becomes
                // 2:05.
                String minutes = Integer.toString(pixelInSecondsInt / 60);
                String seconds = Integer.toString(pixelInSecondsInt % 60);
                if ((pixelInSecondsInt % 60) < 10) {
                    seconds = "0";
                    seconds += Integer.toString(pixelInSecondsInt % 60);
                }
                String text = minutes.concat(":").concat(seconds);
                // Half the text width, so the label is centered on column i + 1; the baseline sits
                // one text size below the top.
                float w = (float) (0.5 * timecodePaint.measureText(text));
                canvas.drawText(text,
                        i + 1 - w,
                        timecodePaint.getTextSize(),
                        timecodePaint);
            }
        }
    }

    private void drawGridAndLimitLines(Canvas canvas) {
        int measuredHeight = getMeasuredHeight();
        // Same visible-column count as drawTimeCode.
        int width = getMaxPosition() - offsetStartView;
        if (width > getMeasuredWidth()) {
            width = getMeasuredWidth();
        } else if (width < 0) {
            width = getMaxPosition();
        }

        // Vertical lines
        // Center line and limit line
        int center = measuredHeight / 2;
        double onePixelInSecs = pixelsToSeconds(1);
        // A line at each whole second, or only at multiples of 5 s when a column covers more than
        // 0.02 s, that is under 50 pixels per second.
        boolean onlyEveryFiveSecs = (onePixelInSecs > 0.02);
        double pixelInSec = offsetStartView * onePixelInSecs;
        int pixelInSecsInt = (int) pixelInSec;

        int verticalLinesCount = 0;
        for (int i = 0; i < width; i++) {
            pixelInSec += onePixelInSecs;
            if ((int) pixelInSec != pixelInSecsInt) {
                pixelInSecsInt = (int) pixelInSec;
                if (onlyEveryFiveSecs && (pixelInSecsInt % 5 != 0)) {
                    continue;
                }
                verticalLinesCount++;
            }
        }

        int verticalIndex = -1;
        // The second pass repeats the same walk to fill an array sized exactly from the count
        // above, since drawLines reads four floats per line from the whole array.
        float[] verticalPoints = new float[4 * verticalLinesCount];
        center = measuredHeight / 2;
        onePixelInSecs = pixelsToSeconds(1);
        onlyEveryFiveSecs = (onePixelInSecs > 0.02);
        pixelInSec = offsetStartView * onePixelInSecs;
        pixelInSecsInt = (int) pixelInSec;
        for (int i = 0; i < width; i++) {
            pixelInSec += onePixelInSecs;
            if ((int) pixelInSec != pixelInSecsInt) {
                pixelInSecsInt = (int) pixelInSec;

                if (onlyEveryFiveSecs && (pixelInSecsInt % 5 != 0)) {
                    continue;
                }
                // Each vertical line runs from the top band's edge to the bottom of the view,
                // through the preview strip.
                verticalPoints[++verticalIndex] = i + 1;
                verticalPoints[++verticalIndex] = LIMIT_LINE_OFFSET;

                verticalPoints[++verticalIndex] = i + 1;
                verticalPoints[++verticalIndex] = measuredHeight;


            }
        }

        // Horizontal lines
        float[] horizontalPoints = new float[10 * 4];
        int amplitudeYPosition = 0;
        // Lines sit at multiples of height / 10. Example: height 400 gives step 40 and center 200;
        // no multiple of 40 equals 199 or 201, so lines fall at 40..400, and a line exactly on the
        // center is not skipped but covered by the center line.
        int step = getMeasuredHeight() / HORIZONTAL_LINES_COUNT;
        for (int i = 0; i < horizontalPoints.length; ) {
            amplitudeYPosition += step;
            // Skip lines overlapping the center line (+ - 1)
            if ((amplitudeYPosition + 1 == center) || (amplitudeYPosition - 1 == center)) {
                continue;
            }
            horizontalPoints[i++] = 0;
            horizontalPoints[i++] = amplitudeYPosition;
            horizontalPoints[i++] = getMeasuredWidth();
            horizontalPoints[i++] = amplitudeYPosition;
        }
        // The center and both limit lines use centerGridPaint and are drawn after the grid so they
        // cover it.
        canvas.drawLines(verticalPoints, gridPaint);
        canvas.drawLines(horizontalPoints, gridPaint);
        // Horizontal center line
        canvas.drawLine(
                0, center,
                getMeasuredWidth(), center,
                centerGridPaint);
        // Up limit line
        canvas.drawLine(
                0, LIMIT_LINE_OFFSET,
                getMeasuredWidth(), LIMIT_LINE_OFFSET,
                centerGridPaint);
        //down limit line
        canvas.drawLine(
                0, getMeasuredHeight() - LIMIT_LINE_OFFSET,
                getMeasuredWidth(), getMeasuredHeight() - LIMIT_LINE_OFFSET,
                centerGridPaint);
    }

    private void drawPreviewOnTop(Canvas canvas) {
        // Scales the whole waveform into the view width for the bottom strip: a rounded bar for
        // the visible window, one for the selection and a tick for playback. Example: width 1000,
        // length 4000 and offset 1500 give a window bar from 375 to 625.
        float multiplier = (float) getMeasuredWidth() / getMaxPosition();
        int startViewScaled = (int) (multiplier * offsetStartView);
        int endViewScaled = (int) (startViewScaled + multiplier * getMeasuredWidth());
        // These locals shadow the fields and hold strip x positions; the fields keep their
        // waveform-pixel values.
        int selectionStartX = (int) (this.selectionStartX * multiplier);
        int selectionEndX = (int) (this.selectionEndX * multiplier);

        previewRect.left = startViewScaled;
        previewRect.top = getMeasuredHeight() - LIMIT_LINE_OFFSET;
        previewRect.right = endViewScaled;
        previewRect.bottom = getMeasuredHeight();

        canvas.drawRoundRect(previewRect, PREVIEW_LINE_ROUND_CORNER, PREVIEW_LINE_ROUND_CORNER, previewLinePaint);

        previewSelectionRect.left = selectionStartX;
        previewSelectionRect.top = getMeasuredHeight() - LIMIT_LINE_OFFSET;
        previewSelectionRect.right = selectionEndX;
        previewSelectionRect.bottom = getMeasuredHeight();

        canvas.drawRoundRect(previewSelectionRect, PREVIEW_LINE_ROUND_CORNER, PREVIEW_LINE_ROUND_CORNER, previewSelectionPaint);

        if (playbackPositionX != -1) {
            int playbackPolistionInPreview = (int) (playbackPositionX * multiplier);
            canvas.drawLine(
                    playbackPolistionInPreview,
                    getMeasuredHeight() - LIMIT_LINE_OFFSET,
                    playbackPolistionInPreview,
                    getMeasuredHeight(),
                    playbackLinePaint);
        }
    }

    private void drawSelectionMarkersAndBorders(Canvas canvas) {
        // Markers and black lines
        // Left, start
        if ((startSelectionBorderGradient == null) && !isOnDrawFirstTime) {
            // Vertical gradient from the border start color to the end color; the end border below
            // uses the reverse order.
            startSelectionBorderGradient = new LinearGradient(
                    0,
                    0,
                    0,
                    getMeasuredHeight(),
                    ThemeEngine.getSelectionBorderStartColor(),
                    ThemeEngine.getSelectionBorderEndColor(),
                    Shader.TileMode.MIRROR);
            selectionStartBorderPaint.setShader(startSelectionBorderGradient);
        }
        // Screen x of the border is the selection position minus offsetStartView; borders run
        // between the two bands.
        canvas.drawLine(
                (selectionStartX - offsetStartView),
                LIMIT_LINE_OFFSET,
                (selectionStartX - offsetStartView),
                getMeasuredHeight() - LIMIT_LINE_OFFSET,
                selectionStartBorderPaint);

        //Right, end
        if ((endSelectionBorderGradient == null) && !isOnDrawFirstTime) {
            endSelectionBorderGradient = new LinearGradient(
                    0,
                    0,
                    0,
                    getMeasuredHeight(),
                    ThemeEngine.getSelectionBorderEndColor(),
                    ThemeEngine.getSelectionBorderStartColor(),
                    Shader.TileMode.MIRROR);
            selectionEndBorderPaint.setShader(endSelectionBorderGradient);
        }
        canvas.drawLine(
                (selectionEndX - offsetStartView),
                LIMIT_LINE_OFFSET,
                (selectionEndX - offsetStartView),
                getMeasuredHeight() - LIMIT_LINE_OFFSET,
                selectionEndBorderPaint);

        // Drawables
        startMarkerRect.left = (int) (selectionStartX - offsetStartView);
        // The start marker square hangs from the top band's edge, to the right of the start
        // border.
        startMarkerRect.top = LIMIT_LINE_OFFSET;
        startMarkerRect.right = startMarkerRect.left + SELECTION_MARKER_SIZE;
        startMarkerRect.bottom = startMarkerRect.top + SELECTION_MARKER_SIZE;
        if (isStartMarkerDragging) {
            startMarkerSelectedDrawable.setBounds(startMarkerRect);
            startMarkerSelectedDrawable.draw(canvas);
        } else {
            startMarkerDrawable.setBounds(startMarkerRect);
            startMarkerDrawable.draw(canvas);
        }

        // The end marker square sits above the bottom band, to the left of the end border; these
        // rects are what the touch tests widen and check.
        endMarkerRect.left = (int) (selectionEndX - offsetStartView - SELECTION_MARKER_SIZE);
        endMarkerRect.top = getMeasuredHeight() - LIMIT_LINE_OFFSET - SELECTION_MARKER_SIZE;
        endMarkerRect.right = (int) (selectionEndX - offsetStartView);
        endMarkerRect.bottom = getMeasuredHeight() - LIMIT_LINE_OFFSET;
        if (isEndMarkerDragging) {
            endMarkerSelectedDrawable.setBounds(endMarkerRect);
            endMarkerSelectedDrawable.draw(canvas);
        } else {
            endMarkerDrawable.setBounds(endMarkerRect);
            endMarkerDrawable.draw(canvas);
        }
    }

    private void drawWaveformAndSelection(Canvas canvas) {
        int measuredHeight = getMeasuredHeight();
        // Same visible-column count as the other draw passes; column i shows amplitude entry i +
        // offsetStartView.
        int width = getMaxPosition() - offsetStartView;
        if (width > getMeasuredWidth()) {
            width = getMeasuredWidth();
        } else if (width < 0) {
            width = getMaxPosition();
        }

        // Columns inside the half-open selection [start, end) are counted first so each point
        // array gets its exact size.
        int selectedWaveFormVerticalLinesCount = 0;
        int unselectedWaveFormVerticalLinesCount = 0;
        for (int i = 0; i < width; i++) {
            if (i + offsetStartView >= this.selectionStartX && i + offsetStartView < this.selectionEndX) {
                selectedWaveFormVerticalLinesCount++;
            } else {
                unselectedWaveFormVerticalLinesCount++;
            }
        }

        int center = getMeasuredHeight() / 2;
        //Selected wave form
        float[] selectedWaveFormPoints = new float[selectedWaveFormVerticalLinesCount * 4];
        float[] selectedBackgroundPoints = new float[selectedWaveFormVerticalLinesCount * 4];
        // Unselected wave form
        float[] unselectedWaveFormPoints = new float[unselectedWaveFormVerticalLinesCount * 4];
        float centerGridHalfSize = centerGridPaint.getStrokeWidth() / 2;
        // Usable half-height: distance from center to the top band less the full center-line
        // stroke. Example: height 400, band 40 and stroke 6 give 200 - 40 - 6 = 154.
        int height = (int) (center - LIMIT_LINE_OFFSET - centerGridHalfSize * 2);

        int selectedWavePoint = -1;
        int unselectedWavePoint = -1;
        int selectedBackgroundWavePoint = -1;
        for (int i = 0; i < width; i++) {
            // Amplitudes range 0.01..1.01, so h is about amplitude * height; with height 154 an
            // amplitude of 0.5 gives h 77 and a line from 123 to 278.
            int h = (int) (amplitudeByZoomLevel[currentZoomLevel][i + offsetStartView] * height);
            if (i + offsetStartView >= selectionStartX && i + offsetStartView < selectionEndX) {
                // Selected part
                // Vertical line for selected part
                selectedWaveFormPoints[++selectedWavePoint] = i;
                selectedWaveFormPoints[++selectedWavePoint] = center - h;
                selectedWaveFormPoints[++selectedWavePoint] = i;
                selectedWaveFormPoints[++selectedWavePoint] = center + 1 + h;
                // Background for selected part

                selectedBackgroundPoints[++selectedBackgroundWavePoint] = i;
                // Selected columns also get a background line between the bands, drawn first so
                // the wave shows over it.
                selectedBackgroundPoints[++selectedBackgroundWavePoint] = LIMIT_LINE_OFFSET;
                selectedBackgroundPoints[++selectedBackgroundWavePoint] = i;
                selectedBackgroundPoints[++selectedBackgroundWavePoint] = measuredHeight - LIMIT_LINE_OFFSET;
            } else {
                // UnSelected part
                // Up
                unselectedWaveFormPoints[++unselectedWavePoint] = i;
                unselectedWaveFormPoints[++unselectedWavePoint] = center - h;
                unselectedWaveFormPoints[++unselectedWavePoint] = i;
                // Down
                unselectedWaveFormPoints[++unselectedWavePoint] = center + 1 + h;
            }

        }

        // Built once after the first draw when the theme uses a waveform gradient, and set on both
        // wave paints.
        if (ThemeEngine.isWaveformGradient() && (waveFormGradient == null) && !isOnDrawFirstTime) {
            waveFormGradient = new LinearGradient(
                    0,
                    0,
                    0,
                    measuredHeight,
                    ThemeEngine.getWaveformUpColor(),
                    ThemeEngine.getWaveformDownColor(),
                    Shader.TileMode.MIRROR
            );
            unselectedWavePaint.setShader(waveFormGradient);
            selectedWavePaint.setShader(waveFormGradient);
        }

        // Background first, then both wave sets on top.
        canvas.drawLines(selectedBackgroundPoints, selectedBackgroundPaint);
        canvas.drawLines(selectedWaveFormPoints, selectedWavePaint);
        canvas.drawLines(unselectedWaveFormPoints, unselectedWavePaint);
    }

    /**
     * Turns the file's per-frame gains into normalized amplitudes, builds every zoom level from
     * them and picks the starting level; any exception or out-of-memory error leaves isInitialized
     * false.
     */
    private void calculateAmplitudesForAllZoomLevels() {
        long startTime = System.currentTimeMillis();

        try {
            int numFrames = cheapSoundFile.getNumSamples();
            int[] frameGains = cheapSoundFile.getSamples();
            double[] smoothedGains = new double[numFrames];
            double[] amplitudes = new double[numFrames];

            // Three-point moving average with two-point averages at both ends; files of one or two
            // frames are copied unchanged.
            if (numFrames <= 2) {
                for (int i = 0; i < numFrames; i++) {
                    smoothedGains[i] = frameGains[i];
                }
            } else {
                smoothedGains[0] = (frameGains[0] + frameGains[1]) / 2.0;
                for (int i = 1; i < numFrames - 1; i++) {
                    smoothedGains[i] =
                            (frameGains[i - 1] +
                                    frameGains[i] +
                                    frameGains[i + 1]) / 3.0;
                }
                smoothedGains[numFrames - 1] =
                        (frameGains[numFrames - 2] + frameGains[numFrames - 1]) / 2.0;
            }


            // Throws on an empty file, which the Exception catch turns into isInitialized false.
            double maxGain = smoothedGains[0];
            for (int i = 0; i < numFrames; i++) {
                if (maxGain < smoothedGains[i]) {
                    maxGain = smoothedGains[i];
                }
            }


            // Scales gains so the largest fits the 0..255 histogram range; smaller maxima are left
            // unscaled.
            double scaleFactor = 1.0;
            if (maxGain > 255.0) {
                scaleFactor = 255.0 / maxGain;
            }

            // Build histogram of 256 bins and figure out the new scaled max
            maxGain = 0;
            int gainHist[] = new int[256];
            // Each scaled gain is clamped into a bin 0..255, and maxGain becomes the highest bin
            // used.
            for (int i = 0; i < numFrames; i++) {
                int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
                if (smoothedGain < 0)
                    smoothedGain = 0;
                if (smoothedGain > 255)
                    smoothedGain = 255;

                if (smoothedGain > maxGain)
                    maxGain = smoothedGain;

                gainHist[smoothedGain]++;
            }

            // Re-calibrate the min
            double minGain = 0;
            int sum = 0;
            // Raises the floor past the quietest 1/300 of frames. Example: 3000 frames give a
            // threshold of 10, so bins are consumed from 0 until at least 10 frames are counted.
            while (minGain < 255 && sum < numFrames / 300) {
                sum += gainHist[(int) minGain];
                minGain += 1;
            }

            // Re-calibrate the max
            sum = 0;
            // Lowers the ceiling past the loudest tenth of frames, never below 2; with 3000 frames
            // bins are consumed from the top until 300 frames are counted.
            while (maxGain > 2 && sum < numFrames / 10) {
                sum += gainHist[(int) maxGain];
                maxGain -= 1;
            }

            double range = maxGain - minGain;
            for (int i = 0; i < numFrames; i++) {
                double value = (smoothedGains[i] * scaleFactor - minGain) / range;
                if (value < 0.0) value = 0.0;
                if (value > 1.0) value = 1.0;
                // Values are clipped to 0..1 and squared, which shrinks quiet values more than
                // loud ones, then 0.01 is added so silence still shows a thin line; 0.5 becomes
                // 0.26.
                amplitudes[i] = value * value + 0.01;
            }

            lengthByZoomLevel = new int[ZOOM_LEVEL_COUNT];
            zoomFactorByZoomLevel = new double[ZOOM_LEVEL_COUNT];
            amplitudeByZoomLevel = new double[ZOOM_LEVEL_COUNT][];

            // Generate amplitudes for the various zoom levels
            lengthByZoomLevel[UNSCALED_ZOOM_LEVEL] = numFrames;
            // The unscaled level is a copy of the amplitudes, one entry per frame.
            amplitudeByZoomLevel[UNSCALED_ZOOM_LEVEL] = new double[lengthByZoomLevel[UNSCALED_ZOOM_LEVEL]];
            zoomFactorByZoomLevel[UNSCALED_ZOOM_LEVEL] = 1.0;
            for (int i = 0; i < lengthByZoomLevel[UNSCALED_ZOOM_LEVEL]; i++) {
                amplitudeByZoomLevel[UNSCALED_ZOOM_LEVEL][i] = amplitudes[i];
            }

            // Three levels below UNSCALED_ZOOM_LEVEL
            for (int k = UNSCALED_ZOOM_LEVEL - 1; k > -1; k--) {
                // Each deeper level doubles length and zoom factor: even entries are the midpoint
                // of neighbouring source entries, odd entries repeat the source, and entry 0 is
                // half of source 0. Example: source [0.2, 0.6] gives [0.1, 0.2, 0.4, 0.6].
                lengthByZoomLevel[k] = lengthByZoomLevel[k + 1] * 2;
                zoomFactorByZoomLevel[k] = zoomFactorByZoomLevel[k + 1] * 2;
                amplitudeByZoomLevel[k] = new double[lengthByZoomLevel[k]];
                // Doubled lengths are even, so a nonempty array has at least two slots for these
                // writes.
                if (amplitudeByZoomLevel[k].length > 0) {
                    amplitudeByZoomLevel[k][0] = 0.5 * amplitudeByZoomLevel[k + 1][0];
                    amplitudeByZoomLevel[k][1] = amplitudeByZoomLevel[k + 1][0];
                }

                for (int i = 1; i < lengthByZoomLevel[k] / 2; i++) {
                    amplitudeByZoomLevel[k][2 * i] =
                            0.5 * (amplitudeByZoomLevel[k + 1][i - 1] +
                                    amplitudeByZoomLevel[k + 1][i]);
                    amplitudeByZoomLevel[k][2 * i + 1] = amplitudeByZoomLevel[k + 1][i];
                }
            }
            // Six levels above UNSCALED_ZOOM_LEVEL
            for (int k = 4; k < ZOOM_LEVEL_COUNT; k++) {
                // Each shallower level halves length and zoom factor by averaging pairs; integer
                // halving drops a trailing odd entry, so [0.1, 0.3, 0.5] gives [0.2].
                lengthByZoomLevel[k] = lengthByZoomLevel[k - 1] / 2;
                amplitudeByZoomLevel[k] = new double[lengthByZoomLevel[k]];
                zoomFactorByZoomLevel[k] = zoomFactorByZoomLevel[k - 1] / 2;
                for (int i = 0; i < lengthByZoomLevel[k]; i++) {
                    amplitudeByZoomLevel[k][i] =
                            0.5 * (amplitudeByZoomLevel[k - 1][2 * i] +
                                    amplitudeByZoomLevel[k - 1][2 * i + 1]);
                }
            }

            // Figure out what zoom level to start at
            if (numFrames > 5000) {
                // Longer files start more zoomed out: above 5000 frames level 5, above 3000 level
                // 4, above 1000 level 3, otherwise level 2.
                currentZoomLevel = 5;
            } else if (numFrames > 3000) {
                currentZoomLevel = 4;
            } else if (numFrames > 1000) {
                currentZoomLevel = 3;
            } else {
                currentZoomLevel = 2;
            }

            // Succeeds only when the most zoomed-in level, 8 times the frame count, is at least
            // the measured width; before layout the width is 0, so this passes for any file that
            // got this far.
            if (lengthByZoomLevel[0] < getMeasuredWidth()) {
                // If full screen wasn't overlapped -> make initialized false
                isInitialized = false;
            } else {
                // Otherwise -> make initialized true
                isInitialized = true;
            }

            // Computed after currentZoomLevel is chosen, since the conversion reads that level's
            // factor; resetSelection then uses it.
            selectionMinWidth = millisecsToPixels(MIN_SELECTION_MILLISECS);
            resetSelection();
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; it is not
            // logged.
            isInitialized = false;
        } catch (Exception e) {
            isInitialized = false;
            Log.d(TAG, e.toString());
        }

        long endTime = System.currentTimeMillis();

        Log.d(TAG, "Calculation of heights takes " + (endTime - startTime));
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public boolean isFlinging() {
        // True while a fling still has velocity and has not reached its goal offset.
        return (flingGoalPosition != offsetStartView) && (currentVelocity != 0);
    }
}
