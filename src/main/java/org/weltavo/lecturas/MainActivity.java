/*
 * Hosts the app's screens in a drawer layout with a toolbar, wiring both to one NavController. The
 * four drawer destinations are top-level, so the toolbar shows the drawer toggle on them and an Up
 * arrow elsewhere.
 */
package org.weltavo.lecturas;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity {

    private AppBarConfiguration appBarConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Listing these four makes each a top-level destination; setOpenableLayout links the
        // toolbar toggle to this drawer.
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_lecturacion, R.id.nav_descarga, R.id.nav_configuracion, R.id.nav_login)
                .setOpenableLayout(drawer)
                .build();
        // The controller comes from the host fragment in the inflated layout, so setContentView
        // must run before this lookup.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // Drawer taps navigate through the same controller, and the checked item follows the
        // current destination.
        NavigationUI.setupWithNavController(navigationView, navController);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        // On a top-level destination navigateUp opens the drawer; elsewhere it pops the back
        // stack; only when it does neither does the default Up run.
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }
}
