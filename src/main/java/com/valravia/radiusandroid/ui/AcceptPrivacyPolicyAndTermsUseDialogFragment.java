/*
 * Shows a dialog that cannot be cancelled, in which the user must tick two checkboxes, privacy
 * policy and terms of use, before accepting. Two read-more links ask the listener to open a page
 * in a web view, using the matching checkbox label as the title. The Yes button gets its handler
 * only after the dialog is shown, so tapping it does not close the dialog on its own. The dialog
 * closes and the listener is told only when both boxes are checked. The listener comes from
 * newInstance or, if that is missing, from the host activity in onAttach.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.valravia.radiusandroid.R;

public class AcceptPrivacyPolicyAndTermsUseDialogFragment extends DialogFragment {
   private CheckBox chbPrivacyPolicy;
   private CheckBox chbTermsUse;

   private OnFragmentInteractionListener mListener;

   /**
    * The listener is kept only in a field, not in the fragment arguments, so it is lost if the
    * system recreates the fragment; onAttach then falls back to the activity.
    */
   public static AcceptPrivacyPolicyAndTermsUseDialogFragment newInstance(OnFragmentInteractionListener mListener) {
      AcceptPrivacyPolicyAndTermsUseDialogFragment fragment = new AcceptPrivacyPolicyAndTermsUseDialogFragment();
      fragment.setmListener(mListener);
      return fragment;
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // Recreated by the system, the dialog answers the activity that opened it again.
      if (mListener == null && context instanceof OnFragmentInteractionListener) {
         mListener = (OnFragmentInteractionListener) context;
      }
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Context context = getActivity();

      // The parent is null and attachToRoot is false because the AlertDialog becomes the view's
      // container through setView.
      View view = LayoutInflater.from(context).inflate(R.layout.fragment_accept_privacy_policy_and_terms_use_dialog,
            null,
            false);
      chbPrivacyPolicy = (CheckBox) view.findViewById(R.id.chb_privacy_policy);
      chbTermsUse = (CheckBox) view.findViewById(R.id.chb_terms_use);

      view.findViewById(R.id.txt_read_more_pc).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The checkbox label doubles as the page title.
            mListener.displayInWebView(chbPrivacyPolicy.getText().toString(),
                  "http://app.example/privacy/");
         }
      });

      view.findViewById(R.id.txt_read_more_tu).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            mListener.displayInWebView(chbTermsUse.getText().toString(),
                  "http://app.example/terms/");
         }
      });

      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
      // Back and outside taps do not close the dialog, so the user has to pick a button.
      alertDialogBuilder.setCancelable(false);
      alertDialogBuilder.setView(view);
      // The button labelled No sits in the positive slot and only dismisses, without telling the
      // listener.
      alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
         }
      });
      // A null handler is used here because a handler passed to the builder would close the dialog
      // on every tap, even when the boxes are unchecked; the real handler is attached in onShow.
      alertDialogBuilder.setNegativeButton("Yes", null);

      final AlertDialog dialog = alertDialogBuilder.create();

      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
         @Override
         public void onShow(DialogInterface d) {

            // getButton returns the button only once the dialog has been shown, which is why the
            // handler is attached here.
            Button b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            b.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  onButtonPressed(dialog);
               }
            });
         }
      });

      return dialog;
   }

   public void onButtonPressed(DialogInterface dialog) {
      // A missing listener also ends in the toast instead of closing the dialog.
      if (mListener != null && isAllChecked()) {
         dialog.dismiss();
         mListener.onAcceptPrivacyPolicyAndTermsUse();
      } else {
         Toast.makeText(getActivity(), "Should select all options", Toast.LENGTH_SHORT).show();
      }
   }

   public boolean isAllChecked() {
      // The checkbox fields exist only after onCreateDialog has run.
      return chbPrivacyPolicy.isChecked() && chbTermsUse.isChecked();
   }

   public interface OnFragmentInteractionListener {
      void onAcceptPrivacyPolicyAndTermsUse();

      void displayInWebView(String title, String uri);
   }

   public OnFragmentInteractionListener getmListener() {
      return mListener;
   }

   public void setmListener(OnFragmentInteractionListener mListener) {
      this.mListener = mListener;
   }
}
