package com.syvovex.memeflix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syvovex.memeflix.data.Meme;
import com.syvovex.memeflix.data.MemesViewModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Shared set-up: a fresh process state for each test, the main screen and a bounded wait. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppTest.UpNavigation.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity main;

    /** Robolectric keeps static fields between tests; a new process would start without them. */
    @Before
    public void newProcess() throws Exception {
        // These three fields are found by name. If one is renamed, getDeclaredField throws and
        // every test fails here. Resetting the database singleton makes each test open a fresh
        // database for its own application.
        field(com.syvovex.memeflix.data.MemesRoomDatabase.class, "instance").set(null, null);
        // The factory singleton would otherwise keep the previous test's application.
        // FileProvider's cache of path settings is cleared so they are read again for this test's
        // folders.
        field(android.arch.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance").set(null, null);
        ((java.util.Map<?, ?>) field(android.support.v4.content.FileProvider.class, "sCache").get(null)).clear();
        // A new process would start with this state unset and no upload running.
        AppState.savedLayoutState = null;
        AppState.uploadInProgress = false;
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The system's part of going up: the parent screen comes to the front and this one closes.
     * Declared for every test class, as Robolectric keeps one set of shadows across the classes of a run.
     */
    @Implements(Activity.class)
    public static class UpNavigation extends ShadowActivity {
        @RealObject private Activity activity;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            // Starting the up intent records it for getNextStartedActivity, and finishing makes
            // isFinishing true. assertWentUp checks both.
            activity.startActivity(upIntent);
            activity.finish();
            return true;
        }
    }

    MainActivity startMain() {
        // setup() creates, starts and resumes the activity and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    MemesViewModel viewModel() {
        // The view model is scoped to main, so each startMain gets its own instance.
        return ViewModelProviders.of(main).get(MemesViewModel.class);
    }

    /** Writes a PNG under files/memes and stores it as a meme through the app's view model. */
    Meme store(long date, String description, boolean favorite, long favoriteDate) throws Exception {
        // The file name follows the date. For example, date 1000 gives memes/meme1000.png, which
        // the share tests expect as the content URI's path.
        File file = picture(new File(main.getFilesDir(), "memes/meme" + date + ".png"), Color.BLUE);
        Meme meme = new Meme(date, file.getAbsolutePath(), description, favorite, false);
        meme.setAddedToFavoriteDate(favoriteDate);
        viewModel().insert(meme);
        // The row only shows up in the list later, so wait until stored finds it.
        waitFor(() -> stored(date) != null);
        return meme;
    }

    /** A solid picture of the given colour, as PNG, or as GIF where the name ends in .gif. */
    static File picture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        if (file.getName().endsWith(".gif")) {
            // Bitmap cannot compress to GIF, so GIFs are written with ImageIO instead.
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, color);
            javax.imageio.ImageIO.write(image, "gif", file);
            return file;
        }
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The stored row with that date, as the all-memes list has it now. */
    Meme stored(long date) {
        // getValue is null until the list has been delivered once, and then nothing is found.
        List<Meme> all = viewModel().getAllMemes().getValue();
        if (all != null) for (Meme meme : all) if (meme.getDateOfCreation() == date) return meme;
        return null;
    }

    /** The view of the ViewPager page that holds the given fragment class. */
    View page(Class<? extends Fragment> type) {
        // The first fragment of that class wins, so each class may hold only one page.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type);
    }

    RecyclerView grid(Class<? extends Fragment> type) {
        return page(type).findViewById(R.id.memes_recycler_view);
    }

    View item(RecyclerView grid, int position, int id) {
        // findViewHolderForAdapterPosition returns null for items that are not laid out, so only
        // items on screen can be reached.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps every item's image and reads which meme the editor was asked to open. */
    long[] dates(RecyclerView grid) {
        long[] dates = new long[grid.getAdapter().getItemCount()];
        for (int i = 0; i < dates.length; i++) {
            item(grid, i, R.id.item_meme_image).performClick();
            // getNextStartedActivity takes the intent off the queue, so each tap reads its own
            // intent. A missing extra reads as -1.
            dates[i] = shadowOf(main).getNextStartedActivity().getLongExtra("meme_date_of_creation", -1);
        }
        return dates;
    }

    /** The colour in the middle of a drawable, as the screen shows it. */
    static int centerColor(Drawable drawable) {
        // The drawable is drawn at 48x48 and the pixel at (24, 24) is read.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24);
    }

    /** Colours match within what JPEG re-encoding changes. */
    static void assertNear(int expected, int actual) {
        // Each channel may differ by at most 15. For example, expected 0x0000FF accepts 0x0A05F2
        // but not 0x0000EF.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    static boolean isRed(int color) {
        // This checks that the heart icon is drawn red, with red above 200 and green below 100.
        return Color.red(color) > 200 && Color.green(color) < 100;
    }

    /** The first view in the tree, depth first, that matches. */
    static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        // The loop checks for ViewGroup on every pass, so a leaf view ends the search at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** Launches the editor with the intent, as the app or another app starts it. */
    static MemeEditorActivity launchEditor(Intent intent) {
        MemeEditorActivity editor = Robolectric.buildActivity(MemeEditorActivity.class, intent).setup().get();
        // waitFor always runs the looper once before testing its condition, so work posted during
        // launch has run when this returns.
        waitFor(() -> true);
        return editor;
    }

    /** The system's answer, the same for each permission, to a request that the activity made. */
    static void answerPermissionRequest(Activity activity, Intent request, int answer) {
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, answer);
        // Only a granted answer grants the permissions. A denied answer leaves them ungranted for
        // later checks.
        if (answer == android.content.pm.PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(asked);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Taps the tab at that position on the main screen. */
    void showTab(int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        waitFor(() -> true);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real sleep gives background threads time between looper turns.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
