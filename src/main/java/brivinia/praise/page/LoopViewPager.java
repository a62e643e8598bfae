package brivinia.praise.page;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager whose pages wrap around: the page after the last is the first, and the page before
 * the first is the last.
 *
 * The given adapter's n pages are shown as n + 2: a copy of the last page in front and a copy of
 * the first behind. When a scroll comes to rest on a copy, the pager jumps without animation to
 * the page it copies. getAdapter, getCurrentItem and the page change listeners speak of the given
 * adapter's pages, so an indicator shows n pages; setCurrentItem takes a position of the n + 2.
 */
public class LoopViewPager extends ViewPager {

    private PagerAdapter realAdapter;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private int lastSelected = -1;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Jumping from a copy to the page it copies selects the same page again.
                int real = toReal(position);
                if (real == lastSelected) {
                    return;
                }
                lastSelected = real;
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageSelected(real);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int count = realAdapter == null ? 0 : realAdapter.getCount();
                if (state == SCROLL_STATE_IDLE && count > 0) {
                    int position = LoopViewPager.super.getCurrentItem();
                    if (position == 0) {
                        setCurrentItem(count, false);
                    } else if (position == count + 1) {
                        setCurrentItem(1, false);
                    }
                }
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Shows the adapter's pages with a copy at each end and opens at its first page.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
        lastSelected = -1;
        super.setAdapter(adapter == null ? null : new LoopAdapter());
        if (adapter != null) {
            setCurrentItem(1, false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return realAdapter;
    }

    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The given adapter's page shown at a position of the wrapped pages. Example with 5 pages:
     * 0 gives 4, 1 gives 0, 5 gives 4 and 6 gives 0.
     */
    private int toReal(int position) {
        int count = realAdapter == null ? 0 : realAdapter.getCount();
        if (count == 0) {
            return 0;
        }
        return (position - 1 + count) % count;
    }

    /**
     * The wrapped pages, each made and removed by the given adapter at its own position.
     */
    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = realAdapter.getCount();
            return count == 0 ? 0 : count + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return realAdapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            realAdapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return realAdapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            realAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            realAdapter.finishUpdate(container);
        }
    }
}
