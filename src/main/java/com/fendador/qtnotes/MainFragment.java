/*
 * Builds the home screen from fragment_main and makes its toolbar the activity's action bar. A
 * menu provider tied to the view lifecycle swaps in the library, Recent or Starred screen. A
 * RecyclerView is refilled from the book LiveData on each change, keeping only books whose status
 * is "active". A tapped row is packed into string arguments for a BookFragment. All navigation
 * goes through openFragment, which replaces the content of R.id.framelayout and records no
 * back-stack entry.
 */
package com.fendador.qtnotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: lists the active books (the seeded default books are archived and stay off
 * it), opens a book on a tap, and leads to the library, Recent and Starred from its menu. It adds
 * no back callback, so back here finishes MainActivity.
 */
public class MainFragment extends Fragment {

    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast throws unless the host is an AppCompatActivity; the toolbar is set again each
        // time a new view is created.
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        Toolbar toolbar = view.findViewById(R.id.custom_toolbar);
        activity.setSupportActionBar(toolbar);

        // Registering with the view lifecycle owner removes these menu entries when this view is
        // destroyed, so a replaced home screen leaves no stale handlers on the toolbar.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.main_menu, menu);
            }
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.action_new_book) {
                    openFragment(new LibraryFragment(), "library");
                } else if (itemId == R.id.action_recent) {
                    openFragment(new RecentFragment(), "recent");
                } else if (itemId == R.id.action_starred) {
                    openFragment(new StarredFragment(), "starred");
                } else {
                    // Unknown ids are left unhandled so the activity or other providers can still
                    // act on them.
                    return false;
                }
                return true;
            }
        }, getViewLifecycleOwner());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_books);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty and is first filled by the LiveData observer below.
        final BookAdapter adapter = new BookAdapter();
        recyclerView.setAdapter(adapter);

        BookViewModel bookViewModel = ViewModelProviders.of(this).get(BookViewModel.class);
        // Every emission carries the whole book table, so the filtered list is rebuilt from
        // scratch each time rather than patched.
        bookViewModel.getAllBooks().observe(getViewLifecycleOwner(), books -> {
            List<Book> active = new ArrayList<>();
            for (Book book : books) {
                // Comparing from the literal side tolerates a null status, which simply drops the
                // book.
                if ("active".equals(book.getStatus())) {
                    active.add(book);
                }
            }
            adapter.setBooks(active);
        });

        // BookFragment reads all five book keys as strings.
        adapter.setOnItemClickListener(book -> {
            Bundle args = new Bundle();
            // Integer fields go in as strings, e.g. id 7 becomes "7" and the cover drawable id its
            // decimal text.
            args.putString("id", String.valueOf(book.getId()));
            args.putString("title", book.getTitle());
            args.putString("bookid", book.getBook_id());
            args.putString("status", book.getStatus());
            args.putString("cover", String.valueOf(book.getCover()));
            BookFragment fragment = new BookFragment();
            fragment.setArguments(args);
            openFragment(fragment, "book");
        });
    }

    /**
     * Uses the activity's fragment manager, so the new screen replaces whatever currently fills
     * framelayout, including this fragment; commit() only schedules the swap on the main thread.
     */
    private void openFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout, fragment, tag);
        transaction.commit();
    }
}
