/*
 * Edits a book's title. onViewCreated reads five string arguments (id, title, bookid, status,
 * cover), fills the title field, picks the cover image and opens the keyboard. Saving from the
 * menu runs updateBook, which parses id and cover to ints, sends a Book to BookViewModel.update
 * and replaces this screen with a BookFragment built from the saved values. The Up button and the
 * system back gesture both run backBook, which hands the original arguments unchanged to a new
 * BookFragment. Both paths use the same five keys, all as strings, in the same container and under
 * the tag "book".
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

public class EditBookFragment extends Fragment {

    /**
     * Assigned in onViewCreated; updateBook calls update on it, and the save item that triggers
     * updateBook only exists once onViewCreated has registered the menu.
     */
    private BookViewModel bookViewModel;
    /**
     * Holds the edited title that updateBook reads, and gives hideKeyboard the window token it
     * needs.
     */
    private EditText editTextTitle;

    /**
     * Keys under which newInstance stores its two strings and onCreate reads them back; the
     * editing code reads the separate keys "id", "title", "bookid", "status" and "cover" instead.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    public EditBookFragment() {
        // Required empty public constructor
    }

    /**
     * Wraps the two strings in an arguments Bundle, so they survive recreation of the fragment,
     * where constructor parameters would not.
     */
    public static EditBookFragment newInstance(String param1, String param2) {
        EditBookFragment fragment = new EditBookFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was built with the empty constructor and no
        // setArguments call, so the reads are guarded.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_edit_book, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // --- Toolbar como ActionBar soportada ---
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        Toolbar toolbar = view.findViewById(R.id.custom_toolbar);
        // If the layout has no such toolbar, the activity keeps its current action bar, and the
        // block below configures that one instead.
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
        // Configurar botón Up (X)
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // --- Menú usando MenuProvider ---
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Usar el menú de nuevos elementos
                menuInflater.inflate(R.menu.new_menu, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int id = menuItem.getItemId();
                // Save validates and navigates inside updateBook; the keyboard is hidden
                // afterwards with the same EditText's window token.
                if (id == R.id.save) {
                    updateBook();
                    hideKeyboard(editTextTitle);
                    return true;
                } else if (id == android.R.id.home) { // Manejar botón Up (X)
                    hideKeyboard(editTextTitle);
                    backBook();
                    return true;
                }
                // Returning false leaves unhandled items to the other menu providers and the
                // activity.
                return false;
            }
        }, getViewLifecycleOwner()); // Específico del ciclo de vida de la vista

        editTextTitle = view.findViewById(R.id.edittext_book_title);
        ImageView coverView = view.findViewById(R.id.book_cover);
        final BookAdapter adapter = new BookAdapter();
        // The ViewModel is scoped to this fragment, so it lasts across configuration changes for
        // as long as the fragment does.
        bookViewModel = ViewModelProviders.of(this).get(BookViewModel.class);
        // Each list emitted while the view lifecycle is active replaces the adapter's contents.
        bookViewModel.getAllBooks().observe(getViewLifecycleOwner(), new Observer<List<Book>>() {
            @Override
            public void onChanged(List<Book> books) {
                adapter.setBooks(books);
            }
        });

        // requireArguments throws IllegalStateException when no arguments Bundle was set; all
        // three navigation methods depend on it.
        Bundle extras = requireArguments();
        String idString = extras.getString("id");
        String status = extras.getString("status"); // status sigue siendo String
        String bookId = extras.getString("bookid"); // book_id es String

        String coverString = extras.getString("cover"); // Obtener como String primero
        // Convertir id y cover a int, con manejo de errores
        int id = -1; // Usar -1 como valor inválido por defecto
        int cover = -1;
        if (idString != null) {
            try {
                id = Integer.parseInt(idString);
            } catch (NumberFormatException e) {
                Log.e("EditBookFrag", "Error al parsear ID: " + idString, e);
            }
        }
        if (coverString != null) {
            try {
                cover = Integer.parseInt(coverString);
            } catch (NumberFormatException e) {
                Log.e("EditBookFrag", "Error al parsear Cover: " + coverString, e);
            }
        }

        String title = extras.getString("title");

        // Poblar el EditText con el título
        if (title != null) {
            editTextTitle.setText(title);
        }

        // Validar que recibimos IDs válidos
        if (id == -1 || cover == -1) {
            Toast.makeText(requireContext(), R.string.edit_title_error, Toast.LENGTH_LONG).show();
        }

        // Focus is requested before showKeyboard, because showSoftInput acts on the focused view.
        editTextTitle.requestFocus();
        // Mostrar teclado
        showKeyboard(editTextTitle);

        // Poblar el ImageView según el valor de 'cover'
        if (cover == R.drawable.book_i) {
            coverView.setImageResource(R.drawable.book_0);
        } else if (cover == R.drawable.book_j) {
            coverView.setImageResource(R.drawable.book_1);
        } else if (cover == R.drawable.book_k) {
            coverView.setImageResource(R.drawable.book_2);
        } else if (cover == R.drawable.book_l) {
            coverView.setImageResource(R.drawable.book_3);
        } else if (cover == R.drawable.book_m) {
            coverView.setImageResource(R.drawable.book_a);
        } else if (cover == R.drawable.book_n) {
            coverView.setImageResource(R.drawable.book_b);
        } else if (cover == R.drawable.book_o) {
            coverView.setImageResource(R.drawable.book_c);
        } else if (cover == R.drawable.book_p) {
            coverView.setImageResource(R.drawable.book_d);
        } else if (cover == R.drawable.book_q) {
            coverView.setImageResource(R.drawable.book_e);
        } else if (cover == R.drawable.book_r) {
            coverView.setImageResource(R.drawable.book_f);
        } else if (cover == R.drawable.book_s) {
            coverView.setImageResource(R.drawable.book_g);
        } else if (cover == R.drawable.book_t) {
            coverView.setImageResource(R.drawable.book_h);
        } else if (cover == R.drawable.book_test) {
            coverView.setImageResource(R.drawable.book_i);
        } else if (cover == R.drawable.book_u) {
            coverView.setImageResource(R.drawable.book_j);
        } else if (cover == R.drawable.book_v) {
            coverView.setImageResource(R.drawable.book_k);
        } else if (cover == R.drawable.book_w) {
            coverView.setImageResource(R.drawable.book_l);
        } else if (cover == R.drawable.book_x) {
            coverView.setImageResource(R.drawable.book_m);
        } else if (cover == R.drawable.book_y) {
            coverView.setImageResource(R.drawable.book_n);
        } else if (cover == R.drawable.book_z) {
            coverView.setImageResource(R.drawable.book_o);
        } else if (cover == R.drawable.btn_checkbox_checked_mtrl) {
            coverView.setImageResource(R.drawable.book_p);
        } else if (cover == R.drawable.btn_checkbox_checked_to_unchecked_mtrl_animation) {
            coverView.setImageResource(R.drawable.book_q);
        } else if (cover == R.drawable.btn_checkbox_unchecked_mtrl) {
            coverView.setImageResource(R.drawable.book_r);
        } else if (cover == R.drawable.btn_checkbox_unchecked_to_checked_mtrl_animation) {
            coverView.setImageResource(R.drawable.book_s);
        } else if (cover == R.drawable.btn_radio_off_mtrl) {
            coverView.setImageResource(R.drawable.book_t);
        } else if (cover == R.drawable.btn_radio_on_mtrl) {
            coverView.setImageResource(R.drawable.book_u);
        } else if (cover == R.drawable.btn_radio_on_to_off_mtrl_animation) {
            coverView.setImageResource(R.drawable.book_v);
        } else if (cover == R.drawable.common_full_open_on_phone) {
            coverView.setImageResource(R.drawable.book_w);
        } else if (cover == R.drawable.common_google_signin_btn_icon_dark) {
            coverView.setImageResource(R.drawable.book_x);
        } else if (cover == R.drawable.common_google_signin_btn_icon_dark_focused) {
            coverView.setImageResource(R.drawable.book_y);
        } else if (cover == R.drawable.common_google_signin_btn_icon_dark_normal) {
            coverView.setImageResource(R.drawable.book_z);
        } else {
            // Si 'cover' no coincide, mostrar la imagen original
            coverView.setImageResource(cover);
        }
        // --- Manejar botón físico Atrás/Gesto ---
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* habilitado */) {
            @Override
            public void handleOnBackPressed() {
                // Cuando se presiona el botón de atrás/gesto, volver al libro
                backBook();
                hideKeyboard(editTextTitle);
            }
        };
        // Añadir el callback al dispatcher de la actividad, atado al ciclo de vida de la vista del fragment
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
    }

    /**
     * Reads the current title and the original arguments, validates them, saves through the
     * ViewModel, then opens BookFragment with arguments rebuilt from the saved Book.
     */
    private void updateBook() {
        Bundle extras = requireArguments();
        String title = editTextTitle.getText().toString();
        String bookid = extras.getString("bookid");
        String status = extras.getString("status");
        String idString = extras.getString("id"); // Obtener como String
        String coverString = extras.getString("cover"); // Obtener como String

        // Verificar si el título está vacío
        if (title.trim().isEmpty()) {
            Toast.makeText(requireContext(), R.string.edit_title_empty, Toast.LENGTH_SHORT).show();
            return; // Salir si el título está vacío
        }

        // Convertir id y cover a int, con manejo de errores
        int id = -1; // Usar -1 como valor inválido o inicial
        int cover = -1; // Usar -1 como valor inválido o inicial
        if (idString != null) {
            try {
                id = Integer.parseInt(idString);
            } catch (NumberFormatException e) {
                Log.e("EditBookFrag", "Error al parsear ID: " + idString, e);
            }
        }
        if (coverString != null) {
            try {
                cover = Integer.parseInt(coverString);
            } catch (NumberFormatException e) {
                Log.e("EditBookFrag", "Error al parsear Cover: " + coverString, e);
            }
        }

        // Validar que tenemos IDs válidos antes de continuar
        if (id == -1 || cover == -1) {
            Toast.makeText(requireContext(), "Error ID/Cover", Toast.LENGTH_SHORT).show();
            return;
        }

        // Asegurarse de que book_id y status no sean null
        if (bookid == null) bookid = "";
        if (status == null) status = "";

        Book book = new Book(bookid, title, status, cover);
        // The parsed id is set separately from the constructor, so update can identify the
        // existing book.
        book.setId(id); // Establecer el ID obtenido/parseado
        bookViewModel.update(book);
        // Guardar todos los argumentos necesarios para regresar a BookFragment
        String returnId = String.valueOf(book.getId()); // Convertir int a String
        String returnBookId = book.getBook_id();
        String returnStatus = book.getStatus();
        String returnCover = String.valueOf(book.getCover()); // Convertir int a String

        Bundle args = new Bundle();
        args.putString("id", returnId);
        // The edited title is passed on, not the one from the arguments, so the next screen shows
        // the new value.
        args.putString("title", title);
        args.putString("bookid", returnBookId);
        args.putString("status", returnStatus);
        args.putString("cover", returnCover);

        BookFragment fragment = new BookFragment();
        fragment.setArguments(args);

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        String tag = "book";

        // replace removes this fragment, and because nothing is added to the back stack, pressing
        // back on BookFragment does not return here.
        transaction.replace(R.id.framelayout, fragment, tag);

        transaction.commit();
    }

    // Mostrar teclado
    private void showKeyboard(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    // Método para ocultar el teclado virtual
    private void hideKeyboard(View view) {
        // Hiding goes through the window token of the given view, so the view must still be
        // attached to a window for the call to have an effect.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Usar 0 como flags
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Copies the five original argument strings unchanged, null values included, so any unsaved
     * change to the title is dropped on the way back.
     */
    public void backBook() {
        Bundle extras = requireArguments();
        String id = extras.getString("id");
        String title = extras.getString("title");
        String bookid = extras.getString("bookid");
        String status = extras.getString("status");
        String cover = extras.getString("cover");

        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("title", title);
        args.putString("bookid", bookid);
        args.putString("status", status);
        args.putString("cover", cover);

        BookFragment fragment = new BookFragment();
        fragment.setArguments(args);
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // Uses the same container and tag as updateBook, so both exits leave a single BookFragment
        // in R.id.framelayout.
        transaction.replace(R.id.framelayout, fragment, "book");

        transaction.commit();
    }


}
