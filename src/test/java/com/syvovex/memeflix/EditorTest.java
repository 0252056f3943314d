/*
 * These tests drive the main screen and MemeEditorActivity under Robolectric on a fixed 411x731dp
 * screen. They cover adding a meme from the gallery, editing a tapped meme, and leaving with
 * unsaved changes. Each test first opens the editor through open or openAdd, which store it in the
 * editor field that the other helpers read. Memes are stored and read back through the shared view
 * model in AppTest. User actions are clicks, and after each one the main looper is idled so that
 * results and dialogs take effect.
 */
package com.syvovex.memeflix;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvovex.memeflix.data.Meme;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.Predicate;

/** Jobs 7 to 9: add a meme, edit a meme, leave with unsaved changes. */
@Config(qualifiers = "w411dp-h731dp")
public class EditorTest extends AppTest {
    /**
     * This is the editor that open launched most recently, so shownColor, type and menuItem need
     * open or openAdd to run first.
     */
    MemeEditorActivity editor;

    MemeEditorActivity open(Intent intent) {
        return editor = launchEditor(intent);
    }

    int shownColor() {
        return centerColor(((ImageView) editor.findViewById(R.id.selected_image_view)).getDrawable());
    }

    void type(String text) {
        ((EditText) editor.findViewById(R.id.description_edit_text)).setText(text);
    }

    /** The action bar's button for the menu item with that id, as the user sees it. */
    ActionMenuItemView menuItem(int id) {
        // Menu items are matched by the id of their item data, because the button views are
        // created only when the action bar lays out its menu.
        Predicate<View> button = view -> view instanceof ActionMenuItemView
                && ((ActionMenuItemView) view).getItemData().getItemId() == id;
        // The looper is idled until the button exists, and only then is the tree searched again to
        // return it.
        waitFor(() -> find(editor.getWindow().getDecorView(), button) != null);
        return (ActionMenuItemView) find(editor.getWindow().getDecorView(), button);
    }

    /**
     * This clicks the given button on the most recently shown dialog, then idles the looper once
     * so the click's effects run before any assertion.
     */
    void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitFor(() -> true);
    }

    /** Taps the add button and gives the system's answer to the storage request it makes. */
    void answerStorageRequest(View add, int answer) {
        add.performClick();
        // The tap is expected to start the permission-request activity. Its action and first
        // requested name are checked before it is answered, so a request for the wrong permission
        // fails here.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertEquals(READ_EXTERNAL_STORAGE, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        answerPermissionRequest(main, request, answer);
    }

    @Test
    public void addButtonAsksForStorageAndOpensTheEditorOnlyWhenGranted() {
        startMain();
        View add = page(AllFragment.class).findViewById(R.id.add_meme_button);
        answerStorageRequest(add, PERMISSION_DENIED);
        assertEquals("É preciso permitir acesso para adicionar Memes", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        answerStorageRequest(add, PERMISSION_GRANTED);
        assertEquals(MemeEditorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // answerPermissionRequest granted the permission to the application, so a third tap starts
        // the editor at once without asking again.
        add.performClick();
        assertEquals(MemeEditorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the editor to add a meme, which asks the gallery for a picture. */
    Intent openAdd() {
        // A plain intent with no action or extras makes the editor open in add mode, as the
        // add_meme title check below shows. In that mode it starts the picker at once.
        open(new Intent(RuntimeEnvironment.getApplication(), MemeEditorActivity.class));
        assertEquals(editor.getString(R.string.add_meme), editor.getSupportActionBar().getTitle());
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        return pick;
    }

    /** Adds a meme: picks the picture, types the description and saves. */
    Meme addThroughEditor(Uri picture, int color, String description) {
        Intent pick = openAdd();
        // This hands back the picture's URI as if the gallery had returned it. The preview colour
        // is then checked within JPEG tolerance.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertNear(color, shownColor());
        type(description);
        editor.findViewById(R.id.save_meme_button).performClick();
        assertTrue(editor.isFinishing());
        // This waits until the first meme in the list carries the new description, then returns
        // that meme. It relies on the list being newest first.
        waitFor(() -> viewModel().getAllMemes().getValue().size() > 0
                && viewModel().getAllMemes().getValue().get(0).getDescription().equals(description));
        return viewModel().getAllMemes().getValue().get(0);
    }

    @Test
    public void pickedPictureOrGifIsSavedAsANewMemeThatTheAllTabLists() throws Exception {
        // The TestImages provider is registered under the test.images authority so that the
        // content URIs from TestImages.uri resolve.
        Robolectric.setupContentProvider(TestImages.class, "test.images");
        startMain();
        File dir = main.getExternalCacheDir();
        Meme png = addThroughEditor(TestImages.uri(picture(new File(dir, "blue.png"), Color.BLUE)), Color.BLUE, "blue one");
        // The copy is named after its creation date under files/memes and keeps the source's
        // extension, for example meme1000.png.
        assertTrue(png.getPath(), png.getPath().matches(".*/files/memes/meme" + png.getDateOfCreation() + "\\.png"));
        assertTrue(new File(png.getPath()).length() > 0);
        assertFalse(png.isGif());

        Meme gif = addThroughEditor(TestImages.uri(picture(new File(dir, "red.gif"), Color.RED)), Color.RED, "red one");
        assertTrue(gif.getPath(), gif.getPath().matches(".*/files/memes/meme" + gif.getDateOfCreation() + "\\.gif"));
        assertTrue(gif.isGif());

        // The same kind of content URI with a ?nopath query appended. The saved copy must still
        // get a .png name under files/memes.
        Uri withoutPath = Uri.parse(TestImages.uri(picture(new File(dir, "green.png"), Color.GREEN)) + "?nopath");
        Meme green = addThroughEditor(withoutPath, Color.GREEN, "green one");
        assertTrue(green.getPath(), green.getPath().matches(".*/files/memes/meme" + green.getDateOfCreation() + "\\.png"));
        RecyclerView grid = grid(AllFragment.class);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void cancelledPickClosesTheEditor() {
        Intent pick = openAdd();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_CANCELED, new Intent());
        assertTrue(editor.isFinishing());
    }

    Intent tapGridItem(boolean favorite, long favoriteDate) throws Exception {
        startMain();
        // The meme is stored with creation date 1000, so its file is files/memes/meme1000.png.
        store(1000, "old", favorite, favoriteDate);
        RecyclerView grid = grid(AllFragment.class);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        item(grid, 0, R.id.item_meme_image).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tappedMemeOpensInTheEditorAndSavesAChangedDescription() throws Exception {
        // The meme is already a favourite with favourite date 500. Changing only the description
        // must keep that date, which is checked at the end.
        open(tapGridItem(true, 500));
        assertEquals(editor.getString(R.string.edit_meme), editor.getSupportActionBar().getTitle());
        EditText description = editor.findViewById(R.id.description_edit_text);
        waitFor(() -> description.getText().toString().equals("old"));
        assertNear(Color.BLUE, shownColor());

        type("new");
        editor.findViewById(R.id.save_meme_button).performClick();
        assertTrue(editor.isFinishing());
        waitFor(() -> stored(1000).getDescription().equals("new"));
        assertEquals(500, stored(1000).getAddedToFavoriteDate());
    }

    @Test
    public void editorMenuFavouritesSharesAndDeletes() throws Exception {
        Intent edit = tapGridItem(false, 0);
        open(edit);
        waitFor(() -> ((EditText) editor.findViewById(R.id.description_edit_text)).length() > 0);
        // Share builds a chooser around an ACTION_SEND intent whose stream is the FileProvider URI
        // for the meme's file.
        menuItem(R.id.action_share).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.syvovex.memeflix.fileprovider/memes/meme1000.png",
                send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // The favourite state is read from the icon's centre colour. isRed needs red above 200 and
        // green below 100.
        assertFalse(isRed(centerColor(menuItem(R.id.action_favorite).getItemData().getIcon())));
        menuItem(R.id.action_favorite).performClick();
        assertTrue(isRed(centerColor(menuItem(R.id.action_favorite).getItemData().getIcon())));
        // After saving, the stored row must be a favourite with a favourite date above zero.
        editor.findViewById(R.id.save_meme_button).performClick();
        waitFor(() -> stored(1000).isFavorite() && stored(1000).getAddedToFavoriteDate() > 0);

        // The same edit intent is reused, so a second editor opens on meme 1000.
        open(edit);
        waitFor(() -> ((EditText) editor.findViewById(R.id.description_edit_text)).length() > 0);
        menuItem(R.id.action_delete).performClick();
        // Confirming the delete dialog removes the file, shows the deleted toast and finishes the
        // editor. The row then disappears from the list.
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(main.getFilesDir(), "memes/meme1000.png").exists());
        assertEquals(editor.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        waitFor(() -> stored(1000) == null);
    }

    void assertWentUp() {
        // The UpNavigation shadow starts the parent intent and finishes the editor, so going up
        // shows here as MainActivity being the next started activity.
        Intent up = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backAfterTypingAsksBeforeDiscarding() {
        openAdd();
        // With nothing typed, back goes up at once without showing a dialog.
        editor.onBackPressed();
        assertWentUp();

        openAdd();
        type("unsaved");
        editor.onBackPressed();
        // The negative button keeps the typed text and the editor stays open. The positive button
        // below discards the text and goes up.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertWentUp();
    }
}
