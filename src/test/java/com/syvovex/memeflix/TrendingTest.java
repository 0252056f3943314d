package com.syvovex.memeflix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvovex.memeflix.data.Meme;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.GiphyStandIn;

/** Jobs 12 to 14: trending GIFs from the Giphy API stand-in, the tap hint, saving one. */
public class TrendingTest extends AppTest {
    /**
     * These views make up the error state, and assertErrorViews expects all five to share one
     * visibility.
     */
    static final int[] ERROR_VIEWS = {R.id.view3, R.id.view4, R.id.error_title, R.id.error_subtitle, R.id.reload_button};
    File gifs;
    Process standIn;

    @Before
    public void threeGifs() throws Exception {
        gifs = Files.createTempDirectory("gifs").toFile();
        picture(new File(gifs, "a.gif"), Color.RED);
        picture(new File(gifs, "b.gif"), Color.GREEN);
        picture(new File(gifs, "c.gif"), Color.BLUE);
    }

    @After
    public void stopStandIn() throws Exception {
        if (standIn != null) {
            standIn.destroy();
            standIn.waitFor();
        }
    }

    RecyclerView trendingGrid() {
        showTab(2);
        RecyclerView grid = grid(TrendingFragment.class);
        // The list arrives later than the tab switch, so this blocks until all three served GIFs
        // are in the adapter.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        return grid;
    }

    void assertErrorViews(int visibility) {
        for (int id : ERROR_VIEWS) assertEquals(visibility, page(TrendingFragment.class).findViewById(id).getVisibility());
    }

    @Test
    public void trendingTabShowsTheServedGifsOrTheErrorViewsAndReloads() throws Exception {
        standIn = GiphyStandIn.start(gifs);
        startMain();
        assertEquals(View.VISIBLE, trendingGrid().getVisibility());
        assertErrorViews(View.GONE);

        stopStandIn();
        // Leaving the tab and coming back makes the page fetch again, and with no server that
        // fetch fails.
        showTab(0);
        showTab(2);
        View reload = page(TrendingFragment.class).findViewById(R.id.reload_button);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertErrorViews(View.VISIBLE);

        // The server is started before the click so that the fetch the reload makes can find it.
        standIn = GiphyStandIn.start(gifs);
        reload.performClick();
        RecyclerView grid = grid(TrendingFragment.class);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertErrorViews(View.GONE);
    }

    @Test
    public void tappedTrendingGifShowsTheHintToSaveItFirst() throws Exception {
        standIn = GiphyStandIn.start(gifs);
        startMain();
        item(trendingGrid(), 0, R.id.item_meme_image).performClick();
        assertEquals(main.getString(R.string.save_meme_before), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadButtonSavesTheGifAsAMemeThatTheAllTabLists() throws Exception {
        standIn = GiphyStandIn.start(gifs);
        startMain();
        item(trendingGrid(), 0, R.id.item_meme_download_button).performClick();
        assertEquals(main.getString(R.string.downloading_meme), ShadowToast.getTextOfLatestToast());

        RecyclerView all = grid(AllFragment.class);
        // The All tab's grid reaching one item is how the test knows the download finished.
        waitFor(() -> all.getAdapter().getItemCount() == 1);
        Meme meme = viewModel().getAllMemes().getValue().get(0);
        assertTrue(meme.isGif());
        File file = new File(meme.getPath());
        // The name comes from the creation time; for example, a value of 1700 gives
        // memes/meme1700.gif under the app's files folder.
        assertEquals(new File(main.getFilesDir(), "memes/meme" + meme.getDateOfCreation() + ".gif"), file);
        // Byte equality with a.gif shows that the file was saved unchanged and that item 0 was
        // a.gif.
        assertArrayEquals(Files.readAllBytes(new File(gifs, "a.gif").toPath()), Files.readAllBytes(file.toPath()));
    }
}
