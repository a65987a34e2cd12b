package adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Base of the history lists: rows holds Calendar day headers mixed with the tickets of each day
 * (subclasses fill it and render each row in getView). items is the same list and timestamps the
 * same list as dates (the day keys already grouped), under the names some adapters use.
 */
public abstract class BaseAdapter2 extends BaseAdapter {
    protected final List rows = new ArrayList();
    protected final List items = rows;
    protected final List dates = new ArrayList();
    protected final List timestamps = dates;
    /**
     * The moment the adapter was built, set by subclasses that highlight active tickets.
     */
    protected Date now;
    protected Date currentDate;

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    protected boolean isSameDate(Calendar first, Calendar second) {
        return isSameDay(first, second);
    }

    /**
     * True when second starts another day than first (a new header in the grouping loops).
     */
    protected boolean isDifferentDay(Calendar first, Calendar second) {
        return !isSameDay(first, second);
    }

    protected boolean isNewDate(Calendar first, Calendar second) {
        return isDifferentDay(first, second);
    }

    protected boolean isAfter(Calendar first, Calendar second) {
        return isDifferentDay(first, second);
    }
}
