/*
 * Lets the user choose a new cover image for one book and saves that choice. The book's details
 * arrive as string arguments under the keys "id", "title", "bookid", "status" and "cover". Each
 * tappable tile in the layout is tied to one fixed drawable resource. Tapping a tile calls
 * updateBook, which builds a Book from the arguments plus the chosen cover, writes it through
 * BookViewModel, and replaces this screen with a BookFragment that carries the updated values.
 * Toolbar home and system back both go through backBook, which hands the original arguments,
 * unchanged, to a new BookFragment. bookViewModel is assigned in onViewCreated, so updateBook
 * depends on the view having been created first.
 */
package com.fendador.qtnotes;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class ChangeCoverFragment extends Fragment {

    /**
     * newInstance stores its two values under these keys, but the rest of the class reads "id",
     * "title", "bookid", "status" and "cover". A fragment built only through newInstance therefore
     * has no "title", and updateBook would stop at its empty-title check.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * updateBook and backBook each build a local Bundle with the same name, which shadows this
     * field.
     */
    Bundle bundle;
    /**
     * Assigned in onViewCreated and used by updateBook to persist the edited Book.
     */
    private BookViewModel bookViewModel;

    public ChangeCoverFragment() {
    }

    /**
     * Packs both strings into the arguments Bundle, so they survive the fragment being recreated
     * and are read back in onCreate.
     */
    public static ChangeCoverFragment newInstance(String param1, String param2) {
        ChangeCoverFragment fragment = new ChangeCoverFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was created with the no-arg constructor and
        // setArguments was never called, so both fields stay null in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_change_cover, container, false);
    }

    /**
     * Sets up the toolbar, the up/back handling, the book list observer and one click listener per
     * cover tile. Everything registered here is bound to the view lifecycle, so it is torn down
     * when this view is destroyed.
     */
    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState); // Llama a super primero

        // --- Configuración de Toolbar ---
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        Toolbar toolbar = v.findViewById(R.id.custom_toolbar); // R.id.custom_toolbar del layout de este fragmento
        // If the layout has no custom_toolbar, the activity keeps whatever action bar it already
        // had, and the up-indicator setup below applies to that one.
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
        // The action bar can still be null, for example on an activity theme without one, so the
        // up arrow is configured only when one exists.
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Passing the view lifecycle owner removes this provider when the view is destroyed.
        // Without it, each visit to this screen would add another menu provider to the activity.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Un menú con home
                menuInflater.inflate(R.menu.default_menu, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // android.R.id.home is the up arrow enabled above. Returning false for any other
                // item lets other providers or the activity handle it.
                if (menuItem.getItemId() == android.R.id.home) {
                    backBook();
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner());
        BookAdapter adapter = new BookAdapter();
        // ViewModelProviders.of(this) scopes the view model to this fragment. The observer uses
        // the view lifecycle owner, so list updates are delivered only while the view exists.
        bookViewModel = ViewModelProviders.of(this).get(BookViewModel.class);
        bookViewModel.getAllBooks().observe(getViewLifecycleOwner(), new Observer<List<Book>>() {
            @Override
            public void onChanged(List<Book> books) {
                adapter.setBooks(books);
            }
        });

        // requireArguments throws IllegalStateException when no arguments were set, so this screen
        // cannot be shown without a Bundle.
        Bundle argsPortada = requireArguments(); // Devuelve Bundle no nulo o lanza excepción.

        String coverIdStringFromArgs = argsPortada.getString("cover"); // Devuelve String|null

        // -1 is the marker for "no usable cover". For example, "42" parses to 42, while null or
        // "abc" both give -1. The parsed value only decides whether the warning below is logged;
        // each tile passes its own resource id to updateBook.
        int bookCoverResId;
        if (coverIdStringFromArgs != null) {
            try {
                bookCoverResId = Integer.parseInt(coverIdStringFromArgs);
            } catch (NumberFormatException e) {
                Log.e("ChangeCoverFrag", "Error al parsear cover ID: " + coverIdStringFromArgs, e);
                bookCoverResId = -1;
            }
        } else {
            bookCoverResId = -1;
        }

        if (bookCoverResId == -1) {
            Log.w("ChangeCoverFrag", "Cargando portada por defecto debido a ID no válido.");
        }

        // CLICK LISTENERS
        LinearLayout book0 = v.findViewById(R.id.library_book_0);
        // Tile suffixes and drawable suffixes do not line up (library_book_0 saves book_i).
        // EditBookActivity turns each of these drawables back into a preview image, so the two
        // lists have to be changed together.
        book0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_i);
            }
        });

        LinearLayout book1 = v.findViewById(R.id.library_book_1);
        book1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_j);
            }
        });

        LinearLayout book2 = v.findViewById(R.id.library_book_2);
        book2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_k);
            }
        });

        LinearLayout book3 = v.findViewById(R.id.library_book_3);
        book3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_l);
            }
        });

        LinearLayout booka = v.findViewById(R.id.library_book_a);
        booka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_m);
            }
        });

        LinearLayout bookb = v.findViewById(R.id.library_book_b);
        bookb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_n);
            }
        });

        LinearLayout bookc = v.findViewById(R.id.library_book_c);
        bookc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_o);
            }
        });

        LinearLayout bookd = v.findViewById(R.id.library_book_d);
        bookd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_p);
            }
        });
        LinearLayout booke = v.findViewById(R.id.library_book_e);
        booke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_q);
            }
        });
        LinearLayout bookf = v.findViewById(R.id.library_book_f);
        bookf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_r);
            }
        });
        LinearLayout bookg = v.findViewById(R.id.library_book_g);
        bookg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_s);
            }
        });
        LinearLayout bookh = v.findViewById(R.id.library_book_h);
        bookh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_t);
            }
        });
        LinearLayout booki = v.findViewById(R.id.library_book_i);
        booki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tile saves book_test rather than a letter-named book drawable.
                // EditBookActivity maps book_test back to book_i for its preview.
                updateBook(R.drawable.book_test);
            }
        });
        LinearLayout bookj = v.findViewById(R.id.library_book_j);
        bookj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_u);
            }
        });
        LinearLayout bookk = v.findViewById(R.id.library_book_k);
        bookk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_v);
            }
        });
        LinearLayout bookl = v.findViewById(R.id.library_book_l);
        bookl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_w);
            }
        });
        LinearLayout bookm = v.findViewById(R.id.library_book_m);
        bookm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_x);
            }
        });
        LinearLayout bookn = v.findViewById(R.id.library_book_n);
        bookn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_y);
            }
        });
        LinearLayout booko = v.findViewById(R.id.library_book_o);
        booko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.book_z);
            }
        });
        LinearLayout bookp = v.findViewById(R.id.library_book_p);
        bookp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From this tile on, the ids saved are drawables named like checkbox, radio and
                // button assets. EditBookActivity likewise maps each of them to a book_* preview.
                updateBook(R.drawable.btn_checkbox_checked_mtrl);
            }
        });
        LinearLayout bookq = v.findViewById(R.id.library_book_q);
        bookq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.btn_checkbox_checked_to_unchecked_mtrl_animation);
            }
        });
        LinearLayout bookr = v.findViewById(R.id.library_book_r);
        bookr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.btn_checkbox_unchecked_mtrl);
            }
        });
        LinearLayout books = v.findViewById(R.id.library_book_s);
        books.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.btn_checkbox_unchecked_to_checked_mtrl_animation);
            }
        });
        LinearLayout bookt = v.findViewById(R.id.library_book_t);
        bookt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.btn_radio_off_mtrl);
            }
        });
        LinearLayout booku = v.findViewById(R.id.library_book_u);
        booku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.btn_radio_on_mtrl);
            }
        });
        LinearLayout bookv = v.findViewById(R.id.library_book_v);
        bookv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.btn_radio_on_to_off_mtrl_animation);
            }
        });
        LinearLayout bookw = v.findViewById(R.id.library_book_w);
        bookw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.common_full_open_on_phone);
            }
        });
        LinearLayout bookx = v.findViewById(R.id.library_book_x);
        bookx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.common_google_signin_btn_icon_dark);
            }
        });
        LinearLayout booky = v.findViewById(R.id.library_book_y);
        booky.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.common_google_signin_btn_icon_dark_focused);
            }
        });
        LinearLayout bookz = v.findViewById(R.id.library_book_z);
        bookz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBook(R.drawable.common_google_signin_btn_icon_dark_normal);
            }
        });

        // Constructed as enabled (true), so it intercepts every back press while this view is
        // alive and replaces the activity's default back behaviour with backBook. Registering with
        // the view lifecycle owner removes it when the view is destroyed.
        OnBackPressedCallback backPressed = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backBook();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressed);
    }

    /**
     * Saves the chosen cover and moves to BookFragment. It validates the title first, then the
     * note id, and returns after a Toast without saving or navigating if either check fails.
     */
    private void updateBook(int bookCoverResId) {
        Bundle args = requireArguments();

        String nombreLibro = args.getString("title"); // Devuelve String|null
        String idLibroString = args.getString("bookid"); // Devuelve String|null
        String estadoLibroString = args.getString("status"); // Devuelve String|null

        // A missing title is treated as "". A whitespace-only title such as "  " trims to empty
        // and is also rejected.
        String titulo = (nombreLibro != null) ? nombreLibro : "";
        if (titulo.trim().isEmpty()) {
            Toast.makeText(requireContext(), "Title is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // Manejo de ID
        String idString = args.getString("id"); // Devuelve String|null
        // Example: "7" gives 7. A missing id or one like "x7" gives -1, which leads to the "Error
        // ID" Toast below.
        int idNote;
        if (idString != null) {
            try {
                idNote = Integer.parseInt(idString);
            } catch (NumberFormatException e) {
                Log.e("ChangeCoverFrag", "Error al parsear ID en updateBook: " + idString, e);
                idNote = -1;
            }
        } else {
            idNote = -1;
        }

        if (idNote == -1) {
            Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
            return;
        }

        // Missing book id and status become "", so neither the Book nor the outgoing Bundle ever
        // carries null for them.
        String bookIdParaConstructor = (idLibroString != null) ? idLibroString : "";
        String estadoParaConstructor = (estadoLibroString != null) ? estadoLibroString : "";

        Book book = new Book(bookIdParaConstructor, titulo, estadoParaConstructor, bookCoverResId);
        // Setting the id makes the update refer to the existing record with this note id, not a
        // new one.
        book.setId(idNote);

        bookViewModel.update(book);
        // The outgoing Bundle uses the same string keys this fragment reads. id and cover are
        // converted back to strings, so BookFragment receives the newly chosen cover.
        String idStringParaNextFragment = String.valueOf(idNote);
        String bookCoverStringParaNextFragment = String.valueOf(bookCoverResId);
        Bundle bundle = new Bundle();
        bundle.putString("id", idStringParaNextFragment);
        bundle.putString("title", titulo);
        bundle.putString("bookid", bookIdParaConstructor);
        bundle.putString("status", estadoParaConstructor);
        bundle.putString("cover", bookCoverStringParaNextFragment);

        BookFragment bookFragment = new BookFragment();
        bookFragment.setArguments(bundle);

        // replace is used without addToBackStack, so this transaction adds no back-stack entry
        // that returns to this screen.
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout, bookFragment,"book");
        transaction.commit();
    }

    /**
     * Reached from toolbar up and from system back. It copies the five original string arguments
     * as they are, nulls included and with no checks. The cover therefore stays the one this
     * screen was opened with, and nothing is saved.
     */
    public void backBook() {
        Bundle argsOriginales = requireArguments();

        String idNote = argsOriginales.getString("id");
        String tituloBook = argsOriginales.getString("title");
        String idBook = argsOriginales.getString("bookid");
        String estadoBook = argsOriginales.getString("status");
        String portadaBookId = argsOriginales.getString("cover");

        Bundle bundle= new Bundle();
        bundle.putString("id",idNote);
        bundle.putString("title",tituloBook);
        bundle.putString("bookid",idBook);
        bundle.putString("status",estadoBook);
        bundle.putString("cover",portadaBookId);

        BookFragment bookFragment= new BookFragment();
        bookFragment.setArguments(bundle);
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout,bookFragment,"book");
        transaction.commit();
    }
}
