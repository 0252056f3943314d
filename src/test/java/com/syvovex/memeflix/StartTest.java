/*
 * Checks the first screen after start-up: three tabs, each with an icon, the first one selected,
 * and that page showing its add button and grid.
 */
package com.syvovex.memeflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startShowsThreeTabsWithIconsAndTheAllGrid() {
        startMain();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) assertNotNull(tabs.getTabAt(i).getIcon());
        assertEquals(0, tabs.getSelectedTabPosition());
        // isShown is true only if the view and every ancestor are visible, so this also checks
        // that the first page is on screen.
        assertTrue(page(AllFragment.class).findViewById(R.id.add_meme_button).isShown());
        assertTrue(grid(AllFragment.class).isShown());
    }
}
