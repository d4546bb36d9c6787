/*
 * Pager adapter that shows one HomeFragment per address. When there are at least two addresses,
 * paging is made circular by adding a copy of the last address before the first and a copy of the
 * first after the last. Page positions map to list indexes through toDataIndex, or through the
 * same arithmetic repeated in the update methods. Built fragments are cached in a SparseArray by
 * page position, and refreshAll discards them all at once.
 */
package com.weather.forecast.weatherchannel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.weather.forecast.weatherchannel.fragments.HomeFragment;
import com.weather.forecast.weatherchannel.models.Location.Address;

import java.util.ArrayList;

public class WeatherPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Keyed by page position, not by address index. Null slots mark pages not built yet, and
     * getItem fills them on demand.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();
    private boolean circular = true;

    public WeatherPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
        if (this.addresses == null) {
            this.addresses = new ArrayList<>();
        }
        initFragments();
    }

    // With more than one address, two extra pages wrap around both ends
    private void initFragments() {
        this.fragments.clear();
        int size = this.addresses.size();
        if (size > 1) {
            size += 2;
        }
        for (int i = 0; i < size; i++) {
            this.fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        int dataIndex = toDataIndex(position);
        if (this.fragments.get(position) == null) {
            // The flag is false only for page 1, the first real page, and true for every other
            // page, including both wrap pages.
            HomeFragment homeFragment = HomeFragment.newInstance(this.addresses.get(dataIndex), position != 1);
            homeFragment.pagePosition = position;
            this.fragments.put(position, homeFragment);
        }
        return this.fragments.get(position);
    }

    /**
     * With 3 addresses there are 5 pages: page 0 maps to 2, pages 1–3 map to 0–2, and page 4 maps
     * to 0. With one address there are no wrap pages, and page 0 maps to size - 1 = 0.
     */
    public int toDataIndex(int position) {
        int size = this.addresses.size();
        if (position == 0) {
            return size - 1;
        }
        if (position == size + 1) {
            return 0;
        }
        return position - 1;
    }

    @Override
    public int getCount() {
        int size = this.addresses.size();
        return size > 1 ? size + 2 : size;
    }

    /**
     * showAdsOrWeather is called only on a built page that is not a wrap copy. With a single
     * address, page 0 also counts as a wrap page, so nothing is refreshed.
     */
    public void refreshFragment(int index) {
        boolean isWrapPage = true;
        int size = this.addresses.size();
        if (!(index == 0 || index == size + 1)) {
            isWrapPage = false;
        }
        if (this.fragments.get(index) != null && !isWrapPage) {
            ((HomeFragment) this.fragments.get(index)).showAdsOrWeather();
        }
    }

    /**
     * size is reused as the address index, computed as in toDataIndex. Only built real pages are
     * updated, and the flag tells the fragment whether it holds the first address; with 3
     * addresses, selecting page 2 passes address 1 and false.
     */
    public void updateFragmentOnSelect(int index) {
        boolean isRealPage = true;
        int size = this.addresses.size();
        if (index == 0) {
            size--;
            isRealPage = false;
        } else if (index == size + 1) {
            size = 0;
            isRealPage = false;
        } else {
            size = index - 1;
        }
        if (this.fragments.get(index) != null && isRealPage) {
            ((HomeFragment) this.fragments.get(index)).updateLocation(this.addresses.get(size), size == 0);
        }
    }

    /**
     * Unlike updateFragmentOnSelect, wrap pages are updated too: page 0 gets the last address, and
     * page size+1 gets the first address with the flag true.
     */
    public void updateFragmentOnScroll(int index) {
        boolean isFirstAddress = false;
        int size = this.addresses.size();
        if (index == 0) {
            size--;
        } else if (index == size + 1) {
            size = 0;
        } else {
            size = index - 1;
        }
        if (this.fragments.get(index) != null) {
            HomeFragment fragment = (HomeFragment) this.fragments.get(index);
            Address address = this.addresses.get(size);
            if (size == 0) {
                isFirstAddress = true;
            }
            fragment.updateLocation(address, isFirstAddress);
        }
    }

    // The address list is shared with MainActivity, which refills it before calling this: every
    // page is dropped and built again from the new list.
    public void refreshAll() {
        initFragments();
        notifyDataSetChanged();
    }

    // Lets notifyDataSetChanged replace the pages that are already shown
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public int getAddressCount() {
        return this.addresses == null ? 0 : this.addresses.size();
    }
}
