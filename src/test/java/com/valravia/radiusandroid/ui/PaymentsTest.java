/*
 * Tests the payment flows against the stub server: the card forms of BraintreeActivity and
 * PaymentMethodActivity, the subscribe dialogs of SubscriptionFragment (saved card, promo code,
 * PayPal) and the settings lists of subscriptions and cards. main builds MainActivity into the
 * fields c and m. pick and promo act on the latest shown AlertDialog. buy launches a form activity
 * from an intent, fills it with GOOD and reports whether it finished with a true result. FORM and
 * GOOD match index by index, so walk and buy reach a field and its valid value through the same
 * position.
 */
package com.valravia.radiusandroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.valravia.radiusandroid.AppTest;
import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.models.BillingPlan;
import com.valravia.radiusandroid.models.CreditCard;
import com.valravia.radiusandroid.models.RadiusUser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLConnection;

import stubs.StubServer;

import static com.valravia.radiusandroid.http.FactoryService.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

public class PaymentsTest extends AppTest {
    /**
     * walk breaks field f while later fields are still empty, yet expects only f to be flagged,
     * since the form flags only its first failing field.
     */
    static final int[] FORM = {R.id.name_buy, R.id.credit_card, R.id.expiration_month, R.id.expiration_year, R.id.cvv_code};
    static final String[] GOOD = {"Ana Lopez", "378282246310005", "12", "30", "123"};
    /**
     * main sets these fields and recreate replaces m, so a test must call main before using
     * either.
     */
    MainActivity m;
    ActivityController<MainActivity> c;

    /** Job 10: a new card through BraintreeActivity, billing paid: the subscription is on the server, the result true. */
    @Test
    public void subscribesWithNewCard() throws Exception {
        int id = signedIn(false).getId();
        StubServer.setBillingPaid(true);
        // The intent carries a client token fetched from the stub and the yearly plan, which the
        // server then records as planId.
        assertTrue(buy(new Intent(getApplication(), BraintreeActivity.class).putExtra("clientToken", token()).putExtra("billingPlan", plan())));
        assertEquals("yearly", StubServer.subscriptions(id).get(0).getAsJsonObject().get("planId").getAsString());
    }

    /** Job 11, saved card: unpaid billing shows the refusal and creates nothing; paid, it subscribes. */
    @Test
    public void subscribesWithSavedCard() throws Exception {
        int id = subscriptionScreen();
        m.findViewById(R.id.subscribe_btn).performClick();
        // Two successive list dialogs, each answered with its first item, start the saved-card
        // payment.
        pick(0);
        pick(0);
        await(() -> "Payment declined".equals(ShadowToast.getTextOfLatestToast()));
        // A declined payment must leave the server without any subscription.
        assertEquals(0, StubServer.subscriptions(id).size());
        StubServer.setBillingPaid(true);
        m.findViewById(R.id.subscribe_btn).performClick();
        pick(0);
        pick(0);
        await(() -> m.fragment instanceof TransactionFinishedFragment);
        assertEquals(1, StubServer.subscriptions(id).size());
    }

    /** Job 11, promo code: a refused code reopens the dialog with the server's message; after a turn, WELCOME10 subscribes. */
    @Test
    public void subscribesWithPromoCode() throws Exception {
        int id = subscriptionScreen();
        StubServer.setBillingPaid(true);
        m.findViewById(R.id.subscribe_btn).performClick();
        pick(1);
        promo("BAD");
        // The refused code brings the promo dialog back with the server's message as the field
        // error.
        assertEquals("Invalid promo code", dialog().<EditText>findViewById(R.id.promo_code).getError().toString());
        assertEquals(0, StubServer.subscriptions(id).size());
        // The device turns with the dialog open: the rebuilt screen comes without it, and asks again.
        m = c.recreate().get();
        awaitPlans();
        // No PromoCodeDialogFragment survives recreation, so the flow starts again from the
        // subscribe button.
        for (Object f : m.getSupportFragmentManager().getFragments()) assertFalse(f instanceof PromoCodeDialogFragment);
        m.findViewById(R.id.subscribe_btn).performClick();
        pick(1);
        promo("WELCOME10");
        await(() -> m.fragment instanceof TransactionFinishedFragment);
        assertEquals("WELCOME10", StubServer.subscriptions(id).get(0).getAsJsonObject().get("discountId").getAsString());
    }

    /** Job 11, PayPal: PayPal's activity is started; its cancelled result creates nothing, its approval subscribes. */
    @Test
    public void startsPayPal() throws Exception {
        int id = subscriptionScreen();
        StubServer.setBillingPaid(true);
        m.findViewById(R.id.subscribe_btn).performClick();
        pick(2);
        await(() -> shadowOf(m).peekNextStartedActivity() != null);
        Intent payPal = shadowOf(m).getNextStartedActivity();
        // Only the started component is checked; the PayPal activity itself never runs here.
        assertEquals("com.paypal.android.sdk.payments.PayPalProfileSharingActivity", payPal.getComponent().getClassName());
        shadowOf(m).receiveResult(payPal, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, StubServer.subscriptions(id).size());
        // The approval object is built by reflection through its three-String constructor and
        // handed back in the result intent under that extra name.
        Constructor<?> approval = Class.forName("com.paypal.android.sdk.payments.PayPalAuthorization")
                .getDeclaredConstructor(String.class, String.class, String.class);
        approval.setAccessible(true);
        shadowOf(m).receiveResult(payPal, Activity.RESULT_OK, new Intent()
                .putExtra("com.paypal.android.sdk.authorization", (Parcelable) approval.newInstance("offline", "auth-code", null)));
        await(() -> m.fragment instanceof TransactionFinishedFragment);
        assertEquals(1, StubServer.subscriptions(id).size());
    }

    /** Job 12: subscriptions listed; cancelling one marks its row Canceled without delete, and the server's; a failed load after leaving is dropped. */
    @Test
    public void cancelsSubscription() throws Exception {
        int id = signedIn(true).getId();
        main();
        m.displaySettings();
        pick(1);
        TextView date = list(1).getChildAt(0).findViewById(R.id.txt_next_billing_date);
        // The row shows the next billing date exactly as the server stores it.
        assertEquals(StubServer.subscriptions(id).get(0).getAsJsonObject().get("nextBillingDate").getAsString(), date.getText().toString());
        list(1).getChildAt(0).findViewById(R.id.img_delete).performClick();
        await(() -> "Canceled".equals(date.getText().toString()));
        assertEquals(RecyclerView.INVISIBLE, list(1).getChildAt(0).findViewById(R.id.img_delete).getVisibility());
        assertEquals("Canceled", StubServer.subscriptions(id).get(0).getAsJsonObject().get("status").getAsString());
        // Left while a load that fails runs: its error finds the list detached.
        RadiusUser.getCurrentUser().setId(9999);
        m.displaySettings();
        pick(1);
        m.getSupportFragmentManager().executePendingTransactions();
        Object subscriptions = m.fragment;
        c.pause().stop().destroy();
        // The wait passes once the failed load has cleared subscriptionsTask after the activity
        // was destroyed, so its error path must handle a detached list.
        await(() -> getField(subscriptions, "subscriptionsTask") == null);
    }

    /** Job 13: a saved card listed, one added through PaymentMethodActivity (saved with its last four), one deleted; one the server refuses isn't reported saved. */
    @Test
    public void managesCards() throws Exception {
        int id = signedIn(true).getId();
        // One card is saved on the server before the screen loads, so the card list starts with a
        // single row showing 1111.
        card(id);
        main();
        m.displaySettings();
        pick(2);
        assertEquals("1111", list(1).getChildAt(0).<TextView>findViewById(R.id.cc_text1).getText().toString());
        m.findViewById(R.id.add_payment_method_btn).performClick();
        await(() -> shadowOf(m).peekNextStartedActivity() != null);
        // The add button starts PaymentMethodActivity; buy completes it, and the server stores the
        // new card with last four 0005, the end of GOOD's card number.
        assertTrue(buy(shadowOf(m).getNextStartedActivity()));
        assertEquals("0005", StubServer.cards(id).get(1).getAsJsonObject().get("last_four").getAsString());
        // Cycling the activity through stop and restart reloads the list, which list(2) then waits
        // for.
        c.pause().stop().restart().start().resume();
        // Deleting the first row removes the 1111 card, leaving the new card both in the list and
        // on the server.
        list(2).getChildAt(0).findViewById(R.id.img_delete).performClick();
        assertEquals("0005", list(1).getChildAt(0).<TextView>findViewById(R.id.cc_text1).getText().toString());
        assertEquals("0005", StubServer.cards(id).get(0).getAsJsonObject().get("last_four").getAsString());
        RadiusUser.getCurrentUser().setId(9999);
        // With an unknown user id the server refuses the card, so buy returns false and the error
        // toast is the last one shown.
        assertFalse(buy(new Intent(getApplication(), PaymentMethodActivity.class).putExtra("clientToken", token())));
        assertEquals("Error creating subscription", ShadowToast.getTextOfLatestToast());
    }

    /** Rule: PaymentMethodActivity's form flags only the first failing field: two-word name, card of 15+, month up to 12, year, CVV of 3+; a refused payment setup is shown, and buying then does nothing. */
    @Test
    public void validatesCardForm() throws Exception {
        // A refused client token leaves the form validating but the payment setup failed, which
        // walk's last steps rely on.
        walk(buildActivity(PaymentMethodActivity.class, new Intent().putExtra("clientToken", "refused")).setup().get());
    }

    /** Rule: BraintreeActivity's form and refused setup behave the same way. */
    @Test
    public void validatesSubscriptionForm() throws Exception {
        signedIn(false);
        walk(buildActivity(BraintreeActivity.class, new Intent().putExtra("clientToken", "refused").putExtra("billingPlan", plan())).setup().get());
    }

    /** Rule: PromoCodeDialogFragment shows no error unless invalid; invalid, the given error or else error_invalid_promo_code. */
    @Test
    public void promoCodeDialogDefaults() throws Exception {
        FragmentActivity a = buildActivity(FragmentActivity.class).setup().get();
        // Three cases: valid; invalid with no error given; invalid with Expired. String.valueOf
        // turns a missing error into the text null.
        String[] error = {null, null, "Expired"}, shown = {"null", a.getString(R.string.error_invalid_promo_code), "Expired"};
        for (int i = 0; i < 3; i++) {
            // The third argument, i > 0, marks the code invalid from the second case on.
            PromoCodeDialogFragment.newInstance(new SubscriptionFragment(), "X", i > 0, error[i]).show(a.getSupportFragmentManager(), "");
            shadowOf(getMainLooper()).idle();
            assertEquals(shown[i], String.valueOf(dialog().<EditText>findViewById(R.id.promo_code).getError()));
        }
    }

    static void walk(Activity a) throws Exception {
        // Bad values per field, in FORM order: blank, one word or three words for the name; blank
        // or 14 digits for the card; blank or 13 for the month; a blank year; blank or two digits
        // for the CVV.
        String[][] bad = {{"", "Ana", "Ana Maria Lopez"}, {"", "37828224631000"}, {"", "13"}, {""}, {"", "12"}};
        for (int f = 0; f < 5; f++) {
            for (String v : bad[f]) {
                // Errors are cleared before each click, so only what this click sets is checked.
                for (int i : FORM) a.<EditText>findViewById(i).setError(null);
                a.<EditText>findViewById(FORM[f]).setText(v);
                a.findViewById(R.id.buyBtn).performClick();
                // The assertion message is the failing value, and exactly field f must carry an
                // error.
                for (int i = 0; i < 5; i++) assertEquals(v, i == f, a.<EditText>findViewById(FORM[i]).getError() != null);
            }
            // The field gets its valid value before the loop moves on, so the next field becomes
            // the first failing one.
            a.<EditText>findViewById(FORM[f]).setText(GOOD[f]);
        }
        // With every field valid, the toast for the refused setup must appear; pressing buy then
        // must leave the activity open.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        a.findViewById(R.id.buyBtn).performClick();
        assertFalse(a.isFinishing());
    }

    static boolean buy(Intent i) throws Exception {
        Activity a = buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        // The form is filled only after the activity's braintree field is set, that is, once
        // payment setup has finished.
        await(() -> getField(a, "braintree") != null);
        for (int f = 0; f < 5; f++) a.<EditText>findViewById(FORM[f]).setText(GOOD[f]);
        a.findViewById(R.id.buyBtn).performClick();
        await(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        // The result is true only when the activity finished and its result intent carries
        // FIELD_RESULT true; a toast without finishing gives false.
        return a.isFinishing() && shadowOf(a).getResultIntent().getBooleanExtra(BraintreeActivity.FIELD_RESULT, false);
    }

    static String token() throws Exception {
        return getBraintreeService().getClientToken().execute().body().getToken();
    }

    static BillingPlan plan() {
        return GSON.fromJson("{id:yearly,name:Yearly}", BillingPlan.class);
    }

    static void card(int id) throws Exception {
        // The card is posted straight to the stub's gateway endpoint to get a nonce, which is then
        // saved for the user through the Radius service.
        URLConnection c = new URL(getApplication().getString(R.string.server_url) + "braintree/gateway/v1/payment_methods/credit_cards").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{creditCard:{number:'4111111111111111'}}".getBytes());
        String nonce = new JsonParser().parse(new InputStreamReader(c.getInputStream())).getAsJsonObject()
                .getAsJsonArray("creditCards").get(0).getAsJsonObject().get("nonce").getAsString();
        getRadiusService().createCreditCard(id, CreditCard.CreateFactory(nonce)).execute();
    }

    int subscriptionScreen() throws Exception {
        int id = signedIn(false).getId();
        card(id);
        main();
        awaitPlans();
        return id;
    }

    void awaitPlans() throws Exception {
        // A plans spinner that has an adapter marks that the billing plans have loaded.
        await(() -> m.fragment instanceof SubscriptionFragment && m.findViewById(R.id.billing_plans_spinner) != null
                && ((Spinner) m.findViewById(R.id.billing_plans_spinner)).getAdapter() != null);
    }

    void main() {
        c = buildActivity(MainActivity.class).setup();
        m = c.get();
    }

    RecyclerView list(int rows) throws Exception {
        await(() -> m.findViewById(android.R.id.list) != null && ((RecyclerView) m.findViewById(android.R.id.list)).getChildCount() == rows);
        return (RecyclerView) m.findViewById(android.R.id.list);
    }

    static AlertDialog dialog() throws Exception {
        // Progress dialogs are skipped, so the wait ends on the next dialog the user can act on.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void pick(int item) throws Exception {
        shadowOf(dialog()).clickOnItem(item);
    }

    static void promo(String code) throws Exception {
        AlertDialog d = dialog();
        d.<EditText>findViewById(R.id.promo_code).setText(code);
        // The negative button submits the code; the wait ends once that dialog closes.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> !d.isShowing());
    }
}
