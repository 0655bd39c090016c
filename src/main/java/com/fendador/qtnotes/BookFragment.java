/*
 * Shows one notebook. It reads the notebook's id, title, bookid, status and cover strings from the
 * fragment arguments, draws the header and cover, and lists the notebook's notes and check tasks
 * from a TaskViewModel query chosen by whether bookid is empty. Each item's kind is a type string
 * (ext, ask, their starred forms and their trash forms). Sheets opened by long press rewrite that
 * type to star, unstar or trash an item, a tap opens EditTaskFragment, and the checkbox flips
 * status. Bottom input panels add new items, and a floating button chooses between them. A shared
 * dimmer view and the button's visibility are toggled around each dialog, and navigation replaces
 * the content of R.id.framelayout while a banner AdView held by MainActivity is moved into this
 * screen and paused on exit.
 */
package com.fendador.qtnotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.MenuProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

/**
 * Expects its arguments bundle to hold strings under id, title, bookid, status and cover. id and
 * cover are parsed as ints, and an empty bookid switches the list query, the inserts and the
 * notebook delete to the local id. The host is cast to MainActivity in onViewCreated and onPause,
 * so it must be a MainActivity or be absent.
 */
public class BookFragment extends Fragment {
    private RelativeLayout sendData;
    private RelativeLayout editData;

    private ImageButton buttonAddNote;

    private ActionMode mActionMode;
    /**
     * Set in onCreate from the param1 and param2 keys that newInstance writes, which are separate
     * from the id, title and bookid keys the screen reads.
     */
    private String mParam1, mParam2;
    private TaskViewModel taskViewModel;
    private BookViewModel bookViewModel;
    private List<Task> tasks;
    private EditText editTextTask, editTextTitle, editTextNote;
    private ImageButton buttonAddTask, closeWriteTask, imageButtonSend;

    private RelativeLayout writeTask, writeNote, writeTaskBackground;
    private RelativeLayout writeNoteBackground;
    private ImageButton closeWriteNote;
    /**
     * Rebuilt by each EditTask call and handed to EditTaskFragment as its arguments.
     */
    Bundle bundleTask;

    private FloatingActionButton fabNew;
    private AppBarLayout appBarLayout;
    private RelativeLayout fabContainer;

    private ClipboardManager clipboardManager;
    private ClipData clipData;
    /**
     * Full-screen dimmer made visible while a sheet or dialog is open. Some dialogs clear or zero
     * their own window dim, so this view darkens the page, and each dismiss path hides it again.
     */
    private View backgroundDimmer;

    private EditText editTextParrafo;
    private RecyclerView recyclerView;
    private NestedScrollView nestedScrollView;

    private AdView adView;
    private FrameLayout adContainer;
    private AdView dialogAdView;
    private ViewGroup largeBannerContainer;
    private FrameLayout videoFrameLayout;
    /**
     * Main-thread handler whose queued callbacks onDestroy removes; the delayed scrolls and
     * delayedExecution post through their own new Handler objects.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int MARGIN_DIP = 20;

    public BookFragment() {
    }

    /**
     * Stores its two strings under param1 and param2 only. onViewCreated reads id, title, bookid,
     * status and cover, so a fragment built here alone gets a non-null bundle whose bookid is
     * null. onViewCreated then shows the error_cuaderno_null toast and stops before wiring the
     * editors, the dimmer or back handling.
     */
    public static BookFragment newInstance(String param1, String param2) {
        BookFragment fragment = new BookFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null for a fragment made with the no-arg constructor and no setArguments
        // call; then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_book, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // banner_container may be absent from the layout, in which case the whole banner step is
        // skipped.
        adContainer = view.findViewById(R.id.banner_container);
        // The cast throws ClassCastException for any other activity type; a null host passes
        // through and skips both the banner and the toolbar setup.
        MainActivity activity = (MainActivity) getActivity();

        // The ad step needs both a host and a container. When MainActivity holds no banner yet,
        // loadAdaptiveBanner builds one and registers it so later views of this screen can reuse
        // it.
        if (activity != null && adContainer != null) {
            // 1. Obtener el AdView desde MainActivity
            AdView globalBannerAdView = activity.getGlobalBannerAdView();

            // The banner is a single AdView shared through MainActivity, so each BookFragment view
            // borrows it rather than loading its own ad.
            if (globalBannerAdView != null) {
                // Adjuntamos el AdView a nuestro contenedor en el layout de BookFragment
                // Es crucial que el AdView sea removido de su padre anterior antes de añadirlo aquí.
                if (globalBannerAdView.getParent() != null) {
                    ((ViewGroup) globalBannerAdView.getParent()).removeView(globalBannerAdView);
                }

                // Empties the container so it ends up holding just the shared banner, even if the
                // layout or an earlier pass left another child in it.
                adContainer.removeAllViews();
                adContainer.addView(globalBannerAdView);

                // ¡RESUME del AdView! Asegurando que esté activo.
                globalBannerAdView.resume();

            } else {
                // Failsafe: Si es nulo, cargar uno nuevo (esto no debería ocurrir si MainActivity cargó)
                loadAdaptiveBanner(activity);
            }
        }

        if (activity != null) {

            // 1. Configurar la Toolbar
            Toolbar customToolbar = view.findViewById(R.id.custom_toolbar);
            // Making the layout's toolbar the support action bar routes its menu and up arrow to
            // the MenuProvider below, where android.R.id.home is handled.
            if (customToolbar != null) {
                activity.setSupportActionBar(customToolbar);
            }

            // 2. Obtener la ActionBar
            ActionBar actionBar = activity.getSupportActionBar();

            // getSupportActionBar returns null when neither a toolbar nor a theme action bar is
            // set, and the up indicator is then skipped.
            if (actionBar != null) {
                // ----------- CAMBIAR EL ÍCONO "ATRÁS" ------------
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);

                actionBar.setDisplayHomeAsUpEnabled(true);
                // ***** ¡IMPORTANTE! Muestra la flecha de regreso *****
            }
        }

        TextView tvTitle = view.findViewById(R.id.toolbar_title);
        // The generic toolbar title is blanked; the notebook title goes into the book_title view,
        // which is set from the arguments further down.
        tvTitle.setText("");

        // Registered against the view lifecycle owner, so the provider is removed when this view
        // is destroyed and a recreated view does not stack a second copy of the menu.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.edit_title_menu, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();

                // book_options opens the notebook sheet. android.R.id.home is the up arrow enabled
                // above, and it leads to MainFragment, the same place the back callback goes.
                if (itemId == R.id.book_options) {

                    openOptions();
                    return true; // Evento manejado

                } else if (itemId == android.R.id.home) {
                    openMainFragment();
                    return true; // Evento manejado

                } else {
                    return false;
                }
            }
        }, getViewLifecycleOwner());

        fabContainer = view.findViewById(R.id.fab_container);

        fabNew = view.findViewById(R.id.fab_btn);
        fabNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded() && getContext() != null) {
                    // The FAB checks connectivity through MainActivity first, and offline shows
                    // the no-internet dialog instead of the chooser. A host that is not
                    // MainActivity skips the check and always gets the chooser, and a detached
                    // fragment ignores the tap.
                    if (getActivity() instanceof MainActivity && !((MainActivity) getActivity()).isNetworkAvailable()) {
                        showOfflineAdBlockMessage();
                    } else {
                        openFabNew();
                    }
                }
            }
        });

        appBarLayout = view.findViewById(R.id.app_bar);

        // Everything below depends on these arguments. With no bundle at all, only the
        // error_cuaderno toast at the end runs, and no list, editor or back handler is set up.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Recupera los valores del bundle
            String id_string = bundle.getString("id");
            String title_book = bundle.getString("title");
            String bookid = bundle.getString("bookid");
            String status_book = bundle.getString("status");
            String cover_book = bundle.getString("cover");
            // Both ints stay -1 when their string is missing. When present, they must be decimal
            // integer strings, since Integer.parseInt is called on them directly and throws
            // NumberFormatException otherwise.
            int id_book = -1; // Valor por defecto
            int cover_id_book = -1; // Valor por defecto

            if (id_string != null) {
                id_book = Integer.parseInt(id_string);
            }

            if (cover_book != null) {
                cover_id_book = Integer.parseInt(cover_book);
            }

            // Tapping the title opens EditBookFragment with the same arguments; the options sheet
            // offers the same action.
            TextView tvCuadernoTitleInAppBar = view.findViewById(R.id.book_title);
            if (tvCuadernoTitleInAppBar != null) {
                tvCuadernoTitleInAppBar.setText(title_book);
                tvCuadernoTitleInAppBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openEditBook();
                    }
                });
            }

            // The cover is picked in two passes. First, cover_id_book is compared with a fixed
            // list of drawable resource ids, each mapped to one book_ image, and the first match
            // wins. Only if none match does bookid, a single character from a to z or 0 to 3,
            // choose the image of its own letter. If neither pass matches, the layout's default
            // image stays.
            ImageView imageView = view.findViewById(R.id.book_cover);
            // Utilizar una declaración if-else para establecer la imagen según el ID
            if (cover_id_book == R.drawable.book_i) {
                imageView.setImageResource(R.drawable.book_0);
            } else if (cover_id_book == R.drawable.book_j) {
                imageView.setImageResource(R.drawable.book_1);
            } else if (cover_id_book == R.drawable.book_k) {
                imageView.setImageResource(R.drawable.book_2);
            } else if (cover_id_book == R.drawable.book_l) {
                imageView.setImageResource(R.drawable.book_3);
            } else if (cover_id_book == R.drawable.book_m) {
                imageView.setImageResource(R.drawable.book_a);
            } else if (cover_id_book == R.drawable.book_n) {
                imageView.setImageResource(R.drawable.book_b);
            } else if (cover_id_book == R.drawable.book_o) {
                imageView.setImageResource(R.drawable.book_c);
            } else if (cover_id_book == R.drawable.book_p) {
                imageView.setImageResource(R.drawable.book_d);
            } else if (cover_id_book == R.drawable.book_q) {
                imageView.setImageResource(R.drawable.book_e);
            } else if (cover_id_book == R.drawable.book_r) {
                imageView.setImageResource(R.drawable.book_f);
            } else if (cover_id_book == R.drawable.book_s) {
                imageView.setImageResource(R.drawable.book_g);
            } else if (cover_id_book == R.drawable.book_t) {
                imageView.setImageResource(R.drawable.book_h);
            } else if (cover_id_book == R.drawable.book_test) {
                imageView.setImageResource(R.drawable.book_i);
            } else if (cover_id_book == R.drawable.book_u) {
                imageView.setImageResource(R.drawable.book_j);
            } else if (cover_id_book == R.drawable.book_v) {
                imageView.setImageResource(R.drawable.book_k);
            } else if (cover_id_book == R.drawable.book_w) {
                imageView.setImageResource(R.drawable.book_l);
            } else if (cover_id_book == R.drawable.book_x) {
                imageView.setImageResource(R.drawable.book_m);
            } else if (cover_id_book == R.drawable.book_y) {
                imageView.setImageResource(R.drawable.book_n);
            } else if (cover_id_book == R.drawable.book_z) {
                imageView.setImageResource(R.drawable.book_o);
            } else if (cover_id_book == R.drawable.btn_checkbox_checked_mtrl) {
                imageView.setImageResource(R.drawable.book_p);
            } else if (cover_id_book == R.drawable.btn_checkbox_checked_to_unchecked_mtrl_animation) {
                imageView.setImageResource(R.drawable.book_q);
            } else if (cover_id_book == R.drawable.btn_checkbox_unchecked_mtrl) {
                imageView.setImageResource(R.drawable.book_r);
            } else if (cover_id_book == R.drawable.btn_checkbox_unchecked_to_checked_mtrl_animation) {
                imageView.setImageResource(R.drawable.book_s);
            } else if (cover_id_book == R.drawable.btn_radio_off_mtrl) {
                imageView.setImageResource(R.drawable.book_t);
            } else if (cover_id_book == R.drawable.btn_radio_on_mtrl) {
                imageView.setImageResource(R.drawable.book_u);
            } else if (cover_id_book == R.drawable.btn_radio_on_to_off_mtrl_animation) {
                imageView.setImageResource(R.drawable.book_v);
            } else if (cover_id_book == R.drawable.common_full_open_on_phone) {
                imageView.setImageResource(R.drawable.book_w);
            } else if (cover_id_book == R.drawable.common_google_signin_btn_icon_dark) {
                imageView.setImageResource(R.drawable.book_x);
            } else if (cover_id_book == R.drawable.common_google_signin_btn_icon_dark_focused) {
                imageView.setImageResource(R.drawable.book_y);
            } else if (cover_id_book == R.drawable.common_google_signin_btn_icon_dark_normal) {
                imageView.setImageResource(R.drawable.book_z);
            } else if ("a".equals(bookid)) {
                // Example: a missing cover leaves cover_id_book at -1, which equals none of the
                // resource ids above, so a bookid of c reaches its branch and shows book_c.
                imageView.setImageResource(R.drawable.book_a);
            } else if ("b".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_b);
            } else if ("c".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_c);
            } else if ("d".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_d);
            } else if ("e".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_e);
            } else if ("f".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_f);
            } else if ("g".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_g);
            } else if ("h".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_h);
            } else if ("i".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_i);
            } else if ("j".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_j);
            } else if ("k".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_k);
            } else if ("l".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_l);
            } else if ("m".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_m);
            } else if ("n".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_n);
            } else if ("o".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_o);
            } else if ("p".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_p);
            } else if ("q".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_q);
            } else if ("r".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_r);
            } else if ("s".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_s);
            } else if ("t".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_t);
            } else if ("u".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_u);
            } else if ("v".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_v);
            } else if ("w".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_w);
            } else if ("x".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_x);
            } else if ("y".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_y);
            } else if ("z".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_z);
            } else if ("0".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_0);
            } else if ("1".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_1);
            } else if ("2".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_2);
            } else if ("3".equals(bookid)) {
                imageView.setImageResource(R.drawable.book_3);
            }

            sendData = view.findViewById(R.id.send_data);

            recyclerView = view.findViewById(R.id.recycler_view_tasks);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own
            // size, so it can skip a full relayout on updates. The list is also made
            // non-focusable.
            recyclerView.setHasFixedSize(true);
            recyclerView.setFocusable(false);

            LinearLayout focusHolder = view.findViewById(R.id.tamp);
            // Focus goes to the tamp layout when the screen opens, so neither input field below
            // starts focused.
            focusHolder.requestFocus();

            // One adapter serves notes and tasks alike. The observer below refills it, and the
            // three listeners route long press, tap and checkbox back to this fragment.
            final TaskAdapter adapter = new TaskAdapter();
            recyclerView.setAdapter(adapter);

            // Both ViewModels are scoped to this fragment instance, so they survive its
            // configuration changes but belong to this screen alone.
            bookViewModel = ViewModelProviders.of(BookFragment.this).get(BookViewModel.class);
            taskViewModel = ViewModelProviders.of(BookFragment.this).get(TaskViewModel.class);

            //Task colection filter bookid
            LiveData<List<Task>> tasksLiveData;
            // An empty bookid filters tasks by the local numeric id, and any other bookid filters
            // by the string. saveTask, saveNote and deleteBook make the same choice. Example: a
            // bookid of "" with an id of "7" queries getAllTasksFilterId(7). A null bookid falls
            // to the else branch and stops setup.
            if (bookid != null) {
                // Sin bookid se filtra por el id local del cuaderno
                if (bookid.isEmpty()) {
                    tasksLiveData = taskViewModel.getAllTasksFilterId(id_book);
                } else {
                    tasksLiveData = taskViewModel.getAllTasksFilter(bookid);
                }
                // Observed with the view lifecycle owner, so updates stop when the view is
                // destroyed and a new view starts a new observation.
                tasksLiveData.observe(getViewLifecycleOwner(), new Observer<List<Task>>() {
                    @Override
                    public void onChanged(List<Task> tasks) {
                        // Each emission replaces the adapter's whole list. The RecyclerView is set
                        // to GONE when the list is empty, so its space collapses, and it becomes
                        // visible again when rows arrive.
                        adapter.setTasks(tasks);
                        // Verificar si hay tareas y mostrar u ocultar el RecyclerView en consecuencia
                        if (adapter.getItemCount() == 0) {
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // A one-element array so the anonymous listeners can change it. Nothing sets it to
                // 2, so the click branch always opens the editor and resets it to 0.
                final int[] flag = {0};
                // Establecer un listener de clics largos en el adaptador
                adapter.setOnItemLongClickListener(new TaskAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(Task task) {
                        // The isAdded and context checks drop a press that arrives after the
                        // fragment left its activity, since vibrate and openTaskOptions call
                        // requireContext and requireActivity, which throw then.
                        if (isAdded() && getContext() != null) {
                            vibrate();

                            int id = task.getId();
                            String text = task.getText();
                            String idbook = task.getId_book();
                            String status = task.getStatus();
                            String typeCheck = task.getType();

                            // The options sheet receives the task's fields as separate values, and
                            // its actions rebuild a Task from them under the same id.
                            openTaskOptions(id, text, idbook, status, typeCheck);
                        }
                    }
                });

                adapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Task task) {
                        if (flag[0] == 2) {
                            flag[0] = 0;
                        } else {
                            if (isAdded() && getContext() != null) {
                                String id_string = String.valueOf(task.getId());
                                String text = task.getText();
                                String idbook = task.getId_book();
                                String status = task.getStatus();
                                String type = task.getType();

                                // The id is passed as a string because EditTask forwards it inside
                                // the Bundle for EditTaskFragment.
                                EditTask(id_string, text, idbook, status, type);
                                flag[0] = 0;
                            }
                        }
                    }
                });
                // Establecer el OnClickCheckListener en el adaptador
                adapter.setOnClickCheckListener(new TaskAdapter.OnClickCheckListener() {
                    @Override
                    public void onClickCheck(Task task) {
                        // Alterna el estado de las tareas al pulsar la casilla de verificación
                        if (task.getStatus().contains("false") && task.getType().contains("ask")) {
                            // Only types whose string contains ask are toggled, so ext notes
                            // ignore the checkbox; ask, askstarred and asktrash all match.
                            // Example: an ask task with status false is stored again with status
                            // true.
                            int id = task.getId();
                            String text = task.getText();
                            String idbook = task.getId_book();
                            String typeCheck = task.getType();
                            updateTask(id, text, idbook, "true", typeCheck);
                        }
                        // updateTask stores a new Task and leaves this one untouched, so after the
                        // first branch task.getStatus() still reads false and this branch does not
                        // undo it. A status of true is set back to false here.
                        if (task.getStatus().contains("true") && task.getType().contains("ask")) {
                            int id = task.getId();
                            String text = task.getText();
                            String idbook = task.getId_book();
                            String typeCheck = task.getType();
                            updateTask(id, text, idbook, "false", typeCheck);
                        }
                    }
                });

            } else {
                // Without a bookid the screen cannot choose a query, so setup ends here and the
                // dimmer, panels and back callback stay unwired.
                Toast.makeText(requireContext(), R.string.error_cuaderno_null, Toast.LENGTH_LONG).show();
                return;
            }
            backgroundDimmer = view.findViewById(R.id.background_dimmer);

            nestedScrollView = view.findViewById(R.id.nestedScroll);

            writeNote = view.findViewById(R.id.write_note);
            if (writeNote != null) {
                // Pads the note panel's bottom by the system bar inset so its input clears the
                // navigation bar, keeping the other paddings as they were. Returning CONSUMED
                // stops the insets from reaching the panel's children, so they do not pad again.
                ViewCompat.setOnApplyWindowInsetsListener(writeNote, (v, windowInsets) -> {
                    Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                    v.setPadding(
                            v.getPaddingLeft(),
                            v.getPaddingTop(),
                            v.getPaddingRight(),
                            systemBarInsets.bottom // APLICAR INSET INFERIOR
                    );
                    return WindowInsetsCompat.CONSUMED;
                });
            }

            // Tapping outside the note panel closes it but keeps the typed text, unlike the close
            // button, which also clears the field.
            writeNoteBackground = view.findViewById(R.id.write_note_background);
            writeNoteBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    writeNote.setVisibility(View.GONE);
                    hideKeyboard(editTextNote);
                    showFab();
                }
            });

            closeWriteNote = view.findViewById(R.id.button_close_write_note);
            closeWriteNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    writeNote.setVisibility(View.GONE);
                    editTextNote.setText("");
                    hideKeyboard(editTextNote);
                    showFab();
                }
            });

            editTextNote = view.findViewById(R.id.edit_text_note);

            buttonAddNote = view.findViewById(R.id.button_add_note);
            buttonAddNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // saveNote refuses blank text with a toast and leaves the field as typed, yet
                    // the panel closes either way; on success the field is cleared. Half a second
                    // later the page scrolls to its end.
                    saveNote();
                    hideKeyboard(editTextNote);
                    writeNote.setVisibility(View.GONE);
                    showFab();

                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nestedScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 500);
                }
            });

            writeTask = view.findViewById(R.id.write_task);
            if (writeTask != null) {
                // Same bottom-inset handling as the note panel, applied to the task panel.
                ViewCompat.setOnApplyWindowInsetsListener(writeTask, (v, windowInsets) -> {
                    Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                    v.setPadding(
                            v.getPaddingLeft(),
                            v.getPaddingTop(),
                            v.getPaddingRight(),
                            systemBarInsets.bottom // APLICAR INSET INFERIOR
                    );
                    return WindowInsetsCompat.CONSUMED;
                });
            }

            // Mirrors the note panel: tapping the background keeps the text, and the close button
            // clears it.
            writeTaskBackground = view.findViewById(R.id.write_task_background);
            writeTaskBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    writeTask.setVisibility(View.GONE);
                    hideKeyboard(editTextTask);
                    showFab();
                }
            });

            closeWriteTask = view.findViewById(R.id.button_close_write_task);
            closeWriteTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    writeTask.setVisibility(View.GONE);
                    editTextTask.setText("");
                    hideKeyboard(editTextTask);
                    showFab();
                }
            });

            editTextTask = view.findViewById(R.id.edit_text_task);

            buttonAddTask = view.findViewById(R.id.button_add_task);
            buttonAddTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flow as the note button, but saveTask stores the text as type ask with
                    // status false.
                    saveTask();
                    hideKeyboard(editTextTask);
                    writeTask.setVisibility(View.GONE);
                    showFab();

                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nestedScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 500);
                }
            });

            // 2. Handle the back press event
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled */) {
                // Enabled for the life of this view. Each back press replaces the screen with a
                // new MainFragment rather than popping a back stack entry.
                @Override
                public void handleOnBackPressed() {
                    // Lógica de navegación hacia el MainFragment
                    openMainFragment();
                }
            };

            // 3. Add the callback to the Activity's dispatcher
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        } else {
            Toast.makeText(requireContext(), R.string.error_cuaderno, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns true only when the host is MainActivity and reports the ads SDK initialized. Any
     * other case, including a null host, returns false, and each outcome is logged under
     * AdmobCheck.
     */
    private boolean isAdmobReady() {
        // Verificamos que la activity principal (MainActivity) esté disponible.
        if (getActivity() instanceof MainActivity) {

            // Consultamos a MainActivity si AdMob ya se inicializó.
            if (((MainActivity) getActivity()).isAdmobInitialized()) {
                Log.d("AdmobCheck", "AdMob is initialized and READY.");
                return true;
            } else {
                Log.d("AdmobCheck", "Not ready: AdMob is not initialized yet.");
                return false;
            }
        }

        // La activity no está lista o no es MainActivity
        Log.d("AdmobCheck", "Not ready: Parent activity is null or not MainActivity.");
        return false;
    }

    /**
     * Builds a banner only when a context and a container exist. The work is posted to the
     * container so it runs after layout, and isAdded is checked again there because the fragment
     * may have been detached in the meantime. The new AdView is registered in MainActivity as the
     * shared banner, so later views of this screen move it instead of creating another.
     */
    private void loadAdaptiveBanner(MainActivity activity) {
        Context context = getContext();
        if (context == null || adContainer == null) return;

        // Post para asegurar que las dimensiones del layout estén listas.
        adContainer.post(() -> {

            if (!isAdded()) {
                return;
            }

            AdView adView = new AdView(context);

            // Usamos el ID de bloque de anuncios de esta pantalla
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            // The size is set before loadAd is called. It is the anchored adaptive size for the
            // current orientation at the full screen width.
            adView.setAdSize(getAdSize(activity));

            // Guardamos la instancia global en MainActivity
            activity.setGlobalBannerAdView(adView);

            // Drops any earlier child so the container holds just the new banner.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // ⚠️ IMPORTANTE: Enviar solicitud de anuncio.
            // Esto hace que el banner se cargue y empiece a rotar desde este fragmento.
            adView.loadAd(new AdRequest.Builder().build());
        });
    }

    // Helper para obtener el tamaño adaptado (Usado por el Fragmento)
    private AdSize getAdSize(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        // Converts the screen width from pixels to density-independent units, truncating the
        // result. Example: 1080 px at density 2.75 gives 392.7, which becomes 392.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    // Pausar el banner al salir de este fragmento
    @Override
    public void onPause() {
        // Uses the same cast as onViewCreated. The shared banner is paused whenever this fragment
        // pauses, and the matching resume call is in onViewCreated.
        MainActivity activity = (MainActivity) getActivity();

        if (activity != null && activity.getGlobalBannerAdView() != null) {
            // Pausamos el banner global al salir de este fragmento
            activity.getGlobalBannerAdView().pause();
        }
        super.onPause();
    }

    /**
     * Fills the backup_promo_ads layout with fixed text and images rather than a served ad. It
     * puts the result into the fl_ad_placeholder_image_book frame inside the given view, replacing
     * whatever that frame held, and returns at once if the fragment is detached.
     */
    private void showBackupPromotion(View view) {
        if (!isAdded()) return;

        LayoutInflater inflater = getLayoutInflater();

        View customAdView = inflater.inflate(R.layout.backup_promo_ads, null);

        // Referencias dentro del layout inflado

        TextView adHeadline = customAdView.findViewById(R.id.ad_headline);
        TextView adBody = customAdView.findViewById(R.id.ad_body);

        ImageView appIcon = customAdView.findViewById(R.id.ad_app_icon);
        ImageView adMedia = customAdView.findViewById(R.id.ad_media);

        Button callButton = customAdView.findViewById(R.id.ad_call_to_action);

        // HEADLINE
        adHeadline.setText("Tommo Pomodoro");

        // BODY
        adBody.setText(R.string.body_ad_tommo);

        appIcon.setImageResource(R.drawable.icon_120);

        adMedia.setImageResource(R.drawable.tommo_imageview);

        // CTA
        callButton.setText(R.string.cta_ad_tommo);
        callButton.setOnClickListener(v -> {
            // Creamos el Intent para ir a la Play Store
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.complit.tommo"));

            // Comprobamos si hay una tienda disponible para abrir el enlace
            try {
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // market scheme, and the catch then opens the same listing as a web page.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Si la tienda no está disponible, abrimos el enlace web como alternativa
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.complit.tommo")));
            }
        });

        // Añadir al contenedor de promoción
        FrameLayout adPlaceholderFrameLayout = view.findViewById(R.id.fl_ad_placeholder_image_book);
        adPlaceholderFrameLayout.removeAllViews();
        adPlaceholderFrameLayout.addView(customAdView);
    }

    /**
     * Each sheet or dialog hides this button as it opens, and its close or dismiss path shows it
     * again.
     */
    private void showFab() {
        fabNew.setVisibility(View.VISIBLE);
    }

    private void hideFab() {
        fabNew.setVisibility(View.GONE);
    }

    /**
     * Shown instead of the chooser when offline. The window's own dim is set to zero and its
     * background made transparent, so backgroundDimmer darkens the page. The close button restores
     * the FAB and dismisses, and the dismiss listener runs on any dismissal, hiding the dimmer and
     * showing the FAB.
     */
    private void showOfflineAdBlockMessage() {
        hideFab();

        backgroundDimmer.setVisibility(View.VISIBLE);

        Dialog bottomSheetDialog = new Dialog(requireContext());
        // requestWindowFeature must be called before setContentView, so the title is removed first
        // and the layout set after.
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        bottomSheetDialog.setContentView(R.layout.dialog_no_internet);

        Window window = bottomSheetDialog.getWindow();
        if (window != null) {
            window.setDimAmount(0f);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Dialog.findViewById can find the button only after setContentView has run above.
        Button closeButton = bottomSheetDialog.findViewById(R.id.btn_no_internet_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFab();

                bottomSheetDialog.dismiss();
            }
        });
        // Añadir un Listener en onDismiss para ocultar el fondo oscuro si el usuario pulsa fuera del diálogo
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                backgroundDimmer.setVisibility(View.GONE);
                showFab();
            }
        });

        bottomSheetDialog.show();
    }

    private void openFabNew() {
        hideFab();

        // Records whether the user picked an option. The dismiss listener reads it to keep the FAB
        // hidden while an editor panel takes over.
        final boolean[] flag = {false};

        backgroundDimmer.setVisibility(View.VISIBLE);
        Dialog bottomSheetDialog = new Dialog(requireContext());

        // Establece el estilo y la ventana
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        bottomSheetDialog.setContentView(R.layout.bottomsheet_book_new);

        Window window = bottomSheetDialog.getWindow();
        if (window != null) {
            // Clearing translucent navigation and drawing system bar backgrounds lets this window
            // paint the bar area itself. ADJUST_RESIZE makes the keyboard shrink the window rather
            // than cover it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //soft input mode debe ir antes de change dim
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Removing FLAG_DIM_BEHIND leaves the darkening to backgroundDimmer.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full width, content height, pinned to the bottom with the DialogAnimation style, so
            // the dialog behaves as a bottom sheet.
            bottomSheetDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            bottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        }

        LinearLayout option;
        option = bottomSheetDialog.findViewById(R.id.book_new_note);

        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before cancel, so when the dismiss listener runs it already sees
                // that an editor is opening.
                flag[0] = true;
                bottomSheetDialog.cancel();
                openNewNote();
            }
        });

        option = bottomSheetDialog.findViewById(R.id.book_new_task);

        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                flag[0] = true;
                bottomSheetDialog.cancel();
                openNewTask();
            }
        });

        bottomSheetDialog.show();
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        // Runs on every close path: a chosen option, an outside tap or back. The dimmer always
        // hides, and the FAB returns only when no option was chosen.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Si se pasa a otra pantalla de escritura, el FAB sigue oculto
                if (!flag[0]) {
                    showFab();
                }
                backgroundDimmer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs the runnable on the main thread after delayMillis, through a newly created Handler.
     */
    private void delayedExecution(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * Opened from the chooser: hides the FAB, shows the note panel and focuses its field so the
     * keyboard can appear at once.
     */
    private void openNewNote() {
        hideFab();

        writeNote.setVisibility(View.VISIBLE);

        // Solicitar foco y mostrar el teclado inmediatamente
        editTextNote.requestFocus();
        showKeyboard(editTextNote);
    }

    /**
     * Does not hide the FAB itself, because its caller, the chooser, already has. showKeyboard
     * requests focus before asking for the keyboard.
     */
    private void openNewTask() {
        writeTask.setVisibility(View.VISIBLE);
        showKeyboard(editTextTask);
    }

    /**
     * Picks the sheet by type: ext and ask use bottomsheet_edit_task, and extstarred and
     * askstarred use bottomsheet_edit_task_2. Both sheets wire edit, star toggle, copy and trash
     * to the same methods. For any other type, the FAB is hidden and no sheet opens.
     */
    private void openTaskOptions(int id, String text, String idbook, String status, String typeCheck) {
        hideFab();

        if (typeCheck.equals("ext") || typeCheck.equals("ask")) {

            backgroundDimmer.setVisibility(View.VISIBLE);
            // The full-screen translucent theme plus a transparent window background leave the
            // sheet's own layout as the visible surface over backgroundDimmer.
            Dialog bottomSheetDialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

            // Establece el estilo y la ventana
            bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            bottomSheetDialog.setContentView(R.layout.bottomsheet_edit_task);

            bottomSheetDialog.show();

            Window window = bottomSheetDialog.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                //soft input mode debe ir antes de change dim
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                bottomSheetDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                bottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
            }

            LinearLayout option;
            option = bottomSheetDialog.findViewById(R.id.edit_task_edit);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each option cancels the sheet first, which fires the dismiss listener that
                    // hides the dimmer and restores the FAB, and then runs its action.
                    bottomSheetDialog.cancel();
                    String id_string = String.valueOf(id);
                    EditTask(id_string, text, idbook, status, typeCheck);
                }
            });

            option = bottomSheetDialog.findViewById(R.id.edit_task_starred);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog.cancel();
                    destacados(id, text, idbook, status, typeCheck);
                }
            });

            option = bottomSheetDialog.findViewById(R.id.edit_task_copy_text);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog.cancel();

                    // Puts the task's plain text on the clipboard under the label text and
                    // confirms with a toast; the task itself is unchanged.
                    clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipData = ClipData.newPlainText("text", text);
                    clipboardManager.setPrimaryClip(clipData);
                    // Mostrar un Toast de confirmación al usuario
                    Toast.makeText(requireContext(), R.string.toast_copiado, Toast.LENGTH_SHORT).show();
                }
            });

            option = bottomSheetDialog.findViewById(R.id.edit_task_delete);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                    deleteTask(id, text, idbook, status, typeCheck);
                }
            });

            bottomSheetDialog.setCanceledOnTouchOutside(true);
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    backgroundDimmer.setVisibility(View.GONE);
                    showFab();
                }
            });

        } else if (typeCheck.equals("extstarred") || typeCheck.equals("askstarred")) {

            backgroundDimmer.setVisibility(View.VISIBLE);
            Dialog bottomSheetDialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

            // Establece el estilo y la ventana
            bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            bottomSheetDialog.setContentView(R.layout.bottomsheet_edit_task_2);

            LinearLayout option;
            option = bottomSheetDialog.findViewById(R.id.edit_task_edit_2);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                    String id_string = String.valueOf(id);
                    EditTask(id_string, text, idbook, status, typeCheck);
                }
            });

            option = bottomSheetDialog.findViewById(R.id.edit_task_starred_2);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog.cancel();
                    destacados(id, text, idbook, status, typeCheck);
                }
            });

            option = bottomSheetDialog.findViewById(R.id.edit_task_copy_text_2);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog.cancel();

                    clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipData = ClipData.newPlainText("text", text);
                    clipboardManager.setPrimaryClip(clipData);
                    // Mostrar un Toast de confirmación al usuario
                    Toast.makeText(requireContext(), R.string.toast_copiado, Toast.LENGTH_SHORT).show();
                }
            });

            option = bottomSheetDialog.findViewById(R.id.edit_task_delete_2);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                    deleteTask(id, text, idbook, status, typeCheck);
                }
            });

            bottomSheetDialog.show();

            Window window = bottomSheetDialog.getWindow();
            if (window != null) {
                window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.getAttributes().windowAnimations = R.style.DialogAnimation;
                window.setGravity(Gravity.BOTTOM);
            }

            bottomSheetDialog.setCanceledOnTouchOutside(true);

            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    backgroundDimmer.setVisibility(View.GONE);
                    showFab();
                }
            });
        }

    }

    /**
     * Moves an item to the trash by rewriting its type rather than deleting the row. ext and
     * extstarred become exttrash, and ask and askstarred become asktrash, so a starred item loses
     * its star. Blank text is refused with insert_text, an id of -1 only shows an error toast, and
     * other types do nothing. Example: askstarred with id 5 is updated to asktrash with id 5,
     * keeping text, book and status.
     */
    private void deleteTask(int id, String text, String idbook, String status, String typeCheck) {
        if ("ext".equals(typeCheck)) {
            if (text.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }
            if (id != -1) {
                // setId carries the original id onto the rebuilt Task that is handed to update.
                Task task = new Task(text, idbook, status, "exttrash");
                task.setId(id);
                taskViewModel.update(task);
                Toast.makeText(requireContext(), getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
            }
        } else if ("ask".equals(typeCheck)) {
            if (text.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }
            if (id != -1) {
                Task task = new Task(text, idbook, status, "asktrash");
                task.setId(id);
                taskViewModel.update(task);

                Toast.makeText(requireContext(), getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
            }
        } else if ("extstarred".equals(typeCheck)) {
            if (text.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }
            if (id != -1) {
                Task task = new Task(text, idbook, status, "exttrash");
                task.setId(id);
                taskViewModel.update(task);

                Toast.makeText(requireContext(), getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
            }
        } else if ("askstarred".equals(typeCheck)) {
            if (text.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }
            if (id != -1) {
                Task task = new Task(text, idbook, status, "asktrash");
                task.setId(id);
                taskViewModel.update(task);

                Toast.makeText(requireContext(), getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the notebook sheet with edit, cover and delete options. flag becomes 1 when delete is
     * chosen, and the dismiss listener then leaves the dimmer up and the FAB hidden, since
     * openDeleteBook shows its own sheet over the same dimmer. Choosing edit or cover restores
     * both before navigating away.
     */
    private void openOptions() {
        hideFab();

        int[] flag = new int[]{0};

        backgroundDimmer.setVisibility(View.VISIBLE);
        Dialog bottomSheetDialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // Establece el estilo y la ventana
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        bottomSheetDialog.setContentView(R.layout.bottomsheet_book_options);

        LinearLayout option;
        option = bottomSheetDialog.findViewById(R.id.menu_main_btn_editar);

        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomSheetDialog.cancel();
                openEditBook();
            }
        });

        option = bottomSheetDialog.findViewById(R.id.menu_main_btn_portada);

        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomSheetDialog.cancel();
                openChangeCover();
            }
        });

        option = bottomSheetDialog.findViewById(R.id.menu_main_btn_eliminar);

        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.cancel();
                openDeleteBook();
                flag[0] = 1;

            }
        });

        bottomSheetDialog.show();
        Window window = bottomSheetDialog.getWindow();
        if (window != null) {

            window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.BOTTOM);
        }
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (flag[0] == 0) {
                    backgroundDimmer.setVisibility(View.GONE);
                    showFab();
                }
            }
        });
    }

    /**
     * Asks for confirmation in a bottom sheet that names the notebook. Confirming calls
     * deleteBook, while cancelling or tapping outside just closes the sheet and restores the
     * dimmer and FAB. Without arguments, it shows error_cuaderno and restores them at once.
     */
    private void openDeleteBook() {
        hideFab();

        Bundle bundle = getArguments(); // Obtener los argumentos del Fragment

        if (bundle != null) {
            // Recuperar el título del libro del Bundle
            String titleBook = bundle.getString("title"); // Usar "title" como clave

            // --- Configuración del BottomSheet Dialog ---

            // Mostrar el fondo oscuro
            backgroundDimmer.setVisibility(View.VISIBLE);

            Dialog bottomSheetDialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bottomSheetDialog.setContentView(R.layout.bottomsheet_book_delete);

            TextView bookTitle = bottomSheetDialog.findViewById(R.id.delete_book_title);

            // A missing title falls back to a fixed literal inside the delete_book_prompt string.
            String displayTitle = titleBook == null ? "este libro" : titleBook;
            bookTitle.setText(getString(R.string.delete_book_prompt, displayTitle));

            Button deleteButton = bottomSheetDialog.findViewById(R.id.trash_confirmation_vaciar);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog.cancel();
                    deleteBook();

                }
            });

            Button cancelButton = bottomSheetDialog.findViewById(R.id.trash_confirmation_cancelar);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog.cancel();

                }
            });

            bottomSheetDialog.show();
            Window window = bottomSheetDialog.getWindow();
            if (window != null) {

                window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.getAttributes().windowAnimations = R.style.DialogAnimation;
                window.setGravity(Gravity.BOTTOM);
            }
            bottomSheetDialog.setCanceledOnTouchOutside(true);

            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    backgroundDimmer.setVisibility(View.GONE);
                    showFab();
                }
            });

        } else {
            // Manejar el caso en que no se reciben argumentos
            Toast.makeText(requireContext(), R.string.error_cuaderno, Toast.LENGTH_SHORT).show();
            backgroundDimmer.setVisibility(View.GONE);
            showFab();
        }
    }

    /**
     * Deletes the notebook's items and then the notebook itself, using the same bookid rule as the
     * list query: an empty bookid deletes tasks by the local int id, and any other bookid deletes
     * by the string. The Book passed to bookViewModel.delete is rebuilt from the arguments with
     * the local id set, then MainFragment opens and a toast confirms. Example: an id of "12" with
     * a bookid of "" calls deleteAllWhereId(12) and deletes a Book with id 12.
     */
    private void deleteBook() {
        hideFab();

        // requireArguments throws IllegalStateException when no bundle is set, and openDeleteBook
        // reaches here only when one exists.
        Bundle arguments = requireArguments();

        String book_id_book = arguments.getString("bookid");
        String book_id_string = arguments.getString("id");
        String book_title = arguments.getString("title");
        String book_status = arguments.getString("status");
        String book_cover_string = arguments.getString("cover");

        // 1. Declarar variables y validar IDs
        int book_id = -1;
        int book_cover = -1;

        // Validación Crítica del ID primario
        if (book_id_string == null || book_id_string.isEmpty()) {
            // A missing, empty or non-numeric id aborts with error_id_cuaderno before anything is
            // deleted.
            Toast.makeText(requireContext(), R.string.error_id_cuaderno, Toast.LENGTH_SHORT).show();
            return;
        }

        // Conversión segura del id
        try {
            book_id = Integer.parseInt(book_id_string);
        } catch (NumberFormatException e) {
            Toast.makeText(requireContext(), R.string.error_id_cuaderno, Toast.LENGTH_SHORT).show();
            return;
        }

        // Conversión segura de book_cover (Convertido a int)
        if (book_cover_string != null && !book_cover_string.isEmpty()) {
            try {
                // A bad cover is not fatal: it is logged and book_cover keeps -1.
                book_cover = Integer.parseInt(book_cover_string);
            } catch (NumberFormatException e) {
                // Si falla, book_cover se queda en -1.
                Log.e("DeleteBook", "El valor de cover no es un número válido.");
            }
        }

        // Replaces nulls with defaults so the Book constructor gets non-null strings. An absent
        // bookid counts as empty and takes the local-id branch.
        if (book_id_book == null) book_id_book = "";
        if (book_title == null) book_title = getString(R.string.default_title);
        if (book_status == null) book_status = "active";

        // -------------------------------------------------------------
        // 2. Ejecutar la Lógica de Borrado (Según el estado del cuaderno)
        // -------------------------------------------------------------

        if (book_id_book.isEmpty()) {

            // CASO: Cuaderno SIN bookid (Se borra por id local 'id')
            taskViewModel.deleteAllWhereId(book_id);

            Book book = new Book(book_id_book, book_title, book_status, book_cover);
            book.setId(book_id); // ID local es int
            bookViewModel.delete(book);

            // Navegación y Mensaje
            openMainFragment();
            Toast.makeText(requireContext(), getString(R.string.toast_book_eliminado), Toast.LENGTH_SHORT).show();
        } else {
            // CASO: Cuaderno CON bookid (Se borran sus tareas por 'bookid')

            taskViewModel.deleteAllWhere(book_id_book);

            Book book = new Book(book_id_book, book_title, book_status, book_cover);
            book.setId(book_id); // ID local es int
            bookViewModel.delete(book);

            // Navegación y Mensaje
            openMainFragment();
            Toast.makeText(requireContext(), getString(R.string.toast_book_eliminado), Toast.LENGTH_SHORT).show();
        }
    }

    // Método para crear un nuevo fragmento EditBookFragment con argumentos recibidos
    private EditBookFragment createEditBookFragmentWithArguments() {

        // Copies the five notebook keys into a fresh bundle, so EditBookFragment sees the same id,
        // title, bookid, status and cover, and missing values stay null.
        Bundle argsFromFragment = requireArguments();

        String receivedId = argsFromFragment.getString("id");
        String receivedTitle = argsFromFragment.getString("title");
        String receivedBookId = argsFromFragment.getString("bookid");
        String receivedStatus = argsFromFragment.getString("status");
        String receivedCover = argsFromFragment.getString("cover");

        Bundle bundleForFragment = new Bundle();
        bundleForFragment.putString("id", receivedId);
        bundleForFragment.putString("title", receivedTitle);
        bundleForFragment.putString("bookid", receivedBookId);
        bundleForFragment.putString("status", receivedStatus);
        bundleForFragment.putString("cover", receivedCover);

        EditBookFragment nextFragment = new EditBookFragment();

        // Establecer los argumentos en el nuevo fragmento
        nextFragment.setArguments(bundleForFragment);

        return nextFragment; // Retornar el nuevo fragmento creado con argumentos
    }

    /**
     * Replaces the content of R.id.framelayout with EditBookFragment under the tag editbook,
     * without adding a back stack entry. It only logs and returns when the fragment is detached or
     * the host is not an AppCompatActivity.
     */
    private void openEditBook() {

        if (!isAdded()) {
            Log.e("BookFragment", "Navegación (EditBook) fallida: Fragmento no adjunto a Activity.");
            return;
        }

        FragmentActivity fragmentActivity = getActivity();

        if (!(fragmentActivity instanceof AppCompatActivity)) {
            Log.e("BookFragment", "La Activity no es AppCompatActivity. Cancelando navegación.");
            return;
        }
        AppCompatActivity activity = (AppCompatActivity) fragmentActivity;

        EditBookFragment nextFragment = createEditBookFragmentWithArguments();

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
                .beginTransaction();

        // Reemplazar el fragmento actual con el nuevo fragmento
        fragmentTransaction.replace(R.id.framelayout, nextFragment, "editbook");
        fragmentTransaction.commit();
    }

    // Método para crear un nuevo fragmento ChangeCoverFragment con argumentos recibidos
    private ChangeCoverFragment createChangeCoverFragmentWithArguments() {

        // Obtener los argumentos recibidos del fragmento actual
        Bundle argsFromFragment = requireArguments();

        String receivedId = argsFromFragment.getString("id");
        String receivedTitle = argsFromFragment.getString("title");
        String receivedBookId = argsFromFragment.getString("bookid");
        String receivedStatus = argsFromFragment.getString("status");
        String receivedCover = argsFromFragment.getString("cover");

        Bundle bundleForFragment = new Bundle();
        bundleForFragment.putString("id", receivedId);
        bundleForFragment.putString("title", receivedTitle);
        bundleForFragment.putString("bookid", receivedBookId);
        bundleForFragment.putString("status", receivedStatus);
        bundleForFragment.putString("cover", receivedCover);

        ChangeCoverFragment nextFragment = new ChangeCoverFragment();

        // Establecer los argumentos en el nuevo fragmento
        nextFragment.setArguments(bundleForFragment);

        return nextFragment; // Retornar el nuevo fragmento creado con argumentos
    }

    /**
     * Same guards and replace as openEditBook, with ChangeCoverFragment under the tag changecover.
     */
    private void openChangeCover() {

        if (!isAdded()) {
            Log.e("BookFragment", "Intento de navegación (ChangeCover) fallido: Fragmento no adjunto.");
            return;
        }

        FragmentActivity fragmentActivity = getActivity();

        if (!(fragmentActivity instanceof AppCompatActivity)) {
            Log.e("BookFragment", "La Activity no es AppCompatActivity. Cancelando navegación.");
            return;
        }

        AppCompatActivity activity = (AppCompatActivity) fragmentActivity;

        ChangeCoverFragment nextFragment = createChangeCoverFragmentWithArguments();

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
                .beginTransaction();

        fragmentTransaction.replace(R.id.framelayout, nextFragment, "changecover");
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Clears any callbacks still queued on the handler field before the fragment is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Focus is requested first because showSoftInput acts on the focused view. SHOW_IMPLICIT marks
     * the request as not explicitly made by the user, and a null target does nothing.
     */
    private void showKeyboard(EditText target) {
        // 1. Solicitar Foco
        if (target != null) {
            target.requestFocus();

            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                // SHOW_IMPLICIT es suficiente.
                imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void hideKeyboard(View target) {
        // Hides the keyboard for the window that holds target, using that view's window token.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /**
     * Inserts a new unchecked task (status false, type ask) from the task field. With a non-empty
     * bookid, the task is tied to bookid; otherwise it is tied to the local id string, or to "-1"
     * when that is missing, matching the query choice in onViewCreated. Blank text is refused with
     * insert_text and the field keeps its content. Example: a bookid of "" with an id of "7"
     * inserts Task(text, "7", "false", "ask").
     */
    private void saveTask() {
        Bundle bundle = requireArguments();
        String bookIdLocal = bundle.getString("bookid");

        if (bookIdLocal != null && !bookIdLocal.isEmpty()) {
            String text = editTextTask.getText().toString();

            if (text.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            } else {
                Task task = new Task(text, bookIdLocal, "false", "ask");
                taskViewModel.insert(task);
                editTextTask.setText("");
            }
        } else {
            String text = editTextTask.getText().toString();

            String id_string = bundle.getString("id");
            if (id_string == null) id_string = "-1";

            if (text.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            } else {
                Task task = new Task(text, id_string, "false", "ask");
                taskViewModel.insert(task);
                editTextTask.setText("");
            }
        }
    }

    /**
     * Same rules as saveTask, but reads the note field and stores type ext instead of ask.
     */
    private void saveNote() {
        Bundle bundle = requireArguments();
        String bookIdLocal = bundle.getString("bookid");

        if (bookIdLocal != null && !bookIdLocal.isEmpty()) {
            String text = editTextNote.getText().toString();

            if (text.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            } else {
                Task task = new Task(text, bookIdLocal, "false", "ext");
                taskViewModel.insert(task);
                editTextNote.setText("");
            }
        } else {
            String text = editTextNote.getText().toString();

            String id_string = bundle.getString("id");
            if (id_string == null) id_string = "-1";

            if (text.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            } else {
                Task task = new Task(text, id_string, "false", "ext");
                taskViewModel.insert(task);
                editTextNote.setText("");
            }
        }
    }

    /**
     * Builds a whole new Task from the given fields under an existing id, so every field passed in
     * goes into the update, not just the one being changed.
     */
    private void updateTask(int id, String text, String idbook, String status, String typeCheck) {
        Task task = new Task(text, idbook, status, typeCheck);
        task.setId(id);
        taskViewModel.update(task);
    }

    /**
     * Short haptic cue on long press. API 26 and up use a 200 ms one-shot at default amplitude,
     * older versions call vibrate(long) for 25 ms, and a missing vibrator service skips it.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // API nivel 26 o superior
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                // API nivel inferior a 26
                vibrator.vibrate(25);
            }
        }
    }

    /**
     * Toggles the star by rewriting the type: ext becomes extstarred and ask becomes askstarred
     * with the added toast, and the reverse changes show the removed toast. Text, book and status
     * are kept. Blank text is refused, an id of -1 only shows an error, and other types such as
     * the trash ones do nothing. Example: ext with id 3 becomes extstarred with id 3.
     */
    private void destacados(int id, String text, String idbook, String status, String typeCheck) {
        if ("ext".equals(typeCheck)) {
            if (text.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }

            if (id != -1) {
                Task task = new Task(text, idbook, status, "extstarred");
                task.setId(id);
                taskViewModel.update(task);

                Toast.makeText(requireContext(), getString(R.string.toast_anadido_destacados), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
            }
        } else if ("ask".equals(typeCheck)) {
            if (text.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }

            if (id != -1) {
                Task task = new Task(text, idbook, status, "askstarred");
                task.setId(id);
                taskViewModel.update(task);

                Toast.makeText(requireContext(), getString(R.string.toast_anadido_destacados), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
            }
        } else if ("extstarred".equals(typeCheck)) {
            if (text.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }

            if (id != -1) {
                Task task = new Task(text, idbook, status, "ext");
                task.setId(id);
                taskViewModel.update(task);

                Toast.makeText(requireContext(), getString(R.string.toast_removido_destacados), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
            }
        } else if ("askstarred".equals(typeCheck)) {
            if (text.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }

            if (id != -1) {
                Task task = new Task(text, idbook, status, "ask");
                task.setId(id);
                taskViewModel.update(task);

                Toast.makeText(requireContext(), getString(R.string.toast_removido_destacados), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the content with a new MainFragment tagged main, without a back stack entry. Used
     * by the up arrow, the back callback and deleteBook, and it only logs when detached or when
     * the host is not an AppCompatActivity.
     */
    private void openMainFragment() {
        if (!isAdded()) {
            Log.e("BookFragment", "Navegación a MainFragment fallida: Fragmento no adjunto a Activity.");
            return;
        }

        FragmentActivity fragmentActivity = getActivity();

        if (!(fragmentActivity instanceof AppCompatActivity)) {
            Log.e("BookFragment", "La Activity no es AppCompatActivity. Cancelando navegación.");
            return;
        }
        AppCompatActivity activity = (AppCompatActivity) fragmentActivity;

        // Crea una nueva instancia de MainFragment
        MainFragment nextFragment = new MainFragment();

        // Obtén el administrador de fragmentos
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
                .beginTransaction();

        // Reemplaza el fragmento actual con el nuevo fragmento
        fragmentTransaction.replace(R.id.framelayout, nextFragment, "main");

        // Confirma la transacción
        fragmentTransaction.commit();
    }

    /**
     * Opens EditTaskFragment with two groups of strings. The task goes under id, text, idbook,
     * status and type. The notebook's arguments are renamed: its local id under bookid, its title
     * under booktitle, its bookid under bookbookid, and its status and cover under bookstatus and
     * bookcover. In this bundle, bookid therefore holds the notebook's local id, not its bookid
     * string.
     */
    private void EditTask(String id_string, String text, String idbook, String status, String typeCheck) {
        if (!isAdded()) {
            Log.e("BookFragment", "Intento de navegación fallido: Fragmento no adjunto a Activity.");
            return;
        }

        FragmentActivity fragmentActivity = getActivity();

        // A second guard before the cast, logging if no activity is returned despite isAdded.
        if (fragmentActivity == null) {
            Log.e("BookFragment", "getActivity() fue null a pesar de isAdded(). Imposible navegar.");
            return;
        }

        if (!(fragmentActivity instanceof AppCompatActivity)) {
            Log.e("BookFragment", "La Activity no soporta FragmentManager. Cancelando navegación.");
            return;
        }
        AppCompatActivity activity = (AppCompatActivity) fragmentActivity;

        Bundle argsFromCuadernoFragment = requireArguments();

        String receivedIdFromCuaderno = argsFromCuadernoFragment.getString("id");
        String receivedTitleFromCuaderno = argsFromCuadernoFragment.getString("title");
        String receivedBookIdFromCuaderno = argsFromCuadernoFragment.getString("bookid");
        String receivedStatusFromCuaderno = argsFromCuadernoFragment.getString("status");
        String receivedCoverFromCuaderno = argsFromCuadernoFragment.getString("cover");

        bundleTask = new Bundle();
        bundleTask.putString("id", id_string);
        bundleTask.putString("text", text);
        bundleTask.putString("idbook", idbook);
        bundleTask.putString("status", status);
        bundleTask.putString("type", typeCheck);

        bundleTask.putString("bookid", receivedIdFromCuaderno);
        bundleTask.putString("booktitle", receivedTitleFromCuaderno);
        bundleTask.putString("bookbookid", receivedBookIdFromCuaderno);
        bundleTask.putString("bookstatus", receivedStatusFromCuaderno);
        bundleTask.putString("bookcover", receivedCoverFromCuaderno);

        // Crear una nueva instancia del Fragment al que deseas navegar
        EditTaskFragment nextFragment = new EditTaskFragment();

        // Establecer los argumentos en el nuevo fragmento
        nextFragment.setArguments(bundleTask);

        // Obtén el administrador de fragmentos
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
                .beginTransaction();

        // Reemplaza el fragmento actual con el nuevo fragmento
        fragmentTransaction.replace(R.id.framelayout, nextFragment, "edittask");

        // Confirma la transacción
        fragmentTransaction.commit();
    }

    /**
     * Replaces this screen with a new BookFragment carrying the same arguments bundle, so the view
     * setup and banner handling run again, without adding a back stack entry. Without arguments,
     * it pops the activity's back stack instead.
     */
    private void resetFragment() {
        Log.i("FragmentReset", "AdMob no está listo. Recargando Fragmento y re-aplicando argumentos.");

        Bundle bundle = getArguments();

        BookFragment newFragment = new BookFragment();
        if (bundle != null) {
            newFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();

            // Replaced with no tag, unlike the other screens opened here.
            fragmentTransaction.replace(R.id.framelayout, newFragment);

            fragmentTransaction.commit();
        } else {
            Log.e("FragmentReset", "Error: No se pudieron recuperar los argumentos del cuaderno. El Fragmento se cerrará.");

            if (getActivity() != null) {
                // Volver al fragmento anterior
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }
}
