/*
 * Switches which fragment is visible in the R.id.flay_main container, keeping fragments added
 * rather than replacing them. addOrShow first tries showExisting, which reveals a fragment already
 * registered under the tag and hides every other one. Only when none exists are all current
 * fragments hidden and the new one added. Fragments found by tag are cast to BaseFragment, so tags
 * used here must belong to BaseFragment instances.
 */
package com.mellerex.freewifi.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseFragment;

import java.util.List;

public final class FragmentSwitcher
{
    private FragmentManager fragmentManager    = null;

    public FragmentSwitcher(FragmentManager fm)
    {
        this.fragmentManager = fm;
    }

    /**
     * 判断指定的Fragment是否存在，存在且隐藏时将其显示
     */
    private static boolean showExisting(FragmentManager fm, String tag)
    {
        BaseFragment existFragment = (BaseFragment) fm.findFragmentByTag(tag);
        if (existFragment == null)
        {
            return false;
        }

        // A visible fragment is left as it is. A hidden one is shown and all others are hidden in
        // one transaction, so only one fragment shows at a time.
        if (existFragment.isHidden())
        {
            FragmentTransaction ft = fm.beginTransaction();
            List<Fragment> fragments = fm.getFragments();

            for (int i = 0, count = fragments.size(); i < count; i++)
            {
                Fragment f = fragments.get(i);
                if (existFragment != f)
                {
                    ft.hide(f);
                }
            }
            ft.show(existFragment);
            // commitAllowingStateLoss lets the switch run after the state has been saved, at the
            // cost that the change can be lost when the activity is restored.
            ft.commitAllowingStateLoss();
            return true;
        }

        return true;
    }

    /** 添加Fragment  */
    public final void addOrShow(BaseFragment fragment, String tag)
    {
        FragmentManager fm = this.fragmentManager;

        if (showExisting(fm, tag))
        {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> existFragments = fm.getFragments();
        if (existFragments != null && existFragments.size() > 0)
        {
            for (int i = 0, count = existFragments.size(); i < count; i++)
            {
                Fragment f = existFragments.get(i);
                ft.hide(f);
            }
        }

        ft.add(R.id.flay_main, fragment, tag);
        ft.commitAllowingStateLoss();
    }

    /** 
     * 是否存在指定的Fragment
     */
    public final boolean hasFragment(String tag)
    {
        // Besides answering, this shows the fragment and hides the rest when the fragment exists
        // but is hidden.
        return showExisting(this.fragmentManager, tag);
    }

    /** 
     * 查找Fragment
     */
    public final Fragment findFragment(String tag)
    {
        return this.fragmentManager.findFragmentByTag(tag);
    }
}
