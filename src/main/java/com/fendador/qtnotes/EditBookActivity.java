/*
 * Screen for renaming a book. It receives id, title, book id, status and cover as Intent extras,
 * shows the title in an editable field, and shows a preview image picked from the cover. The save
 * menu item writes a Book with the edited title and the other values unchanged through
 * BookViewModel, then starts BookActivity with the saved values. Only the title can be changed
 * here.
 */
package com.fendador.qtnotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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

public class EditBookActivity extends AppCompatActivity {
    /**
     * These key strings must match the ones used by the callers that start this activity and by
     * BookActivity, which receives the same keys.
     */
    public static final String EXTRA_ID = "com.example.cutebooks.EXTRA_ID";
    public static final String EXTRA_TITLE = "com.example.cutebooks.EXTRA_TITLE";
    public static final String EXTRA_BOOK_ID = "com.example.cutebooks.EXTRA_BOOK_ID";
    public static final String EXTRA_COVER = "com.example.cutebooks.EXTRA_COVER";
    public static final String EXTRA_STATUS = "com.example.cutebooks.EXTRA_STATUS";
    private EditText editTextTitle;
    private BookViewModel bookViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_book);

        View decorView = getWindow().getDecorView();
        // The light-status-bar flag draws dark status bar icons, for use over a light background.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setTitle("");

        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only because setSupportActionBar ran just before with
        // the layout's toolbar. A layout without custom_toolbar would make this line throw.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        editTextTitle = findViewById(R.id.edittext_book_title);
        ImageView bookCover = findViewById(R.id.book_cover);
        BookAdapter adapter = new BookAdapter();
        bookViewModel = ViewModelProviders.of(this).get(BookViewModel.class);
        bookViewModel.getAllBooks().observe(this, new Observer<List<Book>>() {
            @Override
            public void onChanged(List<Book> books) {
                adapter.setBooks(books);
            }
        });
        Intent intent = getIntent();
        // A missing title extra gives null, which leaves the field empty. Focus is requested so
        // editing can begin at once.
        editTextTitle.setText(intent.getStringExtra(EXTRA_TITLE));
        editTextTitle.requestFocus();

        // -1 is the default when the intent has no cover extra.
        int cover = intent.getIntExtra(EXTRA_COVER, -1);
        // Maps each stored cover id, as saved by ChangeCoverFragment's tiles, to that tile's
        // preview drawable. For example, book_i was saved by tile library_book_0, so the preview
        // shows book_0. Ids not in the chain fall to the final branch and are shown as they are.
        if (cover == R.drawable.book_i) {
            bookCover.setImageResource(R.drawable.book_0);
        } else if (cover == R.drawable.book_j) {
            bookCover.setImageResource(R.drawable.book_1);
        } else if (cover == R.drawable.book_k) {
            bookCover.setImageResource(R.drawable.book_2);
        } else if (cover == R.drawable.book_l) {
            bookCover.setImageResource(R.drawable.book_3);
        } else if (cover == R.drawable.book_m) {
            bookCover.setImageResource(R.drawable.book_a);
        } else if (cover == R.drawable.book_n) {
            bookCover.setImageResource(R.drawable.book_b);
        } else if (cover == R.drawable.book_o) {
            bookCover.setImageResource(R.drawable.book_c);
        } else if (cover == R.drawable.book_p) {
            bookCover.setImageResource(R.drawable.book_d);
        } else if (cover == R.drawable.book_q) {
            bookCover.setImageResource(R.drawable.book_e);
        } else if (cover == R.drawable.book_r) {
            bookCover.setImageResource(R.drawable.book_f);
        } else if (cover == R.drawable.book_s) {
            bookCover.setImageResource(R.drawable.book_g);
        } else if (cover == R.drawable.book_t) {
            bookCover.setImageResource(R.drawable.book_h);
        } else if (cover == R.drawable.book_test) {
            bookCover.setImageResource(R.drawable.book_i);
        } else if (cover == R.drawable.book_u) {
            bookCover.setImageResource(R.drawable.book_j);
        } else if (cover == R.drawable.book_v) {
            bookCover.setImageResource(R.drawable.book_k);
        } else if (cover == R.drawable.book_w) {
            bookCover.setImageResource(R.drawable.book_l);
        } else if (cover == R.drawable.book_x) {
            bookCover.setImageResource(R.drawable.book_m);
        } else if (cover == R.drawable.book_y) {
            bookCover.setImageResource(R.drawable.book_n);
        } else if (cover == R.drawable.book_z) {
            bookCover.setImageResource(R.drawable.book_o);
        } else if (cover == R.drawable.btn_checkbox_checked_mtrl) {
            bookCover.setImageResource(R.drawable.book_p);
        } else if (cover == R.drawable.btn_checkbox_checked_to_unchecked_mtrl_animation) {
            bookCover.setImageResource(R.drawable.book_q);
        } else if (cover == R.drawable.btn_checkbox_unchecked_mtrl) {
            bookCover.setImageResource(R.drawable.book_r);
        } else if (cover == R.drawable.btn_checkbox_unchecked_to_checked_mtrl_animation) {
            bookCover.setImageResource(R.drawable.book_s);
        } else if (cover == R.drawable.btn_radio_off_mtrl) {
            bookCover.setImageResource(R.drawable.book_t);
        } else if (cover == R.drawable.btn_radio_on_mtrl) {
            bookCover.setImageResource(R.drawable.book_u);
        } else if (cover == R.drawable.btn_radio_on_to_off_mtrl_animation) {
            bookCover.setImageResource(R.drawable.book_v);
        } else if (cover == R.drawable.common_full_open_on_phone) {
            bookCover.setImageResource(R.drawable.book_w);
        } else if (cover == R.drawable.common_google_signin_btn_icon_dark) {
            bookCover.setImageResource(R.drawable.book_x);
        } else if (cover == R.drawable.common_google_signin_btn_icon_dark_focused) {
            bookCover.setImageResource(R.drawable.book_y);
        } else if (cover == R.drawable.common_google_signin_btn_icon_dark_normal) {
            bookCover.setImageResource(R.drawable.book_z);
        } else {
            bookCover.setImageResource(cover);
        }
    }

    /**
     * The id and cover come from the launching intent, not from the screen. Title emptiness is
     * checked before the id, so an empty title shows its Toast even when the id is also missing.
     */
    private void updateBook() {
        String title = editTextTitle.getText().toString();
        String bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        String status = getIntent().getStringExtra(EXTRA_STATUS);

        if (title.trim().isEmpty()) {
            Toast.makeText(this, "Title is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // -1 marks a missing id extra and stops the save below. The cover is also read from the
        // intent, so saving never changes it.
        int id = getIntent().getIntExtra(EXTRA_ID, -1);
        int cover = getIntent().getIntExtra(EXTRA_COVER, -1);

        if (id == -1) {
            Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            return;
        }

        Book book = new Book(bookId, title, status, cover);
        book.setId(id);
        bookViewModel.update(book);
        // The values are taken back from the saved Book, so BookActivity receives exactly what was
        // written, under the same extra keys.
        Intent intent = new Intent(this, BookActivity.class);
        intent.putExtra(EXTRA_ID, book.getId());
        intent.putExtra(EXTRA_TITLE, book.getTitle());
        intent.putExtra(EXTRA_BOOK_ID, book.getBook_id());
        intent.putExtra(EXTRA_STATUS, book.getStatus());
        intent.putExtra(EXTRA_COVER, book.getCover());
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than save, including the close/up arrow, goes to the default handling.
        if (item.getItemId() != R.id.save) {
            return super.onOptionsItemSelected(item);
        }
        updateBook();
        return true;
    }
}
