/*
 * Watches a RecyclerView with a LinearLayoutManager and asks a subclass for more data as the user
 * nears the end of the list. Each scroll reads the visible, total and first-visible counts. While
 * a load is pending, it waits for the total to grow. Once the end is within visibleThreshold
 * items, it advances currentPage and calls onLoadMore.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

	public static String TAG = EndlessScrollListener.class.getSimpleName();

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 1;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    private LinearLayoutManager layoutManager;
	int totalItemCount;
	int firstVisibleItem;
	int visibleItemCount;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		visibleItemCount = recyclerView.getChildCount();
		totalItemCount = layoutManager.getItemCount();
		firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: with 30 items, 8 on screen and the first visible at 18, 30 - 8 = 22 is at most
        // 18 + 5 = 23, so page 2 is requested. If a load adds no items, loading stays true and no
        // further page is requested.
        if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
            // End has been reached
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

	public abstract void onLoadMore(int page);

}
