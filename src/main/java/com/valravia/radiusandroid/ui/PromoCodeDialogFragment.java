/*
 * Shows a dialog where the user enters or corrects a promo code, then passes the typed text back
 * to the screen that opened it. newInstance sets the listener directly on the instance and puts
 * the code, the invalid flag and the error message in the arguments bundle. onCreate copies the
 * arguments into fields, and onCreateDialog builds the view from them, showing the error on the
 * field when the code was flagged invalid. The validate button hides the keyboard and passes the
 * text to payWithValidPromoCode, and the dialog does no checking of the code itself.
 */
package com.valravia.radiusandroid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valravia.radiusandroid.R;

public class PromoCodeDialogFragment extends DialogFragment {
    private static final String PROMO_CODE = "promo_code";
    private static final String PROMO_CODE_INVALID = "invalid";
    private static final String ERROR = "error";

    private OnFragmentInteractionListener mListener;

    private EditText txtPromoCode;
    private String promoCode;
    private boolean invalid;
    private String error;

    public interface OnFragmentInteractionListener {
        void payWithValidPromoCode(String promoCode);
        void hideKeyBoard(View view);
    }

    /**
     * The listener is set on the instance because only bundle contents are restored. Passing
     * invalid as true opens the dialog with the error already shown on the field.
     */
    public static PromoCodeDialogFragment newInstance(PromoCodeDialogFragment.OnFragmentInteractionListener mListener, String promoCode,
                                                      boolean invalid, String error) {
        PromoCodeDialogFragment fragment = new PromoCodeDialogFragment();
        fragment.setmListener(mListener);
        Bundle args = new Bundle();
        args.putString(PROMO_CODE, promoCode);
        args.putBoolean(PROMO_CODE_INVALID, invalid);
        args.putString(ERROR, error);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has no listener: it closes, and the screen that
        // opened it asks again.
        if (mListener == null) {
            dismiss();
        }
        if (getArguments() != null) {
            setPromoCode(getArguments().getString(PROMO_CODE, ""));
            setInvalid(getArguments().getBoolean(PROMO_CODE_INVALID, false));
            // Bundle.getString with a default returns that default when the key is missing or
            // holds null, so a null error from newInstance shows the standard invalid promo code
            // text.
            setError(getArguments().getString(ERROR, getString(R.string.error_invalid_promo_code)));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Context context = getActivity();
        // The parent is null because the AlertDialog supplies the container for the view.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_promo_code_dialog, null, false);
        txtPromoCode = (EditText) view.findViewById(R.id.promo_code);
        txtPromoCode.setText(promoCode);
        // The error shows only when the caller flagged the code as invalid. The prefilled code may
        // be empty, since onCreate defaults it to "".
        if (invalid) {
            txtPromoCode.setError(error);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(view);
        // The button with a null listener only closes the dialog, and the listener is not told.
        alertDialogBuilder.setPositiveButton(R.string.cancel_btn, null);
        alertDialogBuilder.setNegativeButton(R.string.validate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.hideKeyBoard(txtPromoCode);
                validatePromoCode();
            }
        });
        // Create the AlertDialog object and return it
        return alertDialogBuilder.create();
    }

    private void validatePromoCode() {
        // The field is overwritten with whatever was typed, an empty string included, and passed
        // on unchanged.
        setPromoCode(txtPromoCode.getText().toString());
        mListener.payWithValidPromoCode(promoCode);
    }

    public void setmListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public void setError(String error) {
        this.error = error;
    }
}
