/*
 * Supplies string rows to an ExpandableListView: group titles come from parentList, and each
 * group's children from the list that childHM maps that title to. getGroupView and getChildView
 * both go through textRow, which reuses a recycled TextView or inflates a framework layout, then
 * sets the text. Ids are plain positions and hasStableIds returns false, so the list does not rely
 * on ids staying the same when the data changes.
 */
package net.dranelix.dontforgetpassword;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Settings list: the groups are the titles in parentList, the children of each the list that
 * childHM keys by its title.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> parentList;
    private HashMap<String, List<String>> childHM;

    public CustomExpandableListAdapter(Context context, List<String> parentList, HashMap<String, List<String>> childHM) {
        this.context = context;
        this.parentList = parentList;
        this.childHM = childHM;
    }

    @Override
    public int getGroupCount() {
        return parentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every title in parentList must be a key of childHM; for a missing key the HashMap
        // returns null and this call throws a NullPointerException, as does getChild.
        return childHM.get(parentList.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return parentList.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return childHM.get(parentList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is only its position inside its group, so the first child of every group has
        // id 0; hasStableIds reports false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return textRow(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return textRow(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition), convertView, parent);
    }

    /** Children are selectable, so SettingFragment's child click handler runs. */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** Both framework layouts are a single TextView. */
    private View textRow(int layout, String text, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, without inflating again, so a former group row can
        // come back as a child row; attachToRoot false leaves adding the view to the list.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(text);
        return view;
    }
}
