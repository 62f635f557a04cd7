package in.gujarat.kemp.controls.progressdialog.swipetorefresh;

public enum SwipyRefreshLayoutDirection
{

    /**
     * Refresh events from top
     */
    TOP(0),
    /**
     * Refresh events from bottom
     */
    BOTTOM(1),
    /**
     * Refresh either from top or bottom
     */
    BOTH(2);

    private int mValue;

    SwipyRefreshLayoutDirection(int value)
    {
        this.mValue = value;
    }

    /**
     * Any unmatched value falls back to BOTH; for example, 5 returns BOTH.
     */
    public static SwipyRefreshLayoutDirection getFromInt(int value)
    {
        for (SwipyRefreshLayoutDirection direction : SwipyRefreshLayoutDirection.values())
        {
            if (direction.mValue == value)
            {
                return direction;
            }
        }

        return SwipyRefreshLayoutDirection.BOTH;
    }
}
