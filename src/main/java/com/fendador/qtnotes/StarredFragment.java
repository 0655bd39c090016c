/*
 * Shows every task with a starred type ('extstarred' or 'askstarred') in a list, and lets the user
 * take the star off a task through a bottom-sheet dialog. onViewCreated makes the layout's toolbar
 * the activity's action bar and registers an up-arrow menu provider and a back callback. Both are
 * tied to the view lifecycle and both call openMainFragment. The view model's starred LiveData
 * fills a TaskAdapter and switches between the list and an empty placeholder. Tapping a row dims
 * the screen and opens the dialog, whose button writes the task back with the plain 'ext' or 'ask'
 * type.
 */
package com.fendador.qtnotes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class StarredFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes the two strings, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private TaskViewModel taskViewModel;
    private View backgroundDimmer;
    private RecyclerView recyclerView;
    private FrameLayout bannerLargeAnchorStarred;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public StarredFragment() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments bundle rather than fields because the fragment manager
     * recreates fragments through the empty constructor and restores only their arguments.
     */
    public static StarredFragment newInstance(String param1, String param2) {
        StarredFragment fragment = new StarredFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and then both
        // fields stay null.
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
        return inflater.inflate(R.layout.fragment_starred, container, false);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // obtener una referencia a la AppCompatActivity a la que está adherido el fragmento
        AppCompatActivity activity = (AppCompatActivity) requireActivity();

        // obtener una referencia a la Toolbar utilizando su ID
        Toolbar toolbar = view.findViewById(R.id.custom_toolbar);
        // asignar la Toolbar a la AppCompatActivity
        if (toolbar != null) {
            // This must run before getSupportActionBar below so that the arrow settings land on
            // this toolbar rather than on a previous one.
            activity.setSupportActionBar(toolbar);
        }

        // verificar si hay una ActionBar
        ActionBar actionBar = activity.getSupportActionBar();
        // With no toolbar in the layout and no action bar on the activity, the up arrow is simply
        // not shown.
        if (actionBar != null) {
            // añadir una flecha a la izquierda de la toolbar
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
            // mostrar la flecha de navegación hacia atrás
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // manejo del menú personalizado del fragmento
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                // inflar el menú utilizando el menú personalizado
                menuInflater.inflate(R.menu.default_menu, menu);
            }
            // The up arrow is delivered as a menu item with id android.R.id.home. Returning false
            // for any other item leaves it to other providers or the activity.
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // manejar el clic en la opción de navegación "Arriba" (flecha hacia atrás)
                if (itemId == android.R.id.home) {
                    openMainFragment();
                    return true; // consumir el evento de clic (true)
                }
                return false; // no se manejó el evento (false)
            }
        }, getViewLifecycleOwner());

        recyclerView = view.findViewById(R.id.recycler_view_starred_tasks);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The RecyclerView's own size does not depend on its adapter's contents, so data changes
        // skip a relayout of the list container.
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);

        // Final so the LiveData observer and the row click listener below share this one adapter.
        final TaskAdapter adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);

        LinearLayout recyclerEmpty = view.findViewById(R.id.starred_recycler_empty);

        // The view model is scoped to this fragment instance, so it survives configuration changes
        // but not openMainFragment's replacement of the fragment.
        taskViewModel = ViewModelProviders.of(this).get(TaskViewModel.class);
        // The observer is bound to the view lifecycle, so it stops at onDestroyView, and every
        // emission replaces the whole adapter list.
        taskViewModel.getAllTasksStarred().observe(getViewLifecycleOwner(), new Observer<List<Task>>() {
            @Override
            public void onChanged(List<Task> tasks) {
                adapter.setTasks(tasks);
                // The count is read after setTasks, so an emitted empty list hides the
                // RecyclerView and shows the placeholder layout.
                if (adapter.getItemCount() == 0) {
                    recyclerEmpty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerEmpty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        backgroundDimmer = view.findViewById(R.id.background_dimmer);

        adapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final Task task) {

                // The dimmer is shown here and hidden only in the dismiss listener below, so every
                // way of closing the dialog clears it.
                backgroundDimmer.setVisibility(View.VISIBLE);

                // The type is captured when the row is tapped, and the button handler compares
                // against this snapshot.
                String typeCheck = task.getType();

                // A translucent fullscreen theme is used, and after show() the window is resized
                // into a bottom sheet.
                final Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.bottomsheet_starred_quitar);
                LinearLayout btnQuitar = dialog.findViewById(R.id.menu_starred_btn_quitar);

                btnQuitar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only the two starred types are handled. For any other type the button
                        // does nothing and the dialog stays open.
                        if (typeCheck.equals("extstarred")) {

                            String text = task.getText();
                            String id_book = task.getId_book();
                            String status = task.getStatus();

                            // Blank or whitespace-only text shows a prompt and returns early,
                            // leaving the dialog open and the task unchanged.
                            if (text.trim().isEmpty()) {
                                Toast.makeText(getActivity(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            int id = task.getId();

                            // An id of -1 also aborts with a message before anything is written.
                            if (id == -1) {
                                Toast.makeText(getActivity(), "Error ID", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The copy keeps text, book and status but drops the starred type. It
                            // reuses the tapped task's id so the update targets that stored row.
                            Task note = new Task(text, id_book, status, "ext");
                            note.setId(id);
                            taskViewModel.update(note);

                            // Cancelling fires the dismiss listener, which hides the dimmer.
                            dialog.cancel();

                        } else if (typeCheck.equals("askstarred")) {

                            String text = task.getText();
                            String id_book = task.getId_book();
                            String status = task.getStatus();

                            if (text.trim().isEmpty()) {
                                Toast.makeText(getActivity(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            int id = task.getId();

                            if (id == -1) {
                                Toast.makeText(getActivity(), "Error ID", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // This mirrors the 'extstarred' branch, turning 'askstarred' into
                            // 'ask' so the checkbox row keeps its status but loses the star.
                            Task note = new Task(text, id_book, status, "ask");
                            note.setId(id);
                            taskViewModel.update(note);

                            dialog.cancel();
                        }
                    }
                });

                dialog.show();

                // The window is configured after show(): full width, content height, pinned to the
                // bottom, with a transparent background so only the layout's own drawing shows.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                }

                // A touch outside cancels the dialog, which also reaches the dismiss listener and
                // clears the dimmer.
                dialog.setCanceledOnTouchOutside(true);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        backgroundDimmer.setVisibility(View.GONE);
                    }
                });
            }
        });

        // botón atrás
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            // This callback is enabled from creation and replaces the default back behaviour while
            // the view exists. The view lifecycle owner removes it when the view is destroyed.
            @Override
            public void handleOnBackPressed() {
                openMainFragment();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
    }

    /**
     * The content of R.id.framelayout is replaced with a new MainFragment tagged "main". The
     * transaction is not added to the back stack, so Back from there does not return here.
     * commit() runs asynchronously.
     */
    private void openMainFragment() {
        Fragment fragment = new MainFragment();
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.framelayout, fragment, "main");
        transaction.commit();
    }
}
