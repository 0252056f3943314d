/*
 * Loads trending GIFs through the shared AppState.apiClient and shows them in a two-column
 * staggered grid. The screen has three states, loading, error and content, and each of
 * showLoading, showError and showContent sets the visibility of all seven views, so any state can
 * follow any other. Loading starts every time the view is created and again on each reload tap,
 * always entering the loading state first. The response callback turns each returned media item
 * into a TrendingMeme holding its original GIF URL, then shows the content and passes the list to
 * the adapter.
 */
package com.syvovex.memeflix;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.syvovex.memeflix.data.MemesViewModel;
import com.syvovex.memeflix.data.TrendingMeme;
import com.syvovex.memeflix.data.TrendingMemeAdapter;

import java.util.ArrayList;

public class TrendingFragment extends Fragment{
    private RecyclerView recyclerView;
    private TrendingMemeAdapter adapter;

    private Button reloadButton;
    private View errorImage;
    private View errorContainer;
    private TextView errorTitle;
    private TextView errorSubtitle;
    private ProgressBar progressBar;

    public TrendingFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_trending, container, false);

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

        // Shared with the activity and the other tabs; passed to the adapter along with the
        // activity.
        final MemesViewModel viewModel = ViewModelProviders.of(getActivity()).get(MemesViewModel.class);
        adapter = new TrendingMemeAdapter(getActivity(), viewModel);
        recyclerView.setAdapter(adapter);

        this.reloadButton = rootView.findViewById(R.id.reload_button);

        this.errorImage = rootView.findViewById(R.id.view3);
        this.errorContainer = rootView.findViewById(R.id.view4);
        this.errorTitle = rootView.findViewById(R.id.error_title);
        this.errorSubtitle = rootView.findViewById(R.id.error_subtitle);
        this.progressBar = rootView.findViewById(R.id.progress_bar);

        // A reload hides the error views and shows progress before the new request, so a repeated
        // failure ends in the error state again.
        this.reloadButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                showLoading();
                loadTrending();
            }
        });

        // Runs on every onCreateView, so each time the view is created it fetches again; nothing
        // is cached between loads.
        this.showLoading();
        this.loadTrending();

        return rootView;
    }

    /**
     * Hides the grid and progress bar and shows every error view and the reload button.
     */
    void showError(){
        this.recyclerView.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.GONE);

        this.reloadButton.setVisibility(View.VISIBLE);
        this.errorImage.setVisibility(View.VISIBLE);
        this.errorContainer.setVisibility(View.VISIBLE);
        this.errorTitle.setVisibility(View.VISIBLE);
        this.errorSubtitle.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the progress bar; the grid stays invisible and every error view and the reload
     * button are hidden.
     */
    void showLoading(){
        this.recyclerView.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);

        this.reloadButton.setVisibility(View.GONE);
        this.errorImage.setVisibility(View.GONE);
        this.errorContainer.setVisibility(View.GONE);
        this.errorTitle.setVisibility(View.GONE);
        this.errorSubtitle.setVisibility(View.GONE);
    }

    /**
     * Shows only the grid; the progress bar, every error view and the reload button are hidden.
     */
    void showContent(){
        this.recyclerView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);

        this.reloadButton.setVisibility(View.GONE);
        this.errorImage.setVisibility(View.GONE);
        this.errorContainer.setVisibility(View.GONE);
        this.errorTitle.setVisibility(View.GONE);
        this.errorSubtitle.setVisibility(View.GONE);
    }

    // Requests up to 50 trending GIFs and shows them, or the error views on failure
    void loadTrending(){
        // The two null arguments leave the remaining request options unset; the result arrives
        // only through the handler below.
        AppState.apiClient.trending(MediaType.gif, 50, null, null,
            new CompletionHandler<ListMediaResponse>(){
                @Override
                public void onComplete(ListMediaResponse response, Throwable throwable){
                    // Failure is detected only by a missing response or data; the throwable is not
                    // read. An empty data list is not an error and leads to showContent with an
                    // empty grid.
                    if(response == null || response.getData() == null){
                        showError();
                        return;
                    }

                    ArrayList<TrendingMeme> memes = new ArrayList<>();

                    // Each TrendingMeme is built from one value reached through the nested getter
                    // calls on the model.
                    for(Media memeModel : response.getData()){
                        memes.add(new TrendingMeme(memeModel.getImages().getOriginal().getGifUrl()));
                    }

                    // The grid is made visible before the new list is set, so it is shown as soon
                    // as the items arrive.
                    showContent();
                    adapter.setMemes(memes);
                }
            });
    }
}
