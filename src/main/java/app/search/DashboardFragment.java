/*
 * Hosts a bottom navigation bar with four items and a centre button. Each item builds a new
 * fragment and passes it to showFragment, which puts it in the fragment_dash container and sets
 * the action bar title. The home fragment is shown whenever the view is created. The centre button
 * opens OfflineMusicActivity.
 */
package app.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fendavex.driver.MainActivity;
import com.fendavex.driver.OfflineMusicActivity;
import com.fendavex.driver.R;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;

import com.fendavex.utils.ApiHelper;

public class DashboardFragment extends Fragment {

    private FragmentManager fragmentManager;


    ApiHelper helper;
    /**
     * Static, so the navigation view assigned by the latest onCreateView is shared across
     * instances.
     */
    static SpaceNavigationView navigationView;

    /**
     * Only the search title takes the first branch and gets a back-stack name. Every other title
     * goes through ft.replace. The title is also pushed to MainActivity via getSupportActionBar().setTitle.
     */
    public void showFragment(Fragment fragment, String title){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (title.equals(getString(R.string.search))){
            // Hides the fragment at position getBackStackEntryCount() in getFragments(); with no
            // back-stack entries that is index 0.
            ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            ft.add(R.id.fragment_dash, fragment, title);
            ft.addToBackStack(title);
        }else {
            // Replace adds no back-stack entry, so switching tabs does not build Back history.
            ft.replace(R.id.fragment_dash, fragment, title);
        }

        ft.commit();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        // The manager that hosts this fragment; showFragment runs all its transactions through it.
        fragmentManager = getFragmentManager();
        helper=new ApiHelper(getActivity());

        navigationView = root.findViewById(R.id.space);
        // Gives the navigation view the saved state before items and the click listener are added.
        navigationView.initWithSaveInstanceState(savedInstanceState);
        // The order of these four calls sets the itemIndex values used below: 0 home, 1 recent, 2
        // categories, 3 latest.
        navigationView.addSpaceItem(new com.irfaan008.irbottomnavigation.SpaceItem(getString(R.string.home),R.mipmap.ic_home_bottom));
        navigationView.addSpaceItem(new com.irfaan008.irbottomnavigation.SpaceItem(getString(R.string.recent),R.mipmap.ic_recent));
        navigationView.addSpaceItem(new com.irfaan008.irbottomnavigation.SpaceItem(getString(R.string.categories),R.mipmap.ic_categories));
        navigationView.addSpaceItem(new com.irfaan008.irbottomnavigation.SpaceItem(getString(R.string.latest),R.mipmap.ic_latest));

        if (helper.isTablet()){
            root.findViewById(R.id.view1).setVisibility(View.GONE);
        }
        // Uses the home title, so it goes through the replace branch of showFragment.
        showFragment(new HomeFragment(),getString(R.string.home));

        navigationView.setSpaceOnClickListener(new com.irfaan008.irbottomnavigation.SpaceOnClickListener() {
            @Override
            public void onItemClick(int itemIndex, String itemName) {
                Fragment fragment =null;
                switch (itemIndex) {
                    case 0:
                        fragment = new HomeFragment();
                        showFragment(fragment,getString(R.string.home));
                        break;
                    case 1:
                        fragment = new RecentFragment();
                        // The action bar gets the recently_played string, not the item's recent
                        // label.
                        showFragment(fragment,getString(R.string.recently_played));
                        break;
                    case 2:
                        fragment = new CategoryListFragment();
                        showFragment(fragment,getString(R.string.categories));
                        break;
                    case 3:
                        fragment = new LatestFragment();
                        showFragment(fragment,getString(R.string.latest));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCentreButtonClick() {
                Intent intent=new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }
        });
        return root;
    }
}
