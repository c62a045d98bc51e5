package com.valravia.radiusandroid.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.models.EmergencyContact;

import java.util.List;

/**
 * Lists emergency contacts by full name, each row offering an edit icon and a delete icon that
 * hand the contact to the listener. Deletion is asynchronous: the listener reports its result
 * through a CallBack. The row's contact is passed to the inherited remove only when that result is
 * Boolean true.
 */
public class EmergencyContactAdapter extends GeneralAdapter<EmergencyContact, EmergencyContactAdapter.ViewHolder> {

    private OnInteractionListener listener;

    public EmergencyContactAdapter(Context context, OnInteractionListener listener, List<EmergencyContact> emergencyContacts) {
        super(context, R.layout.row_emgcy_contact, emergencyContacts);

        this.listener = listener;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final EmergencyContact emergencyContact) {
        holder.rank.setText(emergencyContact.fullName());
        // Click handlers are reattached on every bind so a recycled row always acts on the contact
        // it currently shows.
        holder.imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is dereferenced without a null check here and in the delete handler
                // below, so taps need the adapter built with a non-null listener.
                listener.editContact(emergencyContact);
            }
        });
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.deleteContact(emergencyContact, new CallBack(){
                    @Override
                    public void execute(Object object) {
                        // A false, null or non-Boolean result keeps the contact listed.
                        if (object instanceof Boolean && (Boolean) object) {
                            remove(emergencyContact);
                        }
                    }
                });
            }
        });
    }

    public interface OnInteractionListener {
        void editContact(EmergencyContact contact);
        void deleteContact(EmergencyContact contact, final CallBack callBack);
    }


    protected static class ViewHolder extends GeneralAdapter.ViewHolder {
        TextView rank;
        ImageView imgView;
        ImageView imgDelete;

        public ViewHolder(View view) {
            super(view);
            rank = (TextView) view.findViewById(R.id.row_text_field_emgcy);
            imgView = (ImageView) view.findViewById(R.id.img_view);
            imgDelete = (ImageView) view.findViewById(R.id.img_delete);
        }
    }
}
