/*
 * Lists the audio files that MediaStore marks as music under a folder named after the app on
 * external storage, with search filtering and an empty-state view. onCreateView starts
 * LoadSongsTask: it clears songs and shows the spinner on the main thread, fills songs from the
 * MediaStore query on a worker thread, then builds a fresh SongAdapter and chooses between the
 * list and the empty view. Taps go through playbackController.handleItemClick back to the listener
 * built here, which loads the whole local list into AppState.playQueue with isOnline false and
 * starts PlayerService. While started, the fragment redraws its rows on each sticky
 * EqualizerChangeEvent.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.PlayerService;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;

import com.Nordeno.allsetting.utils.EventBusManager;
import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.PlaybackController;

import app.adapter.SongAdapter;
import app.listener.ItemActionListener;
import app.listener.ItemClickListener;
import app.item.EqualizerChangeEvent;
import app.item.Song;

import androidx.core.view.MenuItemCompat;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */
public class LocalSongsFragment extends Fragment {

    PlaybackController playbackController;
    SearchView searchView;

    RecyclerView songList;
    ArrayList<Song> songs;
    CircularProgressBar loadingBar;
    FrameLayout emptyContainer;
    String emptyMessage="";
    // The app's context, which the background query uses: the fragment may detach meanwhile.
    Context appContext;

    SongAdapter songAdapter;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false; // Not used
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // songAdapter stays null until the first load finishes, so typing before then does
            // nothing.
            if(songAdapter!=null) {
                // Filtering happens only while the search view is expanded.
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(newText);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

    };

    public LocalSongsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // searchView is only assigned here, and queryListener reads it; the listener is attached
        // to this same instance.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        playbackController = new PlaybackController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String type) {
                // isOnline is set to false here, while the other song lists set it to true. The
                // queue is then replaced by the full local list, so pos indexes into songs.
                AppState.isOnline = false;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.playPosition = pos;
                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(serviceIntent);
            }
        });
        // Both values are read on the main thread while the fragment is attached, because the
        // background query later reads appContext rather than getActivity().
        emptyMessage = getString(R.string.err_no_songs_found);
        appContext = getActivity().getApplicationContext();

        // Define a ArrayList
        songs = new ArrayList<>();

        loadingBar= view.findViewById(R.id.pb_song_by_cat);
        emptyContainer = view.findViewById(R.id.fl_empty);

        songList = view.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(llm);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        //Load Songs
        new LoadSongsTask().execute();

        setHasOptionsMenu(true);//Show toolbar options

        return view;

    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * The String type parameters are not used, and the result is always null.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // songs is emptied before each load, so the list is rebuilt from scratch rather than
            // appended to.
            songs.clear();
            emptyContainer.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Fills songs directly from the worker thread; no adapter is built over the list until
            // onPostExecute.
            loadSongsFromMediaStore();//Load songs
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Display result on screen
            if(getActivity()!=null) {
                // Views are touched only if the fragment is still attached; otherwise the spinner
                // stays and the loaded songs are never shown.
                setupAdapter();
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the worker thread, so it uses appContext throughout; it adds one Song per matching
     * row.
     */
    private void loadSongsFromMediaStore(){

        //Where condition Prepare
        String folderPath = Environment.getExternalStorageDirectory().getPath()+"/"+appContext.getString(R.string.app_name)+"/%";

        // Keeps rows with IS_MUSIC non-zero whose DATA path matches folderPath. Because folderPath
        // ends in "/%", a root of /storage/emulated/0 matches every file under
        // /storage/emulated/0/<app name>/, subfolders included.
        String WhereCon = MediaStore.Audio.Media.IS_MUSIC + " !=0 AND "
                + MediaStore.Audio.Media.DATA + " LIKE '" + folderPath + "'";

        // A null projection returns every column. Sorting by DISPLAY_NAME ascending fixes the list
        // order, and with it the positions that taps pass on.
        Cursor songCursor = appContext.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, WhereCon,
                null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");

        // Check if data available
        if(songCursor !=null &&songCursor.moveToFirst()) {
            // moveToFirst is false on an empty result, so the loop is skipped, songs stays empty
            // and the empty view is shown later.
            do {
                //Get song details
                String songId = String.valueOf(songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                long duration = songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String name = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                String artist = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String path = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String albumId = String.valueOf(songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ID)));
                // MediaStore DURATION is in milliseconds; playbackController.formatDuration turns
                // it into the display string.
                String time = playbackController.formatDuration(duration);
                // Joins the title line and the artist line with "</br>".
                String artistInfo = appContext.getString(R.string.title)+" - "+name+"</br>"+appContext.getString(R.string.artist)+" - "+artist;

                // Store each a song info in ArrayList
                songs.add(new Song(songId,"", "",artist, path , albumId, albumId, name,time,artistInfo,"0","0","0","0"));

            } while (songCursor.moveToNext());
        }
        // The cursor is closed whether or not it had rows; a null cursor from a failed query is
        // skipped.
        if(songCursor != null) {
            songCursor.close();
        }

    }

    /**
     * A fresh adapter is built over songs after each load; taps go to
     * playbackController.handleItemClick with an empty label.
     */
    private void setupAdapter() {

        songAdapter = new SongAdapter(getActivity() ,songs, new ItemActionListener() {
            @Override
            public void onClick(int itemPosition) {
                playbackController.handleItemClick(itemPosition,"");
            }

            @Override
            public void onDataChanged() {
            }
        },"");

        songList.setAdapter(songAdapter);
        // Runs after the adapter is attached, so a visible list always has its new data.
        updateEmptyState();
    }

    /**
     * Called only from setupAdapter, which runs in onPostExecute after the attached check, so
     * getContext() below has a context.
     */
    public void updateEmptyState() {
        if(songs.size()>0){
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // removeAllViews keeps exactly one empty view even when loads repeat.
            emptyContainer.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyText = view.findViewById(R.id.tv_empty_msg);
            // Shows the no-songs text set in onCreateView; the retry button is hidden because no
            // retry is offered.
            emptyText.setText(emptyMessage);
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }

    }

    /**
     * Registers on the bus, and onStop unregisters. Keep the two paired, because registering a
     * subscriber that is already registered throws.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBusManager.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusManager.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Sticky delivery hands over the last EqualizerChangeEvent when onStart registers, in MAIN
     * mode so the adapter is touched on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        // The sticky event may arrive before the songs have been loaded
        if(songAdapter!=null) {
            songAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops it from being delivered again at the next onStart.
        EventBusManager.getBus().removeStickyEvent(event);
    }
}
