/*
 * Builds the track list adapter by wrapping an anonymous ItemAdapter that inflates item_track rows
 * and fills them from each Track. The click listeners are attached once per view holder, when it
 * is created. They look up the holder's position at click time, so they stay right as rows are
 * recycled or moved. Both listeners must be set before the first tap or long press reaches a row.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalteno.edmmusic.R;

/**
 * The rows of the track list: each shows a track's title and its user's name. A tap on a row goes
 * to the OnItemClickListener, a long press to the OnItemLongClickListener.
 */
public class TrackAdapter extends ItemAdapterBase<Track> {
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public TrackAdapter(final Context context) {
        wrap(new ItemAdapter<Track>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_track, parent, false);
                // An anonymous subclass, because RecyclerView.ViewHolder is abstract. It needs no
                // fields, since onBindViewHolder looks up the text views each time.
                final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
                };
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition reads the position when the click happens, not when
                        // the holder was made. It can be RecyclerView.NO_POSITION while the row is
                        // being removed.
                        onItemClickListener.onItemSelected(v, holder.getAdapterPosition());
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Read from the wrapped adapter's own item list by position.
                Track track = getItem(position);
                ((TextView) holder.itemView.findViewById(R.id.txtTitle)).setText(track.getTitle());
                ((TextView) holder.itemView.findViewById(R.id.txtUser)).setText(track.getUser().getUsername());
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
