/*
 * Turns vertical over-scroll drags on its scrolling child into refresh requests.
 * onInterceptTouchEvent and onTouchEvent both feed track, which records the down point and
 * re-decides the dragged side through sideOf on every move. Once a side is set, the layout takes
 * the gesture, and on release a travel past the threshold calls the listener with that side. The
 * progress bar is added as the last child after inflation, so the content must be child 0.
 */
package in.gujarat.kemp.controls.progressdialog.swipetorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling child. A drag past the threshold on a side that the direction allows
 * (BOTTOM: upwards while the child can scroll no further down; TOP: downwards while it can scroll
 * no further up) calls the listener with that side. setRefreshing shows or hides the progress
 * indicator on the refreshing side.
 */
public class SwipyRefreshLayout extends FrameLayout
{
    public interface OnRefreshListener
    {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private static final int DRAG_THRESHOLD_DP = 64;

    private OnRefreshListener onRefreshListener;
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.BOTH;
    private final ProgressBar progressBar;
    private final int touchSlop;
    private final float dragThreshold;
    private float downY;
    // The side being dragged, null while no refresh drag is going on
    private SwipyRefreshLayoutDirection dragSide;

    public SwipyRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converts 64 dp to pixels; at density 2.0 a drag must travel more than 128 px.
        dragThreshold = DRAG_THRESHOLD_DP * getResources().getDisplayMetrics().density;
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Added only after inflation, so the XML content stays at index 0, which sideOf reads as
        // the scrolling child.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener)
    {
        this.onRefreshListener = onRefreshListener;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction)
    {
        this.direction = direction;
    }

    public void setRefreshing(boolean refreshing)
    {
        // Only TOP puts the bar at the top; BOTTOM and BOTH show it at the bottom whichever side
        // was dragged. The bar has layout params only after onFinishInflate has added it.
        int side = direction == SwipyRefreshLayoutDirection.TOP ? Gravity.TOP : Gravity.BOTTOM;
        ((LayoutParams) progressBar.getLayoutParams()).gravity = side | Gravity.CENTER_HORIZONTAL;
        progressBar.setVisibility(refreshing ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        track(ev);
        // Stays false until a move passes the slop toward an allowed edge; from then on the rest
        // of the gesture goes to onTouchEvent.
        return dragSide != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        track(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && dragSide != null)
        {
            SwipyRefreshLayoutDirection side = dragSide;
            dragSide = null;
            // The distance is measured from the down point: with a 128 px threshold, a release 130
            // px above it after an upward drag reports BOTTOM.
            if (Math.abs(ev.getY() - downY) > dragThreshold && onRefreshListener != null)
            {
                onRefreshListener.onRefresh(side);
            }
        }
        return true;
    }

    private void track(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragSide = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // Re-evaluated on every move, so moving back within the slop clears the side and
                // the release then does nothing.
                dragSide = sideOf(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_CANCEL:
                dragSide = null;
                break;
        }
    }

    private SwipyRefreshLayoutDirection sideOf(float dy)
    {
        View child = getChildAt(0);
        // A negative dy is an upward finger move, and canScrollVertically(1) being false means the
        // child is already at its bottom.
        if (dy < -touchSlop && direction != SwipyRefreshLayoutDirection.TOP && !child.canScrollVertically(1))
        {
            return SwipyRefreshLayoutDirection.BOTTOM;
        }
        if (dy > touchSlop && direction != SwipyRefreshLayoutDirection.BOTTOM && !child.canScrollVertically(-1))
        {
            return SwipyRefreshLayoutDirection.TOP;
        }
        return null;
    }
}
