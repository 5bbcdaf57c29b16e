/*
 * Connects a drawer layout to the toolbar's navigation icon for MainActivity. setup must run after
 * the activity's content view contains the given drawer id. It leaves the toggle and the layout in
 * public fields for the activity to use.
 */
package com.prisazo.find.number.Utils.drawer;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;

public class NavDrawer {


    private final Context context;
    private final MainActivity activity;
    public ActionBarDrawerToggle toggle;
    public DrawerLayout drawerLayout;

    public NavDrawer(Context c) {
        this.context = c;
        // The context must be a MainActivity; any other context throws ClassCastException here.
        activity = (MainActivity) c;
    }

    public void setup(int drawerView, Toolbar toolbar) {
        drawerLayout = activity.findViewById(drawerView);
        toggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();
    }

}
