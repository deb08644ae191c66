/*
 * Lists stored credit-card entries and lets the user add one. onCreateView loads the entries from
 * SQLHandler and binds them to a CreditCardModelArrayAdapter. The add button opens
 * CreditCardDialog in new-entry mode with that same adapter, so a saved entry is added to this
 * list and redrawn.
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

public class CreditCardFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_creditcard_fragment, null);

        // ListView化
        List<Model> modelList = SQLHandler.getInstance().selectModelList(2);

        // The list above is loaded with kind 2, the same value CreditCardDialog uses when
        // inserting.
        ListView lvContent = view.findViewById(R.id.lvCcContent);
        // Resource id 0 is never inflated, because the adapter overrides getView with its own row
        // layout. The adapter keeps this same list object, which CreditCardDialog later adds new
        // entries to.
        CreditCardModelArrayAdapter adapter = new CreditCardModelArrayAdapter(getActivity(), 0, modelList);
        lvContent.setAdapter(adapter);

        FloatingActionButton btnAdd = view.findViewById(R.id.fabCcAdd);
        btnAdd.setOnClickListener(new OnAddClickListener(getActivity(), adapter));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /** 追加クリック時 */
    private class OnAddClickListener implements View.OnClickListener {
        private Activity activity;
        private CreditCardModelArrayAdapter adapter;
        private AlphaAnimation alphaUp;
        public OnAddClickListener(Activity activity, CreditCardModelArrayAdapter adapter) {
            this.activity = activity;
            this.adapter = adapter;
            // Fades from 30% to full opacity over 300 ms; fill-after keeps the button at full
            // opacity once the animation ends.
            alphaUp = new AlphaAnimation(0.3f, 1.0f);
            alphaUp.setFillAfter(true);
            alphaUp.setDuration(300);
        }
        @Override
        public void onClick(View v) {
            v.startAnimation(alphaUp);

            // A null model and false open the dialog in new-entry mode. It is a framework
            // DialogFragment, so it is shown with the activity's framework FragmentManager rather
            // than this support fragment's manager.
            CreditCardDialog dlg = CreditCardDialog.newInstance(adapter, null, false);
            dlg.show(getActivity().getFragmentManager(), "");
        }
    }
}
