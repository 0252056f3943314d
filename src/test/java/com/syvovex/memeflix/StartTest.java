package com.syvovex.memeflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
    @Test
    public void startShowsThreeTabsWithIconsAndTheAllGrid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) assertNotNull(tabs.getTabAt(i).getIcon());
        assertEquals(0, tabs.getSelectedTabPosition());
        View all = activity.findViewById(R.id.add_meme_button);
        assertTrue(all.isShown());
        RecyclerView grid = (RecyclerView) ((View) all.getParent()).findViewById(R.id.memes_recycler_view);
        assertTrue(grid.isShown());
    }
}
