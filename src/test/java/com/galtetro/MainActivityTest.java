/*
 * Checks the main screen under Robolectric. With no saved place it hands over to the location
 * screen; with a saved place it lists prayer rows and a menu. The times it shows must match a
 * PrayTime run with the same saved settings and offsets. Each test saves preferences through the
 * Utils singleton before building MainActivity, then reads the rows with rows().
 */
package com.galtetro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtetro.level.Level;
import com.galtetro.support.PrayTime;
import com.galtetro.support.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private Utils utils;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new Utils(app);
        utils = Utils.getInstance(app);
    }

    /** Each row's "name time". */
    static List<String> rows(Activity main) {
        // Each child of lyt_prayers is one row holding a txt_name and a txt_time view, joined here
        // with a space.
        LinearLayout rows = (LinearLayout) main.findViewById(R.id.lyt_prayers);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.txt_name)).getText() + " "
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.txt_time)).getText());
        }
        return out;
    }

    @Test
    public void withoutLocationOpensLocationScreen() {
        // Nothing is saved in this fresh application, so MainActivity must redirect with type
        // "main" and finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityLocation.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("type"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void showsSixPrayersAndMenuOpensEachScreen() {
        utils.saveString(Utils.USER_LAT, "21.4225");
        utils.saveString(Utils.USER_LNG, "39.8262");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("menu_show", true)).setup().get();
        List<String> rows = rows(main);
        // Six rows, one fewer than PrayTime's seven times; the names come from prayer_array in
        // order, and each time reads like 05:12 AM.
        assertEquals(6, rows.size());
        String[] names = app.getResources().getStringArray(R.array.prayer_array);
        for (int i = 0; i < 6; i++) {
            assertTrue(rows.get(i), rows.get(i).matches(names[i] + " \\d\\d:\\d\\d [AP]M"));
        }
        ListView menu = (ListView) main.findViewById(R.id.list_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The menu entries, in list order, open these screens. None is told it came as type
        // "main", and each click hides the menu again.
        Class<?>[] screens = {Level.class, DateConverter.class, ActivitySensor.class, ActivityLocation.class,
                ActivitySettings.class, ActivityAbout.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertTrue(!"main".equals(next.getStringExtra("type")));
            assertEquals(View.GONE, menu.getVisibility());
        }
    }

    @Test
    public void prayerTimesFollowSavedSettingsAndOffsets() {
        utils.saveString(Utils.USER_LAT, "24.8607");
        utils.saveString(Utils.USER_LNG, "67.0011");
        // Asia/Kolkata is UTC+5:30 all year, hence the 5.5 passed to PrayTime below; method 4,
        // Shafii Asr and the one-seventh rule mirror the saved strings.
        utils.saveString(Utils.TIME_ZONE, "Asia/Kolkata");
        utils.saveString("method", "4");
        utils.saveString("juristic", "0");
        utils.saveString("higherLatitudes", "2");
        utils.saveString("timeformat", "1");
        utils.saveString("Asrdaylight", "7");
        utils.saveString("Ishadaylight", "-3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        PrayTime p = new PrayTime();
        // The reference uses 24-hour text so LocalTime can parse Asr and Isha; for whole minutes
        // LocalTime.toString gives back HH:mm, so 16:00 plus 7 reads 16:07.
        p.setTimeFormat(p.Time24);
        p.setCalcMethod(4);
        p.setAsrJuristic(0);
        p.setAdjustHighLats(2);
        List<String> t = p.getPrayerTimes(Calendar.getInstance(), 24.8607, 67.0011, 5.5);
        // Sunset, at index 4, has no row; the saved Asrdaylight of 7 and Ishadaylight of -3 show
        // up as minutes added to Asr and Isha.
        String expected = "[Fajr " + t.get(0) + ", Sunrise " + t.get(1) + ", Dhuhr " + t.get(2)
                + ", Asr " + LocalTime.parse(t.get(3)).plusMinutes(7) + ", Maghrib " + t.get(5)
                + ", Isha " + LocalTime.parse(t.get(6)).minusMinutes(3) + "]";
        assertEquals(expected, rows(main).toString());
        // Without the menu_show extra the menu stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.list_menu).getVisibility());
    }
}
