/*
 * ViewPager2 adapter backed by a list of fragment instances that the caller supplies.
 * updateFgtList replaces the whole list and refreshes every page.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile's tab pages, one fragment each.
 */
public class ScreenSlidePagerAdapter extends FragmentStateAdapter {
    private final List<BaseFgt> fgtList = new ArrayList<>();

    public ScreenSlidePagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public void updateFgtList(List<BaseFgt> fgts) {
        fgtList.clear();
        fgtList.addAll(fgts);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance itself rather than building a new one. position must be
        // below the list size.
        return fgtList.get(position);
    }

    @Override
    public int getItemCount() {
        return fgtList.size();
    }
}
