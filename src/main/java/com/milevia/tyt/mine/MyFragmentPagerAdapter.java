/*
 * Serves pages from a fragment list passed in by the caller, storing the list itself rather than a
 * copy. a(int) returns the fragment at an index and b() returns the list size.
 */
package com.milevia.tyt.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 
 * @ClassName: MyFragmentPagerAdapter.java
 * @Description:
 * 
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	
	  /** 
     * 构造函数。 
     *  
     * @param fm 
     *            Fragment管理者。 
     * @param fragments 
     *            Fragment集合。 
     */  
	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	// 集合中仍有的Fragment位置不变，其余的重新创建
	@Override
	public int a(Object object) {
		return fragments.contains(object)?FragmentPagerAdapter.POSITION_UNCHANGED : FragmentPagerAdapter.POSITION_NONE;
	}

	@Override
	public Fragment a(int index) {
		// An index past the end returns null rather than throwing.
		if (index >= fragments.size()) {
            return null;  
        }
		return fragments.get(index);
	}

	@Override
	public int b() {
		return fragments.size();
	}
}
