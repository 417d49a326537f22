/*
 * Robolectric tests that build the main client activity and check its two custom views. Settings
 * are reset and the service is made bindable before each activity build. The progress ring and
 * chart must read their XML attributes, and the chart must take traffic values. Built directly,
 * the chart must also refuse a bad configuration and any value outside a fixed scale.
 */
package app.pridevex.vpncore.ipowernetXvpn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.pridevex.vpncore.ipowernetXvpn.R;
import app.pridevex.vpncore.ipowernetXvpn.activities.OpenVPNClient;
import unnamed.ColorIds;
import unnamed.FreshSettings;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private Activity activity;

    @Before
    public void mainScreen() {
        // Each test starts from reset settings and a bindable service, so the activity's setup
        // runs the same way every time.
        FreshSettings.reset();
        FreshSettings.bindablePrideVexService();
        activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
    }

    @Test
    public void mainScreenViewsReadTheirAttributesAndTakeTraffic() {
        CircleProgressBar progress = activity.findViewById(ViewIds.main_progress);
        // The stroke attribute is 8dp and is compared in pixels, so it is scaled by the display
        // density; at density 1.5 the view must report 12.
        assertEquals(8 * activity.getResources().getDisplayMetrics().density, progress.getStrokeWidth(), 0.01f);
        assertEquals(ContextCompat.getColor(activity, ColorIds.accentLight), progress.getColor());
        assertEquals(100, progress.getMax());

        LinearInView chart = activity.findViewById(ViewIds.main_chart);
        // all values equal at start: a flat line at the bottom, not an infinite scale
        assertNotNull(chart.bounds);
        assertEquals(0f, chart.yScale, 0f);
        // The 25 values run 0, 5000, …, 120000, but the chart keeps only 20 of them; maxValue is
        // the largest added value, 5000 × 24 = 120000.
        for (int i = 0; i < 25; i++) {
            chart.addValue(5000f * i);
        }
        assertEquals(20, chart.values.size());
        assertEquals(5000f * 24, chart.maxValue, 0.01f);
    }

    @Test
    public void chartRefusesTooFewValuesAndOutOfRangeValuesInFixedScale() {
        // A maxValues of 2 is too few, so the constructor must throw rather than build a chart.
        AttributeSet tooFew = Robolectric.buildAttributeSet().addAttribute(R.attr.maxValues, "2").build();
        assertThrows(IllegalArgumentException.class, () -> new LinearInView(activity, tooFew));

        // scaleMode "0" with minValue 0 and maxValue 10 gives a fixed range of 0 to 10.
        AttributeSet fixed = Robolectric.buildAttributeSet().addAttribute(R.attr.scaleMode, "0")
                .addAttribute(R.attr.minValue, "0").addAttribute(R.attr.maxValue, "10").build();
        LinearInView chart = new LinearInView(activity, fixed);
        chart.addValue(7f);
        // 10.5 lies above the fixed maximum of 10, so addValue throws and the value is not kept,
        // while 7 inside the range is stored.
        assertThrows(IllegalArgumentException.class, () -> chart.addValue(10.5f));
        assertTrue(chart.values.contains(7f));
        assertFalse(chart.values.contains(10.5f));
    }
}
