/*
 * Shows one school's contact card from the strings given to newInstance. Each value is kept under
 * its own key in the arguments bundle, which Android keeps across recreation, and onCreateView
 * reads them back into the matching TextViews, putting a label before every value but the name and
 * address.
 */
package com.torrovo.schoolbox;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/*

The "Contact Us" tab of ContactUsFragmant: the school's name, address, phones, fax, email, website
and mobile

*/
public class OutsideGroupSchools extends Fragment {

    /**
     * Takes name, address, phone, phone2, fax, email, website and mobile in that order; as all are
     * strings, swapping two still compiles but shows the values under the wrong labels.
     */
    public static Fragment newInstance(String name, String address, String phone, String phone2,
                                       String fax, String email, String website, String mobile) {
        OutsideGroupSchools fragment = new OutsideGroupSchools();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("address", address);
        bundle.putString("phone", phone);
        bundle.putString("phone2", phone2);
        bundle.putString("fax", fax);
        bundle.putString("email", email);
        bundle.putString("website", website);
        bundle.putString("mobile", mobile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.outside_group_schools, container, false);
        // A value missing from the bundle prints as "null" after its label, e.g. "Mobile : null",
        // because string concatenation turns null into that text.
        Bundle bundle = getArguments();
        ((TextView) v.findViewById(R.id.schoolName)).setText(bundle.getString("name"));
        ((TextView) v.findViewById(R.id.address)).setText(bundle.getString("address"));
        ((TextView) v.findViewById(R.id.phone)).setText(getString(R.string.ContactNo) + " : " + bundle.getString("phone"));
        ((TextView) v.findViewById(R.id.phone2)).setText(getString(R.string.ContactNo2) + " : " + bundle.getString("phone2"));
        ((TextView) v.findViewById(R.id.fax)).setText(getString(R.string.Fax) + " : " + bundle.getString("fax"));
        ((TextView) v.findViewById(R.id.email)).setText(getString(R.string.email) + " : " + bundle.getString("email"));
        ((TextView) v.findViewById(R.id.website)).setText(getString(R.string.Website) + " : " + bundle.getString("website"));
        ((TextView) v.findViewById(R.id.mobile)).setText("Mobile : " + bundle.getString("mobile"));
        return v;
    }
}
