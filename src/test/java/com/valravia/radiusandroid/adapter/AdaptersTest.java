/*
 * Binds single rows of BillingPlanAdapter, SubscriptionsAdapter and CreditCardsAdapter outside any
 * RecyclerView, using data parsed from JSON through the app's GSON. row creates a holder under a
 * plain FrameLayout and binds one position, so each call yields a new view. text reads one
 * TextView of that view by id.
 */
package com.valravia.radiusandroid.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valravia.radiusandroid.AppTest;
import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.models.BTSubscription;
import com.valravia.radiusandroid.models.BillingPlan;
import com.valravia.radiusandroid.models.CreditCard;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.valravia.radiusandroid.http.FactoryService.GSON;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;

public class AdaptersTest extends AppTest {

    /** Rule: BillingPlanAdapter's price is the price less the discount, with two decimals. */
    @Test
    public void billingPlanPrice() {
        // Second plan: 99 less a discount of 10 gives 89, printed with two decimals as 89.00.
        GeneralAdapter a = new BillingPlanAdapter(getApplication(), asList(GSON.fromJson("[{price:9.99},{price:99,discount:10}]", BillingPlan[].class)));
        assertEquals("$ 9.99", text(row(a, 0), R.id.price_billing_plan));
        assertEquals("$ 89.00", text(row(a, 1), R.id.price_billing_plan));
    }

    /** Rule: SubscriptionsAdapter: active rows show the next date, else the expiry date, with delete; inactive ones the status, without. */
    @Test
    public void subscriptionRows() {
        // The second row has no next billing date, so its expiry date is shown with the time part
        // dropped.
        GeneralAdapter a = new SubscriptionsAdapter(getApplication(), null, asList(GSON.fromJson("[{status:Active,nextBillingDate:'2030-02-01'},"
                + "{status:Active,expiredDate:'2030-03-04T10:00:00'},{status:Canceled,nextBillingDate:'2030-02-01'}]", BTSubscription[].class)));
        String[] shown = {"2030-02-01", "2030-03-04", "Canceled"};
        for (int i = 0; i < 3; i++) {
            assertEquals(shown[i], text(row(a, i), R.id.txt_next_billing_date));
            // Only the two Active rows keep the delete icon; the Canceled row hides it as
            // INVISIBLE, not GONE.
            assertEquals(i < 2 ? View.VISIBLE : View.INVISIBLE, row(a, i).findViewById(R.id.img_delete).getVisibility());
        }
    }

    /** Rule: CreditCardsAdapter: the default row's label, read-only rows without delete, removal only on a true callback. */
    @Test
    public void creditCardRows() {
        List<CreditCard> cards = new ArrayList<>(asList(GSON.fromJson("[{token:t,last_four:'1111'}]", CreditCard[].class)));
        // The default entry sits at position 1, after the one parsed card.
        cards.add(CreditCard.CREDIT_CARD_DEFAULT);
        View row = row(new CreditCardsAdapter(getApplication(), null, cards), 1);
        assertEquals(CreditCard.CREDIT_CARD_DEFAULT.getPaymentMethodNonce(), text(row, R.id.cc_text1));
        assertEquals(View.GONE, row.findViewById(R.id.img_delete).getVisibility());
        List<GeneralAdapter.CallBack> calls = new ArrayList<>();
        // The listener only records the callback it is handed, so the test itself chooses the
        // confirmation result.
        CreditCardsAdapter a = new CreditCardsAdapter(getApplication(), (card, callBack) -> calls.add(callBack), cards);
        row = row(a, 0);
        assertEquals("1111", text(row, R.id.cc_text1));
        row.findViewById(R.id.img_delete).performClick();
        // False and null both leave the two cards in place; only true removes the row's card.
        calls.get(0).execute(false);
        calls.get(0).execute(null);
        assertEquals(2, a.getItemCount());
        calls.get(0).execute(true);
        // The removal happened on the very list passed to the adapter, leaving only the default
        // entry.
        assertEquals(asList(CreditCard.CREDIT_CARD_DEFAULT), cards);
    }

    static View row(GeneralAdapter a, int i) {
        GeneralAdapter.ViewHolder holder = (GeneralAdapter.ViewHolder) a.onCreateViewHolder(new FrameLayout(getApplication()), 0);
        a.onBindViewHolder(holder, i);
        return holder.getView();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
