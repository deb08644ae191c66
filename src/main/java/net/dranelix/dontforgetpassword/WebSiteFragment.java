/*
 * Shows the website entries, those stored with code 0, in a list, and opens an empty WebSiteDialog
 * from a floating add button. The list and its adapter are rebuilt from a fresh database read on
 * each onCreateView. The same adapter is handed to the add listener, so the dialog can append to
 * and re-sort the list on screen.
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

public class WebSiteFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_website_fragment, null);
        SQLHandler sqlHandler = SQLHandler.getInstance();
        List<Model> items = sqlHandler.selectModelList(0);
        ListView listView = view.findViewById(R.id.lvWsContent);
        // The adapter's getView inflates its own row layout, so the 0 passed as the resource id is
        // not used to draw rows.
        WebSiteModelArrayAdapter adapter = new WebSiteModelArrayAdapter(getActivity(), 0, items);
        listView.setAdapter(adapter);

        FloatingActionButton fabAdd = view.findViewById(R.id.fabWsAdd);
        fabAdd.setOnClickListener(new OnAddClickListener(getActivity(), adapter));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private class OnAddClickListener implements View.OnClickListener {
        private Activity activity;
        private WebSiteModelArrayAdapter adapter;
        private AlphaAnimation alphaUp;

        public OnAddClickListener(Activity activity, WebSiteModelArrayAdapter adapter) {
            this.activity = activity;
            this.adapter = adapter;
            // Each tap fades the button from 30% to full opacity over 300 ms, and fillAfter keeps
            // it at full opacity once the animation ends.
            alphaUp = new AlphaAnimation(0.3f, 1);
            alphaUp.setFillAfter(true);
            alphaUp.setDuration(300);
        }

        @Override
        public void onClick(View v) {
            v.startAnimation(alphaUp);
            // A null model turns the dialog into a new-entry form, and false keeps it editable.
            WebSiteDialog dialog = WebSiteDialog.newInstance(adapter, null, false);
            dialog.show(activity.getFragmentManager(), "");
        }
    }
}
