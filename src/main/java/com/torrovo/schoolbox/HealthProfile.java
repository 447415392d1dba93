/*
 * Shows four health details as read-only text: blood group, allergies, emergency medication and
 * emergency contact. newInstance puts them into the fragment's argument bundle, onCreate copies
 * them into fields, and onCreateView writes the fields into the four TextViews of the inflated
 * layout.
 */
package com.torrovo.schoolbox;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HealthProfile extends Fragment {
	/**
	 * Empty public constructor lets the framework re-create the fragment; the data itself arrives
	 * only through the argument bundle.
	 */
	public HealthProfile() {
	}

	@NonNull
	public static HealthProfile newInstance(String blood_group, String allergies, String emergency_medication, String emergency_contact) {
		HealthProfile fragmentFirst = new HealthProfile();
		Bundle args = new Bundle();
		args.putString("blood_group", blood_group);
		args.putString("allergies", allergies);
		args.putString("emergency_medication", emergency_medication);
		args.putString("emergency_contact", emergency_contact);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	String blood_group, allergies, emergency_medication, emergency_contact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be built through newInstance, because with no arguments getArguments()
		// returns null and these reads throw.
		blood_group = getArguments().getString("blood_group");
		allergies = getArguments().getString("allergies");
		emergency_medication = getArguments().getString("emergency_medication");
		emergency_contact = getArguments().getString("emergency_contact");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.health_profile, container, false);
		TextView tv1 = (TextView) rootView.findViewById(R.id.bloodGroup);
		TextView tv2 = (TextView) rootView.findViewById(R.id.allergies);
		TextView tv3 = (TextView) rootView.findViewById(R.id.emergencyMedication);
		TextView tv4 = (TextView) rootView.findViewById(R.id.emergencyContact);
		tv1.setText(blood_group);
		tv2.setText(allergies);
		tv3.setText(emergency_medication);
		tv4.setText(emergency_contact);
		return rootView;
	}
}
