/*
 * Shows one HTML description as formatted text in a fragment: newInstance stores the string in the
 * arguments bundle, and onCreateView reads it back and renders it when the view is built.
 */
package com.torrovo.schoolbox;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/*

The "Group Schools" tab of ContactUsFragmant: the group's description (HTML)

*/
public class OutsideSchoolTiming extends Fragment {

    /**
     * The text is kept in the arguments, not a field, so the platform can recreate the fragment
     * with the same text after a configuration change.
     */
    public static Fragment newInstance(String description) {
        OutsideSchoolTiming fragment = new OutsideSchoolTiming();
        Bundle bundle = new Bundle();
        bundle.putString("description", description);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.outside_school_timing, container, false);
        ((TextView) v.findViewById(R.id.description)).setText(Html.fromHtml(getArguments().getString("description")));
        return v;
    }
}
