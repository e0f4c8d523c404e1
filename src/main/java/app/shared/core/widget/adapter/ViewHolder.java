/*
 * Keeps the view's context and its adapter, and records the item last bound; subclasses extend
 * bind to fill their views.
 */
package app.shared.core.widget.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows one item of a list.
 */
public class ViewHolder<T> extends RecyclerView.ViewHolder {
    public final Context context;
    public final RecyclerView.Adapter adapter;
    public T item;

    public ViewHolder(View view, RecyclerView.Adapter adapter) {
        super(view);
        this.context = view.getContext();
        this.adapter = adapter;
    }

    public void bind(T item, int position) {
        this.item = item;
    }

    /**
     * Formats a string resource with args through the context of the item's view.
     */
    public String getString(int resId, Object... args) {
        return context.getString(resId, args);
    }
}
