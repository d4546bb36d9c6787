// Stand-in for daimajia's SwipeLayout: a FrameLayout whose last child (the surface) can be dragged
// sideways to reveal the child registered with addDrag() for that edge (the bottom view), which slides
// in with the surface. Written from how the app uses it; reports the drag to its SwipeListeners.
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    /**
     * The edge where a bottom view lies. DragEdge.Left is revealed by dragging the surface to the
     * right, Right by dragging it to the left.
     */
    public enum DragEdge {
        Left, Right
    }

    /** PullOut: the bottom view slides in with the surface. */
    public enum ShowMode {
        PullOut
    }

    public interface SwipeListener {
        /** The surface starts to move away from the closed position. */
        void onStartOpen(SwipeLayout layout);

        /** The bottom view is fully revealed. */
        void onOpen(SwipeLayout layout);

        /** The surface starts to move back from the fully open position. */
        void onStartClose(SwipeLayout layout);

        /** The surface is back in the closed position. */
        void onClose(SwipeLayout layout);

        /** The surface moved; offsets are its left and top relative to the closed position. */
        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        /** The user lifted the finger after a drag, with the release velocity in pixels per second. */
        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private enum Status {
        Close, Middle, Open
    }

    private final Map<DragEdge, View> bottomViews = new EnumMap<DragEdge, View>(DragEdge.class);
    private final Map<DragEdge, Boolean> edgeEnabled = new EnumMap<DragEdge, Boolean>(DragEdge.class);
    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();

    private final int touchSlop;
    private final int minFlingVelocity;

    /** Edge being revealed, or null while closed and untouched. */
    private DragEdge currentEdge;
    /** Surface offset from the closed position (signed, positive to the right). */
    private int offset;

    private boolean dragging;
    private float downX, downY, lastX;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        for (DragEdge edge : DragEdge.values()) {
            edgeEnabled.put(edge, Boolean.TRUE);
        }
    }

    /** PullOut is the only mode, so there is nothing to change. */
    public void setShowMode(ShowMode mode) {
    }

    /** Registers child as the view revealed from the edge (one view may serve several edges). */
    public void addDrag(DragEdge edge, View child) {
        bottomViews.put(edge, child);
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        edgeEnabled.put(DragEdge.Left, enabled);
    }

    public void setRightSwipeEnabled(boolean enabled) {
        edgeEnabled.put(DragEdge.Right, enabled);
    }

    /** The surface moves only sideways, so there is no top edge to switch. */
    public void setTopSwipeEnabled(boolean enabled) {
    }

    /** The surface moves only sideways, so there is no bottom edge to switch. */
    public void setBottomSwipeEnabled(boolean enabled) {
    }

    // ---- layout ----

    private View surfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /** How far the surface moves to fully reveal the edge's bottom view. */
    private int dragDistance(DragEdge edge) {
        View bottom = bottomViews.get(edge);
        return bottom != null && bottom.getMeasuredWidth() > 0 ? bottom.getMeasuredWidth() : getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (currentEdge != null) {
            offset = clamp(currentEdge, offset);
        }
        positionChildren();
    }

    /** Places the surface at its offset and each bottom view beside it on its edge. */
    private void positionChildren() {
        View surface = surfaceView();
        if (surface == null) {
            return;
        }
        int surfaceLeft = getPaddingLeft() + offset;
        int surfaceTop = getPaddingTop();
        surface.layout(surfaceLeft, surfaceTop, surfaceLeft + surface.getMeasuredWidth(), surfaceTop + surface.getMeasuredHeight());

        // The edge being revealed goes last, so a view shared by several edges sits where it shows.
        for (DragEdge edge : DragEdge.values()) {
            if (edge != currentEdge) {
                placeBottom(edge, surface);
            }
        }
        if (currentEdge != null) {
            placeBottom(currentEdge, surface);
        }
    }

    private void placeBottom(DragEdge edge, View surface) {
        View view = bottomViews.get(edge);
        if (view == null || view == surface || view.getParent() != this) {
            return;
        }
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        int left = edge == DragEdge.Left ? surface.getLeft() - width : surface.getRight();
        int top = surface.getTop();
        view.layout(left, top, left + width, top + height);
    }

    // ---- state ----

    private int clamp(DragEdge edge, int value) {
        int distance = dragDistance(edge);
        if (edge == DragEdge.Left) {
            return Math.max(0, Math.min(distance, value));
        }
        return Math.max(-distance, Math.min(0, value));
    }

    private Status status() {
        if (currentEdge == null || offset == 0) {
            return Status.Close;
        }
        return Math.abs(offset) >= dragDistance(currentEdge) ? Status.Open : Status.Middle;
    }

    /** Moves the surface and tells the listeners what changed. */
    private void setOffset(int value) {
        if (currentEdge == null) {
            return;
        }
        int clamped = clamp(currentEdge, value);
        if (clamped == offset) {
            return;
        }
        Status before = status();
        offset = clamped;
        positionChildren();
        invalidate();
        Status after = status();

        List<SwipeListener> copy = new ArrayList<SwipeListener>(listeners);
        if (before == Status.Close && after != Status.Close) {
            for (SwipeListener listener : copy) {
                listener.onStartOpen(this);
            }
        } else if (before == Status.Open && after != Status.Open) {
            for (SwipeListener listener : copy) {
                listener.onStartClose(this);
            }
        }
        View surface = surfaceView();
        int leftOffset = surface.getLeft() - getPaddingLeft();
        int topOffset = surface.getTop() - getPaddingTop();
        for (SwipeListener listener : copy) {
            listener.onUpdate(this, leftOffset, topOffset);
        }
        if (after == Status.Open && before != Status.Open) {
            for (SwipeListener listener : copy) {
                listener.onOpen(this);
            }
        } else if (after == Status.Close && before != Status.Close) {
            for (SwipeListener listener : copy) {
                listener.onClose(this);
            }
        }
    }

    private void settleTo(int target) {
        cancelSettle();
        if (target == offset) {
            return;
        }
        settleAnimator = ValueAnimator.ofInt(offset, target);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (settleAnimator == animation) {
                    settleAnimator = null;
                }
                if (!cancelled) {
                    setOffset(target);
                }
            }
        });
        settleAnimator.start();
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            ValueAnimator animator = settleAnimator;
            settleAnimator = null;
            animator.cancel();
        }
    }

    // ---- touch ----

    private boolean canSwipe(DragEdge edge) {
        return Boolean.TRUE.equals(edgeEnabled.get(edge)) && bottomViews.get(edge) != null;
    }

    /** Starts a drag once the finger moved sideways past the touch slop toward an enabled edge. */
    private boolean tryStartDrag(float x, float y) {
        float dx = x - downX;
        float dy = y - downY;
        if (Math.max(Math.abs(dx), Math.abs(dy)) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        DragEdge edge;
        if (offset != 0 && currentEdge != null) {
            edge = currentEdge;
        } else {
            edge = dx > 0 ? DragEdge.Left : DragEdge.Right;
        }
        if (!canSwipe(edge)) {
            return false;
        }
        currentEdge = edge;
        dragging = true;
        lastX = x;
        cancelSettle();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || surfaceView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (velocityTracker != null) {
                    velocityTracker.clear();
                }
                trackVelocity(ev);
                if (settleAnimator != null && offset != 0) {
                    // Catch the surface while it is settling.
                    cancelSettle();
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!dragging) {
                    tryStartDrag(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || surfaceView() == null) {
            return super.onTouchEvent(ev);
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !tryStartDrag(ev.getX(), ev.getY())) {
                    return true;
                }
                setOffset(offset + Math.round(ev.getX() - lastX));
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release(ev.getActionMasked() == MotionEvent.ACTION_CANCEL);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
            default:
                return true;
        }
    }

    /** Reports the release and lets the surface settle open or closed. */
    private void release(boolean cancelled) {
        float xvel = 0f;
        float yvel = 0f;
        if (velocityTracker != null && !cancelled) {
            velocityTracker.computeCurrentVelocity(1000);
            xvel = velocityTracker.getXVelocity();
            yvel = velocityTracker.getYVelocity();
        }
        for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
            listener.onHandRelease(this, xvel, yvel);
        }
        if (currentEdge == null) {
            return;
        }
        int distance = dragDistance(currentEdge);
        // Moving right opens the Left edge; moving left opens the Right edge.
        int sign = currentEdge == DragEdge.Left ? 1 : -1;
        float velocity = xvel * sign;
        boolean open;
        if (velocity > minFlingVelocity) {
            open = true;
        } else if (velocity < -minFlingVelocity) {
            open = false;
        } else {
            open = Math.abs(offset) > distance / 2;
        }
        settleTo(open ? sign * distance : 0);
    }
}
