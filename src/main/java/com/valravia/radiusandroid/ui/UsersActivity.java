/*
 * Hosts the profile edit fragment and supplies it with the user and the promo-code flag taken from
 * the launching intent. On creation it checks the user's name, last name and phone number in that
 * order. If one fails validation, it shows a snackbar asking for that field.
 */
package com.valravia.radiusandroid.ui;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;

import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.decorator.FieldsMandatoryDecorator;
import com.valravia.radiusandroid.models.RadiusUser;

public class UsersActivity extends AppCompatActivity implements UsersActivityFragment.OnFragmentInteractionListener {

    public static final String EXTRA_USER = "user";
    public static final String EXTRA_DISPLAY_PROMO_CODE = "extra_display_promo_code";
    private RadiusUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.users_cord_layout);
        user = getUserToEdit();
        // Empty when all three fields pass; otherwise it names the first failing field only.
        String fieldName = fieldNameNull();
        if (fieldName != "") {
            Snackbar.make(coordinatorLayout, "Please let us know your " + fieldName, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    /**
     * Stops at the first field that fails, so a user missing both name and phone number is asked
     * only for the name.
     */
    private String fieldNameNull() {
        String fieldName = "";
        FieldsMandatoryDecorator decorator = new FieldsMandatoryDecorator(null);
        boolean nameValid = decorator.validate(user.getName());
        if(!nameValid) {
            fieldName = "name";
        } else {
            boolean lastnameValid = decorator.validate(user.getLastName());
            if (!lastnameValid) {
                fieldName = "last name";
            } else {
                boolean phoneNumberValid = decorator.validate(user.getPhoneNumber());
                if(!phoneNumberValid) {
                    fieldName = "phone number";
                }
            }
        }
        return fieldName;
    }

    @Override
    public RadiusUser getUserToEdit() {
        return (RadiusUser) getIntent().getSerializableExtra(EXTRA_USER);
    }

    @Override
    public boolean getDisplayPromoCode() {
        // Defaults to true, so an intent without this extra shows the promo-code field.
        return getIntent().getBooleanExtra(EXTRA_DISPLAY_PROMO_CODE, true);
    }
}
