/*
 * Runs the app's track list against the SoundCloud stub under Robolectric and checks what the list
 * shows and what a tap sets going. Every test begins with Host.start(), so the stub, the broadcast
 * manager and PlaybackState are fresh. Most tests open MainActivity through Host.launch and read
 * rows through row(), which scrolls first because the list holds views only for rows near the
 * screen. The titles and counts asserted come from the stub's playlist.json.
 */
package unnamed;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalteno.edm.activity.MainActivity;
import com.dalteno.edm.activity.PlayerActivity;
import com.dalteno.edm.service.SongService;
import com.dalteno.edmmusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import stubs.SoundCloudStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackListTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.lvPosts);
    }

    /**
     * scrollToPosition only asks for a layout, so the wait lets the main looper run it before the
     * holder is read. A position that never appears times out after Host's ten seconds.
     */
    private static String row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        Host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.txtTitle)).getText() + " - " + ((TextView) row.findViewById(R.id.txtUser)).getText();
    }

    @Test
    public void startListsTheFirstPageOfThePlaylist() throws Exception {
        RecyclerView list = list(Host.launch());
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Neon Skyline - Lumen Vale", row(list, 0));
    }

    @Test
    public void scrollingNearTheEndAddsTheNextPageThenTheLastThree() throws Exception {
        RecyclerView list = list(Host.launch());
        // Scrolling to row 9, the end of the first page, is followed by a wait for 20 items.
        // Scrolling to row 19 is then followed by a wait for 23, so the last page holds three.
        assertEquals("Sunrise Protocol - Kairo", row(list, 9));
        Host.runUntil(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("Golden Hour Rave - Kairo", row(list, 19));
        Host.runUntil(() -> list.getAdapter().getItemCount() == 23);
        assertEquals("Last Dance Tonight - Nova Kid", row(list, 22));
    }

    @Test
    public void noNetworkShowsTheMessageAndRetryLoadsOnceItIsBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network info is saved first so it can be put back for the retry, and null makes the
        // app see no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No wait comes before these checks, so the message must already be set when setup()
        // returns.
        assertEquals(context.getString(R.string.msg_no_network_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.msg_no_network_connection), ((TextView) activity.findViewById(R.id.txt_error)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_content).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.btn_retry).performClick();
        Host.runUntil(() -> list(activity).getAdapter().getItemCount() == 10);
    }

    @Test
    public void aRecreatedListHoldsTheTracksOnceWithOneClientIdEach() throws Exception {
        MainActivity activity = Host.launch();
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.container);
        // Detach and attach in turn, each committed at once, so the fragment's view is torn down
        // and built again in the same activity.
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        Host.runUntil(() -> list(activity).getChildCount() > 0);
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Splitting on client_id= gives 2 parts only when the parameter appears once:
        // a?client_id=X gives 2, while a?client_id=X&client_id=X gives 3.
        assertEquals(2, PlaybackState.playlist.get(0).getStreamUrl().split("client_id=").length);
        assertEquals("Neon Skyline - Lumen Vale", row(list(activity), 0));
    }

    @Test
    public void anUnknownPlaylistShowsTheServersMessage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stub answers 404 for any URL but its playlist's permalink, and the assertion below
        // expects the response body shown exactly as sent.
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.container, TrackListFragment.newInstance(0, "https://soundcloud.com/nobody/sets/none")).commitNow();
        TextView error = activity.findViewById(R.id.txt_error);
        Host.runUntil(() -> error.getText().length() > 0);
        assertEquals("{\"errors\":[{\"error_message\":\"404 - Not Found\"}]}", error.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void aFailedConnectionShowsItsMessageAndRetryLoadsAgain() throws Exception {
        InetSocketAddress address = Host.stub.getAddress();
        // Stopping the stub makes requests to its port fail to connect. The address is saved so a
        // server can come back on the same port, which the app's URL still names.
        Host.stub.stop(0);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView error = activity.findViewById(R.id.txt_error);
            Host.runUntil(() -> error.getText().length() > 0);
            assertTrue(error.getText().toString(), error.getText().toString().contains("Failed to connect"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_error).getVisibility());

            Host.stub = SoundCloudStub.start(address.getPort());
            activity.findViewById(R.id.btn_retry).performClick();
            Host.runUntil(() -> list(activity).getAdapter().getItemCount() == 10);
            assertEquals(View.GONE, activity.findViewById(R.id.layout_error).getVisibility());
            assertEquals(View.VISIBLE, list(activity).getVisibility());
        } finally {
            // Runs whether or not the test passed, so the tests after it keep a stub on the port
            // the app uses.
            if (Host.stub.getAddress() == null) {
                Host.stub = SoundCloudStub.start(address.getPort());
            }
        }
    }

    @Test
    public void tappingATrackFillsThePlaylistStartsTheServiceAndOpensThePlayer() throws Exception {
        MainActivity activity = Host.launch();
        list(activity).findViewHolderForAdapterPosition(3).itemView.performClick();

        // Tapping row 3 copies the whole first page of ten into PlaybackState and sets its
        // position to the tapped index.
        assertEquals(10, PlaybackState.playlist.size());
        assertEquals(3, PlaybackState.position);
        assertEquals(SongService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // txtPlaying is read on MainActivity itself, because Robolectric only records the player
        // screen's intent and does not start it.
        assertEquals("Pulse of the City - Aerial Mode", ((TextView) activity.findViewById(R.id.txtPlaying)).getText().toString());
    }

    @Test
    public void tappingTheCurrentTrackAgain() throws Exception {
        MainActivity activity = Host.launch();
        // The same view is tapped three times. Each check takes the recorded service or activity
        // off the list, so a null means that tap started none.
        View first = list(activity).findViewHolderForAdapterPosition(0).itemView;

        // Not playing, no service: it is started, and the player screen stays closed.
        first.performClick();
        assertEquals(SongService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Playing: only the player screen opens.
        PlaybackState.isPlaying = true;
        first.performClick();
        assertNull(shadowOf(context).getNextStartedService());
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Another list's track plays at that index: the tapped one is started.
        PlaybackState.playlist.set(0, PlaybackState.playlist.get(1));
        first.performClick();
        assertEquals(SongService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aLongPressDoesNotPlay() throws Exception {
        MainActivity activity = Host.launch();
        list(activity).findViewHolderForAdapterPosition(2).itemView.performLongClick();
        assertTrue(PlaybackState.playlist.isEmpty());
        assertNull(shadowOf(context).getNextStartedService());
    }
}
