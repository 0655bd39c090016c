/*
 * Lists the tasks from TaskViewModel.getAllTasksStarred and lets the user unstar one. Tapping an
 * item opens a bottom-sheet dialog with one button. The button rewrites the type from "extstarred"
 * to "ext", or from "askstarred" to "ask", through TaskViewModel.update, and the observed LiveData
 * then refreshes the list. An adaptive banner goes into starred_banner during onCreate. The up
 * arrow finishes the activity, while the system back button is ignored.
 */
package com.fendador.qtnotes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.List;

public class StarredActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TaskViewModel taskViewModel;
    private AdView adView;
    private FrameLayout starredBanner;
    private View backgroundDimmer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starred);

        starredBanner = findViewById(R.id.starred_banner);
        // Runs before the first layout, so starredBanner still has width 0 and getAdSize falls
        // back to the screen width.
        loadBanner();

        // Asks for dark status-bar icons. Because the value is set, not added, any other system UI
        // flags on the decor view are cleared.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // An empty title leaves the toolbar with only the up arrow and no activity label.
        setTitle("");
        setSupportActionBar(findViewById(R.id.custom_toolbar));

        // The action bar installed just above is used without a null check, so activity_starred
        // must contain custom_toolbar.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view_starred_tasks);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        final TaskAdapter adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);

        final LinearLayout recycler_empty = findViewById(R.id.starred_recycler_empty);

        // Scoped to the activity, so the same view model survives rotation; observing with the
        // activity ties the observer to its lifecycle.
        taskViewModel = ViewModelProviders.of(this).get(TaskViewModel.class);
        taskViewModel.getAllTasksStarred().observe(this, new Observer<List<Task>>() {
            @Override
            public void onChanged(List<Task> tasks) {
                adapter.setTasks(tasks);

                // A count of 0 shows starred_recycler_empty in place of the list.
                if (adapter.getItemCount() == 0) {
                    recycler_empty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recycler_empty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

        });

        backgroundDimmer = findViewById(R.id.background_dimmer);

        adapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final Task task) {

                // The dimmer is shown first and hidden by the dismiss listener set at the end of
                // this handler.
                backgroundDimmer.setVisibility(View.VISIBLE);

                // The type is captured once at tap time, and the button compares this value rather
                // than rereading the task.
                final String typeCheck = task.getType();

                final Dialog dialog = new Dialog(StarredActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.bottomsheet_starred_quitar);

                final LinearLayout btn_quitar = dialog.findViewById(R.id.menu_starred_btn_quitar);

                btn_quitar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exact equals, as in the fragment. A task of any other type makes the
                        // button do nothing and leaves the sheet open.
                        if (typeCheck.equals("extstarred")) {
                            final String text = task.getText();
                            final String id_book = task.getId_book();
                            final String status = task.getStatus();

                            // Text that is blank after trim, or an id of -1, shows a toast and
                            // returns before cancel, so the sheet stays open.
                            if (text.trim().isEmpty()) {
                                Toast.makeText(StarredActivity.this, "Insert text", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            int id = task.getId();
                            if (id == -1) {
                                Toast.makeText(StarredActivity.this, "Error ID", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Keeps the original text, book and status but sets the unstarred
                            // type; copying the id makes update apply to the same task.
                            Task task1 = new Task(text, id_book, status, "ext");
                            task1.setId(id);
                            taskViewModel.update(task1);
                            // Cancel comes only after a successful update, and it dismisses the
                            // sheet and hides the dimmer.
                            dialog.cancel();

                        } else if (typeCheck.equals("askstarred")) {
                            final String text = task.getText();
                            final String id_book = task.getId_book();
                            final String status = task.getStatus();

                            if (text.trim().isEmpty()) {
                                Toast.makeText(StarredActivity.this, "Insert text", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            int id = task.getId();
                            if (id == -1) {
                                Toast.makeText(StarredActivity.this, "Error ID", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Task task1 = new Task(text, id_book, status, "ask");
                            task1.setId(id);
                            taskViewModel.update(task1);
                            dialog.cancel();
                        }

                    }
                });

                dialog.show();

                // These settings are applied after show; they make the dialog full width,
                // transparent, animated and pinned to the bottom like a sheet.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.getWindow().setGravity(Gravity.BOTTOM);

                // Tapping outside cancels the dialog, which also runs the dismiss listener.
                dialog.setCanceledOnTouchOutside(true);

                dialog.setOnDismissListener(dialog1 -> backgroundDimmer.setVisibility(View.GONE));

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow ends the activity through backClick, and other items fall through to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            backClick();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * super is not called, so the system back press is consumed and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        // El botón 'Atrás' no hace nada; se sale con la flecha de la barra.
    }

    private void backClick() {
        finish();
    }

    //region OPCIONES GOOGLE ADS
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Creates a new AdView sized by getAdSize, replaces anything already inside starredBanner with
     * it, and starts the request. The listener is attached after loadAd, and every one of its
     * callbacks is empty.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Clear the previous ad from the container and replace it with the new one.
        starredBanner.removeAllViews();
        starredBanner.addView(adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Optional: Set an ad listener to handle events.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Ad loaded successfully.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
            }

            @Override
            public void onAdOpened() {
                // Ad opened overlay.
            }

            @Override
            public void onAdClicked() {
                // Ad clicked.
            }

            @Override
            public void onAdClosed() {
                // Ad closed.
            }

            @Override
            public void onAdImpression() {
                // The ad has registered an impression.
            }
        });
    }

    /**
     * Same width-to-dp calculation as the fragment's getAdaptiveAdSize, but with no attachment
     * check. For example, 1440 px at density 3.5 gives 411.4, which truncates to 411 dp, and the
     * SDK picks the banner height for that width.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        // Determine the density-independent pixel width of the screen.
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = starredBanner.getWidth();

        // If the view width is 0 (not yet measured), fallback to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Create and return an adaptive ad size based on the width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    //endregion


}
