/*
 * Lets a user choose a student in one of three ways: by class, then section, then student; by
 * typing an admission number; or by search. It then opens StudentProfileActivity with that id and
 * the modify_allowed flag. Choices travel through the SessionManager singleton. onCreateView
 * clears the class, section, subject and student entries, the click handlers start the selection
 * activities, and onResume reads the session back into the fields and text boxes each time the
 * fragment returns. The pickers are gated in order: the section picker needs a class id, and the
 * student picker needs a section id.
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
import android.widget.Toast;

import com.torrovo.help.SessionManager;
import com.torrovo.temporary_selection.ClassSelectionClassTeacher;
import com.torrovo.temporary_selection.SearchStudent;
import com.torrovo.temporary_selection.SectionSelectionClassTeacher;
import com.torrovo.temporary_selection.StudentSelectionWithNumber;

public class GetStudentProfile extends Fragment {

    LinearLayout layoutSelectClassName, layoutSelectSection, layoutSelectStudent;
    EditText className, sectionName, studentName, admitionNumber, selectedStudentName;
    TextInputLayout classNameLayout, sectionLayout, studentLayout;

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
    String selectedStudent2 = "";
    @Nullable
    String selectedStudentId2 = "";
    /**
     * Replaced in onCreateView by the "modify_allowed" argument and passed unchanged to the
     * profile screen.
     */
    String modify_allowed = "0";

    SessionManager sessionManager;

    public GetStudentProfile() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reset here so that nothing from an earlier visit survives. onResume then reloads them
        // from the session, which is cleared just below.
        selectedClassName = "";
        selectedClassID = "";
        selectedSection = "";
        selectedSectionID = "";
        selectedStudent = "";
        selectedStudentId = "";

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        View rootView = inflater.inflate(R.layout.get_student_profile, container, false);
        // Precondition: the fragment must be created with an arguments bundle, because
        // getArguments is dereferenced directly.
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
        sessionManager.setStudentName2("");
        sessionManager.setStudentId("");

        iniStuff(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each resume, including the return from a picker or search activity, the session
        // values are copied into the fields and the names are shown. The ids are not displayed;
        // the click handlers use them.
        selectedClassName = sessionManager.getClassName();
        selectedClassID = sessionManager.getClassId();
        selectedSection = sessionManager.getSectionName();
        selectedSectionID = sessionManager.getSectionId();
        selectedStudent = sessionManager.getStudentName();
        selectedStudentId = sessionManager.getStudentId();
        selectedStudent2 = sessionManager.getStudentName2();
        selectedStudentId2 = sessionManager.getStudentId2();

        className.setText(selectedClassName);
        sectionName.setText(selectedSection);
        studentName.setText(selectedStudent);
        selectedStudentName.setText(selectedStudent2);
    }

    private void iniStuff(@NonNull View rootView) {

        classNameLayout = rootView.findViewById(R.id.classNameLayout);
        sectionLayout = rootView.findViewById(R.id.sectionLayout);
        studentLayout = rootView.findViewById(R.id.studentLayout);

        TextView txtDatePic = getActivity().findViewById(R.id.txtDatePic);
        txtDatePic.setVisibility(View.GONE);

        layoutSelectClassName = rootView.findViewById(R.id.layoutSelectClassName);
        layoutSelectSection = rootView.findViewById(R.id.layoutSelectSection);
        layoutSelectStudent = rootView.findViewById(R.id.layoutSelectStudent);

        studentName = rootView.findViewById(R.id.student);
        selectedStudentName = rootView.findViewById(R.id.selectedStudentName);

        admitionNumber = rootView.findViewById(R.id.admitionNumber);
        className = rootView.findViewById(R.id.className);
        sectionName = rootView.findViewById(R.id.sectionName);

        layoutSelectClassName.setOnClickListener((View v) -> startActivity(new Intent(getActivity(), ClassSelectionClassTeacher.class)));

        layoutSelectSection.setOnClickListener((View v) -> {
            // If no class is chosen, the class field shows an error and the section picker does
            // not open.
            if (!selectedClassID.equals("")) {
                Intent intent = new Intent(getActivity(), SectionSelectionClassTeacher.class);
                intent.putExtra("ID", selectedClassID);
                startActivity(intent);
            } else {
                classNameLayout.setError(getString(R.string.SelectClass2));
            }
        });

        layoutSelectStudent.setOnClickListener((View view) -> {
            if (!selectedSectionID.equals("")) {
                Intent intent = new Intent(getActivity(), StudentSelectionWithNumber.class);
                // The student picker receives both the class id and the section id.
                intent.putExtra("ID", selectedClassID);
                intent.putExtra("section", selectedSectionID);
                startActivity(intent);
            } else {
                sectionLayout.setError(getString(R.string.Selectsection));
            }
        });

        Button done = rootView.findViewById(R.id.done);
        done.setOnClickListener((View view) -> {

            // The id is taken from three sources in priority order: a typed admission number, then
            // the second stored id if the search field shows a name, and otherwise the id from the
            // student picker. For example, typing "1024" after picking a student sends "1024".
            if (!admitionNumber.getText().toString().equals("")) {
                selectedStudentId = admitionNumber.getText().toString();
            } else if (!selectedStudentName.getText().toString().equals("")) {
                selectedStudentId = selectedStudentId2;
            }

            if (!selectedStudentId.equals("")) {
                Intent intent = new Intent(getActivity(), StudentProfileActivity.class);
                intent.putExtra("admitionNo", selectedStudentId);
                intent.putExtra("modify_allowed", modify_allowed);
                startActivity(intent);
                // Cleared after launching so that the typed number does not override a later pick
                // when the user returns.
                admitionNumber.setText("");
            } else {

                Toast.makeText(getActivity(), "Select Student", Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout layoutselectedStudentName = rootView.findViewById(R.id.layoutselectedStudentName);
        layoutselectedStudentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the search screen. onResume reads the second student name and id from the
                // session back into this fragment.
                startActivity(new Intent(getActivity(), SearchStudent.class));
            }
        });
    }
}
