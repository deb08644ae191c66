/*
 * Backs the bank list. Each row shows an entry's name and visible password. Tapping the name opens
 * a read-only BankDialog, the detail button opens an editable one, and the delete button asks for
 * confirmation first. The adapter keeps the same List it hands to ArrayAdapter, and BankDialog and
 * the delete path change that list directly and then call notifyDataSetChanged. Each listener
 * stores the row position it was bound with.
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

/**
 * Listのadapter(銀行情報用)
 */
class BankModelArrayAdapter extends ArrayAdapter<Model> {
  /**
   * activity inflates rows and shows the confirm and edit dialogs.
   */
  private Activity activity;

  /**
   * Same list passed to the superclass. getItems exposes it so BankDialog can add entries and sort
   * them in place.
   */
  private List<Model> items;

  public BankModelArrayAdapter(Activity activity, int textViewResourceId, List<Model> items) {
    super(activity, textViewResourceId, items);
    this.items = items;
    this.activity = activity;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;

    // A recycled row is reused, and its listeners are replaced below, so the row never keeps a
    // previous position.
    if(view == null) {
      LayoutInflater inflater = activity.getLayoutInflater();
      view = inflater.inflate(R.layout.list_bank_row, null);
    }

    Model model = items.get(position);

    // 銀行名(ﾌｨｰﾙﾄﾞ名:tvBkChildName)
    TextView bkRowName = view.findViewById(R.id.tvBkChildName);

    // ﾊﾟｽﾜｰﾄﾞ(ﾌｨｰﾙﾄﾞ名:tvBkChildVisiblePassword)
    TextView bkRowVisiblePassword = view.findViewById(R.id.tvBkChildVisiblePassword);

    bkRowName.setText(model.getName());
    // Rows show the visible form of the password, not the stored password.
    bkRowVisiblePassword.setText(model.getVisiblePassword());

    // 削除ﾎﾞﾀﾝ
    ImageButton btnDelete = view.findViewById(R.id.ibtnBkDelete);

    // 編集ﾎﾞﾀﾝ
    ImageButton btnDetail = view.findViewById(R.id.ibtnBkDetail);

    // 銀行名(ｸﾘｯｸﾘｽﾅｰ)
    bkRowName.setOnClickListener(new RowLinkClickListener(BankModelArrayAdapter.this,items,position));

    // 削除ﾎﾞﾀﾝ(ｸﾘｯｸﾘｽﾅｰ)
    btnDelete.setOnClickListener(new RowDeleteClickListener(BankModelArrayAdapter.this, items, position));

    // 編集ﾎﾞﾀﾝ(ｸﾘｯｸﾘｽﾅｰ)
    btnDetail.setOnClickListener(new RowDetailClickListener(BankModelArrayAdapter.this, items, position));

    return view;
  }

  @Override
  public Model getItem(int i) {
    // Reads from the same list as getView, so positions match the rows shown.
    return items.get(i);
  }

  public List<Model> getItems() {
    return items;
  }

  private class RowDeleteClickListener implements View.OnClickListener {
    private BankModelArrayAdapter adapter;

    private List<Model> rowList;

    private int position;

    public RowDeleteClickListener(BankModelArrayAdapter adapter,
                                  List<Model> rowList,
                                  int position) {
      this.adapter = adapter;
      this.rowList = rowList;
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      // ﾒｯｾｰｼﾞ
      builder.setMessage(activity.getString(R.string.delete_message));
      // The back key and taps outside don't close the prompt, so only OK or Cancel can end it.
      builder.setCancelable(false);
      // OKﾎﾞﾀﾝ
      builder.setPositiveButton(activity.getString(R.string.ok),
          new DeleteConfirmClickListener(adapter, rowList, position));

      // ｷｬﾝｾﾙﾎﾞﾀﾝ
      builder.setNegativeButton(activity.getString(R.string.cancel),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              // 何もしない
            }
          });

      AlertDialog dialog = builder.create();
      dialog.show();
    }
  }

  private class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
    private BankModelArrayAdapter adapter;

    private List<Model> rowList;

    private int position;

    public DeleteConfirmClickListener(BankModelArrayAdapter adapter,
                                      List<Model> rowList,
                                      int position) {
      this.adapter = adapter;
      this.rowList = rowList;
      this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // The database row is deleted by guid first, then the list entry at the stored position.
      // Notifying redraws and rebinds the rows, so for [A, B, C] deleting position 1 leaves [A,
      // C], and C's listeners now get position 1.
      Model model = rowList.get(position);

      // SQLﾊﾝﾄﾞﾗ
      SQLHandler handler = SQLHandler.getInstance();

      // 削除
      handler.deleteModel(model.getGuid());

      rowList.remove(position);

      adapter.notifyDataSetChanged();
    }
  }

  private class RowLinkClickListener implements View.OnClickListener {
    private BankModelArrayAdapter adapter;

    private List<Model> rowList;

    private int position;

    public RowLinkClickListener(BankModelArrayAdapter adapter, List<Model> rowList, int position) {
      this.adapter = adapter;
      this.rowList = rowList;
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      Model model = rowList.get(position);

      // true opens the entry read-only. RowDetailClickListener below passes false to open it for
      // editing.
      BankDialog bankdialog = BankDialog.newInstance(adapter, model, true);
      bankdialog.show(activity.getFragmentManager(), "");
    }
  }

  private class RowDetailClickListener implements View.OnClickListener {
    private BankModelArrayAdapter adapter;

    private List<Model> rowList;

    private int position;

    public RowDetailClickListener(BankModelArrayAdapter adapter, List<Model> rowList, int position) {
      this.adapter = adapter;
      this.rowList = rowList;
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      Model model = rowList.get(position);

      BankDialog bankdialog = BankDialog.newInstance(adapter, model, false);
      bankdialog.show(activity.getFragmentManager(), "");
    }
  }
}
