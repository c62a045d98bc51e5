/*
 * Runs a showing, where Radius.getCurrentVisit() being non-null means a showing is in progress,
 * and redraws its buttons from that state. Starting goes through subscription checks, the host's
 * permission step and a location-services check. It then fetches a location and sends startVisit.
 * Success stores the visit in Radius, writes it to VISIT_FILE and starts LocationService, and
 * ending reverses those three steps. visitCall allows only one start or end request at a time. The
 * network callbacks use the application context, so they can finish after the fragment loses its
 * view.
 */
package com.valravia.radiusandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valravia.radiusandroid.ContextUtils;
import com.valravia.radiusandroid.LocationService;
import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.adapter.GeneralAdapter;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.http.Radius;
import com.valravia.radiusandroid.models.RadiusUser;
import com.valravia.radiusandroid.models.Sighting;
import com.valravia.radiusandroid.models.Visit;
import com.valravia.radiusandroid.ui.listener.OnLocationServiceListener;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: starts and ends a showing, raises a panic while one runs. The action argument
 * ("end_showing_action" or "panic_action", from the are-you-ok push) is carried out on creation.
 */
public class ShowingsFragment extends Fragment {

    static final String TAG = "ShowingsFragment";
    /**
     * Argument key under which newInstance stores the action.
     */
    private static final String ARG_ACTION = "action";

    private OnFragmentInteractionListener mListener;
    /**
     * Application context, so callbacks that arrive after the fragment has detached can still show
     * toasts, write the visit file and start or stop the service.
     */
    private Context appContext;
    /** The running start or end request; a second one is dropped while it is set. */
    private Call<Visit> visitCall;
    private TextView statusText;
    private Button showingButton;
    private Button panicButton;

    public static ShowingsFragment newInstance(String action) {
        ShowingsFragment fragment = new ShowingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACTION, action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            appContext = context.getApplicationContext();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment has done its action already.
        String action = savedInstanceState == null ? getArguments().getString(ARG_ACTION) : null;
        // A null or unknown action does nothing, and an end action with no current visit is
        // ignored inside endShowing.
        if ("end_showing_action".equals(action)) {
            endShowing();
        } else if ("panic_action".equals(action)) {
            // mListener is already set here because onAttach runs before onCreate.
            mListener.showPanicFragment(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_showings, container, false);
        statusText = (TextView) view.findViewById(R.id.showing_status);
        showingButton = (Button) view.findViewById(R.id.showing_btn);
        panicButton = (Button) view.findViewById(R.id.panic_btn);
        showingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button ends or starts depending on whether a visit exists at the moment
                // of the click.
                if (Radius.getCurrentVisit() != null) {
                    endShowing();
                } else {
                    onStartClicked();
                }
            }
        });
        panicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.showPanicFragment(ShowingsFragment.this);
            }
        });
        view.findViewById(R.id.emergency_contacts_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEmergencyContactClicked();
            }
        });
        view.findViewById(R.id.settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.displaySettings();
            }
        });
        view.findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.logout();
            }
        });
        // Sets the initial labels from the current visit before the view is returned.
        refreshView();
        return view;
    }

    private void refreshView() {
        // With no visit, for example, the status reads "No showing in progress", the button reads
        // "Start showing" and the panic button is hidden (GONE).
        boolean running = Radius.getCurrentVisit() != null;
        statusText.setText(running ? "Showing in progress" : "No showing in progress");
        showingButton.setText(running ? "End showing" : "Start showing");
        panicButton.setVisibility(running ? View.VISIBLE : View.GONE);
    }

    /**
     * Nothing starts without a live subscription; the location permission comes next, and its
     * result calls startShowing when it had to be requested.
     */
    private void onStartClicked() {
        RadiusUser user = RadiusUser.getCurrentUser();
        if (user.isSubscriptionPending()) {
            mListener.showSubscriptionPendingMessage();
        } else if (!user.isSubscriptionActive()) {
            mListener.showSubscriptionNotActiveMessage();
        } else if (!mListener.onStartShowingClicked()) {
            startShowing();
        }
    }

    /**
     * Public so the host can call it after the permission result. When location services are off,
     * it only asks the listener to enable them and stops, so no visit is sent on this call.
     */
    public void startShowing() {
        if (!mListener.isLocationServicesEnabled()) {
            mListener.enableLocationServices();
        } else {
            // The location arrives later through the callback as an Object and is cast to a
            // Location.
            mListener.executeWithCurrentLocation(new GeneralAdapter.CallBack() {
                @Override
                public void execute(Object params) {
                    startVisit((Location) params);
                }
            });
        }
    }

    private void startVisit(Location location) {
        // Dropped while a start or end request is still running.
        if (visitCall != null) {
            return;
        }
        int userId = RadiusUser.getCurrentUser().getId();
        visitCall = FactoryService.getRadiusService().startVisit(userId, Sighting.location_factory(0, location));
        visitCall.enqueue(new Callback<Visit>() {
            @Override
            public void onResponse(Call<Visit> call, Response<Visit> response) {
                // Cleared before anything else in both callbacks, so the next start or end is
                // accepted whatever the outcome.
                visitCall = null;
                // A 2xx reply with an empty body counts as a failure here.
                if (response.isSuccessful() && response.body() != null) {
                    Visit visit = response.body();
                    Log.d(TAG, "started visit " + visit.getId());
                    // The visit becomes current in memory and is written to VISIT_FILE before the
                    // location service starts.
                    Radius.setCurrentVisit(visit);
                    new ContextUtils(appContext, FactoryService.GSON).writeFile(MainActivity.VISIT_FILE, visit);
                    appContext.startService(new Intent(appContext, LocationService.class));
                    onVisitChanged("Showing started");
                } else {
                    onVisitChanged("Could not start the showing");
                }
            }

            @Override
            public void onFailure(Call<Visit> call, Throwable t) {
                visitCall = null;
                onVisitChanged(appContext.getString(R.string.network_connection_error));
            }
        });
    }

    private void endShowing() {
        Visit visit = Radius.getCurrentVisit();
        // Nothing happens when there is no visit to end or when a request is already in flight.
        if (visit == null || visitCall != null) {
            return;
        }
        visitCall = FactoryService.getRadiusService().endVisit(visit.getId());
        visitCall.enqueue(new Callback<Visit>() {
            @Override
            public void onResponse(Call<Visit> call, Response<Visit> response) {
                visitCall = null;
                // Unlike start, ending checks only the status code, not the body.
                if (response.isSuccessful()) {
                    Log.d(TAG, "ended visit");
                    Radius.setCurrentVisit(null);
                    // Writing null replaces the saved visit, so no visit is left on disk.
                    new ContextUtils(appContext, FactoryService.GSON).writeFile(MainActivity.VISIT_FILE, null);
                    appContext.stopService(new Intent(appContext, LocationService.class));
                    onVisitChanged("Showing ended");
                } else {
                    onVisitChanged("Could not end the showing");
                }
            }

            @Override
            public void onFailure(Call<Visit> call, Throwable t) {
                visitCall = null;
                onVisitChanged(appContext.getString(R.string.network_connection_error));
            }
        });
    }

    private void onVisitChanged(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        // The toast always shows, but the view is refreshed only while it exists, because
        // refreshView touches the view's widgets.
        if (getView() != null) {
            refreshView();
        }
    }

    /**
     * Sends the panic for the current showing, as EmergencyContactDialogFragment's "send help" asks.
     */
    public void sendPanic() {
        Visit visit = Radius.getCurrentVisit();
        if (visit == null) {
            Toast.makeText(appContext, "No showing in progress", Toast.LENGTH_SHORT).show();
            return;
        }
        // Not guarded by visitCall, so each call sends its own panic request.
        FactoryService.getRadiusService().panic(visit.getId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only the status code decides which message appears; the body is not read.
                Toast.makeText(appContext, response.isSuccessful() ? "Help requested: your emergency contacts were alerted"
                        : "Could not send the alert", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(appContext, R.string.network_connection_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The location methods called above (isLocationServicesEnabled, enableLocationServices,
     * executeWithCurrentLocation) come from the OnLocationServiceListener parent.
     */
    public interface OnFragmentInteractionListener extends OnLocationServiceListener {
        boolean onStartShowingClicked();
        void showPanicFragment(ShowingsFragment showingsFragment);
        void showSubscriptionPendingMessage();
        void showSubscriptionNotActiveMessage();
        void displaySettings();
        void logout();
        void onEmergencyContactClicked();
    }
}
