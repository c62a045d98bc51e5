/*
 * Binds billing plans to rows that show the plan name and its discounted price. The price is
 * formatted with a fixed two-decimal pattern and an HTML-entity prefix.
 */
package com.valravia.radiusandroid.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.models.BillingPlan;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class BillingPlanAdapter extends GeneralAdapter<BillingPlan, BillingPlanAdapter.ViewHolder> {

    public BillingPlanAdapter(Context context, List<BillingPlan> data) {
        super(context, R.layout.adapter_billing_plan, data);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final BillingPlan billingPlan) {
        holder.name.setText(billingPlan.getName());
        holder.setCustomPrice(billingPlan);
    }


    protected static class ViewHolder extends GeneralAdapter.ViewHolder {
        private static final String patternPrice = "&#36;&#32;";
        /**
         * The symbols are set explicitly so the decimal separator is '.' whatever the device
         * locale. The pattern has no grouping, so the ',' setting never appears in the output.
         */
        private static final DecimalFormat decimalFormat = getDecimalFormat();

        TextView name;
        TextView price;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name_billing_plan);
            price = (TextView) view.findViewById(R.id.price_billing_plan);
        }

        private static DecimalFormat getDecimalFormat() {
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator(',');

            // The # integer digit is optional and .00 forces two decimals: 12.5 becomes "12.50",
            // 1234.5 becomes "1234.50", and 0.5 becomes ".50".
            return new DecimalFormat("#.00", dfs);
        }

        @SuppressWarnings("deprecation")
        public void setCustomPrice(BillingPlan billingPlan) {
            // The entity prefix is concatenated before parsing, so Html.fromHtml converts it into
            // literal characters in front of the formatted amount.
            Spanned html = Html.fromHtml(patternPrice + decimalFormat.format(billingPlan.numberPriceWithDiscount()));

            price.setText(html);
        }
    }
}
