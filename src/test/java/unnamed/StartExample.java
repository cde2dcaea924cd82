/*
 * Launches whatever activity the manifest names as launcher, after Host.start() has pointed the
 * app at the stub, and waits until the list shows a row. It then prints every track's title and
 * user. Each row is built and bound afresh through the adapter, so rows off the screen are printed
 * too.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalteno.edmmusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app's launcher activity against the SoundCloud stub and prints the rows of
 * its list, as the list's adapter makes them. Not a test; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.start();
        Context context = RuntimeEnvironment.getApplication();
        // Goes through the package manager, so the launcher named in the manifest is run with its
        // own launch intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        RecyclerView list = activity.findViewById(R.id.lvPosts);
        Host.runUntil(() -> list.getChildCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The item count covers the adapter's whole list, while the child count covers only the
        // rows laid out on screen, which can be fewer.
        System.out.println(adapter.getItemCount() + " tracks listed, " + list.getChildCount() + " on the screen:");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            System.out.println((i + 1) + ". " + ((TextView) row.itemView.findViewById(R.id.txtTitle)).getText()
                    + " - " + ((TextView) row.itemView.findViewById(R.id.txtUser)).getText());
        }
    }
}
