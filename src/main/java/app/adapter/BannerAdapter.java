/*
 * Pages a ViewPager through banners. Each page is inflated on demand and shows the banner's name.
 * Tapping a page starts the song list activity with the banner type, id and name as extras. The
 * page view itself is the pager's key object, so isViewFromObject compares by identity and
 * destroyItem casts it back to a View.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.fendavex.driver.R;
import com.fendavex.driver.SongByCatActivity;

import java.util.ArrayList;

import app.item.Banner;

/** Banner pages (name over a placeholder); a tap opens the banner's songs. */
public class BannerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<Banner> banners;

    public BannerAdapter(Context context, ArrayList<Banner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Banner banner = banners.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.layout_banner, container, false);
        ((TextView) page.findViewById(R.id.tv_name)).setText(banner.getName());
        // The lambda captures this position's banner, so the extras always describe the page that
        // was tapped.
        page.setOnClickListener(v -> context.startActivity(new Intent(context, SongByCatActivity.class)
                .putExtra("type", context.getString(R.string.banner))
                .putExtra("id", banner.getId())
                .putExtra("name", banner.getName())));
        // The page must be added here because inflate was called with attachToRoot false.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
