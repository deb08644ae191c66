/*
 * Builds the bank tab. It loads the entries with folder type 1 from SQLHandler into a
 * BankModelArrayAdapter on a ListView, and sets the add button to open an empty BankDialog that
 * shares that adapter. The list is read from the database each time the view is created.
 */
package net.dranelix.dontforgetpassword;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;

import java.util.List;

import net.dranelix.dontforgetpassword.handler.SQLHandler;
import net.dranelix.dontforgetpassword.model.Model;

public class BankFragment extends Fragment {

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.list_bank_fragment, null);

    // SQLﾊﾝﾄﾞﾗ
    SQLHandler handler = SQLHandler.getInstance();

    // 銀行情報ﾀｸﾞ
    int folderType = 1;

    // 銀行情報ﾘｽﾄ
    List<Model> bankList = handler.selectModelList(folderType);

    // ﾘｽﾄﾋﾞｭｰ
    ListView lvBkContent = view.findViewById(R.id.lvBkContent);
    // The resource id 0 is never used to inflate rows, because BankModelArrayAdapter.getView
    // inflates its own row layout.
    BankModelArrayAdapter adapter = new BankModelArrayAdapter(getActivity(), 0, bankList);
    lvBkContent.setAdapter(adapter);

    // 追加ﾎﾞﾀﾝ
    FloatingActionButton fabBkAdd = view.findViewById(R.id.fabBkAdd);
    // The listener holds this adapter so that a saved new entry is added to the list shown here.
    OnAddClickListener listener = new OnAddClickListener(getActivity(), adapter);
    fabBkAdd.setOnClickListener(listener);

    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    // Adds no behavior beyond the superclass call.
    super.onActivityCreated(savedInstanceState);
  }

  private class OnAddClickListener implements View.OnClickListener {
    private AlphaAnimation alphaUp;

    private Activity activity;

    private BankModelArrayAdapter adapter;

    public OnAddClickListener(Activity activity, BankModelArrayAdapter adapter) {
      this.activity = activity;
      this.adapter = adapter;

      // ｱﾆﾒﾎﾟﾝﾎﾟﾝと現れる追加ﾎﾞﾀﾝﾀｯﾌﾟ時のｱﾆﾒｰｼｮﾝ
      alphaUp = new AlphaAnimation(0.3f, 1f);
      // fillAfter keeps the button at full opacity once the 300 ms fade from 0.3 to 1 ends.
      alphaUp.setFillAfter(true);
      alphaUp.setDuration(300);
    }

    @Override
    public void onClick(View v) {
      // ﾎﾞﾀﾝにｱﾘﾒｰｼｮﾝを設定
      v.startAnimation(alphaUp);

      // 銀行情報登録画面を表示
      BankDialog dialog = BankDialog.newInstance(adapter, null, false);
      // BankDialog extends the android.app DialogFragment, so it is shown with the activity's
      // framework fragment manager, not this support fragment's manager.
      dialog.show(getActivity().getFragmentManager(), "");
    }
  }
}
