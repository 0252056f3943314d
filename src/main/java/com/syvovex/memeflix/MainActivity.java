/*
 * Hosts a three-tab pager for all memes, favorites and trending, with icon-only tabs, plus a
 * search field in the options menu. Each text change either loads search results once into
 * AllFragment's static adapter or puts the full list back, and sets showingSearchResults, which
 * AllFragment's own observer checks so it does not overwrite the results. The view model is scoped
 * to this activity, so the fragments share it. onStart shows a toast while
 * AppState.uploadInProgress is set.
 */
package com.syvovex.memeflix;

import android.app.SearchManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.Toast;

import com.syvovex.memeflix.data.Meme;
import com.syvovex.memeflix.data.MemesViewModel;

import java.util.List;

public class MainActivity extends AppCompatActivity{
    private MemesViewModel viewModel;
    /** While true, AllFragment leaves the search results in its list when all memes change. */
    boolean showingSearchResults;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        tabLayout.setupWithViewPager(pager);

        int[] tabIcons = {
                R.mipmap.baseline_dashboard_white_24,
                R.mipmap.baseline_favorite_white_24,
                R.mipmap.baseline_trending_up_white_24
        };

        // Icons are taken by tab position, so the tab count from MainPagerAdapter.getCount (3)
        // must not exceed the three entries here.
        for(int i = 0; i < tabLayout.getTabCount(); i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(tabIcons[i]);
        }


        // The same instance the fragments get through ViewModelProviders.of(getActivity()).
        this.viewModel = ViewModelProviders.of(this).get(MemesViewModel.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.main_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String query){
                // Returning false leaves submit to SearchView's default action, using the
                // searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText){

                LiveData<List<Meme>> memes = viewModel.getAllMemes();
                showingSearchResults = !TextUtils.isEmpty(newText);

                if(showingSearchResults){
                    // This removes only observers owned by the activity; AllFragment's
                    // fragment-owned observer stays, which is why the flag set above is needed.
                    memes.removeObservers(MainActivity.this);

                    final LiveData<List<Meme>> searchResults = viewModel.searchMemes(newText);
                    // Each keystroke asks for a new result LiveData; the observer removes itself
                    // after the first delivery, so the list holds a single snapshot of results
                    // until the text changes again.
                    searchResults.observe(MainActivity.this, new Observer<List<Meme>>(){
                        @Override
                        public void onChanged(@Nullable List<Meme> memes){
                            AllFragment.adapter.setMemes(memes);
                            searchResults.removeObservers(MainActivity.this);

                        }
                    });

                }else{
                    // Removing before adding stops repeated empty-text events from stacking
                    // several observers on the same LiveData.
                    memes.removeObservers(MainActivity.this);

                    memes.observe(MainActivity.this, new Observer<List<Meme>>(){
                        @Override
                        public void onChanged(@Nullable List<Meme> memes){
                            // Keeps pushing the full list into the shared adapter on every later
                            // change, alongside AllFragment's own observer.
                            AllFragment.adapter.setMemes(memes);
                        }
                    });
                }

                // Returning true marks the text change as handled.
                return true;
            }
        });

        return true;
    }

    @Override
    protected void onStart(){
        super.onStart();

        if(AppState.uploadInProgress){
            Toast.makeText(MainActivity.this, R.string.uploading_meme, Toast.LENGTH_SHORT).show();
        }
    }

    class MainPagerAdapter extends FragmentPagerAdapter{
        MainPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int i){
            // No titles, so the tabs show only the icons set in onCreate.
            return null;
        }

        @Override
        public Fragment getItem(int pos){

            // Positions follow the icon order in onCreate: 0 all memes, 1 favorites, 2 trending.
            switch(pos){
                case 0: return new AllFragment();
                case 1: return new FavoritesFragment();
                case 2: return new TrendingFragment();
            }

            // Positions outside 0 to 2 get null; getCount keeps the pager from asking for them.
            return null;
        }

        @Override
        public int getCount(){
            // Must match the number of cases in getItem(int) and the length of tabIcons.
            return 3;
        }
    }
}
