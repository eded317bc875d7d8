/*
 * Shows branches, ATMs and agents near a location, both as a list and as markers on a Google map.
 * onCreate builds the views and requests points for fixed default coordinates; each reply is
 * stored in FeeTables by type, and the selected tab's points are drawn. Tapping a footer tab only
 * redraws from FeeTables. The locate item reads the last known device position through the
 * GoogleApiClient, which connects in onStart and disconnects in onStop, and requests points around
 * it. The map is stored only when onMapReady fires, so showLocations and onConnected check it for
 * null.
 */
package ma.s2m.samapay.customer.activities.offline;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import app.model.AccountRepository;
import app.model.FeeRecord;
import app.model.FeeTables;
import app.presenter.ServiceRequestTask2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.NavigationDrawerActivity;

public class LocationsActivity extends NavigationDrawerActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    ListView locationList;

    LinearLayout branchTab;

    LinearLayout atmTab;
    LinearLayout agentTab;
    /**
     * Holds the rows of the selected tab only; showLocations clears and refills it.
     */
    LocationAdapter adapter;
    GoogleApiClient apiClient;
    /**
     * Null until onMapReady stores it.
     */
    GoogleMap map;
    /**
     * Last position returned by the fused location API, or null when none is known;
     * moveCameraToLocation reads it.
     */
    Location lastLocation;
    TextView nearbyText;
    // 0 = branches, 1 = ATMs, 2 = agents
    int selectedTab = 0;
    private ServiceRequestTask2 serviceTask;

    /**
     * Binds FeeRecord rows. The row icon follows the activity's selectedTab at bind time, not any
     * field of the record, so the list must be refilled whenever the tab changes.
     */
    public class LocationAdapter extends ArrayAdapter<FeeRecord> {
        LocationAdapter(Context context, List<FeeRecord> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused as is; only a missing one is inflated.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_location_item, null);
            }
            TextView titleText = (TextView) view.findViewById(R.id.model_title);
            TextView addressText = (TextView) view.findViewById(R.id.model_subtitle);
            TextView distanceText = (TextView) view.findViewById(R.id.model_distance);
            ImageView imageView = (ImageView) view.findViewById(R.id.model_image);
            FeeRecord servicePoint = getItem(i);
            if (servicePoint != null) {
                titleText.setText(servicePoint.label);
                addressText.setText(servicePoint.address);
                // The stored distance is multiplied by 100 and shown with two decimals, so 0.0345
                // becomes "3.45Km"; Locale.US keeps the decimal separator a dot.
                double distance = servicePoint.distance.doubleValue() * 100.0d;
                distanceText.setText(String.format(Locale.US, "%.2f", distance) + "Km");
                if (LocationsActivity.this.selectedTab == 0) {
                    Picasso.with(getContext()).load(R.drawable.loc_branche2).into(imageView);
                } else if (LocationsActivity.this.selectedTab == 1) {
                    Picasso.with(getContext()).load(R.drawable.loc_atm2).into(imageView);
                } else {
                    Picasso.with(getContext()).load(R.drawable.loc_agent2).into(imageView);
                }
            }
            return view;
        }
    }

    @Override
    public void onPayloadVerified(String response, String code) {
        // The reply's points are stored in FeeTables by type, and then those of the selected tab
        // are shown.
        this.serviceTask.loadFeeTables(response);
        showLocations(this.selectedTab);
    }

    /**
     * Coordinates are sent as strings; the reply comes back through onPayloadVerified.
     */
    public void loadNearby(String latitude, String longitude) {
        this.serviceTask = new ServiceRequestTask2(this);
        this.serviceTask.requestLocations(latitude, longitude);
    }

    public void initViews() {
        if (AccountRepository.getInstance().loggedIn) {
            getLayoutInflater().inflate(R.layout.activity_locations, this.contentContainer);
            applyLayoutBackground();
        } else {
            setContentView(R.layout.activity_locations_2);
            setupToolbar();
        }
        setTitle(R.string.locations_nav);
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // Request code 1 is the one onRequestPermissionsResult checks.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1);
        }
        // The client is only built here; onStart, which runs after onCreate, connects it.
        this.apiClient = new GoogleApiClient.Builder(this, this, this).addApi(LocationServices.API).build();
        this.adapter = new LocationAdapter(this, new ArrayList());
        this.locationList = (ListView) findViewById(R.id.locations);
        this.locationList.setAdapter(this.adapter);
        this.nearbyText = (TextView) findViewById(R.id.neartxt);
        this.branchTab = (LinearLayout) findViewById(R.id.btn_footer_1);
        this.atmTab = (LinearLayout) findViewById(R.id.btn_footer_2);
        this.agentTab = (LinearLayout) findViewById(R.id.btn_footer_3);
    }

    /**
     * Redraws from the points already in FeeTables; no new request is sent.
     */
    public void reloadForTab() {
        highlightTab();
        showLocations(this.selectedTab);
    }

    public void showLocations(int tab) {
        // Until onMapReady has stored the map (never without Google Play services), only the list is filled.
        {
            if (this.map != null) this.map.clear();
            // Old markers and rows go first, so a tab value outside 0 to 2 leaves both empty.
            this.adapter.clear();
            if (tab == 2) {
                this.adapter.addAll(FeeTables.getInstance().feesType2);
                this.nearbyText.setText(getString(R.string.msg_near_agent));
                if (this.map != null) for (FeeRecord servicePoint : FeeTables.getInstance().feesType2) {
                    this.map.addMarker(new MarkerOptions().title(servicePoint.label).snippet(servicePoint.address).position(new LatLng(servicePoint.latitude, servicePoint.longitude))).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_agent));
                }
            } else if (tab == 1) {
                this.adapter.addAll(FeeTables.getInstance().feesType1);
                this.nearbyText.setText(getString(R.string.msg_near_atm));
                if (this.map != null) for (FeeRecord servicePoint : FeeTables.getInstance().feesType1) {
                    this.map.addMarker(new MarkerOptions().title(servicePoint.label).snippet(servicePoint.address).position(new LatLng(servicePoint.latitude, servicePoint.longitude))).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_atm));
                }
            } else if (tab == 0) {
                this.adapter.addAll(FeeTables.getInstance().feesType0);
                this.nearbyText.setText(getString(R.string.msg_near_branch));
                if (this.map != null) for (FeeRecord servicePoint : FeeTables.getInstance().feesType0) {
                    this.map.addMarker(new MarkerOptions().title(servicePoint.label).snippet(servicePoint.address).position(new LatLng(servicePoint.latitude, servicePoint.longitude))).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_branche));
                }
            }
        }
    }

    /**
     * Without the permission this only asks for it and returns, so the user must tap again after
     * granting. With it, a known last position recenters the map and reloads points there, and an
     * unknown one shows the permissions toast.
     */
    public void locateUser() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1);
            return;
        }
        this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
        if (this.lastLocation != null) {
            moveCameraToLocation();
            this.map.setMyLocationEnabled(true);
            return;
        }
        Toast.makeText(this, getString(R.string.msg_location_permissions), Toast.LENGTH_SHORT).show();
    }

    /**
     * Each footer tab sets selectedTab to its index; any other id returns without a redraw.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.btn_footer_1) {
            if (id != R.id.btn_footer_2) {
                if (id != R.id.btn_footer_3) {
                    return;
                }
                this.selectedTab = 2;
            } else {
                this.selectedTab = 1;
            }
        } else {
            this.selectedTab = 0;
        }
        reloadForTab();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            // The camera moves to the fresh location whenever one is known and the map is ready.
            this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
            if (this.lastLocation != null && this.map != null) {
                moveCameraToLocation();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection is only logged; the list and map keep the points for the default
        // coordinates.
        Log.i(LocationsActivity.class.getSimpleName(), "Can't connect to Google Play Services!");
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
        // Points are first fetched around fixed default coordinates, the same ones onMapReady
        // centers on, before any device location is known.
        loadNearby("37.33233141", "-122.0312186");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_nav, menu);
        // Replaces the icon of the menu's first item with the location drawable.
        menu.getItem(0).setIcon(R.drawable.location);
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Centers on the default coordinates at zoom 12 before storing the map, so points from a
        // reply that arrived earlier show only in the list until the next redraw.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf("37.33233141"), Double.valueOf("-122.0312186")), 12.0f));
        this.map = googleMap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The Up arrow closes the screen, and the first toolbar item locates the user.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId != R.id.toolbar_menu_1) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            locateUser();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is cancelled, counts as a denial and
        // shows the same toast; nothing is retried.
        if (requestCode == 1 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, getString(R.string.msg_location_permissions), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        // Connecting here and disconnecting in onStop keeps the client live only while the screen
        // is visible; onConnected then tries to recenter.
        this.apiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        this.apiClient.disconnect();
        super.onStop();
    }

    /**
     * All three tabs are reset to color_4 and only the selected one gets colorPrimaryDark, so no
     * tab stays highlighted from before.
     */
    public void highlightTab() {
        this.branchTab.setBackgroundColor(getResources().getColor(R.color.color_4));
        this.atmTab.setBackgroundColor(getResources().getColor(R.color.color_4));
        this.agentTab.setBackgroundColor(getResources().getColor(R.color.color_4));
        if (this.selectedTab == 0) {
            this.branchTab.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (this.selectedTab == 1) {
            this.atmTab.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (this.selectedTab == 2) {
            this.agentTab.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Clears every marker, zooms to 13 around the location and requests points there; the reply
     * redraws the selected tab's markers.
     */
    public void moveCameraToLocation() {
        double latitude = this.lastLocation.getLatitude();
        double longitude = this.lastLocation.getLongitude();
        LatLng latLng = new LatLng(latitude, longitude);
        this.map.clear();
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0f));
        loadNearby(String.valueOf(latitude), String.valueOf(longitude));
    }
}
