/*
 * Creates a book from a typed title. The caller passes a cover drawable resource ID as the int
 * extra EXTRA_COVER, and the screen shows a matching display cover for it. The toolbar's save item
 * inserts a new Book through BookViewModel and then opens MainActivity. The title is the only user
 * input, since the intent fixes the cover.
 */
package com.fendador.qtnotes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.util.List;

public class NewBookActivity extends AppCompatActivity {
    private BookViewModel bookViewModel;
    private EditText editTextTitle;
    /**
     * Key for the int cover extra. It is read both in onCreate and again in saveNewBook, so the
     * intent is the only place the chosen cover is kept.
     */
    public static final String EXTRA_COVER =
            "com.example.cutebooks.EXTRA_COVER";

    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_book);

        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setTitle("");
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);

        // Shows ic_close in place of the default up arrow; clicks on it are not handled in
        // onOptionsItemSelected and go to the superclass.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editTextTitle = findViewById(R.id.edittext_book_title);
        ImageView cover = findViewById(R.id.book_cover);

        final BookAdapter adapter = new BookAdapter();

        // Ties the observer to this activity's lifecycle, so the adapter's list follows the
        // database while the activity is alive and updates stop on destroy.
        bookViewModel = ViewModelProviders.of(this).get(BookViewModel.class);
        bookViewModel.getAllBooks().observe(this, new Observer<List<Book>>() {
            @Override
            public void onChanged(List<Book> books) {
                adapter.setBooks(books);
            }
        });

        // A missing extra gives -1. The chain maps each listed resource ID to a different display
        // drawable, so R.drawable.book_i shows book_0 and R.drawable.book_test shows book_i. -1 or
        // any unlisted ID reaches the final else and shows book_z.
        int coverId = getIntent().getIntExtra(EXTRA_COVER, -1);
        if (coverId == R.drawable.book_i) {
            cover.setImageResource(R.drawable.book_0);
        } else if  (coverId == R.drawable.book_j) {
            cover.setImageResource(R.drawable.book_1);
        } else if  (coverId == R.drawable.book_k) {
            cover.setImageResource(R.drawable.book_2);
        } else if  (coverId == R.drawable.book_l) {
            cover.setImageResource(R.drawable.book_3);
        } else if  (coverId == R.drawable.book_m) {
            cover.setImageResource(R.drawable.book_a);
        } else if  (coverId == R.drawable.book_n) {
            cover.setImageResource(R.drawable.book_b);
        } else if  (coverId == R.drawable.book_o) {
            cover.setImageResource(R.drawable.book_c);
        } else if  (coverId == R.drawable.book_p) {
            cover.setImageResource(R.drawable.book_d);
        } else if  (coverId == R.drawable.book_q) {
            cover.setImageResource(R.drawable.book_e);
        } else if  (coverId == R.drawable.book_r) {
            cover.setImageResource(R.drawable.book_f);
        } else if  (coverId == R.drawable.book_s) {
            cover.setImageResource(R.drawable.book_g);
        } else if  (coverId == R.drawable.book_t) {
            cover.setImageResource(R.drawable.book_h);
        } else if  (coverId == R.drawable.book_test) {
            cover.setImageResource(R.drawable.book_i);
        } else if  (coverId == R.drawable.book_u) {
            cover.setImageResource(R.drawable.book_j);
        } else if  (coverId == R.drawable.book_v) {
            cover.setImageResource(R.drawable.book_k);
        } else if  (coverId == R.drawable.book_w) {
            cover.setImageResource(R.drawable.book_l);
        } else if  (coverId == R.drawable.book_x) {
            cover.setImageResource(R.drawable.book_m);
        } else if  (coverId == R.drawable.book_y) {
            cover.setImageResource(R.drawable.book_n);
        } else if  (coverId == R.drawable.book_z) {
            cover.setImageResource(R.drawable.book_o);
        } else if  (coverId == R.drawable.btn_checkbox_checked_mtrl) {
            cover.setImageResource(R.drawable.book_p);
        } else if  (coverId == R.drawable.btn_checkbox_checked_to_unchecked_mtrl_animation) {
            cover.setImageResource(R.drawable.book_q);
        } else if  (coverId == R.drawable.btn_checkbox_unchecked_mtrl) {
            cover.setImageResource(R.drawable.book_r);
        } else if  (coverId == R.drawable.btn_checkbox_unchecked_to_checked_mtrl_animation) {
            cover.setImageResource(R.drawable.book_s);
        } else if  (coverId == R.drawable.btn_radio_off_mtrl) {
            cover.setImageResource(R.drawable.book_t);
        } else if  (coverId == R.drawable.btn_radio_on_mtrl) {
            cover.setImageResource(R.drawable.book_u);
        } else if  (coverId == R.drawable.btn_radio_on_to_off_mtrl_animation) {
            cover.setImageResource(R.drawable.book_v);
        } else if  (coverId == R.drawable.common_full_open_on_phone) {
            cover.setImageResource(R.drawable.book_w);
        } else if  (coverId == R.drawable.common_google_signin_btn_icon_dark) {
            cover.setImageResource(R.drawable.book_x);
        } else if  (coverId == R.drawable.common_google_signin_btn_icon_dark_focused) {
            cover.setImageResource(R.drawable.book_y);
        } else if  (coverId == R.drawable.common_google_signin_btn_icon_dark_normal) {
            cover.setImageResource(R.drawable.book_z);
        } else {
            cover.setImageResource(R.drawable.book_z);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.new_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is consumed here; everything else, including the up button, goes to
        // the superclass.
        if (item.getItemId() == R.id.save) {
            saveNewBook();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates, inserts and navigates, in that order, so an empty title stops before anything is
     * written.
     */
    private void saveNewBook() {
        String title = editTextTitle.getText().toString();

        // Because of the trim, a title of only spaces is rejected too; an accepted title is stored
        // untrimmed, with its surrounding whitespace.
        if (title.trim().isEmpty()) {
            Toast.makeText(this, "Title is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stores the raw extra value, not the display drawable chosen in onCreate; with no extra,
        // the Book gets -1.
        int coverId = getIntent().getIntExtra(EXTRA_COVER, -1);
        Book book = new Book("", title, "active", coverId);
        bookViewModel.insert(book);

        // Starts MainActivity with a plain intent and no flags, and closes this form.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
