package com.valravia.radiusandroid.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.models.BTSubscription;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Renders subscriptions with the plan name and a date or status column, and lets active ones be
 * cancelled through the listener. Active subscriptions show the next billing date, or the
 * formatted expiry date when no next date exists, plus a delete icon. Inactive ones show their
 * status with the icon hidden. A confirmed cancellation only updates the row's views through
 * ViewHolder.cancelSubscription.
 */
public class SubscriptionsAdapter extends GeneralAdapter<BTSubscription, SubscriptionsAdapter.ViewHolder> {

    private static final String TAG = "SubscriptionsAdapter";
    /**
     * Formats only the expiry-date fallback, using the device's default time zone and locale, and
     * yields year, month and day joined by hyphens.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private OnInteractionListener listener;

    public SubscriptionsAdapter(Context context, OnInteractionListener listener, List<BTSubscription> data) {
        super(context, R.layout.subscription_list_item, data);

        this.listener = listener;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(final ViewHolder viewHolder, final BTSubscription subscription) {
        viewHolder.txtNamePlan.setText(subscription.getPlanName());
        // This text is replaced in both branches below and only stands until then.
        viewHolder.txtNextBillingDate.setText(subscription.getNextBillingDate());

        if (subscription.isActive()) {
            if (subscription.isNextBillingDateNull()) viewHolder.txtNextBillingDate.setText(dateFormat.format(subscription.getExpiredDate()));
            else viewHolder.txtNextBillingDate.setText(subscription.getNextBillingDate());
            viewHolder.imgDelete.setVisibility(View.VISIBLE);
            // The handler is reset on every active bind so a recycled row acts on its current
            // subscription. viewHolder is final because the callback reaches it after this method
            // returns.
            viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.deleteSubscription(subscription, new CallBack() {
                        @Override
                        public void execute(Object params) {
                            if (params instanceof Boolean && (Boolean) params) {
                                viewHolder.cancelSubscription();
                            }
                        }
                    });
                }
            });
        } else {
            viewHolder.txtNextBillingDate.setText(subscription.getStatus());
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            viewHolder.imgDelete.setVisibility(View.INVISIBLE);
        }
    }

    public interface OnInteractionListener {
        void deleteSubscription(BTSubscription subscription, final CallBack callBack);
    }

    protected static class ViewHolder extends GeneralAdapter.ViewHolder {

        TextView txtNamePlan;
        TextView lblNextBillingDate;
        TextView txtNextBillingDate;
        ImageView imgDelete;

        public ViewHolder(View view) {
            super(view);

            txtNamePlan = (TextView) view.findViewById(R.id.txt_name_plan);
            lblNextBillingDate = (TextView) view.findViewById(R.id.lbl_next_billing_date);
            txtNextBillingDate = (TextView) view.findViewById(R.id.txt_next_billing_date);
            imgDelete = (ImageView) view.findViewById(R.id.img_delete);
        }

        /**
         * Changes only this row's views and leaves the subscription object untouched, so a later
         * bind of the same item redraws the row from the subscription's own state.
         */
        public void cancelSubscription() {
            txtNextBillingDate.setText("Canceled");
            imgDelete.setVisibility(View.INVISIBLE);
        }
    }
}
