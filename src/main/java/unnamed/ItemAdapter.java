/*
 * Keeps items in insertion order and reports each addition to the registered ItemAdapterBase so
 * the list shows it. Subclasses make and bind the view holders.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the items and makes their rows. An ItemAdapterBase wraps it, forwards its adapter calls
 * here and is told of each added item.
 */
public abstract class ItemAdapter<Item extends ItemBase> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Item> items = new ArrayList<>();
    private ItemAdapterBase<Item> adapter;

    public void registerAdapter(ItemAdapterBase<Item> adapter) {
        this.adapter = adapter;
    }

    public void addItem(Item item) {
        items.add(item);
        // registerAdapter must have run first. The index sent is the new item's, which is always
        // the last one.
        adapter.notifyItemInserted(items.size() - 1);
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
