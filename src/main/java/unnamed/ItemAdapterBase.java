/*
 * Forwards every RecyclerView adapter call to a wrapped ItemAdapter, which holds the items, view
 * types and binding while subclasses only fix the item type. One of the wrap methods must run
 * before the RecyclerView uses this adapter, because counts, view types and binding dereference
 * itemAdapter without a null check. Observer registration is mirrored onto the wrapped adapter so
 * its change notifications reach the RecyclerView.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class ItemAdapterBase<Item extends ItemBase> extends RecyclerView.Adapter implements ItemAdapterProvider<Item> {
	private ItemAdapter<Item> itemAdapter;

	/**
	 * Stores the given adapter, passes this one to its registerAdapter, and returns this so
	 * wrapping can be chained onto construction.
	 */
	public ItemAdapterBase wrap(ItemAdapter adapter) {
		this.itemAdapter = adapter;
		itemAdapter.registerAdapter(this);
		return this;
	}

	/**
	 * Works like the other wrap, but takes the ItemAdapter from a provider, such as another
	 * ItemAdapterBase.
	 */
	public ItemAdapterBase wrap(ItemAdapterProvider itemAdapterProvider) {
		this.itemAdapter = itemAdapterProvider.getItemAdapter();
		itemAdapter.registerAdapter(this);
		return this;
	}

	@Override
	public void registerAdapterDataObserver(final RecyclerView.AdapterDataObserver adapterDataObserver) {
		super.registerAdapterDataObserver(adapterDataObserver);
		// Observers registered before wrap reach only the base class and are not copied to the
		// wrapped adapter later.
		if (itemAdapter != null) {
			itemAdapter.registerAdapterDataObserver(adapterDataObserver);
		}
	}

	@Override
	public void unregisterAdapterDataObserver(final RecyclerView.AdapterDataObserver adapterDataObserver) {
		super.unregisterAdapterDataObserver(adapterDataObserver);
		if (itemAdapter != null) {
			itemAdapter.unregisterAdapterDataObserver(adapterDataObserver);
		}
	}

	@Override
	public int getItemViewType(final int position) {
		return itemAdapter.getItemViewType(position);
	}

	@Override
	public long getItemId(int position) {
		return itemAdapter.getItemId(position);
	}

	@Override
	public ItemAdapter<Item> getItemAdapter() {
		return itemAdapter;
	}

	@Override
	public int getItemCount() {
		return itemAdapter.getItemCount();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		return itemAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		itemAdapter.onBindViewHolder(holder, position);
	}


	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, final List payloads) {
		itemAdapter.onBindViewHolder(holder, position, payloads);
	}

	/**
	 * The flag is set both here, where RecyclerView reads it, and on the wrapped adapter that
	 * supplies the ids.
	 */
	@Override
	public void setHasStableIds(final boolean hasStableIds) {
		super.setHasStableIds(hasStableIds);
		itemAdapter.setHasStableIds(hasStableIds);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		itemAdapter.onViewRecycled(holder);
	}

	@Override
	public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
		return itemAdapter.onFailedToRecycleView(holder);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		itemAdapter.onViewDetachedFromWindow(holder);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		itemAdapter.onViewAttachedToWindow(holder);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		itemAdapter.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		itemAdapter.onDetachedFromRecyclerView(recyclerView);
	}

	/**
	 * A null iterable adds nothing. Each item goes through addItem, so a subclass overriding it
	 * sees every item.
	 */
	public void addItems(final Iterable<Item> items) {
		if (items != null) {
			for (Item item : items) {
				addItem(item);
			}
		}
	}

	public void addItem(Item item) {
		itemAdapter.addItem(item);
	}
}
