/*
 * Shows the favorite memes in the same two-column staggered grid used for all memes, using the
 * view model shared with the host activity. Unlike the all-memes list, it takes every non-null
 * update from getFavoriteMemes and has no search handling or saved scroll position; its adapter
 * stays private to this fragment.
 */
package com.syvovex.memeflix;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovex.memeflix.data.Meme;
import com.syvovex.memeflix.data.MemeListAdapter;
import com.syvovex.memeflix.data.MemesViewModel;

import java.util.List;

public class FavoritesFragment extends Fragment{
    private RecyclerView recyclerView;
    private MemeListAdapter adapter;

    public FavoritesFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_favorite, container, false);

        recyclerView = rootView.findViewById(R.id.memes_recycler_view);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Returning true keeps the existing view holder during change animations instead of
        // animating between two copies.
        recyclerView.setItemAnimator(new DefaultItemAnimator(){
            @Override
            public boolean canReuseUpdatedViewHolder(final RecyclerView.ViewHolder viewHolder){
                return true;
            }
        });

        // Obtained from the activity, so this is the same view model instance used by the other
        // tabs and MainActivity.
        MemesViewModel viewModel = ViewModelProviders.of(getActivity()).get(MemesViewModel.class);
        adapter = new MemeListAdapter(getActivity(), viewModel);
        recyclerView.setAdapter(adapter);

        final TextView emptyView = rootView.findViewById(R.id.empty_view);

        // Observed with the fragment as owner, so updates stop when this fragment's lifecycle
        // ends.
        viewModel.getFavoriteMemes().observe(this, new Observer<List<Meme>>(){
            @Override
            public void onChanged(@Nullable List<Meme> memes){

                if(memes != null){

                    // Shows the empty view for a list of size 0 and hides it otherwise.
                    emptyView.setVisibility(memes.size() == 0 ? View.VISIBLE : View.GONE);
                    adapter.setMemes(memes);
                }
            }
        });

        return rootView;
    }
}
