/*
 * Builds the settings screen as an expandable list of three groups and turns taps on its child
 * rows into actions: a master-key change dialog, an encrypted backup sent through a share chooser,
 * a restore dialog, or a delete-all dialog. onCreateView stores the context first. It then builds
 * the group labels and the label-to-children map that feed the list adapter, so the positions the
 * click handler switches on follow the order those lists are filled. The backup path reads three
 * entry lists from the database and serializes and encrypts them into one string. It hands that
 * string to a chooser built by generateCustomChooserIntent, which narrows the targets to the
 * priority packages when any of them can take the share.
 */
package net.dranelix.dontforgetpassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.dranelix.dontforgetpassword.constant.CommonConstants;
import net.dranelix.dontforgetpassword.handler.SQLHandler;
import net.dranelix.dontforgetpassword.model.Model;
import net.dranelix.dontforgetpassword.util.AES256Util;

public class SettingFragment extends Fragment {
    View view;
    Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_fragment, null);
        // The context must be set before getParentList and getChildHM run, since both read their
        // labels through it.
        this.context = inflater.getContext();

        final ExpandableListView expandableListView = view.findViewById(R.id.expandableListView);
        final List<String> parentList = getParentList();
        final HashMap<String, List<String>> childHM = getChildHM(parentList);
        // childHM is keyed by the same label strings that parentList holds, so the two must come
        // from the same call pair.
        expandableListView.setAdapter(new CustomExpandableListAdapter(context, parentList, childHM));
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        // groupPosition and childPosition are indexes into the lists built by getParentList and
        // getChildHM, so these cases must change with them: group 0 holds the master-key row,
        // group 1 holds backup then restore, and group 2 holds delete-all.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                SQLHandler sqlHandler;
                try {
                    sqlHandler = SQLHandler.getInstance();
                    switch (groupPosition) {
                        case 0:
                            switch (childPosition) {
                                case 0:
                                    MasterKeyChangeDialog dialog = new MasterKeyChangeDialog();
                                    dialog.show(getActivity().getFragmentManager(), "");
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            switch (childPosition) {
                                case 0:
                                    ObjectMapper mapper = new ObjectMapper();
                                    AES256Util aes256Util = new AES256Util();
                                    Date date = Calendar.getInstance().getTime();
                                    // The subject is the backup title, an underscore, and the
                                    // current date as eight digits: year, then month, then day.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                    String subject = getString(R.string.backup_data_title) + "_" + sdf.format(date);
                                    // Code 0 is the same code WebSiteFragment lists its entries
                                    // with. The list read with code 2 is written between the
                                    // credit-card markers and the list read with code 1 between
                                    // the bank markers.
                                    List<Model> website_model_list = sqlHandler.selectModelList(0);
                                    List<Model> creditcard_model_list = sqlHandler.selectModelList(2);
                                    List<Model> bank_model_list = sqlHandler.selectModelList(1);
                                    String orgValue = "";
                                    // Each list becomes a JSON array wrapped in its own start and
                                    // end marker, and the three sections are joined in the order
                                    // website, credit card, bank into one plain string.
                                    orgValue += CommonConstants.WEB_START_STRING + mapper.writeValueAsString(website_model_list) + CommonConstants.WEB_END_STRING;
                                    orgValue += CommonConstants.CREDITCARD_START_STRING + mapper.writeValueAsString(creditcard_model_list) + CommonConstants.CREDITCARD_END_STRING;
                                    orgValue += CommonConstants.BANK_START_STRING + mapper.writeValueAsString(bank_model_list) + CommonConstants.BANK_END_STRING;
                                    // Only the encrypted form of the whole string is put into the
                                    // share text; the subject stays plain.
                                    String enc_orgValue = aes256Util.aesEncode(orgValue);
                                    // Packages named in priorityName become the only chooser
                                    // targets when installed; ignoreName is empty, so no package
                                    // is dropped.
                                    String priorityName[] = {"com.google.android.gm"};
                                    String ignoreName[] = {};
                                    Intent it = new Intent(Intent.ACTION_SEND);
                                    it.setType("text/plain");
                                    it.putExtra(Intent.EXTRA_TEXT, enc_orgValue);
                                    it.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    String title = getString(R.string.backup_choose_app_title);
                                    // If no priority package can take the share, the chooser falls
                                    // back to every app that matches the send intent.
                                    Intent chooser = generateCustomChooserIntent(getActivity(), it, title, priorityName, ignoreName);
                                    startActivity(chooser);
                                    break;
                                case 1:
                                    RestoreDialog dialog = new RestoreDialog();
                                    dialog.show(getActivity().getFragmentManager(), "");
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            switch (childPosition) {
                                case 0:
                                    DeleteAllDialog dialog = new DeleteAllDialog();
                                    dialog.show(getActivity().getFragmentManager(), "");
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the click unconsumed by this handler.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The labels come from string resources, so their order here, not their text, fixes the group
     * positions the click handler switches on.
     */
    public List<String> getParentList() {
        List<String> parentList = new ArrayList<>();
        parentList.add(context.getString(R.string.masterkey_change));
        parentList.add(context.getString(R.string.backuprestore_title));
        parentList.add(context.getString(R.string.etc_name));
        return parentList;
    }

    /**
     * Each group's child list is stored under that group's label from parentList, so parentList
     * needs at least three entries. Two groups with equal labels would make the later put replace
     * the earlier list.
     */
    public HashMap<String, List<String>> getChildHM(List<String> parentList) {
        HashMap<String, List<String>> childHM = new HashMap<>();
        List<String> childList;
        childList = new ArrayList<>();
        childList.add(context.getString(R.string.masterkey_change));
        childHM.put(parentList.get(0), childList);
        childList = new ArrayList<>();
        childList.add(context.getString(R.string.backup_name));
        childList.add(context.getString(R.string.restore_name));
        childHM.put(parentList.get(1), childList);
        childList = new ArrayList<>();
        childList.add(context.getString(R.string.etc_all_delete));
        childHM.put(parentList.get(2), childList);
        return childHM;
    }

    //select email app in share view especially.
    //ignoreName, priorityName need to be gived by package name.
    private Intent generateCustomChooserIntent(Activity activity, Intent prototype, String title, String[] priorityName, String[] ignoreName) {
        // Builds a chooser limited to installed apps whose package is in priorityName and not in
        // ignoreName. If no such app exists, it falls back to the system chooser over the
        // prototype.
        Intent resultIntent;
        List<Intent> targetedShareIntents = new ArrayList<>();
        List<HashMap<String, String>> intentMetaInfo = new ArrayList<>();
        Intent chooserIntent;

        // The query uses a bare intent that carries only the prototype's action and type, so
        // matching depends on those two and not on the extras.
        Intent dummy = new Intent(prototype.getAction());
        dummy.setType(prototype.getType());
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(dummy, 0);

        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                // Entries without activity info, or whose package is in ignoreName, are skipped.
                // Of the rest, only packages in priorityName are kept, so any other app never
                // reaches intentMetaInfo.
                if (resolveInfo.activityInfo == null || Arrays.asList(ignoreName).contains(resolveInfo.activityInfo.packageName)) {
                    continue;
                }

                HashMap<String, String> info = new HashMap<>();
                info.put("packageName", resolveInfo.activityInfo.packageName);
                info.put("className", resolveInfo.activityInfo.name);
                info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(activity.getPackageManager())));
                if (Arrays.asList(priorityName).contains(resolveInfo.activityInfo.packageName)) {
                    intentMetaInfo.add(info);
                }
            }

            if (!intentMetaInfo.isEmpty()) {
                // sorting for nice readability
                Collections.sort(intentMetaInfo, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> map, HashMap<String, String> map2) {
                        return map.get("simpleName").compareTo(map2.get("simpleName"));
                    }
                });

                // create the custom intent list
                for (HashMap<String, String> metaInfo : intentMetaInfo) {
                    // Each target is a copy of the prototype, so it keeps the text and subject
                    // extras, and is pinned to one package and activity.
                    Intent targetedShareIntent = (Intent) prototype.clone();
                    targetedShareIntent.setPackage(metaInfo.get("packageName"));
                    targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));
                    targetedShareIntents.add(targetedShareIntent);
                }

                // createChooser takes one base intent, so the last targeted intent is taken out
                // for it and the rest are offered as initial intents. With the single priority
                // package from the backup case, the initial-intents array is empty.
                chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), title);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                return chooserIntent;
            }
        }

        // Reached when nothing resolves or no priority package is installed; the unchanged
        // prototype goes to the system chooser.
        resultIntent = Intent.createChooser(prototype, title);
        return resultIntent;
    }


}
