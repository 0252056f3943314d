/*
 * These tests cover the library on the main screen: the all tab's order and empty view, restoring
 * the scroll position, search, the heart and share buttons on grid items, and the favourites tab's
 * order. Memes are inserted through AppTest.store. dates() reads the grid's order by tapping each
 * item and taking the creation date from the intent that opens the editor.
 */
package com.syvovex.memeflix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;

/** Jobs 2 to 6: the all tab, search, favourite and share from the grid, the favourites tab. */
public class LibraryTest extends AppTest {
    @Test
    public void allTabListsEveryMemeNewestFirstAndTheEmptyViewOnlyWhenNone() throws Exception {
        startMain();
        RecyclerView grid = grid(AllFragment.class);
        View empty = page(AllFragment.class).findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getItemCount());
        // The all-memes grid is a staggered grid with two columns.
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());

        store(1000, "a", false, 0);
        store(3000, "b", false, 0);
        store(2000, "c", false, 0);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, empty.getVisibility());
        // The memes were inserted as 1000, 3000, 2000 but are listed by creation date, newest
        // first.
        assertArrayEquals(new long[]{3000, 2000, 1000}, dates(grid));
    }

    @Test
    public void savedScrollPositionComesBackAfterTheNextDataUpdate() throws Exception {
        startMain();
        for (int i = 1; i <= 12; i++) store(i * 1000, "m" + i, false, 0);
        RecyclerView grid = grid(AllFragment.class);
        StaggeredGridLayoutManager layout = (StaggeredGridLayoutManager) grid.getLayoutManager();
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        grid.scrollToPosition(11);
        waitFor(() -> layout.findFirstVisibleItemPositions(null)[0] > 3);
        // The state is saved while the list is scrolled past position 3. The user then scrolls
        // back to the top after the restart.
        controller.pause().saveInstanceState(new Bundle()).stop();
        controller.restart().resume();
        grid.scrollToPosition(0);
        waitFor(() -> layout.findFirstVisibleItemPositions(null)[0] == 0);

        store(13000, "m13", false, 0);
        // The next data update, storing m13, brings back the saved position past 3.
        waitFor(() -> layout.findFirstVisibleItemPositions(null)[0] > 3);

        grid.scrollToPosition(0);
        waitFor(() -> layout.findFirstVisibleItemPositions(null)[0] == 0);
        // A second update after scrolling to the top must not jump again, so the saved position is
        // applied once.
        store(14000, "m14", false, 0);
        waitFor(() -> grid.getAdapter().getItemCount() == 14);
        // One more looper pass lets any late scroll happen before the position is checked.
        waitFor(() -> true);
        assertTrue(layout.findFirstVisibleItemPositions(null)[0] <= 3);
    }

    @Test
    public void searchShowsOnlyMatchingDescriptionsAndClearingShowsAll() throws Exception {
        startMain();
        store(1000, "cat one", false, 0);
        store(2000, "dog", false, 0);
        store(3000, "a cat two", false, 0);
        RecyclerView grid = grid(AllFragment.class);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);

        SearchView search = (SearchView) find(main.getWindow().getDecorView(), view -> view instanceof SearchView);
        search.setIconified(false);
        // The query is not submitted, so filtering follows the text alone. "cat one" and "a cat
        // two" match, and they are listed newest first as 3000, 1000.
        search.setQuery("cat", false);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertArrayEquals(new long[]{3000, 1000}, dates(grid));
        store(4000, "dog two", false, 0);
        // "dog two" has no "cat" in it, so the filtered count stays 2 even after the stored list
        // has grown.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Clearing the query shows all four memes again.
        search.setQuery("", false);
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
    }

    @Test
    public void heartOnAGridItemTogglesTheFavouriteAndItsIcon() throws Exception {
        startMain();
        store(1000, "a", false, 0);
        RecyclerView grid = grid(AllFragment.class);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        ImageButton heart = (ImageButton) item(grid, 0, R.id.item_meme_favorite_button);
        assertFalse(isRed(centerColor(heart.getDrawable())));

        heart.performClick();
        // The first tap marks the meme as a favourite with a date above zero and turns the heart
        // red. The second tap resets the date to 0.
        waitFor(() -> stored(1000).isFavorite() && stored(1000).getAddedToFavoriteDate() > 0);
        waitFor(() -> isRed(centerColor(heart.getDrawable())));

        heart.performClick();
        waitFor(() -> !stored(1000).isFavorite() && stored(1000).getAddedToFavoriteDate() == 0);
        waitFor(() -> !isRed(centerColor(heart.getDrawable())));
    }

    @Test
    public void favouritesTabListsFavouritesMostRecentlyFavouritedFirst() throws Exception {
        startMain();
        showTab(1);
        store(1000, "a", false, 0);
        View empty = page(FavoritesFragment.class).findViewById(R.id.empty_view);
        // Only a non-favourite meme exists, so the favourites page shows its empty view.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        store(2000, "b", true, 500);
        store(3000, "c", true, 100);
        RecyclerView grid = grid(FavoritesFragment.class);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
        // Favourites are sorted by favourite date, newest first. Meme 2000 (date 500) comes before
        // meme 3000 (date 100), even though 3000 was created later.
        assertArrayEquals(new long[]{2000, 3000}, dates(grid));
    }

    @Test
    public void shareOnAGridItemOffersItsFileToOtherApps() throws Exception {
        startMain();
        store(1000, "a", false, 0);
        RecyclerView grid = grid(AllFragment.class);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);

        item(grid, 0, R.id.item_meme_share_button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider URI under the memes path, and the intent grants read access
        // to whichever app receives it.
        assertEquals("content://com.syvovex.memeflix.fileprovider/memes/meme1000.png", stream.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
