/*
 * These tests send images into MemeEditorActivity as another app would, through ACTION_SEND and
 * ACTION_SEND_MULTIPLE intents. Every test starts with the TestImages provider registered and the
 * main screen running, so that the view model and app folders exist. A single share shows a
 * preview and stores a meme only when save is tapped. A multiple share first asks for storage
 * access, then imports every stream without showing the editor. Each stored meme is checked to be
 * a non-empty file named memeN.ext under files/memes.
 */
package com.syvovex.memeflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import com.syvovex.memeflix.data.Meme;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Jobs 10 and 11: one or several images shared by another app. */
public class ImportTest extends AppTest {
    @Before
    public void sendingApp() {
        Robolectric.setupContentProvider(TestImages.class, "test.images");
        startMain();
    }

    List<Meme> memes() {
        // The looper is idled once before the live list value is read, so inserts that have
        // already completed are included.
        waitFor(() -> true);
        return viewModel().getAllMemes().getValue();
    }

    void assertStoredUnderMemes(Meme meme) {
        File file = new File(meme.getPath());
        assertEquals(new File(main.getFilesDir(), "memes"), file.getParentFile());
        // The regex accepts names such as meme1000.png or meme1000.gif.
        assertTrue(file.getName(), file.getName().matches("meme\\d+\\.\\w+"));
        assertTrue(file.length() > 0);
    }

    /** Shares one picture as another app does: the editor shows it, and saving stores it. */
    MemeEditorActivity shareShowAndSave(Uri uri, int color) {
        MemeEditorActivity editor = launchEditor(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri));
        assertNear(color, centerColor(((ImageView) editor.findViewById(R.id.selected_image_view)).getDrawable()));

        editor.findViewById(R.id.save_meme_button).performClick();
        waitFor(() -> memes().size() == 1);
        // The share is typed image/png, so the stored meme must not be marked as a GIF.
        assertFalse(memes().get(0).isGif());
        assertStoredUnderMemes(memes().get(0));
        return editor;
    }

    @Test
    public void oneSharedImageShowsWithoutUpAndIsSavedAsANewMeme() throws Exception {
        File png = picture(new File(main.getExternalCacheDir(), "shared.png"), Color.GREEN);
        MemeEditorActivity editor = shareShowAndSave(TestImages.uri(png), Color.GREEN);
        // A zero result for the DISPLAY_HOME_AS_UP bit means no up arrow, because the editor was
        // opened from outside the app.
        assertEquals(0, editor.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void sharedFileWithoutATypeOutsideTheDataFolderIsSavedAsAPicture() throws Exception {
        File png = picture(new File(main.getExternalCacheDir(), "file.png"), Color.BLUE);
        // A file: URI in the external cache, which no content provider describes, must still be
        // saved as a picture.
        shareShowAndSave(Uri.fromFile(png), Color.BLUE);
    }

    @Test
    public void sharedFileFromTheAppsOwnDataIsRefused() {
        // The stream points at the app's own database file. The editor must finish with the
        // error_selecting_image toast and store nothing.
        MemeEditorActivity editor = launchEditor(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(main.getDatabasePath("memes_database"))));
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.error_selecting_image), ShadowToast.getTextOfLatestToast());
        assertEquals(0, memes().size());
    }

    @Test
    public void shareWithoutATypeShowsNothingAndSaveAsksForAPicture() throws Exception {
        File png = picture(new File(main.getExternalCacheDir(), "untyped.png"), Color.GREEN);
        // The intent has no type. Saving must then ask for an image and keep the editor open.
        MemeEditorActivity editor = launchEditor(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, TestImages.uri(png)));
        editor.findViewById(R.id.save_meme_button).performClick();
        assertEquals(editor.getString(R.string.select_an_image), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(0, memes().size());
    }

    Intent shareSeveral() throws Exception {
        File dir = main.getExternalCacheDir();
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
                        TestImages.uri(picture(new File(dir, "one.png"), Color.YELLOW)),
                        TestImages.uri(picture(new File(dir, "two.gif"), Color.RED)),
                        Uri.fromFile(picture(new File(dir, "three.png"), Color.BLUE)))));
    }

    @Test
    public void severalSharedImagesAreImportedWhenTheStorageRequestIsGranted() throws Exception {
        MemeEditorActivity editor = launchEditor(shareSeveral());
        // The first started activity is the storage request. Granting it finishes the editor, and
        // all three images become memes.
        answerPermissionRequest(editor, shadowOf(editor).getNextStartedActivity(), PackageManager.PERMISSION_GRANTED);
        assertTrue(editor.isFinishing());
        waitFor(() -> memes().size() == 3);
    }

    @Test
    public void severalSharedImagesBecomeMemesOnceStorageIsGranted() throws Exception {
        Intent multiple = shareSeveral();
        MemeEditorActivity editor = launchEditor(multiple);
        // Without permission the first launch only asks for storage, and nothing is stored yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(editor).getNextStartedActivity().getAction());
        assertEquals(0, memes().size());

        // Both permissions are granted on the application directly, instead of answering the
        // request. The main screen is then stopped so it can be restarted while the import is
        // running.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().stop();
        // The test holds this latch closed until the finally block, so the assertions between are
        // made while it is still shut.
        TestImages.gate = new CountDownLatch(1);
        try {
            editor = launchEditor(multiple);
            assertEquals(editor.getString(R.string.uploading_meme), ShadowToast.getTextOfLatestToast());
            assertTrue(editor.isFinishing());
            ShadowToast.reset();
            // Bringing the main screen back while the gate is shut shows the uploading toast
            // again. The toast was reset first, so this toast is a new one.
            controller.restart().resume();
            assertEquals(editor.getString(R.string.uploading_meme), ShadowToast.getTextOfLatestToast());
        } finally {
            // The latch is released and cleared even if an assertion fails, so later tests find
            // the gate null.
            TestImages.gate.countDown();
            TestImages.gate = null;
        }
        waitFor(() -> memes().size() == 3);
        for (Meme meme : memes()) {
            // Only two.gif should be marked as a GIF, and each flag must match its file's
            // extension.
            assertEquals(meme.getPath().endsWith(".gif"), meme.isGif());
            assertStoredUnderMemes(meme);
        }
        assertEquals(1, memes().stream().filter(Meme::isGif).count());
    }
}
