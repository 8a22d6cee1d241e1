package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.driver.R;

import java.util.ArrayList;

/**
 * The lists' adapters: rows of one layout (name, optional second line, placeholder art) over a list
 * the caller keeps filling, an optional progress footer while paging, and a filter by name.
 * Positions are those of the shown (filtered) items.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    protected final ArrayList<T> list;
    protected ArrayList<T> shown;
    private final int layout, art;
    private boolean footer;

    // The list is read on the main thread only, where the callers change it.
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence query, FilterResults results) {
            shown = list;
            if (!TextUtils.isEmpty(query)) {
                String q = query.toString().toLowerCase();
                shown = new ArrayList<>();
                for (T item : list)
                    if (String.valueOf(name(item)).toLowerCase().contains(q)) shown.add(item);
            }
            notifyDataSetChanged();
        }
    };

    protected ItemAdapter(ArrayList<T> list, int layout, int art, boolean footer) {
        this.list = shown = list;
        this.layout = layout;
        this.art = art;
        this.footer = footer;
    }

    protected abstract String name(T item);

    /** The row's second line; none when null. */
    protected String sub(T item) {
        return null;
    }

    /** Sets up a row's taps and buttons. */
    protected void bind(View row, T item, int position) {
    }

    public T getItem(int position) {
        return shown.get(position);
    }

    /** The index in the whole list of a shown item. */
    protected int index(int position) {
        return list.indexOf(shown.get(position));
    }

    public boolean isFooter(int position) {
        return footer && position == shown.size();
    }

    public void hideFooter() {
        footer = false;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return shown.size() + (footer && !shown.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(type == 1 ? R.layout.row_footer : layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFooter(position)) return;
        T item = shown.get(position);
        View row = holder.itemView;
        ((ImageView) row.findViewById(R.id.iv_art)).setImageResource(art);
        ((TextView) row.findViewById(R.id.tv_name)).setText(name(item));
        TextView sub = row.findViewById(R.id.tv_sub);
        sub.setText(sub(item));
        sub.setVisibility(sub(item) == null ? View.GONE : View.VISIBLE);
        bind(row, item, position);
    }
}
