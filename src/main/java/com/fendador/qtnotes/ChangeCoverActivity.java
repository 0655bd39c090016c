/*
 * Shows a grid of cover choices for one book whose current values arrive as intent extras, and
 * shows an adaptive banner ad. Each cell's click listener passes a fixed drawable resource id to
 * updateBook. updateBook rebuilds the Book from the extras with that cover, saves it through
 * BookViewModel, and opens BookActivity with the same extras plus the new cover. onCreate loads
 * the banner before setting up the toolbar, the ViewModel and the listeners. bookViewModel is
 * assigned in onCreate before any listener can fire, and updateBook depends on it.
 */
package com.fendador.qtnotes;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.List;

public class ChangeCoverActivity extends AppCompatActivity {

    /**
     * The EXTRA_* keys do double duty: updateBook reads the incoming intent with them and writes
     * the outgoing BookActivity intent with the same keys, so both sides must agree on them.
     */
    public static final String EXTRA_TITLE =
            "com.example.cutebooks.EXTRA_TITLE";
    public static final String EXTRA_BOOK_ID =
            "com.example.cutebooks.EXTRA_BOOK_ID";
    public static final String EXTRA_STATUS =
            "com.example.cutebooks.EXTRA_STATUS";
    public static final String EXTRA_COVER =
            "com.example.cutebooks.EXTRA_COVER";
    public static final String EXTRA_ID =
            "com.example.cutebooks.EXTRA_ID";
    /**
     * Container for the banner: loadBanner swaps the AdView into it, and getAdSize measures its
     * width to size the ad.
     */
    private FrameLayout changeBanner;
    private AdView adView;
    /**
     * Assigned in onCreate and used by updateBook to persist the changed cover.
     */
    private BookViewModel bookViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_cover);

        changeBanner = findViewById(R.id.change_banner);
        loadBanner();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status bar icons, for a light bar
        // background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setTitle("");
        setSupportActionBar(findViewById(R.id.custom_toolbar));
        // The up arrow uses a custom drawable. Tapping it reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final BookAdapter adapter = new BookAdapter();
        // ViewModelProviders.of(this) scopes the ViewModel to this activity, so the same instance
        // survives configuration changes such as rotation.
        bookViewModel = ViewModelProviders.of(this).get(BookViewModel.class);
        // The observer is bound to this activity's lifecycle, so LiveData only delivers book lists
        // while the activity is active and drops the observer on destroy.
        bookViewModel.getAllBooks().observe(this, new Observer<List<Book>>() {
            @Override
            public void onChanged(List<Book> books) {
                adapter.setBooks(books);
            }
        });

        findViewById(R.id.library_book_0).setOnClickListener(new View.OnClickListener() {
            // Every cell below follows the same pattern. Each cell maps to exactly one drawable id.
            @Override
            public void onClick(View view) {
                // The raw drawable resource id itself is what gets stored as the book's cover
                // value.
                updateBook(R.drawable.book_i);
            }
        });
        findViewById(R.id.library_book_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_j);
            }
        });
        findViewById(R.id.library_book_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_k);
            }
        });
        findViewById(R.id.library_book_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_l);
            }
        });
        findViewById(R.id.library_book_a).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_m);
            }
        });
        findViewById(R.id.library_book_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_n);
            }
        });
        findViewById(R.id.library_book_c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_o);
            }
        });
        findViewById(R.id.library_book_d).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_p);
            }
        });
        findViewById(R.id.library_book_e).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_q);
            }
        });
        findViewById(R.id.library_book_f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_r);
            }
        });
        findViewById(R.id.library_book_g).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_s);
            }
        });
        findViewById(R.id.library_book_h).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_t);
            }
        });
        findViewById(R.id.library_book_i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_test);
            }
        });
        findViewById(R.id.library_book_j).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_u);
            }
        });
        findViewById(R.id.library_book_k).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_v);
            }
        });
        findViewById(R.id.library_book_l).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_w);
            }
        });
        findViewById(R.id.library_book_m).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_x);
            }
        });
        findViewById(R.id.library_book_n).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_y);
            }
        });
        findViewById(R.id.library_book_o).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.book_z);
            }
        });
        findViewById(R.id.library_book_p).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.btn_checkbox_checked_mtrl);
            }
        });
        findViewById(R.id.library_book_q).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.btn_checkbox_checked_to_unchecked_mtrl_animation);
            }
        });
        findViewById(R.id.library_book_r).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.btn_checkbox_unchecked_mtrl);
            }
        });
        findViewById(R.id.library_book_s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.btn_checkbox_unchecked_to_checked_mtrl_animation);
            }
        });
        findViewById(R.id.library_book_t).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.btn_radio_off_mtrl);
            }
        });
        findViewById(R.id.library_book_u).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.btn_radio_on_mtrl);
            }
        });
        findViewById(R.id.library_book_v).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.btn_radio_on_to_off_mtrl_animation);
            }
        });
        findViewById(R.id.library_book_w).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.common_full_open_on_phone);
            }
        });
        findViewById(R.id.library_book_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.common_google_signin_btn_icon_dark);
            }
        });
        findViewById(R.id.library_book_y).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.common_google_signin_btn_icon_dark_focused);
            }
        });
        findViewById(R.id.library_book_z).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBook(R.drawable.common_google_signin_btn_icon_dark_normal);
            }
        });


    }

    /**
     * Saves the chosen cover for the book described by the launching intent, then opens
     * BookActivity. Both checks below return early with a toast and write nothing.
     */
    private void updateBook(int cover){
        // Title, book id and status are taken unchanged from the intent; only the cover comes from
        // the tapped cell.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String book_id = getIntent().getStringExtra(EXTRA_BOOK_ID);
        String status = getIntent().getStringExtra(EXTRA_STATUS);


        // A whitespace-only title counts as empty. For example, "   " trims to "" and only the
        // "Title is empty" toast appears.
        if(title.trim().isEmpty()){
            Toast.makeText(this, "Title is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // -1 is the default when EXTRA_ID is absent. A launch without an id gets -1 here and stops
        // at the "Error ID" check.
        int id = getIntent().getIntExtra(EXTRA_ID, -1);

        if(id == -1) {
            Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            return;
        }

        // The constructor takes no id, so the incoming id is applied separately with setId before
        // the update.
        Book book = new Book(book_id,title,status,cover);
        book.setId(id);
        bookViewModel.update(book);

        // The outgoing intent carries every value under the same keys, with EXTRA_COVER holding
        // the new drawable id. This activity then finishes, so back does not return to it.
        Intent data = new Intent(this, BookActivity.class);
        data.putExtra(EXTRA_ID, id);
        data.putExtra(EXTRA_TITLE, title);
        data.putExtra(EXTRA_BOOK_ID, book_id);
        data.putExtra(EXTRA_STATUS, status);
        data.putExtra(EXTRA_COVER, cover);


        startActivity(data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up button is handled here. Any other item falls through to the
        // superclass and returns its result.
        switch (item.getItemId()) {
            case android.R.id.home:
                backClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Up navigation and the back button both just finish this activity, returning to whatever
     * screen launched it.
     */
    private void backClick(){
        finish();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Builds a new AdView on every call. Clearing the container first keeps exactly one ad view in
     * it. The size comes from getAdSize, so the container's current width feeds the ad width.
     */
    private void loadBanner(){
        adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        changeBanner.removeAllViews();
        changeBanner.addView(adView);
        // The request carries no extra targeting; it is built with the default builder.
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The listener is attached after loadAd is called. Every callback body is empty, so load,
        // failure, click and close events change nothing in this activity.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdImpression() {
            }
        });
    }

    /**
     * Returns an anchored adaptive banner size for the current orientation, with the width given
     * in dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        // getMetrics fills outMetrics with the display's pixel size and density; the density
        // converts pixels to dp below.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // The container's width is 0 until it has been laid out. Because loadBanner runs inside
        // onCreate, that is the usual case here.
        float adWidthPixels = changeBanner.getWidth();

        // When the container has no measured width yet, the full screen width in pixels is used
        // instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp and truncates the result. For example, 1080 px at density 2.625
        // gives 411.43, which is cast to 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
