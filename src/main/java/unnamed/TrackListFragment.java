/*
 * Shows a track list fetched by resolving the token URL, reveals it ten tracks at a time as the
 * user scrolls, and starts playback of a tapped track through PlaybackState and SongService.
 * onCreateView binds the views and calls fetchTracks. Its callback fills tracks, computes
 * pageCount and has loadPage(0) add the first page to the adapter; after that, the scroll listener
 * calls loadPage for later pages. A tap copies the shown tracks into the shared playlist, then
 * opens the player, resumes, or switches track. The host activity must implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteno.edm.activity.MainActivity;
import com.dalteno.edm.activity.PlayerActivity;
import com.dalteno.edm.service.SongService;
import com.dalteno.edm.uicomponent.DividerItemDecoration;
import com.dalteno.edmmusic.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrackListFragment extends Fragment implements OnItemClickListener, OnItemLongClickListener {

    private Context context;
    private ProgressBar loadingProgress;
    private LinearLayout errorLayout;
    private Button retryButton;
    private TextView errorText;
    private RecyclerView recyclerView;
    /**
     * Taken in the constructor from the one service that SoundCloudClient builds.
     */
    SoundCloudService apiService;
    private int source;
    /**
     * URL sent to the resolve call; it comes from the fragment arguments.
     */
    private String token;
    private TrackAdapter adapter;
    /**
     * Every fetched track. The adapter gets only the pages loadPage has added so far, so the two
     * counts differ until the last page is shown.
     */
    private List<Track> tracks = new ArrayList<>();
    /**
     * Number of ten-track pages in tracks. It is set after each successful fetch, and loadPage
     * uses it to tell full pages from the last one.
     */
    private int pageCount;

    private OnFragmentInteractionListener listener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }

    /**
     * Arguments go into a Bundle so they survive the framework recreating the fragment through its
     * no-argument constructor.
     */
    public static TrackListFragment newInstance(int source, String token) {
        TrackListFragment fragment = new TrackListFragment();
        Bundle args = new Bundle();
        args.putInt("source", source);
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    public TrackListFragment() {
        apiService = SoundCloudClient.getService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run by now, so getActivity returns the host used for the adapter,
        // toasts and intents.
        context = getActivity();
        if (getArguments() != null) {
            source = getArguments().getInt("source");
            token = getArguments().getString("token");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_track, container, false);
        bindViews(view);
        // Every new view starts a fresh fetch. fetchTracks clears tracks in its callback, so the
        // list is not doubled.
        loadTracks();

        return view;
    }

    private void bindViews(View view) {
        loadingProgress = (ProgressBar) view.findViewById(R.id.loading_content);
        errorLayout = (LinearLayout) view.findViewById(R.id.layout_error);
        errorText = (TextView) view.findViewById(R.id.txt_error);
        retryButton = (Button) view.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTracks();
            }
        });
        errorLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.lvPosts);
        adapter = new TrackAdapter(context);
        // set content long click listener
        adapter.setOnItemLongClickListener(this);
        // set item click listener
        adapter.setOnItemClickListener(this);
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Page 1 is the page fetchTracks already shows, so the first onLoadMore passes 2 and
        // loadPage(1) adds tracks 10 to 19.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int page) {
                Log.d("AAA", String.format("Page %d / %d: ", page, pageCount));
                loadPage(page - 1);
            }
        });
        recyclerView.addItemDecoration(new DividerItemDecoration(context, null));
        // The list stays hidden until a fetch succeeds and showError(false, "") reveals it.
        showLoading(true);
    }

    private void showLoading(boolean isLoading) {
        if (isLoading) {
            recyclerView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Fullscreen errors always show the error layout, plus a toast when tracks are already held.
     * Inline errors show the list when tracks exist and the error layout otherwise. Messages
     * containing the 10000 ms timeout text are shortened.
     */
    private void showError(boolean fullscreen, String message) {
        loadingProgress.setVisibility(View.GONE);
        if (message.contains("after 10000ms")) message = "Internet slow";
        if (fullscreen) {
            errorLayout.setVisibility(View.VISIBLE);
            // Don't show list view or show error toast
            if (tracks.size() > 0) {
                showToast(message);
            } else {
                recyclerView.setVisibility(View.GONE);
                errorText.setText(message);
            }
        } else {
            if (tracks.size() > 0) {
                errorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                errorText.setText(message);
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private void loadTracks() {
        fetchTracks();
    }

    public void onFragmentInteraction() {
        Log.d("MainActivity", "onFragmentInteraction");
        // Forwards to the host only while attached; onDetach clears listener.
        if (listener != null) {
            listener.onFragmentInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("MainActivity", "onAttach");
        // The host must implement the callback interface; any other context makes attaching fail
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            Log.d("MainActivity", "OnFragmentInteractionListener");
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemLongClick(View view, int position) {
        Track track = tracks.get(position);
    }

    @Override
    public void onItemSelected(View view, int position) {
        Log.d("TAG", "TAG Tapped INOUT(IN)");
        // Without a network, only a toast is shown and the playlist is left as it was.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_no_network_connection, Toast.LENGTH_LONG).show();
        } else {
            // The playing entry of an earlier list may be another track at the same index
            if (PlaybackState.position < PlaybackState.playlist.size() && !PlaybackState.playlist
                    .get(PlaybackState.position).getPermalinkUrl().equals(tracks.get(position).getPermalinkUrl())) {
                PlaybackState.position = -1;
            }
            // Clearing before playTrack refills it keeps the playlist equal to this fragment's
            // shown tracks, so indexes in both lists match.
            PlaybackState.playlist.clear();
            playTrack(position);
            Log.d("TAG", "TAG Tapped INOUT(OUT)");
        }
    }

    private void playTrack(int position) {
        // The listed tracks: loadPage gave their stream URLs the client id that SongService replaces.
        PlaybackState.playlist.addAll(tracks.subList(0, adapter.getItemCount()));

        boolean serviceRunning = NetworkUtils.isServiceRunning(SongService.class.getName(), context);

        // For the same index as the current track: open the player if it is playing, resume
        // through PlayerServiceHelper if the service is running, otherwise start SongService and
        // notify the host.
        if (position == PlaybackState.position) { // Selected track is the current one
            if (PlaybackState.isPlaying) {
                Intent intent = new Intent(context, PlayerActivity.class);
                startActivity(intent);
            } else if (serviceRunning) {
                PlayerServiceHelper.play(context);
            } else {
                context.startService(new Intent(context, SongService.class));
                onFragmentInteraction();
            }
        } else { // Another track was selected
            // The new index and the cleared flag are stored before startPlayback, which either
            // starts SongService or steps the index back for playNext.
            PlaybackState.isPlaying = false;
            PlaybackState.position = position;
            startPlayback();
        }
    }

    /**
     * Whichever path runs, the host is notified, MainActivity refreshes its playing info and the
     * player page opens.
     */
    private void startPlayback() {
        if (!NetworkUtils.isServiceRunning(SongService.class.getName(), context)) {
            Intent intent = new Intent(context, SongService.class);
            context.startService(intent);
        } else {
            PlaybackState.position--; //previous, play current
            PlayerServiceHelper.playNext(context);
        }

        onFragmentInteraction();
        MainActivity.updatePlayingInfo();

        // Show Player page
        startActivity(new Intent(context, PlayerActivity.class));
    }

    private void fetchTracks() {
        if (!checkNetwork()) return;

        // A random id per request spreads calls over the pool. The callback captures the same id,
        // so a 401 removes exactly that one.
        String clientId = PlaybackState.randomClientId();
        Call<TrackListResponse> call = apiService.resolve(token, clientId);

        System.out.println("Start Querry");
        // Retrofit runs the request off the main thread and, on Android, delivers these callbacks
        // on the main thread, so they can touch views directly.
        call.enqueue(new Callback<TrackListResponse>() {

            @Override
            public void onResponse(Call<TrackListResponse> call, Response<TrackListResponse> response) {
                Log.d("AAA", "" + response.code());
                if (response.isSuccessful()) {
                    TrackListResponse result = response.body();
                    Log.d("AAA", "Total item: " + result.getTracks().size());
                    // A recreated view fetches the list again, in place of the one held
                    tracks.clear();
                    tracks.addAll(result.getTracks());
                    // pageCount must be set before loadPage runs, because loadPage compares the
                    // index against it.
                    pageCount = computePageCount();
                    // init again when query done
                    loadPage(0);
                    showError(false, "");
                } else {
                    // Drop the rejected client id
                    if (response.code() == 401) PlaybackState.clientIds.remove(clientId);
                    System.out.println("Querry Error");
                    showResponseError(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<TrackListResponse> call, Throwable e) {
                Log.e("ListTrack", e.toString());
                // Network failures, such as timeouts, get the fullscreen error.
                showError(true, e.toString());
            }
        });
    }

    /**
     * Ceiling division by ten: 25 tracks give 2 full pages plus 1, so 3; 30 tracks give 3; an
     * empty list gives 0, after which loadPage adds nothing.
     */
    private int computePageCount() {
        return tracks.size() % 10 == 0 ? tracks.size() / 10 : (tracks.size() / 10 + 1);
    }

    /**
     * Indexes below the last page add ten tracks, the last page adds the remainder, and any larger
     * index adds nothing, so scroll callbacks past the end have no effect. With 25 tracks, index 2
     * adds the 5 tracks at 20 to 24. Each added track gets a client_id from the pool appended to
     * its stream URL.
     */
    private void loadPage(int index) {
        if (index < pageCount - 1) {
            for (int i = 0; i < 10; i++) {
                Track item = tracks.get(index * 10 + i);
                item.setStreamUrl(item.getStreamUrl() + "?client_id=" + PlaybackState.randomClientId());
                adapter.addItem(item);
            }
        } else if (index == pageCount - 1) {
            for (int i = 0; i < tracks.size() - index * 10; i++) {
                Track item = tracks.get(index * 10 + i);
                item.setStreamUrl(item.getStreamUrl() + "?client_id=" + PlaybackState.randomClientId());
                adapter.addItem(item);
            }
        }
    }

    private void showResponseError(ResponseBody response) {
        try {
            // The body can only be read once
            String message = response.string();
            Log.d("ListHomeFragment", "Querry Error: " + message);
            // A server error body is shown fullscreen, so with no tracks held it replaces the
            // list.
            showError(true, message);
        } catch (IOException e) {
            e.printStackTrace();
            showError(true, e.toString());
        }
    }

    /**
     * Without a network, the user gets both a toast and the inline error, and no request is made.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showToast(context.getString(R.string.msg_no_network_connection));
            showError(false, context.getString(R.string.msg_no_network_connection));
            return false;
        }
        return true;
    }
}
