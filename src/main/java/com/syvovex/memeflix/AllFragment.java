/*
 * Shows every meme in a two-column staggered grid, fed by a view model shared with the host
 * activity, and opens the meme editor once storage access is granted. The observer on all memes
 * writes into the adapter only while the host MainActivity is not showing search results.
 * MainActivity reaches that same adapter through the static field to show search results in this
 * list. The grid's scroll position is saved into AppState.savedLayoutState in onSaveInstanceState
 * and restored once, after the next data delivery. The add button calls checkPermissions; if
 * access is missing, the editor is opened later from onRequestPermissionsResult under request code
 * 100.
 */
package com.syvovex.memeflix;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syvovex.memeflix.data.Meme;
import com.syvovex.memeflix.data.MemeListAdapter;
import com.syvovex.memeflix.data.MemesViewModel;

import java.util.List;

public class AllFragment extends Fragment{
    /**
     * Static so MainActivity can put search results into this list; each onCreateView replaces it
     * with a new adapter bound to the current view.
     */
    static MemeListAdapter adapter;
    private RecyclerView recyclerView;
    private MemesViewModel viewModel;

    public AllFragment(){
    }

    /**
     * Applies the saved position at most once: the field is cleared after use, so later data
     * updates never jump the list back.
     */
    private void restoreScrollState(){
        if(AppState.savedLayoutState != null){
            recyclerView.getLayoutManager().onRestoreInstanceState(AppState.savedLayoutState);
            AppState.savedLayoutState = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_all, container, false);

        // Asks for storage access up front; the result comes back through onRequestPermissionsResult.
        this.checkPermissions();

        // Scoped to the activity, so MainActivity and all three tab fragments receive the same
        // MemesViewModel instance and the same data.
        this.viewModel = ViewModelProviders.of(getActivity()).get(MemesViewModel.class);

        recyclerView = rootView.findViewById(R.id.memes_recycler_view);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Returning true lets change animations keep the existing view holder instead of animating
        // between an old and a new copy of the item.
        recyclerView.setItemAnimator(new DefaultItemAnimator(){
            @Override
            public boolean canReuseUpdatedViewHolder(final RecyclerView.ViewHolder viewHolder){
                return true;
            }
        });

        adapter = new MemeListAdapter(getActivity(), viewModel);
        recyclerView.setAdapter(adapter);

        final TextView emptyView = rootView.findViewById(R.id.empty_view);

        // Tied to this fragment's lifecycle, so MainActivity's removeObservers calls, which name
        // the activity as owner, do not remove this observer.
        viewModel.getAllMemes().observe(this, new Observer<List<Meme>>(){
            @Override
            public void onChanged(@Nullable List<Meme> memes){

                // The cast requires the fragment to be hosted by MainActivity; while a search is
                // active this update is skipped so the search results stay in the list.
                if(memes != null && !((MainActivity) getActivity()).showingSearchResults){

                    // An empty list such as size 0 shows the empty view; any item hides it.
                    emptyView.setVisibility(memes.size() == 0 ? View.VISIBLE : View.GONE);
                    adapter.setMemes(memes);

                    // Runs after each data update, so the saved position applies once items exist
                    // to scroll to; it is applied once, then cleared.
                    restoreScrollState();
                }
            }
        });

        final Button addMemeButton = rootView.findViewById(R.id.add_meme_button);
        addMemeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // When access is missing, checkPermissions starts the request and returns false;
                // the editor then opens from onRequestPermissionsResult only if every permission
                // is granted.
                if(checkPermissions()){
                    openEditor();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode){
            case 100: {
                // An empty result array, as when the request is cancelled, starts this at false;
                // each entry must then be granted, so [GRANTED, DENIED] gives false.
                boolean permissionGranted = grantResults.length > 0;

                for(int grantResult : grantResults){
                    permissionGranted = permissionGranted && grantResult == PackageManager.PERMISSION_GRANTED;
                }

                if(permissionGranted){
                    this.openEditor();
                }else{
                    Toast.makeText(getActivity(), "É preciso permitir acesso para adicionar Memes", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Returns true only when both read and write storage access are held; otherwise it asks for
     * just the missing ones and returns false.
     */
    boolean checkPermissions(){
        final int readPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        final int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED){
            String permissions[];

            if(readPermission != PackageManager.PERMISSION_GRANTED && writePermission != PackageManager.PERMISSION_GRANTED){
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }else if(readPermission != PackageManager.PERMISSION_GRANTED){
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            }else{
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }

            // The request code must match the case handled in onRequestPermissionsResult.
            requestPermissions(permissions, 100);

            return false;
        }else{
            return true;
        }

    }

    void openEditor(){
        Intent intent = new Intent(getActivity(), MemeEditorActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState){
        // Kept in static AppState rather than the Bundle, so the position outlives this view and
        // is read back by restoreScrollState after the next data delivery.
        AppState.savedLayoutState = this.recyclerView.getLayoutManager().onSaveInstanceState();
        super.onSaveInstanceState(outState);
    }
}
