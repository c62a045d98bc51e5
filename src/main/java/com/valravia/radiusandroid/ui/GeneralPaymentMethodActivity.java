package com.valravia.radiusandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.models.CardBuilder;
import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.decorator.ProgressBarDecorator;

public abstract class GeneralPaymentMethodActivity extends AppCompatActivity
    implements ProgressBarDecorator.ResourcePBDecorator, Braintree.PaymentMethodNonceListener {
  public static final String CLIENT_TOKEN = "clientToken";
  public static final String FIELD_RESULT = "transaccionFinished";
  public static final int CODE_RESULT     = 100;

  private static final String TAG = "GPaymentMethodActivity";

  protected String    mAuthorization;
  protected ProgressBar pmProgressBar;
  protected EditText    nameBuy;
  protected EditText    creditCard;
  protected EditText    expirationMonth;
  protected EditText    expirationYear;
  protected EditText    cvvCode;
  protected Button      buyBtn;

  protected Braintree braintree;

  /**
   * This is not the lifecycle onCreate(Bundle). It needs a content view holding these ids, since
   * buyBtn is used right after lookup.
   */
  protected void onCreate() {
    Bundle mBundle = getIntent().getExtras();
    if(mBundle != null) {
      mAuthorization = mBundle.getString(CLIENT_TOKEN);
      // Subclasses get their extra parameters only when the launching intent carries extras.
      getExtraParameters(mBundle);

      // Setup is asynchronous. Registering this activity as listener is what routes tokenize
      // results back to it.
      Braintree.setup(GeneralPaymentMethodActivity.this, mAuthorization, new Braintree.BraintreeSetupFinishedListener() {
        @Override
        public void onBraintreeSetupFinished(boolean setupSuccessful, Braintree br, String error, Exception exception) {
          if (setupSuccessful) {
            braintree = br;
            br.addListener(GeneralPaymentMethodActivity.this);//Este listener implementa Braintree.PaymentMethodNonceListener
          } else {
            ProgressBarDecorator.showShortMessage(GeneralPaymentMethodActivity.this, "Could not set up the payment, please try again later");
          }
        }
      });
    }

    nameBuy         = (EditText) findViewById(R.id.name_buy);
    creditCard      = (EditText) findViewById(R.id.credit_card);
    expirationMonth = (EditText) findViewById(R.id.expiration_month);
    expirationYear  = (EditText) findViewById(R.id.expiration_year);
    cvvCode         = (EditText) findViewById(R.id.cvv_code);
    pmProgressBar   = (ProgressBar) findViewById(R.id.pm_progress_bar);
    buyBtn          = (Button) findViewById(R.id.buyBtn);
    buyBtn.setText(getTitleBuyBtn());

    buyBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBuyBtnClicked();
      }
    });

    findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finishWithResult(false);
      }
    });
  }

  @Override
  public void onBackPressed() {
    // Back is reported as an unfinished transaction instead of the default cancel.
    finishWithResult(false);
  }

  /**
   *  Regresar la duración corta de animación establecida por el sistema.
   * @return La duración corta de animación.
   */
  @Override
  public int getShortAnimTime() {
    return getResources().getInteger(android.R.integer.config_shortAnimTime);
  }

  /**
   * Checks stop at the first failing field, so at most one field shows an error per call.
   */
  protected boolean isValidForm() {
    boolean validData = false;
    //Verifica la información del nombre de quien realiza la operación.
    if(TextUtils.isEmpty(nameBuy.getText().toString()))
      nameBuy.setError("The name field is empty.");
    else if(!isValidNameBuy())
      nameBuy.setError("First name space Last name");//TODO: Poner en el value del edittext
    //Verificar el número de la tarjeta de crédito
    else if(TextUtils.isEmpty(creditCard.getText().toString()) || !isValidCreditCard())
      creditCard.setError("The credit card field is empty or is invalid.");
    //Verifica el mes de vencimiento de la tarjeta de crédito
    else if(TextUtils.isEmpty(expirationMonth.getText().toString())
        || Integer.valueOf(expirationMonth.getText().toString()) > 12
        || Integer.valueOf(expirationMonth.getText().toString()) < 1)
      expirationMonth.setError("The expiration month field is empty or is invalid.");
    //Verificar el año de vencimiento de la tarjeta de crédito
    else if(TextUtils.isEmpty(expirationYear.getText().toString()))
      expirationYear.setError("The expiration year field is empty.");
    //Verificar el código cvv de la tarjeta de crédito
    else if(TextUtils.isEmpty(cvvCode.getText().toString())
        || cvvCode.getText().toString().length() < 3)
      cvvCode.setError("The CVV field is empty or is invalid.");
    else//All ok
      validData = true;

    return validData;
  }

  /**
   * Verifica la información que se obtiene del nombre de quien realiza el pago.
   * La información deberá ser en la forma "Nombre" + "espacio" + "Apellido"
   * @return true si la información es correcta false en otro caso.
   */
  private boolean isValidNameBuy() {
    // Splits on single spaces. "Ana Ruiz" passes, but three words or a double space between names
    // gives more than two parts and fails.
    String[] splitName = nameBuy.getText().toString().split(" ");
    return (splitName.length == 2);
  }

  /**
   * Verifica la longitud del número de la tarjeta de crédito
   * @return true si cumple la condicion, de lo contrario false.
   */
  private boolean isValidCreditCard() {
    // Only the length is checked: 15 or more characters pass.
    return (creditCard.getText().toString().length() >= 15);
  }

  protected abstract void getExtraParameters(Bundle mParameters);
  protected abstract void onBuyBtnClicked();
  protected abstract String getTitleBuyBtn();

  protected void tokenizeCreditCard() {
    CardBuilder cardBuilder = new CardBuilder()
        .cardNumber(creditCard.getText().toString())
        .cvv(cvvCode.getText().toString())
        .expirationDate(getExpirationDate());
    // braintree is assigned only in the successful setup callback, so callers check it first. The
    // nonce comes back asynchronously through the listener registered there.
    braintree.tokenize(cardBuilder);
  }

  private String getExpirationDate() {
    StringBuilder expirationDate = new StringBuilder("");
    // Builds "MM/" followed by the year text exactly as typed, so month 5 gives "05/" plus the
    // year field.
    expirationDate.append(getCorrectExpirationMonth()).append("/").append(expirationYear.getText().toString());
    return expirationDate.toString();
  }

  /**
   * Regresará el mes de expiración.
   * Este mes será en el formato "mm" para los meses menores a Octubre.
   * @return Regresa el mes de expiración. Ejemplo: "05", "10", "12"
   */
  private String getCorrectExpirationMonth() {
    Integer expMonth = Integer.valueOf(expirationMonth.getText().toString());
    // Pads single-digit months to two characters, so "5" or "05" becomes "05" while "11" stays
    // "11".
    return (expMonth < 10) ? "0" +expMonth: expMonth.toString();
  }

  /**
   * The result code is always RESULT_OK, and success travels in FIELD_RESULT. The launching intent
   * is reused, so its original extras return as well.
   */
  protected void finishWithResult(boolean result) {
    Bundle bundle = new Bundle();
    bundle.putBoolean(FIELD_RESULT, result);
    Intent intent = getIntent();
    intent.putExtras(bundle);
    setResult(RESULT_OK, intent);
    finish();
  }
}
