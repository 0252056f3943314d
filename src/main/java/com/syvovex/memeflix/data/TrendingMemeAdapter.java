/*
 * Shows trending memes, each known only by its URL, in a RecyclerView and lets the user save one
 * to the local library. Rows load their image directly from the URL with Glide. Tapping the image
 * only shows a toast, while the download button starts a DownloadMemeTask, which writes the file
 * with Ion and then inserts a matching Meme through the view model. A new list replaces the whole
 * contents and redraws every row, because nothing is diffed here.
 */
package com.syvovex.memeflix.data;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.syvovex.memeflix.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class TrendingMemeAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    /**
     * setMemes copies into this list, and a row's position in it is its adapter position.
     */
    private ArrayList<TrendingMeme> memes = new ArrayList<>();
    private Context context;
    private MemesViewModel viewModel;

    public TrendingMemeAdapter(Context context, MemesViewModel viewModel) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.viewModel = viewModel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTrendingViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTrendingMeme((TrendingViewHolder) holder, position);
    }

    public void bindTrendingMeme(TrendingViewHolder holder, int position) {
        if (memes != null) {
            final TrendingMeme trendingMeme = memes.get(position);
            Glide.with(context)
                    .load(trendingMeme.getUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder_loading)
                            .error(R.drawable.placeholder_error))
                    .into(holder.image);
            // A tap on the image only shows a short toast; no editor is opened for a meme that has
            // not been saved.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, R.string.save_meme_before, Toast.LENGTH_SHORT).show();
                }
            });
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, R.string.downloading_meme, Toast.LENGTH_SHORT).show();
                    // Each tap starts a new task. The toast appears at once, before any download
                    // work begins.
                    new DownloadMemeTask(context, viewModel).execute(trendingMeme.getUrl());
                }
            });
        }
    }

    /**
     * Everything is replaced and notifyDataSetChanged is called, so every visible row rebinds and
     * no item animations run.
     */
    public void setMemes(List<TrendingMeme> memes) {
        this.memes.clear();
        this.memes.addAll(memes);
        notifyDataSetChanged();
    }

    public TrendingViewHolder createTrendingViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_trending_meme, parent, false);
        return new TrendingViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (memes != null) {
            return memes.size();
        } else {
            return 0;
        }
    }

    class TrendingViewHolder extends RecyclerView.ViewHolder {
        private final GifImageView image;
        private final ImageButton downloadButton;

        private TrendingViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_meme_image);
            downloadButton = itemView.findViewById(R.id.item_meme_download_button);
        }
    }

    /**
     * This is static because the static DownloadMemeTask calls it. It returns milliseconds since
     * the epoch.
     */
    private static long now() {
        return new Date().getTime();
    }

    // Downloads a trending meme into the app's "memes" folder and stores it in the library
    private static class DownloadMemeTask extends AsyncTask<String, Void, Void> {
        /**
         * The Context is held weakly so the queued task does not keep it alive. It is read once,
         * when the task runs.
         */
        private WeakReference<Context> contextRef;
        private MemesViewModel viewModel;

        DownloadMemeTask(Context context, MemesViewModel viewModel) {
            contextRef = new WeakReference<>(context);
            this.viewModel = viewModel;
        }

        @Override
        protected Void doInBackground(String... urls) {
            Context context = contextRef.get();
            String url = urls[0];
            // One timestamp both names the file and becomes the Meme's creation date, so the saved
            // meme's id matches its file name; a timestamp of 1000 gives meme1000.gif. Every
            // download gets the .gif name, whatever format is served.
            long timeStamp = now();
            String fileName = "meme" + timeStamp + ".gif";
            File memesFolder = new File(context.getFilesDir(), "memes");
            // mkdirs creates the folder on first use and has no effect when the folder already
            // exists.
            memesFolder.mkdirs();
            // Ion writes the response to the file asynchronously, so doInBackground returns right
            // away and the callback runs later.
            Ion.with(context)
                    .load(url)
                    .write(new File(memesFolder, fileName))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File result) {
                            // On failure the error is only printed and no Meme is inserted. On
                            // success the Meme uses the written file's absolute path, an empty
                            // description, favorite false, and the gif flag set.
                            if (e != null) {
                                e.printStackTrace();
                            } else {
                                Meme meme = new Meme(timeStamp, result.getAbsolutePath(), "", false, true);
                                viewModel.insert(meme);
                            }
                        }
                    });
            return null;
        }
    }
}
