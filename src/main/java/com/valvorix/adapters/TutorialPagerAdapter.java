/*
 * Backs an onboarding pager with one page per drawable in IMAGE_RES_IDS, in array order. The page
 * count is the array length, so adding a drawable adds a page.
 */
package com.valvorix.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valvorix.R;
import com.valvorix.fragments.TutorialScreenFragment;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    private static final int[] IMAGE_RES_IDS = new int[]{
            R.drawable.onboard1,
            R.drawable.onboard2,
            R.drawable.onboard3,
            R.drawable.onboard4,
            R.drawable.onboard5

    };

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions from zero to getCount() minus one, keeping the index
        // inside the array.
        return TutorialScreenFragment.newInstance(IMAGE_RES_IDS[position]);
    }

    @Override
    public int getCount() {
        return IMAGE_RES_IDS.length;
    }
}
