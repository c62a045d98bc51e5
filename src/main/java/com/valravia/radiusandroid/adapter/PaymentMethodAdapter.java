package com.valravia.radiusandroid.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.radiusandroid.R;

import java.util.Arrays;

/**
 * Shows a fixed menu of payment options, one row per PaymentMethod constant in declaration order.
 * It reuses the credit card row layout with the delete icon hidden.
 */
public class PaymentMethodAdapter extends GeneralAdapter<PaymentMethodAdapter.PaymentMethod, PaymentMethodAdapter.ViewHolder> {

    public PaymentMethodAdapter(Context context) {
        // Arrays.asList gives a fixed-size list, so the row count always equals the number of enum
        // constants.
        super(context, R.layout.credit_card_list_item, Arrays.asList(PaymentMethod.values()));
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, PaymentMethod item) {
        // Each constant stores resource ids, not text, so the name is resolved through the context
        // at bind time and follows the current locale's strings.
        holder.tvName.setText(context.getString(item.getIdName()));
        holder.ccImage.setImageResource(item.getIdPicture());
        holder.imgDelete.setVisibility(View.GONE);
    }

    /**
     * Adding a constant with a string id and a drawable id adds a row here, since the adapter's
     * data is built from values().
     */
    public enum PaymentMethod {
        CREDIT_CARD(R.string.credit_card_name, R.drawable.ic_payment_black_24dp),
        PROMO_CODE(R.string.prompt_promo_code, R.drawable.ic_local_offer_black),
        PAYPAL(R.string.paypal_name, R.drawable.ic_paypal);

        private int idName;
        private int idPicture;

        PaymentMethod(int idName, int idPicture) {
            this.idName = idName;
            this.idPicture = idPicture;
        }

        public int getIdName() {
            return idName;
        }

        public int getIdPicture() {
            return idPicture;
        }
    }

    protected static class ViewHolder extends GeneralAdapter.ViewHolder {
        TextView tvName;
        ImageView ccImage;
        ImageView imgDelete;

        public ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.cc_text1);
            ccImage = (ImageView) view.findViewById(R.id.cc_image);
            imgDelete = (ImageView) view.findViewById(R.id.img_delete);
        }
    }
}
