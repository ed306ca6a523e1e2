/*
 * Robolectric tests of two list screens. The sensor screen lists only some sensor types and leaves
 * its list without an adapter when the device has none. The about screen builds its rows from two
 * string arrays, and its fourth and fifth rows carry a mail link and a web link. The row helper
 * asks the adapter for a new row outside any layout pass, and text reads one TextView from that
 * row.
 */
package com.galtetro;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtetro.support.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        // Each test gets a Utils built on its fresh application before any screen is created.
        new Utils(RuntimeEnvironment.getApplication());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // A null convertView asks the adapter to build a new row on each call rather than reuse
        // one.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void sensorListShowsTheDevicesSensors() {
        ActivitySensor empty = Robolectric.buildActivity(ActivitySensor.class).setup().get();
        // With no sensors present the list has no adapter at all, rather than an empty one.
        assertNull(((ListView) empty.findViewById(R.id.list_view)).getAdapter());

        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(gravity).setName("Gravity sensor");
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setName("BMI160 accelerometer");
        shadowOf(accelerometer).setMaximumRange(78.4f);
        shadowOf(manager).addSensor(gravity);
        shadowOf(manager).addSensor(accelerometer);
        // Three sensors yield two rows because the light sensor is not listed. The accelerometer
        // comes first even though gravity was added first.
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));

        ActivitySensor screen = Robolectric.buildActivity(ActivitySensor.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        // Title and one-letter symbol come from the sensor type. The name and range fields end
        // with the values set on the shadow, after some leading label.
        assertEquals("Accelerometer", text(first, R.id.txt_title));
        assertEquals("A", text(first, R.id.txt_symbol));
        assertTrue(text(first, R.id.txt_name).endsWith("BMI160 accelerometer"));
        assertTrue(text(first, R.id.txt_range).endsWith("78.4"));
        assertEquals("Gravity", text(row(list, 1), R.id.txt_title));
        assertTrue(text(row(list, 1), R.id.txt_name).endsWith("Gravity sensor"));
    }

    @Test
    public void aboutRowsWithMailAndWebLinks() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        ListView list = (ListView) about.findViewById(R.id.list_view);
        String[] titles = about.getResources().getStringArray(R.array.about_text);
        // about_text supplies each row's title and about_text_title its address text.
        String[] texts = about.getResources().getStringArray(R.array.about_text_title);
        assertEquals(titles.length, list.getAdapter().getCount());
        // Only rows 3 and 4 link. Row 3's text is turned into a mailto URI and row 4's text is the
        // URL itself. This table assumes exactly five rows.
        String[] links = {null, null, null, "mailto:" + texts[3], texts[4]};
        for (int i = 0; i < titles.length; i++) {
            View row = row(list, i);
            assertEquals(titles[i], text(row, R.id.txt_title));
            assertEquals(texts[i], text(row, R.id.txt_address));
            TextView address = (TextView) row.findViewById(R.id.txt_address);
            // Text that is not Spanned cannot hold a URLSpan, so it counts as zero links.
            URLSpan[] spans = address.getText() instanceof Spanned
                    ? ((Spanned) address.getText()).getSpans(0, address.length(), URLSpan.class) : new URLSpan[0];
            assertEquals(links[i] == null ? 0 : 1, spans.length);
            if (links[i] != null) {
                // Clicking the span must start an ACTION_VIEW activity whose data is the expected
                // link.
                spans[0].onClick(address);
                Intent intent = shadowOf(about).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(links[i], intent.getDataString());
            }
        }
    }
}
