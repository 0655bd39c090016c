/*
 * Shows the tasks emitted by TaskViewModel.getAllTasks in a list, and switches to an empty-state
 * panel when that list has no items. Tapping a task's check flips its status string between "true"
 * and "false" for ask-type tasks. A long press vibrates and opens a bottom-sheet dialog whose
 * actions star or unstar the task, copy its text, or move it to trash. Each edit builds a new Task
 * with the old id and passes it to TaskViewModel.update, and the observed LiveData then redraws
 * the list. The up arrow and the system back button both replace this fragment with MainFragment
 * in R.id.framelayout.
 */
package com.fendador.qtnotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;

import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class RecentFragment extends Fragment {


    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    private RecyclerView recyclerView;
    private TaskViewModel taskViewModel;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both are filled only by the copy actions of the option sheets, and are overwritten on each
     * copy.
     */
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    /**
     * Overlay made visible while an option sheet is open; each sheet's dismiss listener hides it
     * again.
     */
    private View backgroundDimmer;


    public RecentFragment() {

    }

    /**
     * Packs both strings into the arguments Bundle, which the fragment manager keeps across
     * recreation. Either string may be null.
     */
    public static RecentFragment newInstance(String param1, String param2) {
        RecentFragment fragment = new RecentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the no-arg constructor, and both
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_recent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) requireActivity();

        Toolbar toolbar = view.findViewById(R.id.custom_toolbar);

        // The layout's toolbar becomes the activity's action bar only if it exists. Otherwise the
        // up arrow below goes on whatever action bar the activity already has.
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
            actionBar.setDisplayHomeAsUpEnabled(true); // Esto habilita el botón
        }


        // Registered with the view lifecycle owner, so the provider is removed when this view is
        // destroyed. Menus and up handling then do not pile up each time the fragment is shown
        // again.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.default_menu, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                // android.R.id.home is the up arrow enabled above. Returning false for any other
                // item leaves it to other menu providers or the activity.
                if (menuItem.getItemId() == android.R.id.home) {
                    openMainFragment();
                    return true;

                }
                return false;
            }
        }, getViewLifecycleOwner());


        recyclerView = view.findViewById(R.id.recycler_view_recent_tasks);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip
        // re-measuring itself on each update.
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        TaskAdapter adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);


        LinearLayout recycler_empty = view.findViewById(R.id.recent_recycler_empty);

        // Scoped to this fragment, so the view model outlives the fragment's view and survives
        // configuration changes.
        taskViewModel = ViewModelProviders.of(this).get(TaskViewModel.class);
        // Observing with the view lifecycle owner drops the observer when the view goes away. Each
        // emission replaces the adapter's list and then decides whether the list or the empty
        // panel is visible.
        taskViewModel.getAllTasks().observe(getViewLifecycleOwner(), new Observer<List<Task>>() {
            @Override
            public void onChanged(List<Task> tasks) {
                adapter.setTasks(tasks);

                // The count is read from the adapter after setTasks. A count of 0 shows
                // recycler_empty and hides the list; one or more tasks does the opposite.
                if (adapter.getItemCount() == 0) {
                    recycler_empty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recycler_empty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

        });

        backgroundDimmer = view.findViewById(R.id.background_dimmer);

        // A one-element array so the click lambda below can write to it, because lambdas may only
        // capture effectively final locals.
        int[] clickFlag = {0};

        // The task is passed to openTaskOptions field by field, and that method picks a sheet by
        // exact type.
        adapter.setOnItemLongClickListener(task -> {
            vibrate();
            int id = task.getId();
            String text = task.getText();
            String id_book = task.getId_book();
            String status = task.getStatus();
            String type = task.getType();


            openTaskOptions(id, text, id_book, status, type);
        });

        adapter.setOnItemClickListener(task -> {

            if (clickFlag[0] != 2) {
                clickFlag[0] = 0;
            } else {
                clickFlag[0] = 0;
            }
        });

        adapter.setOnClickCheckListener(new TaskAdapter.OnClickCheckListener() {
            @Override
            public void onClickCheck(Task task) {
                // Uses contains, not equals, so "askstarred" matches "ask" while "ext" and
                // "extstarred" never do. Only ask-type tasks toggle, and the new Task keeps its
                // old type. Both ifs read the original task object, not the rebuilt one, so a
                // status just set to "true" is not flipped back by the second block in the same
                // tap.
                if (task.getStatus().contains("false") && task.getType().contains("ask")) {
                    int id = task.getId();
                    String text = task.getText();
                    String id_book = task.getId_book();
                    String type = task.getType();

                    updateTask(id, text, id_book, "true", type);
                }

                if (task.getStatus().contains("true") && task.getType().contains("ask")) {
                    int id = task.getId();
                    String text = task.getText();
                    String id_book = task.getId_book();
                    String type = task.getType();

                    updateTask(id, text, id_book, "false", type);
                }
            }
        });

        // Enabled from the start and bound to the view lifecycle owner, so back presses reach
        // openMainFragment only while this view exists.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled por defecto */) {
            @Override
            public void handleOnBackPressed() {
                openMainFragment();
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

    }


    /**
     * Turns a pixel width into dp and asks the ads SDK for an anchored adaptive banner size that
     * fits that width in the current orientation.
     */
    private AdSize getAdaptiveAdSize(ViewGroup adContainerView) {
        // 1. Obtener la actividad y el contexto de forma segura
        Activity activity = getActivity();
        Context context = getContext();

        // 2. Si el activity o context son nulos, O si el fragmento no está
        //    adjunto a la actividad (isAdded() == false), salimos.
        if (activity == null || context == null || !isAdded()) {
            // Devolvemos un tamaño de error seguro que no rompa la app.
            Log.e("AdSize", "Fragmento no adjunto. Devolviendo tamaño BANNER por defecto.");
            return AdSize.BANNER;
        }

        // Si todo está bien, ahora sí podemos continuar.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float density = displayMetrics.density;
        float adWidthPixels = adContainerView.getWidth();

        // getWidth returns 0 before the container's first layout pass, so the full screen width is
        // used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        // Dividing by density gives dp, and the cast truncates. For example, 1080 px at density
        // 2.75 is 392.7, which becomes 392.
        int adWidth = (int)(adWidthPixels / density);

        // Y usamos el 'context' que ya verificamos
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }


    private void vibrate() {
        Vibrator v = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);

        // getSystemService may return null when the device has no such service, and then nothing
        // vibrates.
        if (v != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // API 26 and later use a 200 ms one-shot at the default amplitude. Older versions
                // take the millisecond overload at 25 ms, so the feel differs by platform.
                v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(25);
            }
        }

    }

    /**
     * Builds a fresh Task from the four values and copies the id onto it, so TaskViewModel.update
     * receives the same id the list item had.
     */
    private void updateTask(int id, String text, String id_book, String status, String type) {
        Task task = new Task(text, id_book, status, type);
        task.setId(id);
        taskViewModel.update(task);
    }

    /**
     * Chooses a sheet by exact type match. "ext" and "ask" use bottomsheet_edit_task; "extstarred"
     * and "askstarred" use bottomsheet_edit_task_2 and its _2 view ids. Any other type, such as a
     * trash type, opens nothing and leaves the dimmer hidden.
     */
    private void openTaskOptions(int id, String text, String idbook, String status, String type) {


        if (type.equals("ext") || type.equals("ask")) {

            backgroundDimmer.setVisibility(View.VISIBLE);

            // A full-screen translucent dialog whose window is later resized and pinned to the
            // bottom so it looks like a bottom sheet.
            Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.bottomsheet_edit_task);

            final LinearLayout edit_task_edit = dialog.findViewById(R.id.edit_task_edit);
            // The edit entry only cancels the sheet.
            edit_task_edit.setOnClickListener(v -> dialog.cancel());

            final LinearLayout edit_task_starred = dialog.findViewById(R.id.edit_task_starred);
            // cancel runs before the action, so the sheet and the dimmer go away even when
            // destacados returns early with a toast.
            edit_task_starred.setOnClickListener(v -> {
                dialog.cancel();
                destacados(id, text, idbook, status, type);
            });

            final LinearLayout edit_task_copy = dialog.findViewById(R.id.edit_task_copy_text);
            edit_task_copy.setOnClickListener(v -> {
                dialog.cancel();
                // Puts the task text on the system clipboard under the label "text" and confirms
                // with a toast.
                clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipData = ClipData.newPlainText("text", text);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(requireContext(), R.string.toast_copiado, Toast.LENGTH_SHORT).show();
            });

            final LinearLayout edit_task_delete = dialog.findViewById(R.id.edit_task_delete);
            edit_task_delete.setOnClickListener(v -> {
                dialog.cancel();
                // Trash takes effect immediately through deleteTask; there is no confirmation
                // step.
                deleteTask(id, text, idbook, status, type);
            });
            dialog.show();

            // Full width, height of the content, a transparent background, the DialogAnimation
            // style and BOTTOM gravity together place the dialog like a sheet at the foot of the
            // screen.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }

            // Tapping outside cancels the dialog, which dismisses it and runs the listener below.
            dialog.setCanceledOnTouchOutside(true);

            // Every way of closing the sheet ends in dismiss, so this single listener is where the
            // dimmer is hidden.
            dialog.setOnDismissListener(dialog1 -> backgroundDimmer.setVisibility(View.GONE));

        } else if (type.equals("extstarred") || type.equals("askstarred")) {

            // Built the same way as the first sheet, but with the _2 layout and ids. Its copy
            // action shows no toast.
            backgroundDimmer.setVisibility(View.VISIBLE);

            Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.bottomsheet_edit_task_2);

            final LinearLayout edit_task_edit = dialog.findViewById(R.id.edit_task_edit_2);
            edit_task_edit.setOnClickListener(v -> dialog.cancel());

            final LinearLayout edit_task_starred = dialog.findViewById(R.id.edit_task_starred_2);
            edit_task_starred.setOnClickListener(v -> {
                dialog.cancel();
                destacados(id, text, idbook, status, type);
            });

            final LinearLayout edit_task_copy = dialog.findViewById(R.id.edit_task_copy_text_2);
            edit_task_copy.setOnClickListener(v -> {
                dialog.cancel();
                clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipData = ClipData.newPlainText("text", text);
                clipboardManager.setPrimaryClip(clipData);
            });

            final LinearLayout edit_task_delete = dialog.findViewById(R.id.edit_task_delete_2);
            edit_task_delete.setOnClickListener(v -> {
                dialog.cancel();
                deleteTask(id, text, idbook, status, type);
            });

            dialog.show();

            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }

            dialog.setCanceledOnTouchOutside(true);

            dialog.setOnDismissListener(dialog1 -> backgroundDimmer.setVisibility(View.GONE));
        }
    }

    /**
     * Flips the starred state by rewriting the type: ext↔extstarred and ask↔askstarred. Text, book
     * id and status carry over unchanged. Each branch first rejects text that is blank after trim,
     * and an id of -1, with a toast, leaving the task untouched. An unrecognised type does
     * nothing.
     */
    private void destacados(int idD, String textD, String idbookD, String statusD, String typeCheck) {
        if ("ext".equals(typeCheck)) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }

            if (idD == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task task = new Task(textD, idbookD, statusD, "extstarred");
            task.setId(idD);
            taskViewModel.update(task);
            Toast.makeText(requireContext(), getString(R.string.toast_anadido_destacados), Toast.LENGTH_SHORT).show();

        } else if ("ask".equals(typeCheck)) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }

            if (idD == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }
            Task task = new Task(textD, idbookD, statusD, "askstarred");
            task.setId(idD);
            taskViewModel.update(task);
            Toast.makeText(requireContext(), getString(R.string.toast_anadido_destacados), Toast.LENGTH_SHORT).show();

        } else if ("extstarred".equals(typeCheck)) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }

            if (idD == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }
            Task task = new Task(textD, idbookD, statusD, "ext");
            task.setId(idD);
            taskViewModel.update(task);
            Toast.makeText(requireContext(), getString(R.string.toast_removido_destacados), Toast.LENGTH_SHORT).show();

        } else if ("askstarred".equals(typeCheck)) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }

            if (idD == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }
            Task task = new Task(textD, idbookD, statusD, "ask");
            task.setId(idD);
            taskViewModel.update(task);
            Toast.makeText(requireContext(), getString(R.string.toast_removido_destacados), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Moves a task to trash by rewriting its type. ext and extstarred become exttrash, and ask and
     * askstarred become asktrash, so the starred mark is lost. It uses the same blank-text and -1
     * id guards as destacados, and a type that already ends in trash matches no branch.
     */
    private void deleteTask(int idD, String textD, String idbookD, String statusD, String typeCheck) {

        if ("ext".equals(typeCheck)) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }

            if (idD == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }
            Task task = new Task(textD, idbookD, statusD, "exttrash");
            task.setId(idD);
            taskViewModel.update(task);
            Toast.makeText(requireContext(), getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();

        } else if ("ask".equals(typeCheck)) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }

            if (idD == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task task = new Task(textD, idbookD, statusD, "asktrash");
            task.setId(idD);
            taskViewModel.update(task);
            Toast.makeText(requireContext(), getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();

        } else if ("extstarred".equals(typeCheck)) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }

            if (idD == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task task = new Task(textD, idbookD, statusD, "exttrash");
            task.setId(idD);
            taskViewModel.update(task);
            Toast.makeText(requireContext(), getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();

        } else if ("askstarred".equals(typeCheck)) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }

            if (idD == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task task = new Task(textD, idbookD, statusD, "asktrash");
            task.setId(idD);
            taskViewModel.update(task);
            Toast.makeText(requireContext(), getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Replaces whatever is in R.id.framelayout with a new MainFragment tagged "main". Nothing is
     * added to the back stack, so this fragment is destroyed rather than kept. commit is
     * asynchronous, so the swap happens on a later pass of the main thread.
     */
    private void openMainFragment() {

        final MainFragment fragment = new MainFragment();
        final FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.framelayout, fragment, "main");
        fragmentTransaction.commit();

    }

    private void backClick() {
    }

}
