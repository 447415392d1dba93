/*
 * Lists the HealthRecoardModel entries passed in through the fragment's arguments, one row each,
 * and shows "No medical records" in place of the list when there are none. newInstance stores the
 * list as a Serializable; onCreateView reads it back and binds each record's four fields in an
 * ArrayAdapter.
 */
package com.torrovo.schoolbox;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrovo.modal.HealthRecoardModel;

import java.util.ArrayList;

/*

The "Medical Records" page of a profile: one row per visit (attended by, date, illness, medication)

*/
public class MedicalRecords extends Fragment {

    // modify_allowed and empNo are handed over by the profile screens; this page only lists
    public static Fragment newInstance(ArrayList records, String modify_allowed, String empNo) {
        // Only the records go into the bundle; the other two parameters are not stored.
        MedicalRecords fragment = new MedicalRecords();
        Bundle bundle = new Bundle();
        bundle.putSerializable("records", records);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.medical_records, container, false);
        // The list must hold HealthRecoardModel items; the cast is checked only when getView reads
        // an item.
        ArrayList<HealthRecoardModel> records = (ArrayList<HealthRecoardModel>) getArguments().getSerializable("records");
        ListView listView = (ListView) v.findViewById(R.id.listView);
        TextView empty = (TextView) v.findViewById(R.id.empty);
        empty.setText("No medical records");
        // While the adapter has no rows the ListView hides itself and shows the empty text
        // instead.
        listView.setEmptyView(empty);
        listView.setAdapter(new ArrayAdapter<HealthRecoardModel>(getActivity(), R.layout.item_medical_record, records) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A recycled row is reused when offered and a new one inflated only otherwise; all
                // four fields are set each time, so no earlier record's text is left in a reused
                // row.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_medical_record, parent, false);
                }
                HealthRecoardModel record = getItem(position);
                ((TextView) convertView.findViewById(R.id.attendedBy)).setText(record.getAttended_by());
                ((TextView) convertView.findViewById(R.id.date)).setText(record.getDate());
                ((TextView) convertView.findViewById(R.id.illness)).setText(record.getIllness());
                ((TextView) convertView.findViewById(R.id.medication)).setText(record.getMedication());
                return convertView;
            }
        });
        return v;
    }
}
