/*
 * Hosts the main navigation screen, switching content fragments from the drawer and handling
 * start-up and back navigation. onCreate fills the content frame, syncs the login and profile
 * drawer items with AppState.isLoggedIn, and then either checks the app version online or loads
 * ads and restores the session offline. Both paths end on the dashboard fragment. replaceFragment
 * keeps the dashboard as the base fragment with at most one screen added on top. onBackPressed
 * closes the drawer, a dialog, or the sliding player panel before popping that screen or asking to
 * exit. It uses the inherited navigationView, sessionManager, slidingPanel and currentDialog.
 */
package com.fendavex.driver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.music.asynctask.VersionCheckTask;
import app.search.AlbumsFragment;
import app.search.ArtistListFragment;
import app.search.DashboardFragment;
import app.search.DownloadsFragment;
import app.search.FavouritesFragment;
import app.search.MyPlaylistFragment;
import app.search.SongsFragment;
import app.music.interfaces.AdListener;
import app.music.interfaces.VersionCallback;

import com.google.android.exoplayer2.ExoPlayer;

import com.google.android.material.navigation.NavigationView;
import com.fendavex.utils.AdLoader;
import com.fendavex.utils.AdmobLoader;
import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.BackupAdLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.EventListener;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,EventListener {
    
    /*
    Dashboard activity which implements navigation between fragments
    * */
    ApiHelper utils;
    FragmentManager fragmentManager;  //for navigating between fragment
    AdLoader adLoader;
    /**
     * Set in onCreate and read by updateLoginMenu; stays null if the menu has no nav_login item.
     */
    MenuItem loginMenuItem; //navigation view login menu item
    MenuItem profileMenuItem;   //navigation view profile menu item

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Updates the navigation view login/logout item and the profile item visibility.*/
    private void updateLoginMenu(){
        // Only loginMenuItem is checked; profileMenuItem is dereferenced whenever the login item
        // exists.
        if(loginMenuItem != null){ //for null check
            // Shared static login state, read again on every onResume, so a login made in another
            // screen shows on return.
            if(AppState.isLoggedIn){
                profileMenuItem.setVisible(true);
                loginMenuItem.setTitle(getResources().getString(R.string.logout));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
            }else{
                profileMenuItem.setVisible(false);
                loginMenuItem.setTitle(getResources().getString(R.string.login));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, container);
        Menu menu = navigationView.getMenu();
        loginMenuItem = menu.findItem(R.id.nav_login);
        profileMenuItem = menu.findItem(R.id.nav_profile);

        updateLoginMenu();
        // Static flag cleared again in onDestroy.
        AppState.appRunning = true;
        utils = new ApiHelper(this);
        utils.setStatusColor(getWindow());
        fragmentManager = getSupportFragmentManager();

        navigationView.setNavigationItemSelectedListener(this);
        adLoader = new AdLoader(this, new AdListener() {
            @Override
            public void onLoaded() {
            }
        });
        // Online, ads, cache clearing and any update prompt wait for the version check callback.
        // Offline, ads load and the saved session is restored at once, and only this path calls
        // initViews and initAds.
        if(utils.isNetworkAvailable()){
            checkAppVersion();
        }else{
            adLoader.loadAds();
            sessionManager.restoreSession();
            initViews();
            initAds();
        }
        // Runs on both paths without waiting for the version check.
        showDashboard();
    }
    
    /**
     * The dashboard tag takes the replace branch of replaceFragment, so it does not go on the back
     * stack.
     */
    private void showDashboard(){
        replaceFragment(new DashboardFragment(), getResources().
                getString(R.string.dashboard),fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    @Override
    protected void onDestroy() {
        // A stop action goes to PlayerService only when a player exists and getPlayWhenReady() is false; the stop
        // is left to the service because this activity is going away.
        AppState.appRunning = false;
        ExoPlayer player = PlayerService.player;
        if(player != null && !player.getPlayWhenReady()){
            // sending action stop
            Intent intent = new Intent(getApplicationContext(), PlayerService.class);
            intent.setAction("action.ACTION_STOP");
            startService(intent);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Refreshes the drawer before the superclass resume.
        updateLoginMenu();
        super.onResume();
    }
    
    /*Checks the app version with the server, then prompts an update or loads ads.*/
    public void checkAppVersion() {
        new VersionCheckTask(this, new VersionCallback() {
            @Override
            public void onStart() {

            }
            @Override
            public void onResponse(String code,String result,String msg) {
                // The result value, not the code, chooses the branch: "-2" shows the server's
                // message, and "-1" shows an unauthorised-access error with that message.
                if(result.equals("-1") || result.equals("-2")){
                    if(result.equals("-2")){
                        utils.showServerMessage(msg);
                    }else{
                        utils.showError(getString(R.string.error_unauth_access),msg);
                    }
                }else{
                    String versionCode = "";
                    try {
                        // If the lookup fails, versionCode stays empty, so the comparison below
                        // falls back to AppState.savedVersionCode.
                        versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The prompt appears only if an update is required and the saved version code
                    // differs from the installed one; otherwise ads load and the session cache is
                    // cleared.
                    if(AppState.updateRequired && !AppState.savedVersionCode.equals(versionCode)){
                        utils.promptUpdate(AppState.updateUrl, false);
                    }else{
                        adLoader.loadAds();
                        sessionManager.clearCache();
                    }
                    // Runs in both branches above: "admob" picks AdmobLoader, and any other
                    // network name picks BackupAdLoader.
                    if(AppState.adNetwork.equals("admob")){
                        AdmobLoader admobLoader = new AdmobLoader(getApplicationContext());
                        admobLoader.load();
                    }else{
                        BackupAdLoader backupAdLoader = new BackupAdLoader(getApplicationContext());
                        backupAdLoader.load();
                    }
                    
                }
            }
        }).execute();
    }
    
    /**
     * The title and the panel collapse happen right after commit(), which only schedules the
     * transaction.
     */
    public void replaceFragment(Fragment fragment, String tag, FragmentManager fragmentManager){
        // popBackStack only queues a pop, so the count stays fixed during the loop, which queues
        // one pop per entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount() ; i++){
            fragmentManager.popBackStack();
        }
        // The pops run now, so that the screen hidden below is the one left after them.
        fragmentManager.executePendingTransactions();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if(!tag.equals(getString(R.string.dashboard))){
            // After the pops the count is 0, so this hides fragment index 0, the dashboard, and
            // adds the new screen on top as one back-stack entry. For example, going from Albums
            // to Artist pops Albums, hides the dashboard and adds Artist.
            ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            ft.add(R.id.fragment,fragment,tag);
            ft.addToBackStack(tag);
        }else{
            // The dashboard replaces whatever is in the container and is not added to the back
            // stack.
            ft.replace(R.id.fragment,fragment,tag);
        }
        ft.commit();
        getSupportActionBar().setTitle(tag);
        // An expanded player panel is collapsed so the new screen is visible.
        if(slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }
    
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_home){
            replaceFragment(new DashboardFragment(),getString(R.string.dashboard),fragmentManager);
        }else if (item.getItemId() == R.id.nav_suggest){
            // Suggestions, settings and profile open separate activities and leave the fragment
            // stack as it is.
            startActivity(new Intent(this, SuggestionActivity.class));
        }  else if (item.getItemId() == R.id.nav_myplaylist) {
            replaceFragment(new MyPlaylistFragment(),getString(R.string.myplaylist),fragmentManager);

        }  else if (item.getItemId() == R.id.nav_favourite) {
            replaceFragment(new FavouritesFragment(),getString(R.string.favourite),fragmentManager);

        } else if (item.getItemId() == R.id.nav_downloads) {
            // When checkStoragePermission returns false, nothing opens here; the downloads screen
            // can open later from onRequestPermissionsResult.
            if(checkStoragePermission()){
                replaceFragment(new DownloadsFragment(),getString(R.string.downloads),fragmentManager);
            }
        } else if (item.getItemId() == R.id.nav_albums) {
            replaceFragment(new AlbumsFragment(),getString(R.string.albums),fragmentManager);
        } else if (item.getItemId() == R.id.nav_artist) {
            replaceFragment(new ArtistListFragment(),getString(R.string.artist),fragmentManager);
        } else if (item.getItemId() == R.id.nav_allsongs) {
            replaceFragment(new SongsFragment(),getString(R.string.all_songs),fragmentManager);
        } else if (item.getItemId() == R.id.nav_login) {
            utils.openLogin();
        } else if (item.getItemId() == R.id.nav_settings) {
            Intent intent = new Intent(this,SettingActivity.class);
            startActivity(intent);
        }else if(item.getItemId() == R.id.nav_profile){
            Intent intent = new Intent(this,ProfileActivity.class);
            startActivity(intent);
        }
        // Every item, handled or not, closes the drawer and is reported as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Order of back handling: open drawer, then showing dialog, then expanded panel, then
            // back-stack pop, then exit dialog.
            if(currentDialog != null && currentDialog.isShowing()){
                currentDialog.dismiss();
            }else if(slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }else if(fragmentManager.getBackStackEntryCount()!=0) {
                // Reads the tag of the fragment at the index equal to the back-stack count. With
                // the dashboard at 0 and one added screen at 1, the count is 1, so this is the
                // added screen's tag.
                String lastTag = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()).getTag();
                if (lastTag.equals(getString(R.string.dashboard)) ||
                        lastTag.equals(getString(R.string.home)) ||
                        lastTag.equals(getString(R.string.categories))||
                        lastTag.equals(getString(R.string.latest))
                         ) {
                    // Any of these four tags marks the home item as checked in the drawer.
                    navigationView.setCheckedItem(R.id.nav_home);
                }
                getSupportActionBar().setTitle(lastTag);
                super.onBackPressed();
            }else{
                // Reached only with an empty back stack, that is, on the dashboard.
                showExitDialog();
            }

        }
    }

    private void showExitDialog(){
        AlertDialog.Builder builder;
        // From Lollipop on, the dialog uses the ThemeDialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Cancel only closes the dialog.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // For request code 1, the downloads screen opens only if the first result is granted.
            // An empty results array counts as denied and shows the toast. Other codes are only
            // passed to the superclass.
            case 1:{
                boolean granted = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    replaceFragment(new DownloadsFragment(),getString(R.string.downloads),fragmentManager);
                    granted =  true;
                }
                if (!granted){
                    Toast.makeText(this,getResources().
                            getString(R.string.err_cannot_use_features),Toast.LENGTH_SHORT).show();

                }

            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
