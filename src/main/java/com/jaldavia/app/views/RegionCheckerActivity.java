/*
 * Picks the app's region on first use, either from the device location or from a tapped country,
 * then saves it and restarts the app. onCreate asks for location permissions and shows the country
 * list at the same time. If fine location is granted, the location is looked up and its country
 * code is saved. If it is denied, or nothing saves a region within five seconds, the device's
 * country is saved instead. Every path ends in saveRegionAndRestart, which writes the preference,
 * finishes this screen and relaunches the package's launch activity.
 */
package com.jaldavia.app.views;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;

import app.databinding.ActivityRegionCheckerBinding;
import app.databinding.CountryPickerItemBinding;

import app.location.LocationLiveData;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.weather.CurrentLocationStore;

import nl.weerplaza.app.R;

public class RegionCheckerActivity extends AppCompatActivity {
    private ActivityRegionCheckerBinding binding;
    private RecyclerView recyclerView;

    /**
     * Main-thread handler that holds only the fallback timer; onPause clears it.
     */
    Handler handler = new Handler();

    private void requestLocation() {
        // Fall back to the device country if no location arrives in time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                useDefaultRegion();
            }
        }, 5000);

        // Observed with this activity as lifecycle owner, so updates stop when the activity is
        // destroyed.
        LocationLiveData locationUpdater = new LocationLiveData(this);
        locationUpdater.observe(this, new Observer<Location>() {
            @Override
            public void onChanged(@Nullable Location location) {
                // Null updates are skipped; the fallback timer still covers the case where no
                // usable location arrives.
                if (location == null) {
                    return;
                }

                LocationByLatLonSearchRequest request = new LocationByLatLonSearchRequest(location, new Response.Listener<JaldaViaLocation>() {
                    @Override
                    public void onResponse(JaldaViaLocation response) {
                        // Only a non-null result saves its country code. Errors are ignored and
                        // left to the fallback timer.
                        if (response != null) {
                            saveRegionAndRestart(response.countryCode);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

                // 2 * HOUR_IN_MILLIS is 7,200,000 ms.
                request.setMinTtl(2 * DateUtils.HOUR_IN_MILLIS);
                // Tagged with the activity, so saving a region cancels a lookup still pending.
                request.setTag(RegionCheckerActivity.this);

                GlobalRequestQueue.get().add(request);
            }
        });
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        Boolean fineLocation = result.get(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the fine permission decides; a grant of coarse location alone still falls back to
        // the device country.
        if (fineLocation != null && fineLocation) {
            requestLocation();
        } else {
            useDefaultRegion();
        }
    }

    private void requestLocationPermission() {
        // registerForActivityResult must be called before the activity is started, and calling
        // this from onCreate meets that rule.
        ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionResult);

        launcher.launch(new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });
    }

    /**
     * apply writes the preference asynchronously, and then the app is restarted from its launch
     * intent.
     */
    private void saveRegionAndRestart(String countryCode) {
        final String regionKey = getString(R.string.pref_key_region);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(regionKey, countryCode)
                .apply();
        GlobalRequestQueue.get().cancelAll(this);

        finish();

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(launchIntent);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        binding = ActivityRegionCheckerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        recyclerView = binding.countryPicker;

        // The permission request and the country list run side by side, so tapping a country can
        // save a region before any location result arrives.
        requestLocationPermission();

        // Two parallel lists: names for display, and codes at the same index for saving.
        final Pair<List<String>, List<String>> countries =
                CurrentLocationStore.getAvailableCountries();
        final List<String> names = countries.first;
        final List<String> codes = countries.second;

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RegionViewHolder>() {
            @Override
            public void onBindViewHolder(RegionViewHolder viewHolder, int position) {
                viewHolder.nameView.setText(names.get(position));
            }

            @Override
            public RegionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                CountryPickerItemBinding binding = CountryPickerItemBinding.inflate(inflater, viewGroup, false);
                final RegionViewHolder holder = new RegionViewHolder(binding);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The holder's current position indexes both lists, so each name stays
                        // paired with its code.
                        final int pos = holder.getAdapterPosition();
                        final String name = names.get(pos);
                        final String code = codes.get(pos);

                        new AlertDialog.Builder(RegionCheckerActivity.this)
                                .setTitle(name)
                                .setMessage(R.string.are_you_sure)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final String regionKey = getString(R.string.pref_key_region);
                                        PreferenceManager.getDefaultSharedPreferences(RegionCheckerActivity.this)
                                                .edit()
                                                .putString(regionKey, code)
                                                .apply();

                                        // saveRegionAndRestart stores the code under the same key
                                        // and then restarts the app.
                                        saveRegionAndRestart(code);
                                    }
                                })
                                .show();
                    }
                });
                return holder;
            }

            @Override
            public int getItemCount() {
                return names.size();
            }
        });
    }

    @Override
    protected void onPause() {
        // Cancels the pending fallback so it cannot save a region after this screen leaves the
        // foreground.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    protected void useDefaultRegion() {
        // The device's country code is saved as the region, e.g. a device set to nl_NL gives NL.
        saveRegionAndRestart(Locale.getDefault().getCountry());
    }

    class RegionViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public RegionViewHolder(CountryPickerItemBinding binding) {
            super(binding.getRoot());

            nameView = binding.nameText;
        }
    }
}
