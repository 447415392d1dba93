/*
 * Fragment combining a map of the school and its group schools with a two-tab pager of contact
 * details and a description. On view creation it starts one GET request and sets up the MapView,
 * forwarding the fragment lifecycle to it. The response has a contact_us object for the main
 * school, a data object whose description feeds the second tab, and a list of other schools whose
 * coordinates and addresses are collected into parallel lists. After parsing it builds the pager
 * adapter, links the tabs, and requests the map again so onMapReady draws all markers and centres
 * on the main school.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.torrovo.help.MarkerAdapter;
import com.torrovo.help.SmartFragmentStatePagerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactUsFragmant extends Fragment implements OnMapReadyCallback {
    private GoogleMap mMap;
    private Bundle mBundle;
    private MapView mMapView;

    double latitude, longitude;
    /**
     * Filled from contact_us and read by getItem when the pager creates its pages, which is why
     * the adapter is only set after parsing.
     */
    String Address, Schoolname, Phone, Phone2, Fax, Email, Website, mobile;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Description from the data object, shown by the second tab.
     */
    String groupSchool = "";
    String school_timing = "";
    /**
     * Parallel to address: entry i of each list is appended together from the same school, so
     * markerPoints.get(i) and address.get(i) always match.
     */
    ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();
    ArrayList<String> address = new ArrayList<String>();
    ImageView imageView;
    MarkerOptions marker2;
    LatLng latLng;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // inflate and return the layout
        View v = inflater.inflate(R.layout.contact_us_fragment, container, false);
        // Saved state passed to MapView.onCreate below.
        mBundle = savedInstanceState;
        imageView = (ImageView) v.findViewById(R.id.imageView);
        // Started before viewPager, tabLayout and mMapView are assigned; onPostExecute is posted
        // to the main thread, so it runs only after this method has returned and assigned them.
        new GetPTMNotification().execute();
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        // The host activity's layout must contain txtDatePic, which this fragment hides.
        TextView txtDatePic = (TextView) getActivity().findViewById(R.id.txtDatePic);
        txtDatePic.setVisibility(View.GONE);
        try {
            MapsInitializer.initialize(getActivity());
            mMapView = (MapView) v.findViewById(R.id.map);
            mMapView.onCreate(mBundle);
            setUpMapIfNeeded(v);
        } catch (Exception e) {

        }

        return v;
    }

    private void setUpMapIfNeeded(View v) {
        if (mMap == null) {
            mMapView = (MapView) v.findViewById(R.id.map);
            // First map request; the callback may arrive before data loads, drawing nothing.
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

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The coordinates stay 0,0 until the data loads, so a callback before that draws no
        // marker.
        if (latitude != 0 || longitude != 0) {
            // Mark the school's location, then the group schools
            mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(Schoolname).snippet(Address));
            for (int i = 0; i < markerPoints.size(); i++) {
                if (!markerPoints.isEmpty()) {
                    // Group-school markers get an address snippet but no title.
                    marker2 = new MarkerOptions().position(markerPoints.get(i)).snippet(address.get(i));
                    // The map keeps a single info window adapter, so the one set last governs the
                    // windows of every marker, including the main school's.
                    mMap.setInfoWindowAdapter(new MarkerAdapter(getActivity().getLayoutInflater()));
                    mMap.addMarker(marker2);
                }
            }

            CameraUpdate center =
                    CameraUpdateFactory.newLatLng(new LatLng(latitude,
                            longitude));
            // The camera centres on the main school only, then animates to zoom level 9.
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(9);

            mMap.moveCamera(center);
            mMap.animateCamera(zoom);
        }

    }

    /**
     * Fetches the contact record, group description and group-school list in one GET request with
     * no parameters.
     */
    private class GetPTMNotification extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            markerPoints.clear();
            address.clear();
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog
                        .createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null on a failed call or unreadable body, in which case onPostExecute only
            // dismisses the dialog.
            String response = null;

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url("https://portal.campus-app.example/school_app/webservices/index-teacher.php?act=SA_118")
                    .build();


            Response httpResponse = null;

            try {
                httpResponse = client.newCall(request).
                        execute();
            } catch (IOException e) {

            }

            if (httpResponse != null) {
                try {
                    response = httpResponse.body().string();

                } catch (IOException e) {

                }

            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (getActivity() == null) {
                return;
            }

            // Any exception, including a missing key or a bad number, is swallowed; if it happens
            // before the pager is set, both tabs stay empty.
            try {
                if (result != null) {
                    JSONObject jsonObj = new JSONObject(result);
                    boolean success = jsonObj.getBoolean("success");
                    if (success) {

                        // data, contact_us and list are all top-level siblings of success in the
                        // response.
                        JSONObject jsonAllData = jsonObj.getJSONObject("data");
                        JSONObject contactUs = jsonObj.getJSONObject("contact_us");
                        Schoolname = contactUs.getString("school_name");
                        Address = contactUs.getString("school_address2");
                        Phone = contactUs.getString("school_phone1");
                        Phone2 = contactUs.getString("school_phone2");
                        Fax = contactUs.getString("school_fax");
                        Email = contactUs.getString("school_email");
                        Website = contactUs.getString("school_website");
                        mobile = contactUs.getString("school_mobile");

                        latitude = contactUs.getDouble("lat");
                        longitude = contactUs.getDouble("long");
                        groupSchool = jsonAllData.getString("description");
                        JSONArray jsonList = jsonObj.getJSONArray("list");
                        for (int x = 0; x < jsonList.length(); x++) {
                            JSONObject jsonListObject = jsonList.getJSONObject(x);
                            // Entries with an empty lat or lng are skipped entirely; for example,
                            // lat "12.5" with lng "" adds nothing to either list, keeping indices
                            // paired. A non-numeric value makes parseDouble throw, ending the
                            // parse.
                            if (!jsonListObject.getString("lat").equals("") && !jsonListObject.getString("lng").equals("")) {
                                latLng = new LatLng(Double.parseDouble(jsonListObject.getString("lat")), Double.parseDouble(jsonListObject.getString("lng")));
                                markerPoints.add(latLng);
                                address.add(jsonListObject.getString("address"));
                            }
                        }

                        // Built on this fragment's child fragment manager, after every field
                        // getItem reads has been assigned.
                        MyProfileFragment pagerAdapter = new MyProfileFragment(getChildFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        assert tabLayout != null;
                        tabLayout.setupWithViewPager(viewPager);
                        // Requests the map again so onMapReady draws the newly collected markers.
                        mMapView.getMapAsync(ContactUsFragmant.this);


                    } else {
                        Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_LONG).show();
                    }

                }
            } catch (Exception e) {

            }


        }
    }

    /**
     * Two-page adapter: contact details first, then the group description.
     */
    public class MyProfileFragment extends SmartFragmentStatePagerAdapter {
        /**
         * Must equal the number of titles and getItem cases, here two.
         */
        private int NUM_ITEMS = 2;
        private final List<String> fragmentTitleList = new ArrayList<>();

        public MyProfileFragment(FragmentManager fragmentManager) {
            super(fragmentManager);
            // Title order matches the getItem positions, 0 then 1.
            fragmentTitleList.add("Contact Us");
            fragmentTitleList.add("Group Schools");

        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Nullable
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Receives the parsed field values at the moment the pager creates this page.
                    return OutsideGroupSchools.newInstance(Schoolname, Address, Phone, Phone2, Fax, Email, Website, mobile);
                case 1:
                    return OutsideSchoolTiming.newInstance(groupSchool);
                default:
                    // Only positions 0 and 1 exist, since getCount returns 2.
                    return null;
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Valid for positions 0 and 1 only; any other index throws from the list.
            return fragmentTitleList.get(position);
        }

    }


}
