/*
 * Builds the home screen: a sliding menu behind the main content, plus three tabs that each show a
 * fragment in its own container. init runs once from onCreate. Its fragment transaction fills the
 * containers whose ids also serve as the tab contents. A custom radio group bar switches the tabs.
 * enableOtherTabs lets a caller turn every tab button but one on or off, and a back press goes to
 * a double-press exit helper.
 */
package com.meltara.zhwj.activity;

import android.os.Bundle;
import android.widget.TabHost;

import com.meltara.zhwj.R;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.fragment.BroadbandSpeedFragment;
import com.meltara.zhwj.fragment.NetworkSpeedFragment;
import com.meltara.zhwj.fragment.RouterManagermentFragment;
import com.meltara.zhwj.fragment.SlidingMenuFragment;
import com.meltara.zhwj.view.NestRadioGroup;
import com.meltara.zhwj.view.slidingmenu.app.SlidingFragmentActivity;

@ContentById(R.layout.activity_home)
public class HomeActivity extends SlidingFragmentActivity {
    
    @ViewById(android.R.id.tabhost)
    TabHost mTabHost;
    
    /**
     * Container ids in tab order. Index i becomes tab "tab"+i, and the radio listener below
     * depends on this order being 0, 1, 2.
     */
    int[] mFragments = {R.id.fragment_broadband_speed, R.id.fragment_network_speed, R.id.fragment_router_managerment};

    public static interface EnableTab {
       void enable(boolean isEnable); 
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setBehindContentView(R.layout.sliding_menu_frame);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.sliding_menu_frame, SlidingMenuFragment.getInstance())
                .add(R.id.fragment_broadband_speed, BroadbandSpeedFragment.getInstance())
                .add(R.id.fragment_network_speed, NetworkSpeedFragment.getInstance())
                .add(R.id.fragment_router_managerment, RouterManagermentFragment.getInstance()).commit();
        // setup() has to run before addTab here, and each tab's content is one of the container
        // views filled by the transaction above.
        mTabHost.setup();
        for (int i = 0; i < mFragments.length; i++) {
            mTabHost.addTab(mTabHost.newTabSpec("tab" + i).setIndicator("tab" + i).setContent(mFragments[i]));
        }
        ((NestRadioGroup) findViewById(R.id.rgp_tab_bar)).setOnChildCheckedChangeListener(new NestRadioGroup.OnChildCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int checkedId) {
                // Maps the checked radio id to a tab index: radio_tab_bbus gives 0, radio_tab_nst
                // gives 1, and any other id, such as radio_tab_rm, falls through to 2.
                mTabHost.setCurrentTab(checkedId == R.id.radio_tab_bbus ? 0 : checkedId == R.id.radio_tab_nst ? 1 : 2);
            }
        });
    }
    
    /**
     * Sets the enabled state of each tab radio whose id differs from id. If id matches none of the
     * three, all three are changed.
     */
    public void enableOtherTabs(int id, boolean isEnable) {
        int[] mIds = {R.id.radio_tab_bbus, R.id.radio_tab_nst, R.id.radio_tab_rm};
        for (int i = 0; i < mIds.length; i++) {
            int mId = mIds[i];
            if (mId != id) {
                findViewById(mId).setEnabled(isEnable);
            }
        }
     }

    @Override
    public void onBackPressed() {
        MobileUtil.doubleBackExit(this);
    }
    
    
}
