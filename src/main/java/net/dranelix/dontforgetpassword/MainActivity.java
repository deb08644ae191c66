package net.dranelix.dontforgetpassword;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Main screen after login: tabs for website, credit card and bank entries and the settings. Each
 * selection creates its fragment anew, so a tab's list is read from the database each time it shows.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        TabLayout tabLayout = this.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showTab(0);
    }

    /** Positions follow the tab order in activity_main. */
    private void showTab(int position) {
        Fragment[] fragments = {new WebSiteFragment(), new CreditCardFragment(), new BankFragment(), new SettingFragment()};
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragments[position]).commit();
    }
}
