/*
 * Lets a teacher choose a class and then a section, and opens SyllabusActivity with both ids.
 * Choices go through the SessionManager singleton. onCreateView clears the session's class,
 * section, subject and student entries, the click handlers launch the picker activities, and
 * onResume reads the class and section back into the fields and shows their names. The section
 * picker and the done button both need a class id first.
 */
package com.torrovo.schoolbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrovo.help.SessionManager;
import com.torrovo.temporary_selection.ClassSelectionClassTeacher;
import com.torrovo.temporary_selection.SectionSelectionClassTeacher;

public class GetSyllabusByTeacher extends Fragment {

    LinearLayout layoutSelectClassName, layoutSelectSection;
    EditText className, sectionName;
    TextInputLayout classNameLayout, sectionLayout;

    @Nullable
    String selectedClassName = "";
    @Nullable
    String selectedClassID = "";
    @Nullable
    String selectedSection = "";
    @Nullable
    String selectedSectionID = "";
    @Nullable
    String selectedStudent = "";
    @Nullable
    String selectedStudentId = "";
    String modify_allowed = "0";

    SessionManager sessionManager;

    public GetSyllabusByTeacher() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reset so that no choice from an earlier visit carries over. onResume fills them again
        // from the session, which is cleared just below.
        selectedClassName = "";
        selectedClassID = "";
        selectedSection = "";
        selectedSectionID = "";
        selectedStudent = "";
        selectedStudentId = "";

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        View rootView = inflater.inflate(R.layout.get_syllabus_teacher, container, false);
        // Precondition: an arguments bundle must be supplied, because getArguments is dereferenced
        // without a check.
        modify_allowed = getArguments().getString("modify_allowed");
        sessionManager = SessionManager.getInstance();
        sessionManager.setSubjectName("");
        sessionManager.setSubjectId("");
        sessionManager.setSectionId("");
        sessionManager.setSectionName("");
        sessionManager.setStudentName("");
        sessionManager.setStudentId("");
        sessionManager.setClassId("");
        sessionManager.setClassName("");

        iniStuff(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return from a picker activity, so these ids are the ones the done button
        // checks.
        selectedClassName = sessionManager.getClassName();
        selectedClassID = sessionManager.getClassId();
        selectedSection = sessionManager.getSectionName();
        selectedSectionID = sessionManager.getSectionId();
        selectedStudent = sessionManager.getStudentName();
        selectedStudentId = sessionManager.getStudentId();

        className.setText(selectedClassName);
        sectionName.setText(selectedSection);
    }

    private void iniStuff(@NonNull View rootView) {
        classNameLayout = rootView.findViewById(R.id.classNameLayout);
        sectionLayout = rootView.findViewById(R.id.sectionLayout);

        TextView txtDatePic = getActivity().findViewById(R.id.txtDatePic);
        txtDatePic.setVisibility(View.GONE);

        layoutSelectClassName = rootView.findViewById(R.id.layoutSelectClassName);
        layoutSelectSection = rootView.findViewById(R.id.layoutSelectSection);

        className = rootView.findViewById(R.id.className);
        sectionName = rootView.findViewById(R.id.sectionName);

        // Opens the class picker with no extras. The class id used later comes from the session in
        // onResume.
        layoutSelectClassName.setOnClickListener((View v) -> startActivity(new Intent(getActivity(), ClassSelectionClassTeacher.class)));

        layoutSelectSection.setOnClickListener((View v) -> {
            // Without a class id the section picker does not open, and the class field shows an
            // error instead.
            if (!selectedClassID.equals("")) {
                Intent intent = new Intent(getActivity(), SectionSelectionClassTeacher.class);
                intent.putExtra("ID", selectedClassID);
                startActivity(intent);
            } else {
                classNameLayout.setError(getString(R.string.SelectClass2));
            }
        });

        Button done = rootView.findViewById(R.id.done);
        done.setOnClickListener((View view) -> {

            // The class is checked first, then the section. Only the first missing one shows an
            // error, and the other has its error switched off. With a class but no section, only
            // the section field shows an error.
            if (selectedClassID.equals("")) {
                sectionLayout.setErrorEnabled(false);
                classNameLayout.setError("Select class");
            } else if (selectedSectionID.equals("")) {
                classNameLayout.setErrorEnabled(false);
                sectionLayout.setError("Select section");
            } else {
                classNameLayout.setErrorEnabled(false);
                sectionLayout.setErrorEnabled(false);

                // Both ids are passed as the extras "classId" and "sectionId".
                Intent intent = new Intent(getActivity(), SyllabusActivity.class);
                intent.putExtra("classId", selectedClassID);
                intent.putExtra("sectionId", selectedSectionID);
                startActivity(intent);
            }
        });
    }
}
