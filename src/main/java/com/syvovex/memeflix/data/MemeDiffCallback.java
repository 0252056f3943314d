/*
 * Tells DiffUtil how two snapshots of the meme list differ, so the list adapter can update only
 * the rows that changed. Rows are matched by creation timestamp and compared by favorite flag
 * only. A changed flag is handed over as a Bundle payload under the key "is_favorite".
 */
package com.syvovex.memeflix.data;

import android.os.Bundle;
import android.support.v7.util.DiffUtil;

import java.util.List;

public class MemeDiffCallback extends DiffUtil.Callback {
    private final List<Meme> oldList, newList;

    MemeDiffCallback(List<Meme> oldList, List<Meme> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Meme oldMeme = oldList.get(oldItemPosition);
        Meme newMeme = newList.get(newItemPosition);
        // The creation timestamp serves as the meme's identity, so a meme keeps its row across
        // updates as long as that value is unchanged.
        return (oldMeme.getDateOfCreation() == newMeme.getDateOfCreation());
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Meme oldMeme = oldList.get(oldItemPosition);
        Meme newMeme = newList.get(newItemPosition);
        // Only the favorite flag is compared, so a change to the description or path alone is not
        // reported as a content change.
        return (oldMeme.isFavorite() == newMeme.isFavorite());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        Meme oldMeme = oldList.get(oldItemPosition);
        Meme newMeme = newList.get(newItemPosition);
        Bundle diff = new Bundle();
        if (oldMeme.isFavorite() != newMeme.isFavorite()) {
            diff.putBoolean("is_favorite", newMeme.isFavorite());
        }
        // Returning null instead of an empty bundle gives the adapter an empty payload list, which
        // updateMeme treats as a full bind.
        if (diff.size() == 0) {
            return null;
        } else {
            return diff;
        }
    }
}
