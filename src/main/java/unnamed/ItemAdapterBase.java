package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class ItemAdapterBase<Item extends ItemBase> extends RecyclerView.Adapter implements ItemAdapterProvider<Item> {
	private ItemAdapter<Item> itemAdapter;

	public ItemAdapterBase wrap(ItemAdapter adapter) {
		this.itemAdapter = adapter;
		itemAdapter.registerAdapter(this);
		return this;
	}

	public ItemAdapterBase wrap(ItemAdapterProvider itemAdapterProvider) {
		this.itemAdapter = itemAdapterProvider.getItemAdapter();
		itemAdapter.registerAdapter(this);
		return this;
	}

	@Override
	public void a(final RecyclerView.AdapterDataObserver adapterDataObserver) {
		super.a(adapterDataObserver);
		if (itemAdapter != null) {
			itemAdapter.a(adapterDataObserver);
		}
	}

	@Override
	public void b(final RecyclerView.AdapterDataObserver adapterDataObserver) {
		super.b(adapterDataObserver);
		if (itemAdapter != null) {
			itemAdapter.b(adapterDataObserver);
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

	@Override
	public void setHasStableIds(final boolean hasStableIds) {
		itemAdapter.setHasStableIds(hasStableIds);
	}

	@Override
	public void a(RecyclerView.ViewHolder holder) {
		itemAdapter.a(holder);
	}

	@Override
	public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
		return itemAdapter.onFailedToRecycleView(holder);
	}

	@Override
	public void d(RecyclerView.ViewHolder holder) {
		itemAdapter.d(holder);
	}

	@Override
	public void c(RecyclerView.ViewHolder holder) {
		itemAdapter.c(holder);
	}

	@Override
	public void a(RecyclerView recyclerView) {
		itemAdapter.a(recyclerView);
	}

	@Override
	public void b(RecyclerView recyclerView) {
		itemAdapter.b(recyclerView);
	}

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
