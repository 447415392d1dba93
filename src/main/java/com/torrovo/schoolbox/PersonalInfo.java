/*
 * Shows one profile's text values and picture. newInstance packs the nine strings into the
 * argument bundle under fixed keys. onCreateView reads each key back into its own TextView and
 * hands the picture address to Glide. The keys written in newInstance and read in onCreateView
 * must match, or that line shows empty, since a missing key reads as null.
 */
package com.torrovo.schoolbox;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/*

The "Personal Info" page of a profile: the picture and one line per value. A staff profile hands
its own values in the same slots (designation, class teacher, employee no, date of join, mobile)

*/
public class PersonalInfo extends Fragment {

    /**
     * Every parameter is a String, so the order is checked only by position. A caller passing
     * different values, as a staff profile does with its designation in class_name, gets each
     * value shown on the line of the slot it filled, with no compile error.
     */
    public static Fragment newInstance(String name, String class_name, String admission_no, String home, String gender,
                                       String dob, String email, String student_type, String picture) {
        PersonalInfo fragment = new PersonalInfo();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("class_name", class_name);
        bundle.putString("admission_no", admission_no);
        bundle.putString("home", home);
        bundle.putString("gender", gender);
        bundle.putString("dob", dob);
        bundle.putString("email", email);
        bundle.putString("student_type", student_type);
        bundle.putString("picture", picture);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.personal_info, container, false);
        Bundle bundle = getArguments();
        ((TextView) v.findViewById(R.id.profileName)).setText(bundle.getString("name"));
        ((TextView) v.findViewById(R.id.profileClass)).setText(bundle.getString("class_name"));
        ((TextView) v.findViewById(R.id.profileAdmissionNo)).setText(bundle.getString("admission_no"));
        ((TextView) v.findViewById(R.id.profileHome)).setText(bundle.getString("home"));
        ((TextView) v.findViewById(R.id.profileGender)).setText(bundle.getString("gender"));
        ((TextView) v.findViewById(R.id.profileDob)).setText(bundle.getString("dob"));
        ((TextView) v.findViewById(R.id.profileEmail)).setText(bundle.getString("email"));
        ((TextView) v.findViewById(R.id.profileType)).setText(bundle.getString("student_type"));
        // Glide loads the picture away from the main thread. The default icon shows while it loads
        // and stays in place if the load fails.
        Glide.with(this).load(bundle.getString("picture"))
                .placeholder(R.mipmap.defaulticon)
                .error(R.mipmap.defaulticon)
                .into((ImageView) v.findViewById(R.id.profilePicture));
        return v;
    }
}
