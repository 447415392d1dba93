/*
 * Flattens a list of dated groups into one RecyclerView list of date headers and their items, and
 * binds each kind of row to its own holder and layout. getItemCount rebuilds the flat list from
 * the shared models on every call, using the lowercased text last passed to filter.
 * getItemViewType and onBindViewHolder then index that list, so they rely on the count having been
 * taken first, which RecyclerView does before it asks for positions. Tapping an item's attachment
 * opens ViewDocImage.
 */
package com.torrovo.new_adaptor;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovo.new_model.ListItem;
import com.torrovo.new_model.NewNotificationModel;
import com.torrovo.schoolbox.R;
import com.torrovo.schoolbox.ViewDocImage;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This Adaptor class binds the new-style lists: a header per date, then that date's items.
 * The search box narrows the items to those containing the typed text.
 */
public class ListAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: getItemViewType returns them and onCreateViewHolder picks the layout from
     * them.
     */
    private static final int DATE = 0, ITEM = 1;
    private ArrayList<NewNotificationModel> newNotificationModels;
    // the shown rows: a NewNotificationModel for a date header, a ListItem for an item
    private ArrayList<Object> rows = new ArrayList<>();
    /**
     * Lowercased filter text; the empty default keeps every item, since any string contains "".
     */
    private String search = "";
    Context context;

    public class DateHolder extends RecyclerView.ViewHolder {
        TextView day, yearMonth;

        public DateHolder(@NonNull View view) {
            super(view);
            day = view.findViewById(R.id.day);
            yearMonth = view.findViewById(R.id.yearMonth);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, description, sender, classSection, attachment;

        public ItemHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            sender = view.findViewById(R.id.sender);
            classSection = view.findViewById(R.id.classSection);
            attachment = view.findViewById(R.id.attachment);
        }
    }

    public ListAdaptor(Context context, ArrayList<NewNotificationModel> newNotificationModels, RecyclerView recyclerView) {
        this.context = context;
        this.newNotificationModels = newNotificationModels;
    }

    /**
     * Stores the text and asks RecyclerView to redraw, which calls getItemCount again and so
     * rebuilds rows under the new filter.
     */
    public void filter(String text) {
        search = text.toLowerCase(Locale.getDefault());
        notifyDataSetChanged();
    }

    // The lists refill the models they share with this adaptor, so the rows are built anew each time
    @Override
    public int getItemCount() {
        rows = new ArrayList<>();
        for (NewNotificationModel model : newNotificationModels) {
            ArrayList<ListItem> items = new ArrayList<>();
            for (ListItem item : model.getListItems()) {
                // The fields are joined with spaces so one search looks across title, description,
                // sender, class-section and student name at once.
                String text = item.getTitle() + " " + item.getDescription() + " " + item.getSender() + " "
                        + item.getClass_section() + " " + item.getStudentname();
                if (text.toLowerCase(Locale.getDefault()).contains(search)) {
                    items.add(item);
                }
            }
            // A date header is added only when at least one of its items passes. For example, two
            // dates whose items match 1 of 3 and 0 of 2 give rows [date1, item], a count of 2, and
            // no header for the second date.
            if (!items.isEmpty()) {
                rows.add(model);
                rows.addAll(items);
            }
        }
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows hold only the two types, so anything that is not a date model is an item.
        return rows.get(position) instanceof NewNotificationModel ? DATE : ITEM;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == DATE) {
            return new DateHolder(inflater.inflate(R.layout.item_list_date, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DateHolder) {
            NewNotificationModel model = (NewNotificationModel) rows.get(position);
            ((DateHolder) holder).day.setText(model.getDateCategoryName());
            ((DateHolder) holder).yearMonth.setText(model.getYear_month());
            return;
        }
        final ListItem item = (ListItem) rows.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.title.setText(item.getTitle());
        itemHolder.description.setText(item.getDescription());
        itemHolder.sender.setText(item.getSender());
        // Any type other than the three cases, such as "pencil", gets the edit icon.
        switch (item.getShowIconType()) {
            case "bell":
                itemHolder.icon.setImageResource(android.R.drawable.ic_popup_reminder);
                break;
            case "pencil_exam":
                itemHolder.icon.setImageResource(android.R.drawable.ic_menu_my_calendar);
                break;
            case "pencil_homework":
                itemHolder.icon.setImageResource(android.R.drawable.ic_menu_agenda);
                break;
            default:
                itemHolder.icon.setImageResource(android.R.drawable.ic_menu_edit);
        }
        // Visibility is set in both branches because holders are reused. Without the else, a
        // recycled row would keep the previous row's class line.
        if (item.getStudentname() != null) {
            itemHolder.classSection.setVisibility(View.VISIBLE);
            itemHolder.classSection.setText(item.getStudentname() + ", " + item.getClass_section());
        } else {
            itemHolder.classSection.setVisibility(View.GONE);
        }
        // An empty attachment hides the link. Otherwise the link opens ViewDocImage, passing the
        // attachment as "url" and the item's title.
        if (item.getAttachment().equals("")) {
            itemHolder.attachment.setVisibility(View.GONE);
        } else {
            itemHolder.attachment.setVisibility(View.VISIBLE);
            itemHolder.attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewDocImage.class);
                    intent.putExtra("url", item.getAttachment());
                    intent.putExtra("title", item.getTitle());
                    context.startActivity(intent);
                }
            });
        }
    }
}
