/*
 * Keeps the drawn pattern as an ordered list of node numbers. onTouchEvent feeds the list through
 * addNodeAt, and the list is reported to the GestureCallback as fresh int arrays. Node positions
 * are not stored; nodeX and nodeY work them out from the current size each time. The flags
 * inputEnabled and drawing gate touch handling and the trailing line, and pathColor switches
 * between the drawing, success and error colours. resetPattern with showResult freezes the
 * finished pattern, then a posted runnable clears it and turns touch back on.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 3x3 pattern lock. Nodes are numbered 0 to 8 row by row; the finger adds the node it passes over,
 * each node once. The pattern is reported as the node numbers in drawing order. With anti-peeping
 * the drawn path is not shown. Each added node gives haptic feedback when the view's
 * hapticFeedbackEnabled is on (android:hapticFeedbackEnabled="false" makes a silent lock).
 */
public class PatternsLockView extends View {

    public interface GestureCallback {
        /** The finger added a node; numbers is the pattern so far. */
        void onNodeAdded(int[] numbers);

        /** The finger was lifted; numbers is the whole pattern. */
        void onPatternComplete(int[] numbers);

        /** The pattern was cleared by resetPattern with notify set. */
        void onPatternCleared();
    }

    /**
     * Node numbers in drawing order; addNodeAt keeps them unique.
     */
    private final ArrayList<Integer> nodes = new ArrayList<>();
    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor = Color.parseColor("#80FFFFFF");
    private final int drawColor = Color.parseColor("#00BCD4");
    private final int successColor = Color.parseColor("#4CAF50");
    private final int errorColor = Color.parseColor("#F44336");
    private GestureCallback gestureCallback;
    private boolean antiPeeping;
    /**
     * False only between a shown result and its delayed clear.
     */
    private boolean inputEnabled = true;
    /**
     * True while a finger is down; onDraw then adds a line from the last node to the finger.
     */
    private boolean drawing;
    private int pathColor = drawColor;
    private float fingerX, fingerY;

    public PatternsLockView(Context context) {
        this(context, null);
    }

    public PatternsLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setGestureCallback(GestureCallback callback) {
        gestureCallback = callback;
    }

    public void setAntiPeeping(boolean antiPeeping) {
        this.antiPeeping = antiPeeping;
        invalidate();
    }

    /**
     * Clears the pattern. With showResult the pattern first stays on screen for delayMillis in the
     * success or error colour, and touches are ignored meanwhile. With notify, onPatternCleared
     * follows the clearing.
     */
    public void resetPattern(boolean showResult, boolean error, final boolean notify, int delayMillis) {
        // Without a result, the pattern is cleared at once and delayMillis is ignored.
        if (!showResult) {
            clearPattern(notify);
            return;
        }
        inputEnabled = false;
        // Stops the line to the finger, so only the finished pattern shows in the result colour.
        drawing = false;
        pathColor = error ? errorColor : successColor;
        invalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                clearPattern(notify);
            }
        }, delayMillis);
    }

    private void clearPattern(boolean notify) {
        nodes.clear();
        drawing = false;
        inputEnabled = true;
        pathColor = drawColor;
        invalidate();
        if (notify && gestureCallback != null) gestureCallback.onPatternCleared();
    }

    private int[] pattern() {
        int[] numbers = new int[nodes.size()];
        // Builds a new array on each call, so callers can keep it while the list changes.
        for (int i = 0; i < numbers.length; i++) numbers[i] = nodes.get(i);
        return numbers;
    }

    private float cellSize() {
        // Splits the smaller padded side into three cells, e.g. 300 px gives 100 px cells.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float nodeX(int node) {
        // The 3x3 grid is centred in the whole width and the column is node % 3, so with 100 px
        // cells in a 300 px view node 4 sits at x 150.
        return (getWidth() - 3 * cellSize()) / 2f + cellSize() * (node % 3 + 0.5f);
    }

    private float nodeY(int node) {
        // The row is node / 3: node 7 is in row 2, at y 250 with 100 px cells in a 300 px view.
        return (getHeight() - 3 * cellSize()) / 2f + cellSize() * (node / 3 + 0.5f);
    }

    private void addNodeAt(float x, float y) {
        for (int node = 0; node < 9; node++) {
            // A node counts when the touch is within 0.35 cells of its centre, 35 px with 100 px
            // cells. Only the event's current point is tested, and the loop returns after one
            // addition, so each event adds at most one node.
            if (!nodes.contains(node) && Math.hypot(x - nodeX(node), y - nodeY(node)) < cellSize() * 0.35f) {
                nodes.add(node);
                // FLAG_IGNORE_GLOBAL_SETTING skips the system-wide touch feedback setting and
                // leaves the view's own flag in charge.
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                if (gestureCallback != null) gestureCallback.onNodeAdded(pattern());
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while input is off declines the gesture, so no later events of that
        // gesture arrive here.
        if (!inputEnabled || !isEnabled()) return false;
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always starts a fresh pattern and drops any pattern left from
                // before.
                nodes.clear();
                drawing = true;
                addNodeAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                addNodeAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // An empty pattern, lifted without touching a node, is not reported.
                if (!nodes.isEmpty() && gestureCallback != null) gestureCallback.onPatternComplete(pattern());
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                // A cancelled gesture is cleared without any callback.
                nodes.clear();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        // With anti-peeping neither the lines nor the node highlights are drawn, so the result
        // colour isn't shown either.
        boolean showPath = !antiPeeping;
        if (showPath && !nodes.isEmpty()) {
            linePaint.setColor(pathColor);
            linePaint.setStrokeWidth(cell * 0.05f);
            for (int i = 1; i < nodes.size(); i++) {
                canvas.drawLine(nodeX(nodes.get(i - 1)), nodeY(nodes.get(i - 1)), nodeX(nodes.get(i)), nodeY(nodes.get(i)), linePaint);
            }
            int last = nodes.get(nodes.size() - 1);
            if (drawing) canvas.drawLine(nodeX(last), nodeY(last), fingerX, fingerY, linePaint);
        }
        for (int node = 0; node < 9; node++) {
            nodePaint.setColor(showPath && nodes.contains(node) ? pathColor : normalColor);
            canvas.drawCircle(nodeX(node), nodeY(node), cell * 0.1f, nodePaint);
        }
    }
}
