/*
 * Binds a list of entries to rows that show each entry's name and visible password. The list
 * object is the one the caller passed in, and getItems exposes it so CreditCardDialog can add to
 * it and re-sort it. A tap on the name opens the entry read-only, and the detail button opens it
 * for editing. The delete button asks for confirmation, then removes the entry from both the
 * database and the list. Each row listener captures the position at bind time.
 */
package net.dranelix.dontforgetpassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import net.dranelix.dontforgetpassword.handler.SQLHandler;
import net.dranelix.dontforgetpassword.model.Model;

class CreditCardModelArrayAdapter extends ArrayAdapter<Model> {

    private Activity activity;
    private List<Model> items;

    public CreditCardModelArrayAdapter(Activity activity, int textViewResourceId, List<Model> modelList) {
        super(activity, textViewResourceId, modelList);
        // Keeps the same list object passed to ArrayAdapter, so changes made through getItems and
        // the row listeners are what the adapter counts and shows.
        this.items = modelList;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row view is reused; a new one is inflated only when none is given.
        if (view == null) {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_creditcard_row, null);
        }

        // Only the name and visible password are bound to the row; the raw password is not shown
        // here.
        Model model = items.get(position);

        TextView tvName = view.findViewById(R.id.tvCcChildName);
        TextView tvVisiblePassword = view.findViewById(R.id.tvCcChildVisiblePassword);
        tvName.setText(model.getName());
        tvVisiblePassword.setText(model.getVisiblePassword());

        ImageButton ibtnDelete = view.findViewById(R.id.ibtnCcDelete);
        ImageButton ibtnDetail = view.findViewById(R.id.ibtnCcDetail);

        // New listeners are created on every bind, each capturing the current position.
        // notifyDataSetChanged rebinds the visible rows, so positions follow sorting and removal.
        // For example, after index 1 of three rows is deleted, the former index 2 is rebound as 1.
        tvName.setOnClickListener(new RowLinkClickListener(this, items, position));
        ibtnDelete.setOnClickListener(new RowDeleteClickListener(this, items, position));
        ibtnDetail.setOnClickListener(new RowDetailClickListener(this, items, position));

        return view;
    }

    /**
     * Reads the stored list directly, which is the same list ArrayAdapter holds.
     */
    @Override
    public Model getItem(int i) {
        return items.get(i);
    }

    public List<Model> getItems() {
        return this.items;
    }

    /** 削除時 */
    private class RowDeleteClickListener implements View.OnClickListener {
        private CreditCardModelArrayAdapter adapter;
        private List<Model> rowList;
        private int position;

        public RowDeleteClickListener(CreditCardModelArrayAdapter adapter, List<Model> rowList, int position) {
            this.adapter = adapter;
            this.rowList = rowList;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The confirmation uses the outer adapter's activity as its context.
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
            dlgBuilder.setMessage(activity.getString(R.string.delete_message));
            // Not cancelable, so back or an outside tap cannot close it; the user must choose a
            // button.
            dlgBuilder.setCancelable(false);
            //はいボタンタップ時のリスナー
            dlgBuilder.setPositiveButton(activity.getString(R.string.ok), new DeleteConfirmClickListener(this.adapter, this.rowList, this.position));
            //いいえボタンタップ時のリスナー
            dlgBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //何もしない
                }
            });
            dlgBuilder.create().show();//ダイアログを表示
        }
    }

    /** 削除確定時 */
    private class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
        private CreditCardModelArrayAdapter adapter;
        private List<Model> rowList;
        private int position;

        public DeleteConfirmClickListener(CreditCardModelArrayAdapter adapter, List<Model> rowList, int position) {
            this.adapter = adapter;
            this.rowList = rowList;
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The entry is read before removal to get its guid. The database row is deleted first,
            // then the entry is removed from the list by index and the list is redrawn.
            Model m = rowList.get(this.position);

            SQLHandler sql = SQLHandler.getInstance();
            sql.deleteModel(m.getGuid());

            rowList.remove(this.position);
            adapter.notifyDataSetChanged();
        }

    }

    /** 詳細表示クリック時 */
    private class RowLinkClickListener implements View.OnClickListener {
        private CreditCardModelArrayAdapter adapter;
        private List<Model> rowList;
        private int position;

        public RowLinkClickListener(CreditCardModelArrayAdapter adapter, List<Model> rowList, int position) {
            this.adapter = adapter;
            this.rowList = rowList;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Model m = rowList.get(this.position);

            // true opens the entry read-only.
            CreditCardDialog dlg = CreditCardDialog.newInstance(this.adapter, m, true);
            dlg.show(activity.getFragmentManager(), "");
        }
    }

    /** 編集クリック時 */
    private class RowDetailClickListener implements View.OnClickListener {
        private CreditCardModelArrayAdapter adapter;
        private List<Model> rowList;
        private int position;

        public RowDetailClickListener(CreditCardModelArrayAdapter adapter, List<Model> rowList, int position) {
            this.adapter = adapter;
            this.rowList = rowList;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Model m = rowList.get(this.position);

            // false opens the same entry for editing; the adapter is passed so that saving
            // re-sorts this list.
            CreditCardDialog dlg = CreditCardDialog.newInstance(this.adapter, m, false);
            dlg.show(activity.getFragmentManager(), "");
        }
    }
}
