/*
 * Hosts one of three fragments in R.id.content, chosen by the "index" extra (default 0). tabNames
 * and clazzs are parallel arrays: the same index gives a fragment's tag and its class.
 * switchFragment hides every fragment already added, then adds or re-shows the chosen one, all in
 * one transaction.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renralin.android.app.R;
import com.renralin.android.app.fragment.ExpertGroupFragment;
import com.renralin.android.app.fragment.HealthCareFragment;
import com.renralin.android.app.fragment.TipsFragment;
import com.lidroid.xutils.ViewUtils;

public class TipsListActivity extends BaseFragmentActivity {
    private FragmentManager fragmentManager;
    
    private String[] tabNames = new String[] { "小贴士", "专家组", "健康知识" };
    private Class<?>[] clazzs = new Class<?>[] { TipsFragment.class, ExpertGroupFragment.class, HealthCareFragment.class };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        ViewUtils.inject(this);
        fragmentManager = getSupportFragmentManager();

        // An index outside 0–2 throws ArrayIndexOutOfBoundsException in switchFragment.
        switchFragment(getIntent().getIntExtra("index", 0));
    }

    private void switchFragment(int currentTab) {
        String tabId = tabNames[currentTab];
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < tabNames.length; i++) {
            String tag = tabNames[i];
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                ft.hide(fragment);
            }
            if (tabId.equalsIgnoreCase(tag)) {
                if (fragment == null) {
                    // The new fragment is added under its tab name as its tag, so later
                    // findFragmentByTag lookups find it again instead of creating a duplicate.
                    ft.add(R.id.content, newInstanceFragmentByTag(tag), tag);
                } else {
                    ft.attach(fragment);
                    ft.show(fragment);
                }
            }
        }
        // This commit still goes through after the activity has saved its state, at the cost of
        // that transaction possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    private Fragment newInstanceFragmentByTag(String tag) {
        Fragment fragment = null;
        for (int i = 0; i < tabNames.length; i++) {
            if (tag.equalsIgnoreCase(tabNames[i])) {
                Bundle bundle = new Bundle();
                // Every fragment created here is told it is not a tab.
                bundle.putBoolean("isTab", false);
                fragment = Fragment.instantiate(this, clazzs[i].getName(), bundle);
                break;
            }
        }
        // Returns null only if no name matches. switchFragment passes only names taken from
        // tabNames, so a fragment is always created.
        return fragment;
    }
}
