/*
 * Collects a title for a new book inside MainActivity's fragment container. onViewCreated installs
 * the fragment's own toolbar and adds a save/close menu and a back callback, both scoped to the
 * view lifecycle. It also shows a cover chosen from the "cover" string argument. Saving inserts a
 * Book through BookViewModel, hides the keyboard and replaces the container with MainFragment
 * tagged "main". Close and back both replace it with LibraryFragment tagged "library". An
 * arguments bundle must be present, and "cover" is parsed to an int in two places, with 0 as the
 * fallback.
 */
package com.fendador.qtnotes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.util.List;

public class NewBookFragment extends Fragment {
    private EditText editTextTitle;
    private BookViewModel bookViewModel;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Stores only param1 and param2 and sets no "cover" key, so a fragment built here shows and
     * saves cover 0.
     */
    public static NewBookFragment newInstance(String param1, String param2) {
        NewBookFragment fragment = new NewBookFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional at this stage, and the two params stay null without them.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_book, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 1. Configuración de la Toolbar (Específica para este fragmento)
        AppCompatActivity activity = (AppCompatActivity) requireActivity();

        // The layout's own toolbar becomes the activity's action bar, so the menu below attaches
        // to it; if the layout has no toolbar, the action bar the activity already has is set up
        // instead.
        Toolbar toolbar = view.findViewById(R.id.custom_toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 2. Usar MenuProvider (Para manejar los clics del menú de guardar y cerrar)
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.new_menu, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returning false for other IDs lets other providers or the activity handle them.
                // Because the provider is registered with the view lifecycle owner, it is removed
                // when the view is destroyed, and recreating the view does not stack duplicate
                // save items.
                int id = menuItem.getItemId();

                if (id == R.id.save) {
                    saveNewBook();
                    return true;
                } else if (id == android.R.id.home) { // Botón X (ic_close)
                    openLibraryFragment(); // Volver a la librería
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner());

        // 3. Logica de tus componentes (EditText, ImageView, etc.)
        editTextTitle = view.findViewById(R.id.edittext_book_title);
        ImageView cover = view.findViewById(R.id.book_cover);

        // Creamos el adaptador pero, cuidado, no se usa en este fragmento
        // a menos que lo uses para algo específico.
        final BookAdapter adapter = new BookAdapter();

        // ViewModelProviders.of(this) scopes the view model to this fragment, not to the activity,
        // and the observer uses the view lifecycle so it stops when the view is destroyed.
        bookViewModel = ViewModelProviders.of(this).get(BookViewModel.class);
        bookViewModel.getAllBooks().observe(getViewLifecycleOwner(), new Observer<List<Book>>() {
            @Override
            public void onChanged(List<Book> books) {
                adapter.setBooks(books);
            }
        });

        // 4. Capturar el argumento "cover" usando requireArguments()
        String coverIdString = requireArguments().getString("cover", "0");

        // requireArguments throws IllegalStateException when the fragment has no arguments bundle
        // at all; a bundle without "cover" yields "0".
        int coverId;
        try {
            // A non-numeric string is logged and treated as 0. For example, "abc" becomes 0, while
            // "42" parses to 42.
            coverId = Integer.parseInt(coverIdString);
        } catch (NumberFormatException e) {
            Log.e("BookFragment", "Error al parsear el ID de portada: " + coverIdString);
            coverId = 0; // Valor por defecto seguro
        }

        // Maps the parsed ID to a different display drawable, so R.drawable.book_i shows book_0. 0
        // matches no resource ID, so the fallback and any unlisted ID end at the final else and
        // show book_z.
        if (coverId == R.drawable.book_i) {
            cover.setImageResource(R.drawable.book_0);
        } else if (coverId == R.drawable.book_j) {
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

        // Enabled from the start, so back always goes to the library while this view exists; it is
        // registered with the view lifecycle owner, so it is removed together with the view.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                openLibraryFragment();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
    }

    /**
     * Runs in order: validate, insert, hide the keyboard, then navigate. An empty or
     * whitespace-only title shows a toast and keeps the user on this screen.
     */
    private void saveNewBook() {
        String title = editTextTitle.getText().toString();

        if (title.trim().isEmpty()) {
            Toast.makeText(getActivity(), "Title is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reads the argument again instead of reusing the value parsed in onViewCreated. Parse
        // failures give 0 here without logging, and the Book stores this raw ID, not the display
        // drawable.
        String coverIdString = requireArguments().getString("cover", "0");
        int coverId;

        try {
            coverId = Integer.parseInt(coverIdString);
        } catch (NumberFormatException e) {
            // En caso de error, usamos 0 por defecto
            coverId = 0;
        }

        Book book = new Book("", title, "active", coverId);
        bookViewModel.insert(book);

        // The keyboard is hidden before the fragment is replaced, while editTextTitle still has a
        // window token.
        InputMethodManager imm = (InputMethodManager)
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextTitle.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Replacing with a new MainFragment tagged "main" lets MainActivity's tag-based back
        // handling treat the result as the home screen, where back finishes the activity.
        MainFragment fragNew = new MainFragment();
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.framelayout, fragNew, "main");
        fragmentTransaction.commit();
    }

    /**
     * The "library" tag matches the value MainActivity's back logic checks for.
     */
    private void openLibraryFragment() {
        LibraryFragment fragNew = new LibraryFragment();
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.framelayout, fragNew, "library");
        fragmentTransaction.commit();
    }
}
