package com.tordavo.todayfocus.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavo.todayfocus.AppTestCase;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.MyActivity;

import org.robolectric.Robolectric;

/** Helpers of the Y and M jobs' tests: screens started as the app starts them. */
public abstract class MyTestCase extends AppTestCase {

    /** MyActivity for a logged-in user 1, after tapping one of its entries: the screen it starts. */
    protected <T extends Activity> T fromMy(int entry, Class<T> screen) {
        login("1");
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(entry).performClick();
        return start(my, screen);
    }

    public static <T extends Activity> T start(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static ArrayAdapter<?> adapter(ListView list) {
        return (ArrayAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    public static ListView list(Activity a) {
        return a.findViewById(R.id.xListView1);
    }

    public static Intent tap(Activity a, ListView list, int i) {
        list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
        return shadowOf(a).getNextStartedActivity();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Empties tables of the seed data, so a test sees only the rows it makes. */
    protected void clear(String... tables) {
        for (String table : tables) backend.table(table).clear();
    }
}
