/*
 * Draws each website entry as a row with its name, id and visible password, and wires three row
 * actions. Tapping the name opens the entry read-only, the detail button opens it for editing, and
 * the delete button asks for confirmation before removing it. The items list is the same list
 * given to the ArrayAdapter superclass and returned by getItems. Changes made here or in
 * WebSiteDialog therefore show after notifyDataSetChanged.
 */
package net.dranelix.dontforgetpassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import net.dranelix.dontforgetpassword.handler.SQLHandler;
import net.dranelix.dontforgetpassword.model.Model;

/**
 * The dialogs add to, remove from and sort the same list this adapter shows.
 */
class WebSiteModelArrayAdapter extends ArrayAdapter<Model> {
    private List<Model> items;
    private Activity activity;

    public WebSiteModelArrayAdapter(Activity activity, int resourceId, List<Model> items) {
        super(activity, resourceId, items);
        this.items = items;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row view is reused as it is, and only a missing one is inflated. Every text
        // and listener below must be set on each call, or the row would keep another entry's data.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.list_website_row, null);
        }

        Model model = items.get(position);

        TextView tvWsChildName = view.findViewById(R.id.tvWsChildName);
        TextView tvWsChildId = view.findViewById(R.id.tvWsChildId);
        TextView tvWsChildVisiblePassword = view.findViewById(R.id.tvWsChildVisiblePassword);

        tvWsChildName.setText(model.getName());
        tvWsChildId.setText(model.getId());
        tvWsChildVisiblePassword.setText(model.getVisiblePassword());

        ImageButton ibtnDelete = view.findViewById(R.id.ibtnWsDelete);
        ImageButton ibtnDetail = view.findViewById(R.id.ibtnWsDetail);


        // Listeners are rebuilt on each bind with the current position, so the redraw after a
        // delete or sort gives every row a position that matches the list again.
        tvWsChildName.setOnClickListener(new RowLinkClickListener(this, items, position));
        ibtnDelete.setOnClickListener(new RowDeleteClickListener(this, items, position));
        ibtnDetail.setOnClickListener(new RowDetailClickListener(this, items, position));

        return view;
    }

    public List<Model> getItems() {
        return items;
    }

    @Override
    public Model getItem(int position) {
        return items.get(position);
    }

    /**
     * Opens the entry at the bound position in a read-only WebSiteDialog that shares this adapter.
     */
    private class RowLinkClickListener implements View.OnClickListener {
        private WebSiteModelArrayAdapter adapter;
        private List<Model> rowList;
        private int position;

        public RowLinkClickListener(WebSiteModelArrayAdapter adapter, List<Model> rowList, int position) {
            this.adapter = adapter;
            this.rowList = rowList;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Model model = rowList.get(position);
            WebSiteDialog dialog = WebSiteDialog.newInstance(adapter, model, true);
            dialog.show(activity.getFragmentManager(),"");
        }
    }

    /**
     * Opens the entry at the bound position in an editable WebSiteDialog, whose save re-sorts and
     * redraws this adapter's list.
     */
    private class RowDetailClickListener implements View.OnClickListener {
        private WebSiteModelArrayAdapter adapter;
        private List<Model> rowList;
        private int position;

        public RowDetailClickListener(WebSiteModelArrayAdapter adapter, List<Model> rowList, int position) {
            this.adapter = adapter;
            this.rowList = rowList;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Model model = rowList.get(position);
            WebSiteDialog dialog = WebSiteDialog.newInstance(adapter, model, false);
            dialog.show(activity.getFragmentManager(),"");
        }
    }


    private class RowDeleteClickListener implements View.OnClickListener {
        private WebSiteModelArrayAdapter adapter;
        private List<Model> rowList;
        private int position;

        public RowDeleteClickListener(WebSiteModelArrayAdapter adapter, List<Model> rowList, int position) {
            this.adapter = adapter;
            this.rowList = rowList;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // setCancelable(false) keeps a back press or an outside tap from closing the prompt,
            // so only OK or cancel close it, and cancel does nothing else.
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setMessage(activity.getString(R.string.delete_message));
            adb.setCancelable(false);

            adb.setPositiveButton(activity.getString(R.string.ok), new DeleteConfirmClickListener(adapter, rowList, position));
            adb.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            adb.create().show();
        }
    }

    private class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
        private WebSiteModelArrayAdapter adapter;
        private List<Model> rowList;
        private int position;

        public DeleteConfirmClickListener(WebSiteModelArrayAdapter adapter, List<Model> rowList, int position) {
            this.adapter = adapter;
            this.rowList = rowList;
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The database row is deleted by guid before the entry leaves the list, and the list
            // then redraws. position must still point at this entry, which holds while the list is
            // unchanged since the row was last bound.
            Model model = rowList.get(position);
            SQLHandler.getInstance().deleteModel(model.getGuid());
            rowList.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
}
