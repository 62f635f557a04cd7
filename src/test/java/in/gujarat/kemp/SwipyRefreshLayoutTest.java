/*
 * Inflates the home screen layout, takes its SwipyRefreshLayout and records the direction of each
 * refresh it reports while synthetic drags are fed to it. Under BOTTOM only the long upward drag
 * may refresh, and under TOP only the long downward one. The 30-pixel drag must never refresh.
 */
package in.gujarat.kemp;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import in.gujarat.kemp.controls.progressdialog.swipetorefresh.SwipyRefreshLayout;
import in.gujarat.kemp.controls.progressdialog.swipetorefresh.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SwipyRefreshLayoutTest extends AppTestCase {

    private static void drag(SwipyRefreshLayout layout, int dy) {
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int step = 1; step <= 4; step++) {
            // Multiplying before dividing keeps the steps for small drags. For dy = -30 the moves
            // reach 293, 285, 278 and 270, because Java's integer division truncates toward zero.
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + step, MotionEvent.ACTION_MOVE, 100, 300 + dy * step / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 5, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    @Test
    public void onlyALongDragOnAnAllowedSideRefreshes() {
        SwipyRefreshLayout layout = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
                .inflate(R.layout.activity_home, null).findViewById(R.id.swipyrefreshlayout);
        List<SwipyRefreshLayoutDirection> refreshes = new ArrayList<>();
        layout.setOnRefreshListener(refreshes::add);

        layout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        drag(layout, -200);
        drag(layout, 200);
        drag(layout, -30);
        layout.setDirection(SwipyRefreshLayoutDirection.TOP);
        drag(layout, -200);
        drag(layout, 200);
        // The list holds one entry per refresh, in order, so this equality proves that the other
        // three drags fired nothing.
        assertEquals(List.of(SwipyRefreshLayoutDirection.BOTTOM, SwipyRefreshLayoutDirection.TOP), refreshes);
    }
}
