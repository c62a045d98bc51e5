/*
 * Generic RecyclerView adapter that keeps the caller's list itself rather than a copy, so row
 * positions are indexes into that list and edits made through remove, clear or addAll are seen by
 * whoever passed it in. Subclasses only supply a holder for an inflated row and bind one typed
 * item to it.
 */
package com.valravia.radiusandroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.List;

/**
 * Base of the app's adapters: inflates one row layout and binds each item of its list to a view
 * holder that the subclass makes.
 */
public abstract class GeneralAdapter<T, VH extends GeneralAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    private int idLayout;
    private List<T> data;

    public GeneralAdapter(Context context, int idLayout, List<T> data) {
        this.context = context;
        this.idLayout = idLayout;
        this.data = data;
    }

    protected abstract VH onCreateViewHolder(View view);

    protected abstract void onBindViewHolder(VH holder, T item);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's params are resolved.
        return onCreateViewHolder(LayoutInflater.from(context).inflate(idLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public int getIdLayout() {
        return idLayout;
    }

    public List<T> getData() {
        return data;
    }

    public void remove(T item) {
        // Removes the first element equal to item by equals; each change then calls
        // notifyDataSetChanged, which redraws every row.
        data.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

        public View getView() {
            return itemView;
        }
    }

    /**
     * One-method callback that EmergencyContactFragment receives with a delete request and calls
     * once the delete succeeds.
     */
    public interface CallBack {
        void execute(Object params);
    }
}
