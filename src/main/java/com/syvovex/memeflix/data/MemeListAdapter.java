/*
 * Shows the saved memes in a RecyclerView and turns taps on each row into actions: opening the
 * editor, sharing the image file, or toggling favorite through the view model. New lists arrive
 * through setMemes, which diffs them against the current copy with MemeDiffCallback. Favorite-only
 * changes come back as payloads, and updateMeme applies them without reloading the image. Rows
 * bind by position into the adapter's own list, so that list must match what DiffUtil last
 * dispatched.
 */
package com.syvovex.memeflix.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvovex.memeflix.MemeEditorActivity;
import com.syvovex.memeflix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MemeListAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    /**
     * This is the adapter's own list, filled by setMemes. It is cleared and refilled rather than
     * replaced, so MemeDiffCallback and the bind methods always read the same ArrayList object.
     */
    private ArrayList<Meme> memes = new ArrayList<>();
    private Context context;
    /**
     * Favorite toggles are passed here as new Meme objects. The adapter never changes the Meme it
     * is showing.
     */
    private MemesViewModel viewModel;

    public MemeListAdapter(Context context, MemesViewModel viewModel) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.viewModel = viewModel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMeme((MemeViewHolder) holder, position);
    }

    /**
     * RecyclerView calls this payload-aware bind when dispatchUpdatesTo reports a change that
     * carries a payload.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        updateMeme((MemeViewHolder) viewHolder, position, payloads);
    }

    /**
     * Full bind: Glide loads the image, with a placeholder while it loads and an error image if it
     * fails, and the three buttons are wired to the meme at this position. The listeners capture
     * this Meme object, so only a later rebind points them at newer data.
     */
    public void bindMeme(MemeViewHolder holder, int position) {
        if (memes != null) {
            final Meme meme = memes.get(position);
            Glide.with(context)
                    .load(meme.getPath())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder_loading)
                            .error(R.drawable.placeholder_error))
                    .into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditor(meme.getDateOfCreation());
                }
            });
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File imageFile = new File(meme.getPath());
                    // The file is shared as a FileProvider content URI under this authority, which
                    // must match a provider declared for the app. The read-permission flag lets
                    // the app chosen in the chooser open the file.
                    Uri imageUri = FileProvider.getUriForFile(context, "com.syvovex.memeflix.fileprovider", imageFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_meme)));
                }
            });
            // The filled icon means the meme is already a favorite, so a tap unfavorites it: the
            // copy gets favorite false and a favorite date of 0. The border-icon branch does the
            // opposite, setting true and the current time in milliseconds.
            if (meme.isFavorite()) {
                holder.favoriteButton.setImageResource(R.mipmap.baseline_favorite_white_24);
                holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Meme newMeme = new Meme(meme.getDateOfCreation(), meme.getPath(), meme.getDescription(), false, meme.isGif());
                        newMeme.setAddedToFavoriteDate(0);
                        viewModel.update(newMeme);
                    }
                });
            } else {
                holder.favoriteButton.setImageResource(R.mipmap.baseline_favorite_border_white_24);
                holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Meme newMeme = new Meme(meme.getDateOfCreation(), meme.getPath(), meme.getDescription(), true, meme.isGif());
                        newMeme.setAddedToFavoriteDate(now());
                        viewModel.update(newMeme);
                    }
                });
            }
        }
    }

    /**
     * Partial bind. With no payload it falls back to the base class, which calls the two-argument
     * onBindViewHolder and so bindMeme. Otherwise it only redraws the favorite button from the
     * "is_favorite" value in the first payload and leaves the image alone.
     */
    public void updateMeme(MemeViewHolder holder, int position, List<Object> payloads) {
        if(payloads.isEmpty()) super.onBindViewHolder(holder, position, payloads);
        else{
            Bundle bundle = (Bundle) payloads.get(0);
            // This Meme is already the updated one, because setMemes refills the list before it
            // dispatches the diff.
            Meme meme = memes.get(position);
            // The payload carries the new favorite state of the meme
            boolean wantToBeFavorite = bundle.getBoolean("is_favorite");
            // The listener is replaced together with the icon; otherwise a tap would keep sending
            // the previous favorite state.
            if(wantToBeFavorite) {
                holder.favoriteButton.setImageResource(R.mipmap.baseline_favorite_white_24);
                holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Meme newMeme = new Meme(meme.getDateOfCreation(), meme.getPath(), meme.getDescription(), false, meme.isGif());
                        newMeme.setAddedToFavoriteDate(0);
                        viewModel.update(newMeme);
                    }
                });
            } else {
                holder.favoriteButton.setImageResource(R.mipmap.baseline_favorite_border_white_24);
                holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Meme newMeme = new Meme(meme.getDateOfCreation(), meme.getPath(), meme.getDescription(), true, meme.isGif());
                        newMeme.setAddedToFavoriteDate(now());
                        viewModel.update(newMeme);
                    }
                });
            }
        }
    }

    /**
     * The diff must be computed before this.memes is cleared, because MemeDiffCallback reads the
     * old contents through that same list. The list is then refilled and the row updates are
     * dispatched. For example, toggling one favorite among ten rows gives one change with a
     * payload instead of ten rebinds.
     */
    public void setMemes(List<Meme> memes) {
        final DiffUtil.DiffResult diffResult =
                DiffUtil.calculateDiff(
                        new MemeDiffCallback(this.memes, memes));
        this.memes.clear();
        this.memes.addAll(memes);
        diffResult.dispatchUpdatesTo(this);
    }

    public MemeViewHolder createMemeViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_meme, parent, false);
        return new MemeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (memes != null) {
            return memes.size();
        } else {
            return 0;
        }
    }

    /**
     * The creation timestamp doubles as the id the editor receives to open an existing meme.
     */
    private void openEditor(long memeId) {
        Intent editorIntent = new Intent(context, MemeEditorActivity.class);
        editorIntent.putExtra("is_existing_meme", true);
        editorIntent.putExtra("meme_date_of_creation", memeId);
        context.startActivity(editorIntent);
    }

    /**
     * Milliseconds since the epoch, stored as the time the meme was added to favorites.
     */
    private long now() {
        return new Date().getTime();
    }

    /**
     * Holds the three views of an item_meme row, looked up once when the row is inflated.
     */
    class MemeViewHolder extends RecyclerView.ViewHolder {
        private final GifImageView image;
        private final ImageButton favoriteButton;
        private final ImageButton shareButton;

        private MemeViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_meme_image);
            favoriteButton = itemView.findViewById(R.id.item_meme_favorite_button);
            shareButton = itemView.findViewById(R.id.item_meme_share_button);
        }
    }
}
