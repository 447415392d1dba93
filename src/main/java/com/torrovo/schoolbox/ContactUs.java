/*
 * Fragment showing the school's contact details and a map marker for it. On view creation it hides
 * a date label in the host activity, binds the text views and, if online, fetches the school
 * record with a GET request. The MapView is created with the saved state, and the fragment
 * forwards its resume, pause and destroy calls to it. Once the data arrives the fields are filled,
 * empty second phone, fax and email lines are hidden, and the map is requested again so onMapReady
 * places the marker and centres the camera on the fetched coordinates.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;

import java.io.IOException;

import org.json.JSONObject;

public class ContactUs extends Fragment implements OnMapReadyCallback {
    /**
     * Set in onMapReady; setUpMapIfNeeded only requests the map while this is null.
     */
    private GoogleMap mMap;
    /**
     * Saved state captured in onCreate, which the fragment lifecycle runs before onCreateView, so
     * it is ready for MapView.onCreate.
     */
    private Bundle mBundle;
    private MapView mMapView;
    TextView website,email, fax, phone, phone2, address, schoolname;
    /**
     * Both stay 0 until a successful response is parsed.
     */
    double latitude, longitude;
    String Address, Schoolname, Phone, Phone2, Fax, Email, Website;
    SessionManager session;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // inflate and return the layout
        View v = inflater.inflate(R.layout.viewmap, container, false);
        // Starts the network task before the map is set up; its onPostExecute is posted to the
        // main thread, so it runs only after onCreateView has returned and mMapView has been
        // assigned.
        iniStuff(v);
        try {
            // Exceptions from map initialization or creation are swallowed, and the text views
            // still show whatever the task fills in.
            MapsInitializer.initialize(getActivity());
            mMapView = (MapView) v.findViewById(R.id.map);
            // MapView needs its own onCreate with the saved bundle before it is used.
            mMapView.onCreate(mBundle);
            setUpMapIfNeeded(v);
        } catch (Exception e) {

        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = savedInstanceState;

    }


    private void setUpMapIfNeeded(@NonNull View v) {
        if (mMap == null) {
            mMapView = (MapView) v.findViewById(R.id.map);
            // First map request; its callback can arrive before the contact data, so onMapReady
            // runs at least once with zero coordinates.
            mMapView.getMapAsync(this);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        // The map view is destroyed before the fragment's own destroy.
        mMapView.onDestroy();
        super.onDestroy();
    }

    private void iniStuff(@NonNull View view) {
        // Reads a view from the host activity, so the host layout must contain txtDatePic.
        TextView txtDatePic = (TextView) getActivity().findViewById(R.id.txtDatePic);
        txtDatePic.setVisibility(View.GONE);
        schoolname = (TextView) view.findViewById(R.id.schoolName);
        address = (TextView) view.findViewById(R.id.address);
        phone = (TextView) view.findViewById(R.id.phone);
        phone2 = (TextView) view.findViewById(R.id.phone2);
        fax = (TextView) view.findViewById(R.id.fax);
        email = (TextView) view.findViewById(R.id.email);
        website = (TextView) view.findViewById(R.id.website);

        // When offline only a toast is shown; the fields stay blank and the map is not requested
        // again.
        if (!isOnline()) {
            Toast.makeText(getActivity(), "Network Problem", Toast.LENGTH_LONG).show();
        } else {

            new MapInformation().execute();
        }

    }

    private class MapInformation extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog
                        .createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }

        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {

            // Stays null on a failed call or unreadable body, in which case onPostExecute
            // dismisses the dialog and shows a toast.
            String response = null;

            OkHttpClient client = new OkHttpClient();


            Request request = new Request.Builder()
                    .url("https://portal.campus-app.example/school_app/webservices/index-teacher.php?act=SA_75").build();

            Response response_ok = null;

            try {
                response_ok = client.newCall(request).
                        execute();
            } catch (IOException e) {

            }

            if (response_ok != null) {
                try {
                    response = response_ok.body().string();
                } catch (IOException e) {

                }
            }

            return response;

        }

        @Override
        protected void onPostExecute(@Nullable String result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }

            // Any exception while parsing or filling views is swallowed, so a missing key stops
            // filling at that point and later views keep their earlier text.
            try {
                if (result != null) {


                    JSONObject jSonObject = new JSONObject(result);

                    boolean success = jSonObject.getBoolean("success");

                    // When success is false nothing is shown to the user.
                    if (success) {

                        JSONObject jsonObject = jSonObject.getJSONObject("data");
                        Schoolname = jsonObject.getString("school_name");
                        Address = jsonObject.getString("school_address2");
                        Phone = jsonObject.getString("school_phone1");
                        Phone2 = jsonObject.getString("school_phone2");
                        Fax = jsonObject.getString("school_fax");
                        Email = jsonObject.getString("school_email");
                        Website = jsonObject.getString("school_website");

                        // org.json getDouble also accepts a numeric string, so "lat" may come as a
                        // number or text.
                        latitude = jsonObject.getDouble("lat");
                        longitude = jsonObject.getDouble("long");

                        schoolname.setText(Schoolname);
                        address.setText(Address);
                        phone.setText(getString(R.string.ContactNo) + " :" +Phone);
                        phone2.setText(getString(R.string.ContactNo2) + " :" + Phone2);
                        // The second phone, fax and email lines are hidden only when their value
                        // is exactly empty; the website line is always shown.
                        if (Phone2.equals("")){
                            phone2.setVisibility(View.GONE);
                        }else {
                            phone2.setVisibility(View.VISIBLE);
                        }
                        if (Fax.equals("")){
                            fax.setVisibility(View.GONE);
                        }else {
                            fax.setVisibility(View.VISIBLE);
                        }
                        fax.setText(getString(R.string.Fax) + " : " + Fax);
                        email.setText(getString(R.string.email) + " : " + Email);
                        if (Email.equals("")){
                            email.setVisibility(View.GONE);
                        }else {
                            email.setVisibility(View.VISIBLE);
                        }
                        website.setText(getString(R.string.Website) + " : " + Website);

                        // Second map request, so onMapReady runs again with the loaded
                        // coordinates; each run adds another marker to the same map.
                        mMapView.getMapAsync(ContactUs.this);

                    }
                } else {
                    Toast.makeText(getActivity(), "Network Problem", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The coordinates stay 0,0 until the data loads, so a callback before that places no
        // marker.
        if (latitude != 0 || longitude != 0) {
            // Mark the school's location
            mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(Schoolname).snippet(Address));
            CameraUpdate center =
                    CameraUpdateFactory.newLatLng(new LatLng(latitude,
                            longitude));
            // The camera jumps to the school first, then animates to zoom level 9.
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(9);

            mMap.moveCamera(center);
            mMap.animateCamera(zoom);
        }

    }

    public boolean isOnline() {

        // Uses getActivity, so it must only be called while the fragment is attached.
        ConnectivityManager cm = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        return (cm.getActiveNetworkInfo() != null && cm
                .getActiveNetworkInfo().isConnectedOrConnecting());

    }

}
