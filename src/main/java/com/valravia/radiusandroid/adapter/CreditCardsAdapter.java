package com.valravia.radiusandroid.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.models.CreditCard;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows saved credit cards as rows with a Picasso-loaded image and the getLast_four text, treating
 * CreditCard.CREDIT_CARD_DEFAULT as a special entry shown with its nonce text and the platform add
 * icon. When a listener is supplied, each row's delete icon asks the listener to delete the card.
 * The row's card is passed to the inherited remove only on a confirmed result. Without a listener,
 * rows are display-only.
 */
public class CreditCardsAdapter extends GeneralAdapter<CreditCard, CreditCardsAdapter.ViewHolder> {

    private OnInteractionListener listener;

    public CreditCardsAdapter(Context context, OnInteractionListener listener, List<CreditCard> data) {
        super(context, R.layout.credit_card_list_item, data);

        this.listener = listener;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final CreditCard creditCard) {
        // Equality with the default card, not a null check, picks the branch. For that entry no
        // image URL is loaded.
        if (!creditCard.equals(CreditCard.CREDIT_CARD_DEFAULT)) {
            holder.tvName.setText(creditCard.getLast_four());
            Picasso.with(context).load(creditCard.getImageUrl()).into(holder.ccImage);
        } else {
            holder.tvName.setText(creditCard.getPaymentMethodNonce());
            holder.ccImage.setImageResource(android.R.drawable.ic_input_add);
        }

        // The listener is fixed at construction, so every row of one adapter takes the same branch
        // and recycled rows never need the icon's visibility reset.
        if (listener != null) {
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View View) {
                    listener.deleteCreditCard(creditCard, new CallBack(){
                        @Override
                        public void execute(Object object) {
                            // Anything but Boolean true, including null or a non-Boolean, leaves
                            // the row in place.
                            if (object instanceof Boolean && (Boolean) object) {
                                remove(creditCard);
                            }
                        }
                    });
                }
            });
        } else {
            // Display-only mode clears the container background and hides the delete icon; GONE
            // also removes the icon from the layout.
            int transparency = context.getResources().getColor(android.R.color.transparent);
            holder.container.setBackgroundColor(transparency);

            holder.imgDelete.setVisibility(View.GONE);
        }
    }

    protected static class ViewHolder extends GeneralAdapter.ViewHolder {
        LinearLayout container;
        TextView tvName;
        ImageView ccImage;
        ImageView imgDelete;

        public ViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.container);
            tvName = (TextView) view.findViewById(R.id.cc_text1);
            ccImage = (ImageView) view.findViewById(R.id.cc_image);
            imgDelete = (ImageView) view.findViewById(R.id.img_delete);
        }
    }

    public interface OnInteractionListener {
        void deleteCreditCard(CreditCard creditCard, final CallBack callBack);
    }
}
