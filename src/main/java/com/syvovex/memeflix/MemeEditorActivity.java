/*
 * Adds a new meme or edits a stored one, and stores the result through MemesViewModel. onCreate
 * branches on the launching intent. A single shared image is copied into files/memes/temp.<ext>
 * and shown. A batch share checks storage permissions and then hands the URIs to ImportMemesTask.
 * A plain launch either loads an existing meme by its creation date or opens ACTION_PICK, whose
 * result reaches showImageFromUri. The loading paths fill isGif, tempFile and selectedBitmap, and
 * the save buttons read them: GIFs are saved by copying tempFile's bytes and other images by
 * re-encoding selectedBitmap. Text watchers and the favorite toggle set hasUnsavedChanges, which
 * back and up navigation consult before leaving.
 */
package com.syvovex.memeflix;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syvovex.memeflix.data.Meme;
import com.syvovex.memeflix.data.MemesViewModel;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MemeEditorActivity extends AppCompatActivity {
    /**
     * Ties the ACTION_PICK launch in onCreate to onActivityResult. The storage permission request
     * uses the separate literal 101.
     */
    private static final int READ_REQUEST_CODE = 100;

    /**
     * Decides whether tempFile (GIF) or selectedBitmap (everything else) is the source that
     * hasImageToSave checks and SaveMemeTask writes. Each image-loading path reassigns it.
     */
    private boolean isGif;
    private boolean isExistingMeme; // caso contrário, é novo
    /**
     * Only ever set to true, by typing in the description or by toggling the favorite. Once set,
     * back and up always ask before discarding.
     */
    private boolean hasUnsavedChanges;
    private GifImageView imageView;
    private EditText descriptionEditText;
    private Button saveButton;
    /**
     * Assigned only when an existing meme inflates the menu. The favorite toggle changes the icon
     * through it.
     */
    private Menu menu;
    /**
     * Set only for an existing meme, after its LiveData delivers a row. Share, favorite and delete
     * all read it.
     */
    private Meme currentMeme;
    /**
     * Either the picked GIF's own file, when MediaStore gives a path, or the copy
     * files/memes/temp.<ext> made by copyUriToTempAndShow.
     */
    private File tempFile;
    private Bitmap selectedBitmap;

    private MemesViewModel viewModel;

    /**
     * Milliseconds since the epoch. Serves as a meme's creation date, which is also its lookup key
     * and part of its file name, and as the favorite date.
     */
    static long timestamp() {
        return (new Date()).getTime();
    }

    /**
     * Asks the content resolver for the MediaStore DATA column to get a filesystem path and
     * decodes straight from that path. When the row or the column gives no path, it falls back to
     * copying the stream. A null URI, or a cursor with no rows, leaves the view and state
     * unchanged.
     */
    void showImageFromUri(Uri uri) {
        if (uri != null) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            ContentResolver resolver = getContentResolver();
            Cursor cursor = resolver.query(uri, filePathColumn, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = columnIndex == -1 ? null : cursor.getString(columnIndex);
                if (filePath == null) {
                    // Without a stored path, the image is read through the URI instead.
                    cursor.close();
                    copyUriToTempAndShow(uri);
                    return;
                }

                // Takes the text after the last dot, so "/x/a.b.gif" yields "gif". A path with no
                // dot compares the whole path, because lastIndexOf returns -1 and the substring
                // then starts at 0.
                isGif = filePath.substring(filePath.lastIndexOf(".") + 1).equals("gif");
                cursor.close();

                try {
                    if (isGif) {
                        // No copy is made here. tempFile points at the original file, and
                        // SaveMemeTask later reads its bytes from there.
                        tempFile = new File(filePath);
                        GifDrawable drawable = new GifDrawable(tempFile);
                        imageView.setImageDrawable(drawable);
                    } else {
                        // Compressor produces a scaled-down bitmap. That bitmap, not the original
                        // file, is what gets saved.
                        selectedBitmap = new Compressor(this).compressToBitmap(new File(filePath));
                        imageView.setImageBitmap(selectedBitmap);
                    }
                } catch (IOException e) {
                    // The activity is closed and a toast explains why; any earlier selection in
                    // the fields is not cleared.
                    finish();
                    Toast.makeText(this, R.string.error_selecting_image, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Whether SaveMemeTask has a picture to write; if not, asks the user to select one. */
    private boolean hasImageToSave() {
        // Only the source matching isGif counts. A leftover bitmap does not satisfy a GIF
        // selection, and a leftover temp file does not satisfy a still image.
        if (isGif ? tempFile != null : selectedBitmap != null) return true;
        Toast.makeText(this, R.string.select_an_image, Toast.LENGTH_SHORT).show();
        return false;
    }

    void handleSingleImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        copyUriToTempAndShow(imageUri);
    }

    private static boolean isPrivateFileUri(Uri uri, File dataDir) {
        if (uri == null || dataDir == null || !ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return false;
        }
        String uriPath = uri.getPath();
        if (uriPath == null) {
            return false;
        }
        try {
            String path = new File(uriPath).getCanonicalPath();
            String base = dataDir.getCanonicalPath();
            // The separator suffix stops a sibling from matching. With base "/data/data/app", the
            // path "/data/data/app/files/x" matches, while "/data/data/app2/x" does not.
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Refuses file URIs that point into the app's own data directory, then copies the stream into
     * files/memes/temp.<ext> and displays it. Each selection overwrites that same temp name, so
     * only the latest one is kept. Any failure closes the activity with an error toast.
     */
    private void copyUriToTempAndShow(Uri uri) {
        ContentResolver contentResolver = getContentResolver();

        // Checks against the whole application data directory, not just getFilesDir(), so
        // databases and preferences beside it are covered too.
        if (isPrivateFileUri(uri, new File(getApplicationInfo().dataDir))) {
            finish();
            Toast.makeText(this, R.string.error_selecting_image, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            InputStream inputStream = contentResolver.openInputStream(uri);

            // The extension comes from the resolver's MIME type, not from the URI's path. For
            // example, image/gif maps to "gif" and marks the selection as a GIF.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
            isGif = "gif".equals(extension);

            try {
                File internalFilesDir = new File(getFilesDir(), "memes");
                internalFilesDir.mkdirs();

                tempFile = new File(internalFilesDir, "temp." + extension);
                if (tempFile.exists()) tempFile.delete();
                OutputStream outputStream = new FileOutputStream(tempFile);

                try {
                    int read;
                    // Copies in 4096-byte chunks and writes only the count actually read, so the
                    // final short chunk is not padded.
                    final byte[] bytes = new byte[4096];
                    while ((read = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, read);
                    }
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    finish();
                    Toast.makeText(this, R.string.error_selecting_image, Toast.LENGTH_SHORT).show();
                    return;
                } finally {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Decoding happens only after both streams are closed, so it reads the fully flushed
            // temp file.
            try {
                if (isGif) {
                    GifDrawable drawable = new GifDrawable(tempFile);
                    imageView.setImageDrawable(drawable);
                } else {
                    selectedBitmap = new Compressor(this).compressToBitmap(tempFile);
                    imageView.setImageBitmap(selectedBitmap);
                }
            } catch (IOException e) {
                finish();
                Toast.makeText(this, R.string.error_selecting_image, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            finish();
            Toast.makeText(this, R.string.error_selecting_image, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Hands the URI list to a background task and closes the editor at once. The task keeps only a
     * weak reference to this activity. A missing EXTRA_STREAM list does nothing and leaves the
     * editor open.
     */
    void handleMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            Toast.makeText(this, R.string.uploading_meme, Toast.LENGTH_SHORT).show();
            // The upload flag is set before the task starts. The task clears it when it ends.
            AppState.uploadInProgress = true;
            (new ImportMemesTask(this, getFilesDir(), getContentResolver(), viewModel)).execute(imageUris);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // The ACTION_PICK intent was sent with the request code
        // READ_REQUEST_CODE. If the request code seen here doesn't match, it's the
        // response to some other intent, and the code below shouldn't run at all.
        if (requestCode == READ_REQUEST_CODE) {
            // A imagem é devolvida dentro de uma Uri
            if (resultCode == RESULT_OK) {
                // A RESULT_OK with no URI shows a prompt and keeps the editor open, so the user
                // can still leave through back or up.
                Uri uri = resultData.getData();
                if (uri != null) {
                    showImageFromUri(uri);
                } else {
                    Toast.makeText(this, R.string.select_an_image, Toast.LENGTH_SHORT).show();
                }
            } else { // O usuário cancelou
                // Canceling the picker closes the editor rather than leaving it with no image.
                finish();
            }
        }
    }

    /**
     * Replaces the default back behavior with navigation up to the parent activity, guarded by the
     * same discard dialog as the up button.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.discard_changes);
            builder.setMessage(R.string.are_you_sure_discard_changes);
            builder.setNegativeButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    NavUtils.navigateUpFromSameTask(MemeEditorActivity.this);
                }
            });
            builder.create().show();
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_editor);

        // Existing and picked memes keep the up arrow. Only the single-share path hides it below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Votar

        imageView = findViewById(R.id.selected_image_view);
        descriptionEditText = findViewById(R.id.description_edit_text);
        saveButton = findViewById(R.id.save_meme_button);

        viewModel = ViewModelProviders.of(this).get(MemesViewModel.class);

        // Intent acionada através da tela principal e sharesheet
        final Intent intent = getIntent();
        final String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {

            // A imagem foi compartilhada a partir de outro app
            if (Intent.ACTION_SEND.equals(action)) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                if (intent.getType() != null && intent.getType().startsWith("image/")) {
                    handleSingleImage(intent);
                }
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The new meme uses the current time as its creation date and "-" as a
                        // placeholder path, which SaveMemeTask replaces. It starts as not
                        // favorite. The task holds no reference to this activity, so it can finish
                        // after finish() below.
                        if (!hasImageToSave()) return;
                        (new SaveMemeTask(getFilesDir(), tempFile, selectedBitmap, viewModel))
                                .execute(new Meme(timestamp(), "-",
                                        descriptionEditText.getText().toString(), false,
                                        isGif));
                        // Closes immediately. The database insert happens later, in
                        // SaveMemeTask.onPostExecute.
                        finish();
                    }
                });
                // Added after the image loads, so only the user's own typing marks the meme as
                // changed.
                descriptionEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        hasUnsavedChanges = true;
                    }
                    @Override
                    public void afterTextChanged(Editable editable) { }
                });
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && intent.getType() != null && intent.getType().startsWith("image/")) {
                // Bulk import starts at once if both storage permissions are already granted.
                // Otherwise only the missing ones are asked for, and the import starts when the
                // result grants them.
                int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                    handleMultipleImages(intent);
                } else {
                    // Requests just the permissions still missing. For example, with read granted
                    // and write denied, the array holds only WRITE_EXTERNAL_STORAGE.
                    String[] permissions = null;
                    if (readPermission != PackageManager.PERMISSION_GRANTED) {
                        if (writePermission != PackageManager.PERMISSION_GRANTED) {
                            permissions = new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                        } else {
                            permissions = new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            };
                        }
                    } else {
                        permissions = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                    }
                    // 101 must match the case in onRequestPermissionsResult, which restarts the
                    // import from getIntent().
                    ActivityCompat.requestPermissions(this, permissions, 101);
                }
            }
        } else {
            // This branch covers launches from inside the app: editing a stored meme, or picking a
            // new image when the extra is absent.
            isExistingMeme = intent.getBooleanExtra("is_existing_meme", false);
            if (isExistingMeme) {
                getSupportActionBar().setTitle(R.string.edit_meme);

                // The creation date identifies the meme. If the extra is missing, the query runs
                // with -1.
                long timestamp = intent.getLongExtra("meme_date_of_creation", -1);
                LiveData<List<Meme>> liveData = viewModel.getMemeByDate(timestamp);
                liveData.observe(MemeEditorActivity.this, new Observer<List<Meme>>() {
                    @Override
                    public void onChanged(@Nullable final List<Meme> memes) {
                        // The observer detaches once the meme is loaded, so a later change of the
                        // data neither resets the edits nor adds another text watcher.
                        if (memes != null && memes.size() > 0) {
                            liveData.removeObservers(MemeEditorActivity.this);
                            // Only the first row returned for that date is used.
                            currentMeme = memes.get(0);

                            String filepath = currentMeme.getPath();
                            if (currentMeme.isGif()) {
                                // If the GIF cannot be opened, the drawable stays null and the
                                // view is left empty, but editing still works.
                                GifDrawable drawable = null;
                                try {
                                    drawable = new GifDrawable(filepath);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                imageView.setImageDrawable(drawable);
                            } else {
                                // Decoded at full resolution, unlike the Compressor path used for
                                // new images.
                                Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                                imageView.setImageBitmap(bitmap);
                            }

                            // The description is set before the watcher is attached, so loading
                            // the stored text does not count as an unsaved change.
                            descriptionEditText.setText(currentMeme.getDescription());

                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Objeto original, com descrição ou favorito atualizados
                                    Meme meme = new Meme(currentMeme.getDateOfCreation(), filepath,
                                            descriptionEditText.getText().toString(),
                                            currentMeme.isFavorite(), currentMeme.isGif());
                                    meme.setAddedToFavoriteDate(currentMeme.getAddedToFavoriteDate());
                                    viewModel.update(meme);
                                    finish();
                                }
                            });

                            descriptionEditText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    hasUnsavedChanges = true;
                                }
                                @Override
                                public void afterTextChanged(Editable editable) { }
                            });
                        }
                    }
                });
            } else {
                // The picker opens straight away. Its result arrives in onActivityResult with
                // READ_REQUEST_CODE.
                getSupportActionBar().setTitle(R.string.add_meme);

                Intent newIntent = new Intent(Intent.ACTION_PICK);
                newIntent.setType("image/*");
                startActivityForResult(newIntent, READ_REQUEST_CODE);

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves a new meme the same way the single-share path does: a fresh
                        // timestamp, a placeholder path and not favorite.
                        if (!hasImageToSave()) return;
                        (new SaveMemeTask(getFilesDir(), tempFile, selectedBitmap, viewModel))
                                .execute(new Meme(timestamp(), "-",
                                        descriptionEditText.getText().toString(), false, isGif));
                        finish();
                    }
                });

                descriptionEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        hasUnsavedChanges = true;
                    }
                    @Override
                    public void afterTextChanged(Editable editable) { }
                });
            }
        }
    }

    /**
     * The menu exists only for existing memes. If the meme has not loaded when this runs, the
     * outlined favorite icon is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isExistingMeme) {
            getMenuInflater().inflate(R.menu.meme_editor_menu, menu);
            this.menu = menu;

            if (currentMeme != null) {
                if (currentMeme.isFavorite()) {
                    menu.findItem(R.id.action_favorite).setIcon(R.mipmap.baseline_favorite_white_24);
                } else {
                    menu.findItem(R.id.action_favorite).setIcon(R.mipmap.baseline_favorite_border_white_24);
                }
            } else {
                menu.findItem(R.id.action_favorite).setIcon(R.mipmap.baseline_favorite_border_white_24);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu item selection
        switch (item.getItemId()) {
            // The up button follows the same rule as onBackPressed: with unsaved changes it asks
            // first; otherwise it navigates up at once.
            case android.R.id.home:
                if (hasUnsavedChanges) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.discard_changes);
                    builder.setMessage(R.string.are_you_sure_discard_changes);
                    builder.setNegativeButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            NavUtils.navigateUpFromSameTask(MemeEditorActivity.this);
                        }
                    });
                    builder.create().show();
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
                return true;
            case R.id.action_share:
                // Shares the stored file through a FileProvider content URI under this authority.
                // The read-grant flag lets the receiving app open that URI.
                Uri uri = FileProvider.getUriForFile(this, "com.syvovex.memeflix.fileprovider", new File(currentMeme.getPath()));
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_meme)));
                return true;
            case R.id.action_favorite:
                // The toggle changes only the in-memory meme and the icon. It reaches the database
                // when the save button calls update. Unfavoriting resets the favorite date to 0,
                // and favoriting stamps the current time.
                if (currentMeme.isFavorite()) {
                    menu.findItem(R.id.action_favorite).setIcon(R.mipmap.baseline_favorite_border_white_24);
                    currentMeme.setFavorite(false);
                    currentMeme.setAddedToFavoriteDate(0);
                } else {
                    menu.findItem(R.id.action_favorite).setIcon(R.mipmap.baseline_favorite_white_24);
                    currentMeme.setFavorite(true);
                    currentMeme.setAddedToFavoriteDate(timestamp());
                }
                // Toggling counts as an edit, so leaving without saving brings up the discard
                // dialog.
                hasUnsavedChanges = true;
                return true;
            case R.id.action_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.delete_meme);
                builder.setMessage(R.string.are_you_sure_delete_meme);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) { dialogInterface.dismiss(); }
                });
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The record is removed only if the image file was deleted first. If the
                        // file deletion fails, the dialog closes and nothing changes.
                        File photoFile = new File(currentMeme.getPath());
                        if (photoFile.delete()) {
                            viewModel.delete(currentMeme);
                            Toast.makeText(MemeEditorActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
                builder.create().show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the bulk-import request (101) is handled here.
        switch (requestCode) {
            case 101: {
                // se o pedido for cancelado, os vetores ficam vazios.
                if (grantResults.length == 0) {
                    Toast.makeText(this, "É preciso permitir acesso para adicionar Memes", Toast.LENGTH_SHORT).show();
                } else {
                    // Every requested permission must be granted. For example, [GRANTED, DENIED]
                    // leaves granted false, and the import does not start.
                    boolean granted = true;
                    for (int grantResult : grantResults) {
                        granted = granted && grantResult == PackageManager.PERMISSION_GRANTED;
                    }
                    if (granted) {
                        // getIntent() still holds the original ACTION_SEND_MULTIPLE extras, so the
                        // import resumes with the shared URIs.
                        handleMultipleImages(getIntent());
                    }
                }
            }
        }
    }

    /**
     * Writes the selected picture to files/memes/meme<creationDate>.<gif|png> on a background
     * thread and stores that path in the meme. onPostExecute then inserts the meme on the main
     * thread. Only memes[0] is used. An IOException produces a null result, and no record is
     * inserted.
     */
    static class SaveMemeTask extends AsyncTask<Meme, Integer, Meme> {

        private MemesViewModel viewModel;
        private File filesDir;
        private File tempFile;
        private Bitmap bitmap;

        SaveMemeTask(File filesDir, File tempFile, Bitmap bitmap, MemesViewModel viewModel) {
            this.filesDir = filesDir;
            this.tempFile = tempFile;
            this.bitmap = bitmap;
            this.viewModel = viewModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the shared upload flag is raised
            // before any file work begins.
            AppState.uploadInProgress = true;
        }

        @Override
        protected Meme doInBackground(Meme... memes) {
            Meme meme = memes[0];
            // For example, a creation date of 1000 gives the file meme1000.gif or meme1000.png.
            String name = "meme" + meme.getDateOfCreation();
            try {
                FileOutputStream fos = null;
                FileInputStream fis = null;
                File filesDirForMemes = new File(filesDir, "memes");
                filesDirForMemes.mkdirs();
                if (meme.isGif()) {
                    File outputFile = new File(filesDirForMemes, name + ".gif");
                    String path = outputFile.getAbsolutePath();

                    try {
                        int byteReadFromFis = 0;
                        fis = new FileInputStream(tempFile);
                        fos = new FileOutputStream(outputFile);

                        // Copies tempFile one byte at a time until read returns -1.
                        while ((byteReadFromFis = fis.read()) != -1) {
                            fos.write(byteReadFromFis);
                        }

                        meme.setPath(path);
                    } finally {
                        // The upload flag is cleared in finally, so it is cleared even when the
                        // copy throws.
                        AppState.uploadInProgress = false;

                        if (fis != null) fis.close();
                        if (fos != null) fos.close();
                    }
                } else {
                    // The file is named .png while compress writes WEBP data at quality 100.
                    File outputFile = new File(filesDirForMemes, name + ".png");
                    String path = outputFile.getAbsolutePath();

                    try {
                        fos = new FileOutputStream(outputFile);
                        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);

                        meme.setPath(path);
                    } finally {
                        AppState.uploadInProgress = false;

                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // Any IOException from the GIF branch, including one from closing the streams,
                // ends up here, and the task returns null.
                e.printStackTrace();
                // Ela fica nula (abaixo)
                return null;
            }

            return meme;
        }

        /**
         * Called from onPostExecute, so the insert is issued on the main thread. A null meme means
         * the write failed and is skipped.
         */
        protected void insertMeme(Meme meme) {
            if (meme != null) {
                viewModel.insert(meme);
            }
        }
        @Override
        protected void onPostExecute(Meme meme) {
            insertMeme(meme);
        }
    }

    /**
     * Imports each shared URI in the background. It skips app-private file URIs and derives each
     * extension from the MIME type. GIFs are copied byte for byte into files/memes/meme<time>.gif.
     * Other images are copied to files/memes/temp.<ext>, compressed, and rewritten as WEBP under
     * the final name. Each meme is inserted from the background thread as soon as its file is
     * written. A failed item is logged and the loop moves on to the next URI.
     */
    static class ImportMemesTask extends AsyncTask<ArrayList<Uri>, Integer, Void> {
        /**
         * A weak reference, so the finished editor activity can still be collected while the
         * import runs.
         */
        private final WeakReference<Context> contextRef;
        private MemesViewModel viewModel;
        private File filesDir;
        private ContentResolver resolver;


        ImportMemesTask(Context context, File filesDir, ContentResolver resolver, MemesViewModel viewModel) {
            contextRef = new WeakReference<Context>(context);
            this.filesDir = filesDir;
            this.resolver = resolver;
            this.viewModel = viewModel;
        }

        @Override
        protected Void doInBackground(ArrayList<Uri>... lists) {
            ArrayList<Uri> imageUris = lists[0];
            // Fetched once before the loop and used only by Compressor for still images.
            Context current = contextRef.get();
            FileOutputStream fos = null;
            InputStream fis = null;
            File filesDirForMemes;

            for (Uri uri : imageUris) {
                // Compares against the parent directory of filesDir. File URIs pointing there are
                // skipped without being imported.
                if (isPrivateFileUri(uri, filesDir.getParentFile())) {
                    continue;
                }
                try {
                    String extension = MimeTypeMap.getSingleton().
                            getExtensionFromMimeType(resolver.getType(uri));
                    // The name already ends with ".extension", and both branches use it as it is.
                    // Because timestamp() is called twice, the name and the stored date can
                    // differ by a millisecond.
                    String name = "meme" + timestamp() + "." + extension;
                    Meme meme = new Meme(timestamp(), "-", "",
                            false, "gif".equals(extension));

                    filesDirForMemes = new File(filesDir, "memes");
                    filesDirForMemes.mkdirs();

                    if (meme.isGif()) { // É GIF
                        File outputFile = new File(filesDirForMemes, name);

                        try {
                            // fis and fos are declared outside the loop, so each GIF item
                            // reassigns them, and the finally block closes them.
                            fis = resolver.openInputStream(uri); // echada abaixo
                            int byteReadFromFis = 0;
                            fos = new FileOutputStream(outputFile);

                            while ((byteReadFromFis = fis.read()) != -1) {
                                fos.write(byteReadFromFis);
                            }

                            meme.setPath(outputFile.getAbsolutePath());
                            // Called from the background thread, directly after the file is
                            // written.
                            viewModel.insert(meme);
                        } catch (IOException e) {
                            AppState.uploadInProgress = false;
                            e.printStackTrace();
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Bitmap bitmap;
                        // Every still image reuses the same temp name with its own extension, so
                        // each item overwrites the previous copy.
                        File tempOutFile = new File(filesDirForMemes, "temp." + extension);

                        InputStream inputStream = resolver.openInputStream(uri);
                        OutputStream outputStream = new FileOutputStream(tempOutFile);

                        try {
                            int read;
                            byte[] buffer = new byte[4096];
                            while ((read = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, read);
                            }
                            outputStream.flush();
                            // Compressed from the local copy, not from the URI stream.
                            bitmap = (new Compressor(current)).compressToBitmap(tempOutFile);

                            File bitmapOutFile = new File(filesDirForMemes, name);
                            fos = new FileOutputStream(bitmapOutFile);
                            // WEBP data at quality 100, written under the name that ends in the
                            // MIME-derived extension.
                            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);
                            fos.close();
                            meme.setPath(bitmapOutFile.getAbsolutePath());
                            viewModel.insert(meme);
                        } catch (IOException e) {
                            AppState.uploadInProgress = false;
                            e.printStackTrace();
                        } finally {
                            try {
                                inputStream.close();
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    AppState.uploadInProgress = false;
                    e.printStackTrace();
                }
            }
            // The upload flag is cleared once the whole batch ends, whether or not any items
            // failed.
            AppState.uploadInProgress = false;

            return null;
        }
    }
}
