/*
 * Backs an ExpandableListView from a title list and a map from each title to its texts: group g is
 * the title at position g, and its children are the map's list for that title, in order. Group
 * rows come from list_group_priere and child rows from childLayout, which subclasses may replace
 * in their constructors; both are reused when the list passes them back. Every title must be a key
 * of the map, otherwise the child lookups dereference null.
 */
package com.jaldatia.ndlourdes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jaldatia.ndlourdes.R;

import java.util.List;
import java.util.Map;

/**
 * Expandable list of titles, each opening the texts stored under that title. The other expandable
 * adapters of the app extend it.
 */
public class CustomExpandablePrieAdapter extends BaseExpandableListAdapter {

    protected final Context context;
    private final List<String> expandableListTitle;
    private final Map<String, List<String>> expandableListDetail;
    /**
     * Read only when a child row is first inflated, so a subclass must set it in its constructor;
     * the layout must contain a TextView with id expandedListItem.
     */
    protected int childLayout = R.layout.list_item_priere;

    public CustomExpandablePrieAdapter(Context context, List<String> expandableListTitle,
                                       Map<String, List<String>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two lookups, position to title and then title to its list: titles [A, B] with B mapped
        // to [x, y] give getChild(1, 1) = y.
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled view already holds the inflated layout, so only a fresh row is inflated;
        // either way its text is reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(childLayout, parent, false);
        }
        TextView expandedListItem = convertView.findViewById(R.id.expandedListItem);
        expandedListItem.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return expandableListTitle.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group_priere, parent, false);
        }
        TextView listTitle = convertView.findViewById(R.id.listTitle);
        listTitle.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so children of different groups share ids; returning false
        // keeps the list from relying on them.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on child rows.
        return true;
    }
}
