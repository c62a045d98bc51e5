package com.valravia.radiusandroid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Lets any GeneralAdapter drive a Spinner. The ArrayAdapter receives the wrapped adapter's layout
 * and data, and both the closed view and the drop-down rows are built by delegating holder
 * creation and binding to it.
 */
public class GeneralSpinnerAdapter<T, VH extends GeneralAdapter.ViewHolder> extends ArrayAdapter<T> {

    private GeneralAdapter<T, VH> generalAdapter;

    public GeneralSpinnerAdapter(Context context, GeneralAdapter<T, VH> generalAdapter) {
        super(context, generalAdapter.getIdLayout(), generalAdapter.getData());

        this.generalAdapter = generalAdapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {
        VH holder;

        // A new holder is made only when no view is recycled. A recycled view carries its holder
        // as the tag set below, so the cast assumes every convertView came from this method.
        if (convertView == null) {
            holder = generalAdapter.onCreateViewHolder(parent, generalAdapter.getIdLayout());
        } else {
            holder = (VH) convertView.getTag();
        }
        generalAdapter.onBindViewHolder(holder, position);

        final View view = holder.getView();
        view.setTag(holder);

        return view;
    }
}
