/*
 * Tests that TestAc sets one content view and is finishing after onCreate, and reads the int array
 * the ll base class gives a subclass.
 */
package com.galvetor.noticekeeplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import com.amap.api.col.n3.ll;
import com.amap.api.navi.model.InnerNaviInfo;
import com.galvetor.noticekeeplive.activity.TestAc;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The test screen and the navigation layout base. */
public class ScreensTest extends ModuleTestBase {
    /**
     * Gives the abstract methods empty bodies so ll can be constructed; ids returns the inherited
     * field a.
     */
    static class NaviLayout extends ll {
        NaviLayout(Context context) {
            super(context);
        }

        int[] ids() {
            return a;
        }

        @Override
        public void a(InnerNaviInfo innerNaviInfo) {
        }

        @Override
        public void a(boolean isActive) {
        }

        @Override
        public void b() {
        }

        @Override
        public void c(boolean isRunning) {
        }
    }

    @Test
    public void testAcShowsItsLayoutAndFinishes() {
        // create alone is enough; the activity must already be finishing.
        TestAc activity = Robolectric.buildActivity(TestAc.class).create().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void llHoldsItsSeventeenDrawableIds() {
        int[] ids = new NaviLayout(app).ids();
        // Expected: 17 entries, the first two equal to that R class's drawable id, and the first
        // must load as a drawable.
        assertEquals(17, ids.length);
        assertEquals(com.i527394596.tzu.R.drawable.abc_tab_indicator_mtrl_alpha, ids[0]);
        assertEquals(ids[0], ids[1]);
        assertEquals(2130837745, ids[2]);
        assertEquals(2130837744, ids[16]);
        assertNotNull(app.getDrawable(ids[0]));
    }
}
