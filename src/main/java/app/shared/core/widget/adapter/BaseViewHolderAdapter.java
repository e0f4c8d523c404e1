/*
 * Subclasses supply a layout id and a holder for each view type. onCreateViewHolder inflates that
 * layout and passes the view to createViewHolder, and onBindViewHolder gives each holder the item
 * at its position. items is the only data store; clear and addItems change it and refresh the
 * whole list.
 */
package app.shared.core.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter of items, each shown by the ViewHolder made for the layout of its view type.
 */
public abstract class BaseViewHolderAdapter<T> extends RecyclerView.Adapter<ViewHolder<T>> {
    public final List<T> items = new ArrayList<>();

    public abstract int getItemLayout(Context context, int viewType);

    public abstract ViewHolder<T> createViewHolder(View view, int viewType);

    @Override
    public ViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // False leaves attaching to the RecyclerView; the parent is passed only so the layout
        // params are read correctly.
        View view = LayoutInflater.from(context).inflate(getItemLayout(context, viewType), parent, false);
        return createViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder<T> holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<T> page) {
        // A null page leaves both the items and the view untouched.
        if (page != null) {
            items.addAll(page);
            notifyDataSetChanged();
        }
    }
}
