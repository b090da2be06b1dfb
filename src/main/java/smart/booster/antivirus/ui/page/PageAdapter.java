/*
 * ViewPager adapter whose page count is fixed at construction; for each position it asks a
 * PageProvider for a view, adds it to the container and returns that view as the page key.
 * destroyItem removes the same view, and isViewFromObject matches by identity because key and view
 * are one object.
 */
package smart.booster.antivirus.ui.page;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class PageAdapter extends PagerAdapter {
    private PageProvider provider;
    private int count;

    public PageAdapter(int count, PageProvider provider){
        super();
        this.count = count;
        this.provider = provider;
    }

    @Override
    public int getCount(){
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        // If the provider hands back a view that still has a parent, addView throws
        // IllegalStateException; destroyItem removing it first avoids this for reused views.
        View viewPage = this.provider.getViewPage(position);
        container.addView(viewPage);
        return viewPage;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object){
        // Every page is destroyed and rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }

    public static abstract interface PageProvider{
        public abstract View getViewPage(int position);
    }
}
