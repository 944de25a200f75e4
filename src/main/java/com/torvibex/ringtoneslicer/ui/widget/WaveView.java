/*
 * Draws a loaded sound as a waveform of vertical lines, with a selection between a start and an
 * end marker, a bottom strip that holds a scrollbar thumb and a selection overview, a time grid
 * and time labels. setSoundFile smooths and normalizes the samples and builds ten zoom levels of
 * level arrays. zoomLevel picks one array, and offset is the index of its leftmost visible column.
 * Selection bounds, offset and playback position are all pixels at the current level, so zoomIn
 * and zoomOut double or halve them. onTouchEvent passes each event first to the pinch detector,
 * then to the tap and fling detector, and finally to its own drag and scroll handling. Flings run
 * as steps posted on the main looper, and taps are reported to a PlaybackListener in milliseconds.
 */
package com.torvibex.ringtoneslicer.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.torvibex.core.analytics.AnalyticsHub;
import com.torvibex.core.util.DisplayUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.util.ThemeColors;
import com.torvibex.ringtoneslicer.util.sound.SoundFile;
import com.torvibex.ringtoneslicer.util.tasks.callbacks.PlaybackListener;

/**
 * Класс, отображающий аудио-дорожку в графическом виде
 */
public class WaveView extends View {
    /**
     * onDraw returns at once while this is false. setSoundFile sets it only after its size check
     * passes, and onRestoreInstanceState may set it from the saved bundle.
     */
    public boolean loaded = false;
    /**
     * Side of the square bounds given to each marker drawable in onDraw; the touch tests also read
     * these bounds.
     */
    private static final int markerSize = DisplayUtils.dpToPx(40);
    /**
     * Added to the marker rectangles by the touch tests, so a finger slightly outside a marker
     * still grabs it.
     */
    private static final int touchSlop = DisplayUtils.dpToPx(12);
    private static final int markerTouchPadding = DisplayUtils.dpToPx(15);
    private static final int cornerRadius = DisplayUtils.dpToPx(5);
    /**
     * Horizontal tolerance around the scrollbar thumb when ACTION_DOWN decides whether the thumb
     * was grabbed.
     */
    private static final int touchMargin = DisplayUtils.dpToPx(20);
    /**
     * The wave area runs from topMargin down to height minus bottomMargin. The lower bottomMargin
     * pixels hold the scrollbar thumb and the selection overview.
     */
    private static final int topMargin = DisplayUtils.dpToPx(15);
    private static final int bottomMargin = DisplayUtils.dpToPx(30);
    private static final int selectionStrokeWidth = DisplayUtils.dpToPx(4);

    /**
     * Static and bound to the main looper, so fling steps posted from any instance run on the UI
     * thread.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());


    /**
     * wasInitedBefore comes from the restored bundle, and when it is true setSoundFile keeps the
     * restored selection. firstDraw makes onDraw skip gradient creation on the first pass and
     * request one more frame.
     */
    private boolean wasInitedBefore, firstDraw = true;


    private SoundFile soundFile;
    private int sampleRate, channels, zoomLevel; //Частота дискритизации, количество каналов, уровень зумма
    /**
     * Indexed by zoom level 0..9. getMaxPosition returns the entry for the current level, which is
     * the scrollable width in pixels.
     */
    private int[] frameCounts; //Массив, хранящий количество точек в отрисовываемой аудио-дорожке для каждого уровня зуммирования
    /**
     * lastOffset is a snapshot of offset that ACTION_DOWN and scheduleFling compare with offset to
     * tell whether a fling is still moving.
     */
    private int offset = 0, lastOffset; //Сдвиг воспроизвимой дорожки
    private double[] zoomScales; //Массив, хранящий коэффициенты зуммирования (для каждого уровня)
    /**
     * Absolute pixels at the current zoom level, not view coordinates. Drawing subtracts offset to
     * place them on screen.
     */
    private float selectionStart, selectionEnd; //Позиция начала выбранной части аудио-дорожки и позиция конца выбранной части аудио-дорожки
    /**
     * ACTION_DOWN sets at most one of these, and ACTION_UP or ACTION_CANCEL clears all of them.
     * While any is set, the gesture detector gets no events.
     */
    private boolean draggingStart = false, draggingEnd = false, scrolling = false;
    /**
     * Pixel width of 400 ms at the current zoom level. It is recomputed after every level change
     * because millisToPixels depends on the level.
     */
    private int minSelectionWidth; //Минимальная ширина выбранной части аудио дорожки
    private double[][] waveLevels; //Массив, хранящий уровни уровни отображения аудио-дорожки, для каждого из зуммирований
    private Drawable startMarker, endMarker, startMarkerSelected, endMarkerSelected; //Изображения маркеров начала и конца вырезаемой области
    private Rect startMarkerBounds, endMarkerBounds; //Размеры маркеров начала и конца вырезаемой области
    /**
     * Rewritten on every ACTION_MOVE, so each move handles only the finger delta since the
     * previous event.
     */
    private float touchDownX; //Позиция, в которой произошло нажатие
    private GestureDetector gestureDetector; //Детектор прокаток
    /**
     * Velocity from the fling detector, stored negated. scheduleFling moves offset by velocity/60
     * per step and decays it by 80 per step until it reaches zero.
     */
    private int flingVelocity; //Скорость прокрутки дорожки
    /**
     * Set on ACTION_DOWN when a fling was still moving; onSingleTapUp then ignores the tap that
     * stopped it.
     */
    private boolean skipTap; //Флаг, пропускающий одиночное нажатие на дорожку
    private RectF playedRect, selectedRect; //Области ползунка видимой части и выбранной части дорожки
    private Paint gridPaint, borderPaint, selectedWavePaint, unselectedWavePaint, centerLinePaint, playbackPaint,
            textPaint, playedPaint, selectionPaint, startLinePaint, endLinePaint; //Инструменты для отрисовки
    /**
     * Reused for each time label so that drawing labels builds no new builder.
     */
    private StringBuilder timeLabelBuilder;

    private ScaleGestureDetector scaleDetector; //Детектор позволяющий регистрировать зуммирование по двум точкам

    private PlaybackListener clickListener; //Слушатель нажатий на дорожку

    /**
     * Measured in pixels at the current zoom level, like offset. getCurrentPlaybackPosition
     * converts it to milliseconds.
     */
    private int playbackPosition = -1; //Позиция воспроизведения (-1, если не отображается)

    /**
     * Created lazily in onDraw after the first pass. applyTheme clears waveGradient so that the
     * next draw rebuilds it.
     */
    private LinearGradient waveGradient, startGradient, endGradient;


    /**
     * Creates every Paint first, then applies theme colors, then loads the marker drawables and
     * builds the two gesture detectors.
     */
    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        timeLabelBuilder = new StringBuilder();

        gridPaint = new Paint();
        gridPaint.setAntiAlias(false);
        gridPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        borderPaint = new Paint();
        borderPaint.setAntiAlias(false);
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(3));
        selectedWavePaint = new Paint();
        selectedWavePaint.setAntiAlias(false);
        unselectedWavePaint = new Paint();
        unselectedWavePaint.setAntiAlias(false);
        centerLinePaint = new Paint();
        centerLinePaint.setAntiAlias(false);
        playbackPaint = new Paint();
        playbackPaint.setAntiAlias(false);
        playbackPaint.setStrokeWidth(DisplayUtils.dpToPx(3));
        textPaint = new Paint();
        textPaint.setTextSize(DisplayUtils.dpToPx(12));
        textPaint.setAntiAlias(true);
        playedPaint = new Paint();
        playedPaint.setAntiAlias(true);
        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);

        startLinePaint = new Paint();
        startLinePaint.setStrokeWidth(selectionStrokeWidth);
        endLinePaint = new Paint();
        endLinePaint.setStrokeWidth(selectionStrokeWidth);

        // Must run after all paints exist, because applyTheme sets a color on each of them.
        applyTheme();
        Resources res = context.getResources();
        startMarker = res.getDrawable(R.drawable.ic_marker_left);
        endMarker = res.getDrawable(R.drawable.ic_marker_right);
        startMarkerSelected = res.getDrawable(R.drawable.ic_marker_left_selected);
        endMarkerSelected = res.getDrawable(R.drawable.ic_marker_right_selected);
        startMarkerBounds = new Rect();
        endMarkerBounds = new Rect();
        playedRect = new RectF();
        selectedRect = new RectF();


        // Sees only the events that onTouchEvent lets through: not on a marker, and with no drag
        // or scroll in progress.
        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    /**
                     * Нажатие на экран
                     * @param e Событие о нажатии
                     * @return {@tt true}
                     */
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        //Если ничего не надо пропустить, то проверяем,
                        //В каком месте произошло нажатие
                        if (!skipTap) {
                            //Определяем позицию, где было произведено нажатие
                            int touchPos = (int) e.getX() + offset;

                            // touchPos and these bounds are all absolute pixels at the current
                            // level, so they can be compared directly.
                            int start = (int) getSelectionStart();
                            int end = (int) getSelectionEnd();

                            //Если нажатие было между выбранными маркерами выбранной дорожки
                            //То запускаем проигрывание данного сегмента с установленным сдвигом
                            //И перемещением к началу нажатия, иначе запускаем проигрывание с
                            //начала указателя маркера
                            boolean isTouchPosBetweenMarkers = (start < touchPos && end > touchPos);
                            // The comparison is strict, so a tap exactly on a marker line counts
                            // as outside the selection.
                            if (isTouchPosBetweenMarkers) {
                                // Inside the selection, the distance from the selection start is
                                // sent, not the absolute position. Example: start 200 and touchPos
                                // 350 give shift 150, which becomes milliseconds through
                                // pixelsToMillis.
                                int shift = touchPos - start;

                                int st = pixelsToMillis(shift);
                                // clickListener is called without a null check, so
                                // setOnWaveformClickListener must be called before taps arrive.
                                clickListener.onSeekStop(st);
                            } else {
                                int target = pixelsToMillis(touchPos);
                                clickListener.onSeekStart(target);
                            }
                        }

                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Negated so that a leftward swipe, which has negative velocityX, gives a
                        // positive step in scrollBy and moves the view toward later audio.
                        flingVelocity = (int) (-velocityX);
                        scheduleFling();
                        return true;
                    }

                    /**
                     * Зажатие экрана
                     * @param e Информация о зажатии
                     */
                    @Override
                    public void onLongPress(MotionEvent e) {
                        int height = getMeasuredHeight();
                        int center = height / 2;

                        // A long press in the lower half of the wave area moves the end marker to
                        // the finger. A press in the upper half, below topMargin, moves the start
                        // marker.
                        if (e.getY() > center && e.getY() < getMeasuredHeight() - bottomMargin) {
                            selectionEnd = e.getX() + offset;

                            // Keeps the minimum width by pushing the end. Example: start 100,
                            // minSelectionWidth 40 and a press at 120 give an end of 140.
                            if (selectionEnd < selectionStart + minSelectionWidth) {
                                selectionEnd = selectionStart + minSelectionWidth;
                            }
                        } else if (e.getY() < center && e.getY() > topMargin) {
                            selectionStart = e.getX() + offset;

                            // Only selectionEnd is adjusted here, to the new start plus the
                            // minimum width; the start stays where the finger pressed.
                            if (selectionStart > selectionEnd - minSelectionWidth) {
                                selectionEnd = selectionStart + minSelectionWidth;
                            }
                        }

                        invalidate();
                    }
                }
        );
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Running product of scale factors since the last zoom step. Resetting it to 1 after
            // each step means roughly every 10% of pinch change moves one level.
            private float zoomFactor; //Накопленный коэффициент масштабирования

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false declines the pinch, so a second finger cannot zoom while a
                // marker is being dragged.
                if (draggingStart || draggingEnd) {
                    //Ничего не делаем, так как поинтер и пальцем маркер тащим
                    return false;
                } else {
                    zoomFactor = detector.getScaleFactor();
                    return true;
                }
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomFactor *= detector.getScaleFactor();

                // Example: factors 1.05 and then 1.06 give 1.113, which is above 1.1, so zoomIn
                // runs once and the product restarts at 1.
                if (zoomFactor < 0.9) {
                    //Уменьшаем масштаб дорожки
                    zoomOut();
                    zoomFactor = 1;
                } else if (zoomFactor > 1.1) {
                    //Увеличиваем масштаб дорожки
                    zoomIn();
                    zoomFactor = 1;
                }

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                //Ничего не делаем при недвижении
            }
        });
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The parent state is nested under its own key so that onRestoreInstanceState can hand it
        // back to super.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());

        // The full state, level arrays included, goes into the static StateHolder.savedState,
        // which onRestoreInstanceState reads first. The bundle gets the toZoomState() form.
        StateHolder.savedState = new WaveformZoomState(zoomLevel, offset, selectionStart, selectionEnd,
                frameCounts, waveLevels, zoomScales, sampleRate, channels, offset);
        bundle.putSerializable("waveBundle", StateHolder.savedState.toZoomState());
        // Saved from loaded, but on restore it also becomes wasInitedBefore, which stops
        // setSoundFile from resetting the selection.
        bundle.putBoolean("wasInitedBefore", loaded);

        return bundle;
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle, as built by onSaveInstanceState, is unpacked; any other state goes
        // straight to super.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // The in-process holder is preferred; it has level arrays only when the view was
            // loaded when saved. A plain ZoomState carries none, so loaded stays false and nothing
            // is drawn until setSoundFile.
            WaveformZoomState savedState = StateHolder.savedState;
            if (savedState != null) {
                setWaveformViewBundle(savedState);
                loaded = bundle.getBoolean("wasInitedBefore");
            } else {
                setWaveformViewBundle((ZoomState) bundle.getSerializable("waveBundle"));
                loaded = false;
            }

            // Makes a later setSoundFile keep the restored selection instead of the default one.
            wasInitedBefore = bundle.getBoolean("wasInitedBefore");
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }


    /**
     * Установка настроек графика аудио-дорожки
     *
     * @param bundle Базовые настройки растягивания дорожки
     */
    public void setWaveformViewBundle(ZoomState bundle) {
        // Copies zoom, offset and selection values, which are pixels at the saved zoom level,
        // without clamping them.
        zoomLevel = bundle.getZoom();
        offset = bundle.getOffsetStart();
        selectionStart = bundle.getSelectionStart();
        selectionEnd = bundle.getSelectionEnd();
        offset = bundle.getDensity();

        // Level arrays and audio parameters are replaced only for WaveformZoomState; a plain
        // ZoomState leaves whatever they held before.
        if (bundle instanceof WaveformZoomState) {
            WaveformZoomState waveBundle = (WaveformZoomState) bundle;
            frameCounts = waveBundle.frameCounts;
            waveLevels = waveBundle.waveLevels;
            zoomScales = waveBundle.zoomScales;
            sampleRate = waveBundle.sampleRate;
            channels = waveBundle.channels;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //Если аудио-дорожка не загружена, то ничего не делаем
        if (!loaded) {
            return;
        }

        //Ограничиваем смещение дорожки её общим размером
        if (getMaxPosition() - offset < getMeasuredWidth()) {
            // Pulls offset back so the view does not run past the track end, never below 0.
            // Example: max 1000, view width 400 and offset 700 give 600.
            offset = getMaxPosition() - getMeasuredWidth();
            if (offset < 0) {
                offset = 0;
            }
        }

        //Если размеры аудио-дорожки меньше ширины канваса, то увеличиваем зум до размеров канваса
        if (getMaxPosition() < getMeasuredWidth()) {
            // Runs at most one level per frame. zoomIn invalidates, so later frames keep zooming
            // in until the track fills the view or level 0 is reached.
            zoomIn();
        }

        //Если размеры выбранной части дорожки больше её размеров, то обрезаем до размеров дорожки
        if (selectionEnd > getMaxPosition()) {
            selectionEnd = getMaxPosition();
        }

        //Получаем размеры и центр вью с информацией о дорожке
        int height = getMeasuredHeight();
        int width;
        int start = 0;

        // Number of visible columns: the columns left after offset, capped at the view width.
        // Example: max 1000, offset 800 and view 400 give 200.
        width = getMaxPosition() - start - offset;
        if (width > getMeasuredWidth()) {
            width = getMeasuredWidth();
        } else if (width < 0) {
            width = getMaxPosition();
        }

        int center = getMeasuredHeight() / 2;

        // A first pass counts the selected and unselected columns so that each line array holds
        // exactly four floats per line, the layout drawLines reads.
        int unselectedLinesCount = 0, selectedLinesCount = 0;

        for (int i = 0; i < width; i++) {
            if ((offset + i) >= selectionStart && (offset + i) < selectionEnd) {
                selectedLinesCount++;
            } else {
                unselectedLinesCount++;
            }
        }

        // links holds the selected wave lines, selectedTopLinks the full-height background columns
        // behind the selection, and unselectedLinks the wave lines outside it.
        float[] links = new float[selectedLinesCount * 4];
        float[] selectedTopLinks = new float[selectedLinesCount * 4];
        float[] unselectedLinks = new float[unselectedLinesCount * 4];


        // Largest half-height of a column: half the view minus the border stroke. A level in
        // [0.01, 1.01] is multiplied by it.
        int marginedHeight = (int) (center - borderPaint.getStrokeWidth());
        int topIndex = -1;
        int unselectedTopIndex = -1;
        int selectedTopIndex = -1;

        //Формируем список линий отображения аудио-дорожки
        for (int i = 0; i < width; i++) {
            // Example: level 0.5, marginedHeight 100 and center 150 give value 50, so the line
            // runs from y 100+topMargin down to y 201−bottomMargin.
            int value = (int) (waveLevels[zoomLevel][offset + i] * marginedHeight);

            if ((offset + i) >= selectionStart && (offset + i) < selectionEnd) {
                // Each index starts at −1 and is pre-incremented, so the arrays fill from slot 0
                // with x1, y1, x2, y2 in turn.
                links[++topIndex] = i;
                links[++topIndex] = center - value + topMargin;
                links[++topIndex] = i;
                links[++topIndex] = center + value + 1 - bottomMargin;

                selectedTopLinks[++selectedTopIndex] = i;
                selectedTopLinks[++selectedTopIndex] = topMargin;
                selectedTopLinks[++selectedTopIndex] = i;
                selectedTopLinks[++selectedTopIndex] = height - bottomMargin;
            } else {
                unselectedLinks[++unselectedTopIndex] = i;
                unselectedLinks[++unselectedTopIndex] = center - value + topMargin;
                unselectedLinks[++unselectedTopIndex] = i;
                unselectedLinks[++unselectedTopIndex] = center + value + 1 - bottomMargin;
            }

        }


        //Инициализируем градиент для волны всей дорожки и выбранной ее части
        if (ThemeColors.isBlueTheme() && waveGradient == null && !firstDraw) {
            // Made only for the blue theme, and only after the first pass. The same shader is
            // shared by selected and unselected wave paints.
            waveGradient = new LinearGradient(0, 0, 0, height, ThemeColors.getWaveformUnselectedUpColor(),
                    ThemeColors.getWaveformUnselectedDownColor(), Shader.TileMode.MIRROR);

            unselectedWavePaint.setShader(waveGradient);
            selectedWavePaint.setShader(waveGradient);
        }

        //Отрисовываем полученные ранее линии
        canvas.drawLines(selectedTopLinks, centerLinePaint);

        // The background columns were drawn just before, so these wave lines are painted on top of
        // them.
        canvas.drawLines(links, selectedWavePaint);
        canvas.drawLines(unselectedLinks, unselectedWavePaint);


        //Инициализируем градиент
        if (startGradient == null && !firstDraw) {
            // The start line fades over the lower half of the view, and the end line over the
            // upper half. applyTheme does not reset either gradient.
            startGradient = new LinearGradient(0, getMeasuredHeight() / 2, 0, getMeasuredHeight(),
                    ThemeColors.getSelectionBorderGradientBlack(), ThemeColors.getSelectionBorderGradientTransparent(),
                    Shader.TileMode.CLAMP);

            startLinePaint.setShader(startGradient);
        }

        // Subtracting offset turns absolute selection pixels into view x. A selection outside the
        // window lands off-canvas.
        canvas.drawLine(selectionStart - offset, topMargin,
                (selectionStart - offset), getMeasuredHeight() - bottomMargin, startLinePaint);

        if (endGradient == null && !firstDraw) {
            endGradient = new LinearGradient(0, 0, 0, getMeasuredHeight() / 2,
                    ThemeColors.getSelectionBorderGradientTransparent(), ThemeColors.getSelectionBorderGradientBlack(),
                    Shader.TileMode.CLAMP);

            endLinePaint.setShader(endGradient);
        }

        canvas.drawLine(selectionEnd - offset, topMargin,
                (selectionEnd - offset), getMeasuredHeight() - bottomMargin, endLinePaint);

        // Draw start marker
        startMarkerBounds.left = (int) (selectionStart - offset);
        // The start marker hangs right of the start line at the top, and the end marker hangs left
        // of the end line at the bottom. The touch tests reuse these rectangles.
        startMarkerBounds.top = topMargin;
        startMarkerBounds.right = startMarkerBounds.left + markerSize;
        startMarkerBounds.bottom = startMarkerBounds.top + markerSize;

        // The selected drawable is shown while its marker is being dragged.
        if (draggingStart) {
            startMarkerSelected.setBounds(startMarkerBounds);
            startMarkerSelected.draw(canvas);
        } else {
            startMarker.setBounds(startMarkerBounds);
            startMarker.draw(canvas);
        }

        // Draw end marker
        endMarkerBounds.left = (int) (selectionEnd - offset - markerSize);
        // The end marker's bottom edge sits on the top of the bottom strip.
        endMarkerBounds.top = getMeasuredHeight() - bottomMargin - markerSize;
        endMarkerBounds.right = (int) (selectionEnd - offset);
        endMarkerBounds.bottom = getMeasuredHeight() - bottomMargin;

        if (draggingEnd) {
            endMarkerSelected.setBounds(endMarkerBounds);
            endMarkerSelected.draw(canvas);
        } else {
            endMarker.setBounds(endMarkerBounds);
            endMarker.draw(canvas);
        }


        //Расчитываем коэффициент ширины
        float widthFactor = (float) getMeasuredWidth() / getMaxPosition();

        // Maps absolute track pixels to the strip across the view. Example: max 4000 and view 400
        // give 0.1, so offset 1000 puts the thumb from x 100 to x 140.
        int leftPlayed = (int) (offset * widthFactor);
        int rightPlayed = (int) (leftPlayed + (getMeasuredWidth()) * widthFactor);
        int left = (int) (selectionStart * widthFactor);
        int right = (int) (selectionEnd * widthFactor);

        //Отрисовываем отдельно ползунок видимой части и выбранную часть дорожки
        selectedRect.left = left;
        // The selection overview is drawn first, and the thumb goes over it with the alpha 150
        // that applyTheme sets.
        selectedRect.top = getMeasuredHeight() - bottomMargin;
        selectedRect.right = right;
        selectedRect.bottom = getMeasuredHeight();
        canvas.drawRoundRect(selectedRect, cornerRadius, cornerRadius, selectionPaint);

        playedRect.left = leftPlayed;
        playedRect.top = getMeasuredHeight() - bottomMargin;
        playedRect.right = rightPlayed;
        playedRect.bottom = getMeasuredHeight();
        canvas.drawRoundRect(playedRect, cornerRadius, cornerRadius, playedPaint);


        //Если отображение воспроизводимой дорожки не скрыто, то отображаем линию сдвига
        if (playbackPosition != -1) {
            // The playback tick in the strip uses the same scale as the thumb.
            int playbackPos = (int) (playbackPosition * widthFactor);

            canvas.drawLine(playbackPos, getMeasuredHeight() - bottomMargin,
                    playbackPos, getMeasuredHeight(), playbackPaint);
        }


        //Рисуем сетку для отображения дорожки
        drawGrid(canvas);

        //Рисуем линию позиции воспроизведения на дорожке
        int playbackOffset = 0;
        if (playbackPosition != -1) {
            // In the wave area the playback line sits at its position minus offset. It is drawn
            // only strictly inside (0, max), so 0 shows no line.
            playbackOffset = playbackPosition - offset;

            if (playbackPosition > 0 && playbackPosition < getMaxPosition()) {
                canvas.drawLine(playbackOffset, topMargin, (playbackOffset), getMeasuredHeight() - bottomMargin, playbackPaint);
            }
        }

        //Отрисовываем метки времени
        drawTimeLabels(canvas);

        // The second pass has firstDraw false, which lets the gradient blocks above run now that
        // the view has been drawn once.
        if (firstDraw) {
            firstDraw = false;
            invalidate();
        }
    }

    /**
     * Метод отрисовки стилей для текущей темы
     */
    public final void applyTheme() {
        // The grey theme gets a vertical gradient background, and every other theme gets a flat
        // color.
        if (ThemeColors.isGreyTheme()) {
            setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ThemeColors.getWaveformUnselectedUpBackgroundColor(),
                            ThemeColors.getWaveformUnselectedDownBackgroundColor()}));
        } else {
            setBackgroundColor(ThemeColors.getWaveformUnselectedBackgroundColor());
        }

        gridPaint.setColor(ThemeColors.getGridLineColor());
        borderPaint.setColor(ThemeColors.getCenterGridLineColor());
        selectedWavePaint.setColor(ThemeColors.getWaveformSelectedColor());
        unselectedWavePaint.setColor(ThemeColors.getWaveformUnselectedColor());
        centerLinePaint.setColor(ThemeColors.getWaveformSelectedBackgroundColor());
        playbackPaint.setColor(ThemeColors.getPlaybackIndicatorColor());
        textPaint.setColor(ThemeColors.getTimecodeColor());
        playedPaint.setColor(ThemeColors.getWaveformColor());
        // Set after setColor, because setColor also replaces the alpha.
        playedPaint.setAlpha(150);
        selectionPaint.setColor(ThemeColors.getSelectionBackgroundColor());

        // Clearing the shaders makes the new flat colors take effect. In the blue theme, onDraw
        // rebuilds waveGradient on its next pass.
        waveGradient = null;
        selectedWavePaint.setShader(null);
        unselectedWavePaint.setShader(null);
    }

    public void setOnWaveformClickListener(PlaybackListener listener) {
        clickListener = listener;
    }

    /**
     * Обработчик нажатий на дорожку
     *
     * @param event Событие нажатия
     * @return Обработано ли событие
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector sees every event first. While it is pinching, nothing else runs and
        // no redraw is requested here, since zoom steps invalidate on their own.
        scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress()) {
            return true;
        }

        //Если нажатие не касается маркеров и ползунка и обработано детектором жестов, то выходим
        if (!isTouchingStartMarker(event)
                && !isTouchingEndMarker(event)
                && !draggingEnd && !draggingStart && !scrolling
                && gestureDetector.onTouchEvent(event)) {
            // The && chain calls the gesture detector only when no marker is touched and no drag
            // or scroll is active. A consumed event returns without a redraw.
            return true;
        }

        //Расчитываем действие, которое требуется произвести с дорожкой
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // skipTap is true when offset moved since the last snapshot and a velocity
                // remains, meaning the finger landed on a running fling. That fling is then
                // stopped.
                touchDownX = event.getX();

                //Если дорожка ещё прокручивается после броска, то пропускаем нажатие
                skipTap = (lastOffset != offset) && flingVelocity != 0;

                //Обнуляем скорость, так как нажатие важнее
                flingVelocity = 0;
                // A fresh snapshot, so a later fling or tap is compared against the offset at this
                // touch.
                lastOffset = offset;

                // The start marker is tested first, so it wins when both marker rectangles contain
                // the finger. The listener is notified before dragging starts.
                if (isTouchingStartMarker(event)) {
                    clickListener.onStart();

                    draggingStart = true;
                    scrolling = false;
                    draggingEnd = false;
                } else if (isTouchingEndMarker(event)) {
                    clickListener.onStop();

                    draggingEnd = true;
                    scrolling = false;
                    draggingStart = false;
                } else {
                    int y = (int) event.getY();
                    int x = (int) event.getX();

                    //Если регистрируется попадание на ползунок видимой части,
                    //то сдвигаем дорожку ползунком
                    boolean isTouchingScrollBar = y >= getMeasuredHeight() - bottomMargin
                            && (x >= playedRect.left - touchMargin && x <= playedRect.right + touchMargin);

                    // The thumb counts as grabbed when the finger is in the bottom strip and
                    // within touchMargin of the thumb's last drawn span.
                    if (isTouchingScrollBar) {
                        scrolling = true;
                        draggingStart = false;
                        draggingEnd = false;
                    } else {
                        scrolling = false;
                        draggingStart = false;
                        draggingEnd = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            // Ending or cancelling a gesture drops every drag mode; the invalidate below then
            // redraws markers in their unselected form.
            case MotionEvent.ACTION_CANCEL: {
                draggingStart = false;
                draggingEnd = false;
                scrolling = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (draggingStart) {
                    moveStartMarker(event);
                } else if (draggingEnd) {
                    moveEndMarker(event);
                } else if (scrolling) {
                    // The thumb moves by the finger delta and is mapped back to track pixels.
                    // Example: widthFactor 0.1, thumb left 100 and a +5 px move give offset 1050.
                    int x = (int) event.getX();

                    //Расчитываем коэффициент ширины
                    float widthFactor = (float) getMeasuredWidth() / getMaxPosition();

                    //Расчитываем сдвиг дорожки
                    offset = (int) ((x - touchDownX + playedRect.left) / widthFactor);

                    //Если сдвиг меньше нулевого (до начала дорожки), то сдвигаем дорожку в начало
                    //Если рассматриваемое поле больше максимальной позиции ползунка
                    //То ввыставляем сдвиг, в котором выбрана отображаемая часть до последнего
                    if (offset < 0) {
                        // Clamping to the end happens only when the track is wider than the view;
                        // otherwise only the lower bound is enforced.
                        offset = 0;
                    } else if (offset + getMeasuredWidth() > getMaxPosition()
                            && getMaxPosition() > getMeasuredWidth()) {
                        offset = getMaxPosition() - getMeasuredWidth();
                    }
                } else {
                    // Plain drag on the wave: moving the finger left gives a positive amount and
                    // scrolls toward later audio.
                    scrollBy(touchDownX - event.getX());
                }

                // Updated after every move, so each move uses only its own delta.
                touchDownX = event.getX();
                break;
            }

            // Other actions, such as extra pointers, are not handled and get no redraw.
            default:
                return false;
        }

        invalidate();

        return true;
    }

    /**
     * Сдвиг дорожки.
     *
     * @param amount Насколько надо сдвинуть дорожку
     * @return Произошёл ли сдвиг в пределах дорожки
     */
    public final boolean scrollBy(float amount) {
        // Returns false whenever the move was clamped, and scheduleFling uses that to stop.
        // Example: offset 590, width 400, max 1000 and amount 20 give 1010 > 1000, so offset
        // becomes 600 and the result is false.
        int width = getWidth();
        int scrollWidth = getMaxPosition();

        boolean withinBounds;

        //Если сдвиг меньше нулевого (до начала дорожки), то сдвигаем дорожку в начало
        //Если рассматриваемое поле больше максимальной позиции ползунка
        //То ввыставляем сдвиг, в котором выбрана отображаемая часть до последнего
        if (offset + amount < 0) {
            offset = 0;
            invalidate();

            withinBounds = false;
        } else if (offset + width + amount > scrollWidth) {
            // When the track is not wider than the view, offset is left as it was and no redraw
            // happens.
            if (scrollWidth > getMeasuredWidth()) {
                offset = scrollWidth - getWidth();
                invalidate();
            }
            withinBounds = false;
        } else {
            // The in-range move truncates toward zero, so steps smaller than one pixel do nothing.
            offset = (int) (offset + amount);
            invalidate();

            withinBounds = true;
        }

        return withinBounds;
    }


    /**
     * Рассчет дополнительного сдвига
     */
    public final void scheduleFling() {
        int delta;

        //Расчитываем то, насколько надо двинуть дорожку
        if (flingVelocity != 0) {
            // Example: velocity 1200 gives a step of 20 and then velocity 1120. Once the velocity
            // is within ±80 it drops to 0 and this is the last velocity step.
            delta = flingVelocity / 60;
            if (flingVelocity > 80) {
                flingVelocity -= 80;
            } else if (flingVelocity < -80) {
                flingVelocity += 80;
            } else {
                flingVelocity = 0;
            }
        } else {
            // With no velocity, the step moves toward lastOffset by a tenth of the gap, at least
            // one pixel. Example: lastOffset 150 and offset 100 give a gap of 50 and a step of 5.
            delta = (lastOffset - offset);

            if (delta > 10) {
                delta /= 10;
            } else if (delta > 0) {
                delta = 1;
            } else if (delta < -10) {
                delta /= 10;
            } else if (delta < 0) {
                delta = -1;
            }
        }

        final int step = delta;

        //Производим сдвиг с определенной задержкой
        uiHandler.postDelayed(new Runnable() {
            // Runs 10 ms later on the main looper. A clamped step ends the fling; otherwise
            // another step is posted while a velocity remains and offset differs from lastOffset.
            @Override
            public void run() {
                if (!scrollBy(step)) {
                    flingVelocity = 0;
                    lastOffset = offset;
                } else if (flingVelocity != 0 && lastOffset != offset) {
                    scheduleFling();
                }
            }
        }, 10);
    }

    public void setSoundFile(SoundFile soundFile) {
        //Убеждаемся, что мы не пытаемся загрузить один и тот же файл дважды
        if (this.soundFile != null && this.soundFile.equals(soundFile)) {
            // A file equal to the current one is ignored, which keeps the zoom levels and
            // selection.
            return;
        }

        this.soundFile = soundFile;
        // soundFile must be non-null; it is dereferenced here, outside the try block.
        sampleRate = this.soundFile.getSampleRate();
        channels = this.soundFile.getChannels();

        try {
            //Create the sample values array
            int numSamples = soundFile.getNumSamples();

            int[] samplesValues = soundFile.getSamples();
            double[] samples = new double[numSamples];
            double[] scaledSamples = new double[numSamples];

            // Smoothing with a three-sample moving average, and two samples at each end. Example:
            // 3, 6, 9 become 4.5, 6, 7.5.
            if (numSamples <= 2) {
                for (int i = 0; i < numSamples; i++) {
                    samples[i] = samplesValues[i];
                }
            } else {
                samples[0] = (double) (samplesValues[0] + samplesValues[1]) / 2;

                for (int i = 1; i < numSamples - 1; i++) {
                    samples[i] = (double) (samplesValues[i - 1] + samplesValues[i] + samplesValues[i + 1]) / 3;
                }

                samples[numSamples - 1] = (double) (samplesValues[numSamples - 2] + samplesValues[numSamples - 1]) / 2;
            }

            //Find the maximum sample value
            double maxValue = samples[0];

            for (int i = 0; i < numSamples; i++) {
                if (maxValue < samples[i]) {
                    maxValue = samples[i];
                }
            }

            //Расчитываем коэффициент зуммирования
            double zoomFactor = 1;

            // Scales so that the peak maps to 255; peaks at or below 255 are left unscaled.
            // Example: max 510 gives a factor of 0.5.
            if (maxValue > 255) {
                zoomFactor = 255 / maxValue;
            }


            double maxDouble = 0;

            //Create the histogram
            int histogramSize = 256;
            // One bin for each integer level 0..255 after scaling and clamping; maxDouble ends at
            // the highest bin that was used.
            int[] histogram = new int[histogramSize];

            for (int i = 0; i < numSamples; i++) {
                int ivalue = (int) (samples[i] * zoomFactor);

                if (ivalue < 0) {
                    ivalue = 0;
                }

                if (ivalue > 255) {
                    ivalue = 255;
                }

                if (ivalue > maxDouble) {
                    maxDouble = ivalue;
                }

                histogram[ivalue]++;
            }

            // The loop below walks up from bin 0 until it has passed numSamples/300 samples,
            // stopping at 255. minGain ends one past that bin. Example: 3000 samples gives a
            // threshold of 10, and bins of 4 and 8 give minGain 2.
            double minGain = 0;

            //Ищем минимальный уровень для зуммирования
            for (int i = 0; minGain < 255 && i < numSamples / 300; minGain++) {
                i += histogram[(int) minGain];
            }

            //Ищем максимальный уровень домажирования для зуммирования волны
            for (int i = 0; maxDouble > 2 && i < numSamples / 10; maxDouble--) {
                // Walking down from the highest used bin until numSamples/10 samples are passed,
                // stopping at 2, leaves maxDouble one below the last bin counted.
                i += histogram[(int) maxDouble];
            }

            double range = maxDouble - minGain;

            //Mold the sample values
            for (int i = 0; i < numSamples; i++) {
                // Each sample is normalized between minGain and maxDouble and clamped to [0, 1].
                double value = (samples[i] * zoomFactor);
                value = (value - minGain) / range;

                if (value < 0.0) {
                    value = 0.0;
                }

                if (value > 1.0) {
                    value = 1.0;
                }

                // Squaring dims quiet parts, and the 0.01 floor keeps a silent column visible.
                // Example: 0.5 becomes 0.26.
                scaledSamples[i] = value * value + 0.01;
            }


            // Ten zoom levels in total. Level 3 holds one column per smoothed sample with scale 1;
            // lower levels have more columns and higher ones fewer.
            frameCounts = new int[10];
            zoomScales = new double[10];
            waveLevels = new double[10][];

            //Launch level 3 expansion
            frameCounts[3] = numSamples;
            waveLevels[3] = new double[frameCounts[3]];
            zoomScales[3] = 1;
            for (int i = 0; i < frameCounts[3]; i++) {
                waveLevels[3][i] = scaledSamples[i];
            }

            //Launch level N expansion
            for (int i = 2; i >= 0; i--) {
                // Levels 2, 1 and 0 each double the column count and scale of the level above, so
                // level 0 has eight times the samples and scale 8.
                frameCounts[i] = frameCounts[i + 1] * 2;
                zoomScales[i] = zoomScales[i + 1] * 2;

                waveLevels[i] = new double[frameCounts[i]];

                //Interpolate top elements
                if (waveLevels[i].length > 0) {
                    // Lengths here are even, so a non-empty array has slot 1. The first pair is
                    // half of the first coarse value and then that value itself.
                    waveLevels[i][0] = 0.5 * waveLevels[i + 1][0];
                    waveLevels[i][1] = waveLevels[i + 1][0];
                }

                //Interpolate other elements
                for (int j = 1; j < frameCounts[i] / 2; j++) {
                    // Even slots take the average of two neighboring coarse values, and odd slots
                    // copy a value. Example: level 3 [a, b] becomes level 2 [0.5a, a, (a+b)/2, b].
                    waveLevels[i][j * 2] = 0.5 * (waveLevels[i + 1][j - 1] + waveLevels[i + 1][j]);
                    waveLevels[i][j * 2 + 1] = waveLevels[i + 1][j];
                }
            }

            //Уменьшаем разрешение для уровней с 4 по 9
            for (int i = 4; i < 10; i++) {
                // Levels 4 to 9 halve by averaging pairs, and an odd count drops its last value.
                // The scale halves each time, down to 1/64 at level 9.
                frameCounts[i] = frameCounts[i - 1] / 2;
                waveLevels[i] = new double[frameCounts[i]];
                zoomScales[i] = zoomScales[i - 1] / 2;

                for (int j = 0; j < frameCounts[i]; j++) {
                    waveLevels[i][j] = 0.5 * (waveLevels[i - 1][j * 2]
                            + waveLevels[i - 1][j * 2 + 1]);
                }
            }

            // The starting level depends only on the sample count; longer sounds start further
            // zoomed out.
            if (numSamples > 5000) {
                zoomLevel = 5;
            } else if (numSamples > 3000) {
                zoomLevel = 4;
            } else if (numSamples > 1000) {
                zoomLevel = 3;
            } else {
                zoomLevel = 2;
            }

            //Убеждаемся что файл достаточно большой
            if (frameCounts[0] < getMeasuredWidth()) {
                // Level 0 holds eight columns per sample and must be at least as wide as the view.
                // Otherwise the thrown exception is caught below, which clears loaded.
                loaded = false;
                throw new RuntimeException("File is too small");
            } else {
                loaded = true;
            }

            // Computed after zoomLevel is chosen, because millisToPixels reads the current level's
            // scale.
            minSelectionWidth = millisToPixels(400);

            // A new load selects from 0 to twenty times the 400 ms width, which is 8 seconds of
            // audio.
            if (!wasInitedBefore) {
                selectionStart = 0;
                selectionEnd = minSelectionWidth * 20;
            }
        } catch (Exception e) {
            // Any failure, including the size check, is logged under one analytics key and leaves
            // loaded false.
            loaded = false;
            AnalyticsHub.getInstance().logException("calculating_waveform", e);
        }

        //Если не возникло исключений, то загрузилось успешно и продолжаем отрисовку
        if (!loaded) {
            // Every failed load ends in this exception, so callers get an exception rather than a
            // silent blank view.
            throw new RuntimeException("Can't load file");
        }
    }


    /**
     * Получить текущий уровень зуммирования для аудио-дорожки
     *
     * @return Текущий уровень зуммирования
     */
    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Изменение текущего уровня зуммирования для аудио-дорожки на переданный
     *
     * @param zoomLevel Новый уровень зуммирования для аудио-дорожки
     */
    public void setZoomLevel(int zoomLevel) {
        // A lower target level means repeated zoomIn calls. Each call can refuse, so the level
        // reached may differ from the one requested.
        if (zoomLevel < this.zoomLevel) {
            int diff = this.zoomLevel - zoomLevel;

            for (int i = 0; i < diff; i++) {
                zoomIn();
            }
        } else if (zoomLevel > this.zoomLevel) {
            int diff = zoomLevel - this.zoomLevel;

            for (int i = 0; i < diff; i++) {
                zoomOut();
            }
        }
    }

    /**
     * Метод, производящий увеличение зуммирования аудио дорожки
     */
    public final void zoomIn() {
        //Если возможно зуммировать дорожку, то зуммируем её
        if (zoomLevel > 0) {
            //Отнимаем от уровня зуммирования единицу
            zoomLevel--;
            // Recomputed after the level changes, because the pixel width of 400 ms doubles one
            // level down.
            minSelectionWidth = millisToPixels(400);

            // One level down doubles every column count, so absolute pixel positions double as
            // well.
            selectionStart *= 2;
            selectionEnd *= 2;
            // Keeps the view center fixed. Example: offset 100 and width 400 give (100+200)*2−200
            // = 400.
            offset = (offset + getMeasuredWidth() / 2) * 2 - getMeasuredWidth() / 2;

            if (offset < 0) {
                offset = 0;
            } else if (offset + getMeasuredWidth() > getMaxPosition() && getMaxPosition() > getMeasuredWidth()) {
                offset = getMaxPosition() - getMeasuredWidth();
            }

            invalidate();
        }
    }

    public final void zoomOut() {
        // Both checks use the current level. Zooming out is refused unless half the current length
        // still fills the view. Example: max 700 and width 400 give 350 < 400, so the zoom is
        // refused.
        boolean tooSmall = getMaxPosition() < getMeasuredWidth();
        boolean tooSmallHalf = (getMaxPosition() / 2) < getMeasuredWidth();

        //Если возможно зуммировать дорожку, то зуммируем её
        if (zoomLevel < 9 && !tooSmall && !tooSmallHalf) {
            //Прибавляем к уровню зуммирования единицу
            zoomLevel++;
            minSelectionWidth = millisToPixels(400);

            // Positions halve because the next level has half the columns.
            selectionStart /= 2;
            selectionEnd /= 2;
            // The same center-keeping rule in reverse. Example: offset 400 and width 400 give
            // (400+200)/2−200 = 100.
            offset = (offset + getMeasuredWidth() / 2) / 2 - getMeasuredWidth() / 2;

            if (offset < 0) {
                offset = 0;
            } else if (offset + getMeasuredWidth() > getMaxPosition() && getMaxPosition() > getMeasuredWidth()) {
                offset = getMaxPosition() - getMeasuredWidth();
            }

            invalidate();
        }
    }

    public int getMaxPosition() {
        // Returns 0 before any sound is loaded, so callers need no null check on the arrays.
        return frameCounts != null ? frameCounts[zoomLevel] : 0;
    }

    public int getCurrentPlaybackPosition() {
        // −1 passes through unchanged to mean that no playback position is shown.
        return playbackPosition != -1 ? pixelsToMillis(playbackPosition) : playbackPosition;
    }

    /**
     * Метод, переводящий пиксели в секунды
     *
     * @param pixels Пиксели
     * @return Секунды, эквивалентные пикселям
     */
    public final double pixelsToSeconds(int pixels) {
        // seconds = pixels × channels / (scale × sampleRate). Example: scale 1, sampleRate 100 and
        // 2 channels make 1 pixel equal 0.02 s.
        double factor = (double) pixels * channels / (zoomScales[zoomLevel] * sampleRate);

        return factor;
    }

    public final int millisToPixels(int millis) {
        // The inverse of pixelsToMillis, rounded half up for non-negative input. Example: 400 ms,
        // scale 1, sampleRate 100 and 2 channels give 20 px.
        double factor = zoomScales[zoomLevel] * (millis * 1.0 * sampleRate) / (1000.0 * channels);

        return (int) (factor + 0.5);
    }

    /**
     * Преобразовать пиксели в милисекунды
     *
     * @param pixels Пиксели
     * @return Милисекунды, соотвествующие пикселям
     */
    public final int pixelsToMillis(int pixels) {
        // Example with the same values: 20 px × 2000 / 100 gives 400 ms. Negative pixels round
        // toward zero after the +0.5.
        double factor = pixels * (1000.0 * channels) / (zoomScales[zoomLevel] * sampleRate);

        return (int) (factor + 0.5);
    }

    /**
     * Получить начальную точку выбранной дорожки
     *
     * @return Начальная точка выбранной дорожки в пикселях
     */
    public float getSelectionStart() {
        return selectionStart;
    }

    /**
     * Takes pixels at the current zoom level and stores them without clamping.
     */
    public void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
        invalidate();
    }

    /**
     * Получить конечную точку выбранной дорожки
     *
     * @return Конечная точка выбранной дорожки в пикселях
     */
    public float getSelectionEnd() {
        return selectionEnd;
    }

    public void setSelectionEnd(int selectionEnd) {
        this.selectionEnd = selectionEnd;
        invalidate();
    }

    /**
     * Получить значение сдвига аудио-дорожки
     *
     * @return Значение сдвига аудио-дорожки
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Stored without clamping; onDraw pulls it back only when the view would run past the track
     * end.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        invalidate();
    }

    /**
     * Установка позиции для воспроизводимой дорожки
     *
     * @param playbackPosition Позиция воспроизводимой дорожки
     */
    public void setPlaybackPosition(int playbackPosition) {
        this.playbackPosition = playbackPosition;

        // During a fling the redraw is left to scrollBy, which invalidates on each step.
        if (flingVelocity == 0) {
            invalidate();
        }
    }

    /**
     * Проверка, находится ли пользователь на начале выбранной дорожки
     *
     * @param event Событие о нажатии пользователя
     * @return <tt>true</tt> если пользователь находится на начале выбранной дорожки, иначе - <tt>false</tt>
     */
    private boolean isTouchingStartMarker(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Grows the rectangle last set by onDraw by touchSlop on every side before testing. The
        // change stays until onDraw rewrites the bounds.
        startMarkerBounds.left -= touchSlop;
        startMarkerBounds.top -= touchSlop;
        startMarkerBounds.right += touchSlop;
        startMarkerBounds.bottom += touchSlop;

        return startMarkerBounds.contains(x, y);
    }

    /**
     * Проверка, находится ли пользователь в конце дорожки
     *
     * @param event Событие о нажатии пользователя
     * @return <tt>true</tt> если пользователь находится в конце дорожки, иначе - <tt>false</tt>
     */
    private boolean isTouchingEndMarker(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Grown on the left, top and right only, so the bottom edge stays at the top of the bottom
        // strip.
        endMarkerBounds.left -= touchSlop;
        endMarkerBounds.top -= touchSlop;
        endMarkerBounds.right += touchSlop;

        return endMarkerBounds.contains(x, y);
    }


    private void moveStartMarker(MotionEvent event) {
        // Finger movement since the previous event, in pixels; it is added to the selection as is,
        // since both are absolute pixels.
        float newPosition = event.getX() - touchDownX;
        float offsetLeft = selectionStart + newPosition;
        float offsetRight;
        float scrollWidth;
        float trackLength;

        // Dragging the start right into the minimum gap pushes the end marker along. moveEndMarker
        // does not call back here, because its own branch needs a leftward move.
        if (offsetLeft >= selectionEnd - minSelectionWidth && newPosition > 0 && !draggingEnd) {
            moveEndMarker(event);
            offsetRight = selectionEnd + newPosition;
            scrollWidth = getMaxPosition();
            trackLength = scrollWidth - offsetRight;

            // If the pushed end would pass the track end, the start is pinned minSelectionWidth
            // before the end and the view scrolls by the delta instead.
            if (trackLength < 0) {
                selectionStart = selectionEnd - minSelectionWidth;
                scrollBy(newPosition);

                return;
            }
        }

        // The start is clamped at 0 on the left; there is no right-hand clamp here.
        if (offsetLeft < 0) {
            offsetLeft = 0;
            selectionStart = offsetLeft;

            invalidate();
        } else {
            offsetLeft = selectionStart + newPosition;
            selectionStart = offsetLeft;
            invalidate();
        }
    }

    private void moveEndMarker(MotionEvent event) {
        float newPosition = event.getX() - touchDownX;
        float offsetRight = selectionEnd + newPosition;
        float offsetLeft;

        // Mirror of moveStartMarker: dragging the end left into the minimum gap pushes the start
        // marker along.
        if (offsetRight <= selectionStart + minSelectionWidth && newPosition < 0 && !draggingStart) {
            moveStartMarker(event);
            offsetLeft = selectionStart + newPosition;

            // If the pushed start would pass 0, the end is pinned minSelectionWidth after the
            // start and the view scrolls by the delta.
            if (offsetLeft < 0) {
                selectionEnd = selectionStart + minSelectionWidth;
                scrollBy(newPosition);

                return;
            }
        }

        // The end is clamped at the track length.
        if (offsetRight > getMaxPosition()) {
            offsetRight = getMaxPosition();
            selectionEnd = offsetRight;

            invalidate();
        } else {
            offsetRight = selectionEnd + newPosition;
            selectionEnd = offsetRight;
            invalidate();
        }
    }

    /**
     * Отрисовка линии времени дорожки для показа фрагмента
     *
     * @param canvas Полотно для отрисовки времени дорожки
     */
    private void drawTimeLabels(Canvas canvas) {
        // The same visible-width rule that onDraw uses for the wave columns.
        int width = getMaxPosition() - offset;
        if (width > getMeasuredWidth()) {
            width = getMeasuredWidth();
        } else if (width < 0) {
            width = getMaxPosition();
        }

        // Picks the first interval in the list whose labels are at least 100 px apart. Example:
        // 0.02 s per pixel gives 25 px for 0.5 s, 50 px for 1 s and 100 px for 2 s, so 2 s is
        // used.
        double onePixelInSecs = pixelsToSeconds(1);
        double interval = 0.5;
        if ((interval / onePixelInSecs) < 100) {
            interval = 1;
        }
        if ((interval / onePixelInSecs) < 100) {
            interval = 2;
        }
        if ((interval / onePixelInSecs) < 100) {
            interval = 3;
        }
        if ((interval / onePixelInSecs) < 100) {
            interval = 5;
        }
        if ((interval / onePixelInSecs) < 100) {
            interval = 10;
        }
        if ((interval / onePixelInSecs) < 100) {
            interval = 15;
        }
        if ((interval / onePixelInSecs) < 100) {
            interval = 20;
        }
        if ((interval / onePixelInSecs) < 100) {
            interval = 25;
        }
        if ((interval / onePixelInSecs) < 100) {
            interval = 30;
        }
        if ((interval / onePixelInSecs) < 100) {
            interval = 60;
        }
        if ((interval / onePixelInSecs) < 100) {
            interval = 120;
        }

        // The time at the left edge of the view. Each column adds one pixel's worth, and a label
        // is drawn where the count of whole intervals changes.
        double sec = (offset * onePixelInSecs);

        // The text size doubles as the baseline y, so labels sit just below the top of the view.
        float ctr = textPaint.getTextSize();

        int lastSecond = (int) (sec / interval);
        for (int x = 1; x <= width; x++) {
            sec += onePixelInSecs;

            int curSecond = (int) (sec);
            int value = (int) (sec / interval);
            if (value != lastSecond) {
                // Labels read minutes:seconds with seconds padded to two digits. Example: 75 s
                // gives 1:15 and 65 s gives 1:05.
                boolean paddedSec = (curSecond % 60) < 10;

                timeLabelBuilder.setLength(0);
                String newLabel = timeLabelBuilder.append(curSecond / 60).append(":").append(paddedSec ? "0" : "")
                        .append(curSecond % 60).toString();
                float labelWidth = textPaint.measureText(newLabel);

                // Centered on the column where the interval boundary falls; near the edges part of
                // a label may be cut off.
                canvas.drawText(newLabel, (float) x - (float) (0.5 * labelWidth), ctr, textPaint);
                lastSecond = value;
            }
        }
    }


    /**
     * Прорисовка сетки для аудио-дорожки
     *
     * @param canvas Полотно, на котором происходит рисовка сетки
     */
    private void drawGrid(Canvas canvas) {
        int height = getMeasuredHeight();
        int start = 0;
        int width = getMaxPosition() - start - offset;

        if (width > getMeasuredWidth()) {
            width = getMeasuredWidth();
        } else if (width < 0) {
            width = getMaxPosition();
        }

        //Высота области сетки
        int gridHeight = height - bottomMargin - topMargin;
        // markerTop is the vertical middle of the wave area, where the center border line is
        // drawn.
        int markerGap = gridHeight / 2;
        int markerTop = topMargin + markerGap;
        int markerBottom = topMargin;

        double onePixelInSecs = pixelsToSeconds(1);
        // Above 0.02 s per pixel, only every fifth second gets a vertical line.
        boolean onlyEveryFiveSecs = (onePixelInSecs > 0.02);
        double fractionalSecs = offset * onePixelInSecs;
        int integerSecs = (int) fractionalSecs;

        int i = 0;
        int pixelTimeStamp = 0;
        // A first pass counts the lines so the array is sized exactly; the second pass applies the
        // same test and fills it.
        for (i = 0; i < width; i++) {
            fractionalSecs += onePixelInSecs;
            int integerSecsNew = (int) fractionalSecs;
            if (integerSecsNew != integerSecs) {
                integerSecs = integerSecsNew;

                if (!onlyEveryFiveSecs || 0 == (integerSecs % 5)) {
                    pixelTimeStamp++;
                }
            }
        }

        //Заполняем массив точками времени
        fractionalSecs = offset * onePixelInSecs;
        integerSecs = (int) fractionalSecs;

        int index = -1;
        float[] timeStampLinks = new float[pixelTimeStamp * 4];
        // This pass starts at 1, so each line sits on the column where its second begins, matching
        // the time labels.
        for (i = 1; i <= width; i++) {
            fractionalSecs += onePixelInSecs;
            int integerSecsNew = (int) fractionalSecs;
            if (integerSecsNew != integerSecs) {
                integerSecs = integerSecsNew;

                if (!onlyEveryFiveSecs || 0 == (integerSecs % 5)) {
                    timeStampLinks[++index] = i;
                    timeStampLinks[++index] = topMargin;
                    timeStampLinks[++index] = i;
                    timeStampLinks[++index] = height - bottomMargin;
                }
            }
        }


        int linesGrid = 10;
        // Ten horizontal lines step gridHeight/10 down from topMargin. A skipped line leaves its
        // four slots at zero.
        float[] glinks = new float[linesGrid * 4];
        int gI = 0;
        int step = gridHeight / linesGrid;

        //Заполняем массив линиями сетки, пропуская линии рядом с центральной
        for (int line = 0; line < linesGrid; line++) {
            markerBottom += step;

            // Lines exactly one pixel above or below the center line are left out; the thicker
            // border line is drawn there.
            if (markerBottom + 1 != markerTop && markerBottom - 1 != markerTop) {
                glinks[gI++] = 0;
                glinks[gI++] = markerBottom;
                glinks[gI++] = getMeasuredWidth();
                glinks[gI++] = markerBottom;
            }
        }

        canvas.drawLines(timeStampLinks, gridPaint);
        canvas.drawLines(glinks, gridPaint);


        // Border lines go on last, over the grid: the center line, the top of the wave area and
        // the top of the bottom strip.
        canvas.drawLine(0, markerTop, getMeasuredWidth(), markerTop, borderPaint);
        canvas.drawLine(0, topMargin, getMeasuredWidth(), topMargin, borderPaint);
        canvas.drawLine(0, getMeasuredHeight() - bottomMargin, getMeasuredWidth(),
                getMeasuredHeight() - bottomMargin, borderPaint);
    }
}
