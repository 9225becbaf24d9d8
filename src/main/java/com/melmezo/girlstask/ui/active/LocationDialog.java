/*
 * Lets the user pick one stored EventLocation from a list ordered by distance from the Location
 * passed in the "location" argument. onCreateDialog opens a Realm, copies all locations into a
 * list, sorts it and hands it to LocationsAdapter. A tap on a row comes back through
 * locationSelectedCallback, which closes the dialog and forwards the id and name to the
 * PassLocationCallback set by the host. The Realm stays open until onDestroyView.
 */
package com.melmezo.girlstask.ui.active;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.melmezo.girlstask.R;
import com.melmezo.girlstask.model.realm.EventLocation;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocationDialog extends DialogFragment {
    private LocationsAdapter adapter;
    private RecyclerView rvLocations;
    private Realm realm;

    private PassLocationCallback passLocationCallback;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The "location" argument must be set, since the comparator reads it on every comparison.
        final Location location = getArguments().getParcelable("location");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_dialog, null);

        rvLocations = (RecyclerView) view.findViewById(R.id.dialog_rv);
        adapter = new LocationsAdapter(getActivity(), locationSelectedCallback);

        rvLocations.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLocations.setItemAnimator(new DefaultItemAnimator());
        rvLocations.setAdapter(adapter);

        realm = Realm.getDefaultInstance();
        RealmResults<EventLocation> eventLocations = realm.where(EventLocation.class).findAll();
        // Sorting works on a plain list copy; the Realm results keep their own order.
        ArrayList<EventLocation> localLocations = new ArrayList<>();
        localLocations.addAll(eventLocations);
        // nearest locations first
        Collections.sort(localLocations, new Comparator<EventLocation>() {
            @Override
            public int compare(EventLocation lhs, EventLocation rhs) {
                Float distanceLhs;
                float[] results = new float[3];
                // results[0] holds the distance in metres; e.g. locations 200 m and 1500 m away
                // compare as 200 < 1500, so the first is listed first. Both distances are computed
                // again on each comparison.
                Location.distanceBetween(location.getLatitude(), location.getLongitude()
                        , lhs.getLatitude(), lhs.getLongitude(), results);
                distanceLhs = results[0];

                Float distanceRhs;
                results = new float[3];
                Location.distanceBetween(location.getLatitude(), location.getLongitude()
                        , rhs.getLatitude(), rhs.getLongitude(), results);
                distanceRhs = results[0];

                return distanceLhs.compareTo(distanceRhs);
            }
        });
        adapter.swapData(localLocations);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    /**
     * Must be set before the user picks a row; without it a selection only closes the dialog.
     */
    public void setPassLocationCallback(PassLocationCallback passLocationCallback) {
        this.passLocationCallback = passLocationCallback;
    }

    private LocationsAdapter.LocationSelectedCallback locationSelectedCallback = new LocationsAdapter.LocationSelectedCallback() {
        @Override
        public void onLocationSelected(int id, String locationName) {
            // The dialog is dismissed before the host is told, and the host gets only the id and
            // name.
            dismiss();
            if (passLocationCallback != null) {
                passLocationCallback.onLocationPass(id, locationName);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Sizes the window from dimension resources once the dialog exists, and the
            // transparent background leaves only the inflated layout drawing one.
            int dialogWidth = getResources().getDimensionPixelSize(R.dimen.fragment_dialog_width);
            int dialogHeight = getResources().getDimensionPixelSize(R.dimen.fragment_dialog_height);

            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm opened in onCreateDialog once the list is gone; the adapter reads its
        // rows until then, also after the app returns from the background.
        realm.close();
    }

    public interface PassLocationCallback {
        void onLocationPass(int id, String name);
    }
}
