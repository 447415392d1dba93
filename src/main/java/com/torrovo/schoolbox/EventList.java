package com.torrovo.schoolbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.torrovo.help.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Event list</h1>
 * What Event and ConsentForm share: staff see every row they sent, students and parents the rows
 * sent to the student, with the answer given. A row opens its detail page; staff add one with the
 * "+". The subclasses name the act, the pages and their own isOk flag.
 */
public abstract class EventList extends Fragment {

    SessionManager sessionManager;
    ListView listView;
    TextView empty;
    String modify_allowed = "0";
    ArrayList<HashMap<String, String>> rows = new ArrayList<>();

    // The act that lists the rows
    abstract String act();

    // The page a row opens, with the row's fields as extras
    abstract Class<?> detail();

    // The page the "+" opens
    abstract Class<?> upload();

    // Clears the class's isOk flag and says whether it was set
    abstract boolean takeOk();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.event_list, container, false);
        sessionManager = SessionManager.getInstance();
        modify_allowed = getArguments().getString("modify_allowed");
        getActivity().findViewById(R.id.txtDatePic).setVisibility(View.GONE);

        empty = rootView.findViewById(R.id.empty);
        listView = rootView.findViewById(R.id.listView);
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), detail());
                for (String key : rows.get(position).keySet()) {
                    intent.putExtra(key, rows.get(position).get(key));
                }
                startActivity(intent);
            }
        });

        ImageView add = rootView.findViewById(R.id.add);
        if (modify_allowed.equals("1")) add.setVisibility(View.VISIBLE); else add.setVisibility(View.GONE);
        add.setOnClickListener(view -> startActivity(new Intent(getActivity(), upload())));

        takeOk();
        getRows();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (takeOk()) {
            getRows();
        }
    }

    /**
     * Reads the rows. Parameters sent to server: user_type, student_id (admission no of the
     * student, "" for staff), section_id (the student's section)
     */
    private void getRows() {
        new ListTask(getActivity(), empty, "https://api.example/portal/webservices/index-teacher.php?act=" + act()) {
            @Override
            RequestBody form(String... params) {
                boolean staff = modify_allowed.equals("1");
                return new FormEncodingBuilder()
                        .add("user_type", sessionManager.getUserTypeCode())
                        .add("student_id", staff ? "" : sessionManager.getEmpNo())
                        .add("section_id", staff ? "" : sessionManager.getSTUDENT_SECTION_ID())
                        .build();
            }

            @Override
            void row(JSONObject row) throws JSONException {
                HashMap<String, String> map = new HashMap<>();
                Iterator<String> keys = row.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, row.getString(key));
                }
                rows.add(map);
            }

            @Override
            void done(@Nullable String result) {
                rows.clear();
                readRows(result);
                listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                        new String[]{"title", "status"}, new int[]{android.R.id.text1, android.R.id.text2}));
            }
        }.execute();
    }
}
