/*
 * Edits one task inside a screen that belongs to a parent book, and reads every input from the
 * fragment arguments: "id", "text", "idbook", "status" and "type" describe the task, while
 * "bookid", "booktitle", "bookbookid", "bookstatus" and "bookcover" describe the book to return
 * to. onViewCreated installs the toolbar, the menu and the back handler, then fills the edit box.
 * Saving, starring and trashing each rebuild a Task from the arguments, pass it to
 * TaskViewModel.update and then call backBook, which swaps this fragment for a BookFragment built
 * from the book keys. The "type" string picks the option sheet's layout and the type each action
 * writes back. The option sheet and the exit dialog share one dimmer view, which is visible while
 * either is open.
 */
package com.fendador.qtnotes;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

public class EditTaskFragment extends Fragment {
    /**
     * Keys used only by newInstance and onCreate to fill mParam1 and mParam2. The editing code
     * reads its own keys, such as "id" and "type", straight from the same arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static int saveCount;
    private String mParam1;
    private String mParam2;
    /**
     * Bound in onViewCreated. Its current text is what updateTask saves, and hideKeyboard takes
     * its window token from it.
     */
    private EditText editTaskText;
    /**
     * Scoped to this fragment by ViewModelProviders.of(this). Every write path calls its update
     * method with a Task whose id has been set from the arguments.
     */
    private TaskViewModel taskViewModel;
    /**
     * Wall-clock milliseconds taken when the view is created. onSaveButtonClicked subtracts it
     * from the current time.
     */
    private long startTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Threshold in milliseconds that onSaveButtonClicked compares the elapsed editing time
     * against.
     */
    private static final int MIN_EDIT_TIME = 10000; // 10 segundos
    /**
     * One overlay view shared by the option sheet and the exit dialog. Each sets it VISIBLE before
     * its dialog appears and sets it back to GONE from that dialog's dismiss listener.
     */
    private View backgroundDimmer;
    /**
     * Written only by the copy-text rows of the option sheet. Both the manager and the clip are
     * fetched or rebuilt on every tap, not kept from an earlier one.
     */
    private ClipboardManager clipboardManager;
    private ClipData clipData;

    /**
     * Puts the two strings under ARG_PARAM1 and ARG_PARAM2 in a fresh arguments bundle. It does
     * not set the keys the rest of the fragment reads, such as "id", "text" and "type".
     */
    public static EditTaskFragment newInstance(String param1, String param2) {
        EditTaskFragment fragment = new EditTaskFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when no bundle was attached, and the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates fragment_edit_task with attachToRoot false, because the fragment manager adds the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_task, container, false);
        return view;
    }

    /**
     * Setup runs in a fixed order: startTime first, then the toolbar before the action bar is
     * read, then the menu provider, the view model and views, and finally the argument loading.
     * Any failure in loading the id stops the method only after the menu already exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startTime = System.currentTimeMillis();

        // --- 1. Configurar la Toolbar (custom_toolbar) ---
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        Toolbar toolbar = view.findViewById(R.id.custom_toolbar);

        // setSupportActionBar makes this layout's toolbar the activity's action bar. If the layout
        // has no custom_toolbar, the activity keeps its existing action bar, and the close icon
        // below is applied to that one.
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
        // --- 2. Configurar botón de navegación (Cerrar) ---
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // The home button shows a close icon. Its clicks arrive as android.R.id.home in the
            // menu provider below, which opens the exit dialog instead of navigating straight
            // away.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // Bound to getViewLifecycleOwner, so the activity drops this menu when the fragment's view
        // is destroyed, and a recreated view does not stack a second copy.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.edit_task_menu, menu);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                int itemId = menuItem.getItemId();

                // updateTask may already have called backBook before the keyboard is hidden.
                // commit() only schedules the replacement, so editTaskText is still attached and
                // has a window token at this point.
                if (itemId == R.id.save) {
                    updateTask();
                    hideKeyboard(editTaskText);
                    return true;
                } else if (itemId == R.id.edit_options) {
                    openTaskOptions();
                    hideKeyboard(editTaskText);
                    return true;
                } else if (itemId == android.R.id.home) {
                    showAdDialogIntercontentExit();
                    return true;
                }
                // Returning false leaves items this menu does not own to other menu providers and
                // the activity.
                return false;
            }
        }, getViewLifecycleOwner());


        // Inicializar ViewModel y Vistas
        taskViewModel = ViewModelProviders.of(this).get(TaskViewModel.class);
        // The edit box is filled from the "text" argument below. Whatever the user types into it
        // is what updateTask saves, while the trash, star and copy actions keep using the original
        // "text" argument.
        editTaskText = view.findViewById(R.id.edit_task_text);
        // Looked up before the id check below: the exit dialog, which the close icon opens on
        // every path, toggles its visibility.
        backgroundDimmer = view.findViewById(R.id.background_dimmer);
        // requireArguments throws IllegalStateException when no bundle is attached, so this screen
        // has to be opened with arguments.
        Bundle args = requireArguments();

        // --- Lógica de carga de datos ---
        String intentID = args.getString("id");
        String intentText = args.getString("text");

        // -1 marks a missing or unparsable id. Example: "42" parses to 42, while "4x" throws
        // NumberFormatException, is logged and leaves -1. A literal "-1" ends up on the same path
        // as a missing id.
        int id = -1;
        if (intentID != null) {
            try {
                id = Integer.parseInt(intentID);
            } catch (NumberFormatException e) {
                Log.e("EditFragment", "Error al parsear intentID en onViewCreated: " + intentID, e);
            }
        }

        // Without a "text" argument, the edit box keeps whatever the layout or restored state put
        // in it.
        if (intentText != null) {
            editTaskText.setText(intentText);
        }

        // A missing or unparsable "id" leaves the sentinel -1. In that case the method returns
        // here: no focus, no keyboard and no back-press callback. The menu provider above is
        // already registered at this point.
        if (id == -1) {
            Toast.makeText(requireContext(), R.string.error_id, Toast.LENGTH_LONG).show();
            return;
        } else {
            // Focus is requested here and again inside showKeyboard. SHOW_IMPLICIT only hints to
            // the input method, which may choose not to show the keyboard.
            editTaskText.requestFocus();
            showKeyboard(editTaskText);

            // --- Lógica de OnBackPressedCallback (Salir formal) ---
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    showAdDialogIntercontentExit(); // Muestra el diálogo de salida
                }
            };
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
        }
    }

    /**
     * Measures the time since onViewCreated. Example: with startTime 1000 and now 16000,
     * editingTime is 15000, which meets MIN_EDIT_TIME, while 5000 would not. Both branches call
     * backBook, so the return to the book happens whatever the elapsed time.
     */
    public void onSaveButtonClicked() {
        long editingTime = System.currentTimeMillis() - startTime;
        if (editingTime >= MIN_EDIT_TIME) {
            backBook();
        } else {
            backBook();
        }
    }

    /**
     * Writes the edited text back under the same id, passing "idbook", "status" and "type" through
     * unchanged. It checks the id before the text, so a bad id reports Error ID even when the box
     * is empty. Unlike the trash and star actions, it posts no task_edit_done result before
     * leaving.
     */
    private void updateTask() {
        Bundle args = requireArguments();
        String intentID = args.getString("id");
        String intentIDBook = args.getString("idbook");
        String intentStatus = args.getString("status");
        String intentType = args.getString("type");
        // A null value becomes "", so the Task constructor receives non-null strings for book id,
        // status and type.
        String valIdBook = (intentIDBook != null) ? intentIDBook : "";
        String valStatus = (intentStatus != null) ? intentStatus : "";
        String valType = (intentType != null) ? intentType : "";
        int id = -1;

        if (intentID != null) {
            try {
                id = Integer.parseInt(intentID);
            } catch (NumberFormatException e) {
                Log.e("EditFragment", "Error al parsear ID: " + intentID, e);
            }
        }

        if (id == -1) {
            Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
            return;
        }

        // Text made only of whitespace counts as empty: "  " trims to "", so the toast asks for
        // text and the stored task is left as it was.
        String newText = editTaskText.getText().toString();
        if (newText.trim().isEmpty()) {
            Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
            return;
        }

        // A new Task object is built from the arguments plus the edited text. setId gives it the
        // parsed id before it goes to update.
        Task task = new Task(newText, valIdBook, valStatus, valType);
        task.setId(id);
        taskViewModel.update(task);
        Toast.makeText(requireContext(), R.string.dialog_note_saved, Toast.LENGTH_SHORT).show();
        // The toast is raised before onSaveButtonClicked navigates away. The fragment is still
        // attached at that moment, so requireContext succeeds.
        onSaveButtonClicked();
    }

    /**
     * Moves the task to a trash type by rewriting "type": "ext" and "extstarred" become
     * "exttrash", and "ask" and "askstarred" become "asktrash", so trashing a starred task also
     * drops the starred type. The stored text is the original "text" argument, not the edit box,
     * so edits that have not been saved are not written on this path.
     */
    private void deleteTask() {
        Bundle args = requireArguments();
        String intentTipo = args.getString("type");

        if ("ext".equals(intentTipo)) {
            String intentId = args.getString("id");
            String intentText = args.getString("text");
            String intentIdbook = args.getString("idbook");
            String intentStatus = args.getString("status");
            String intentType = "exttrash";
            String texto = (intentText != null) ? intentText : "";
            String valIdBook = (intentIdbook != null) ? intentIdbook : "";
            String valStatus = (intentStatus != null) ? intentStatus : "";
            String valType = (intentType != null) ? intentType : "";
            int idval = -1;
            if (intentId != null) {
                try {
                    idval = Integer.parseInt(intentId);
                } catch (NumberFormatException e) {
                    Log.e("EditFragment", "Error al parsear ID en deleteTask: " + intentId, e);
                }
            }

            // Here the text is checked before the id, the reverse of updateTask. An empty original
            // text blocks trashing with the insert_text toast.
            if (texto.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }
            if (idval == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task task = new Task(texto, valIdBook, valStatus, valType);
            task.setId(idval);
            taskViewModel.update(task);

            // NOTIFICAR ÉXITO
            Bundle result = new Bundle();
            result.putBoolean("is_saved", true);
            // Enviar el resultado al PADRE
            getParentFragmentManager().setFragmentResult("task_edit_done", result);
            // backBook only commits the transaction, which runs later. That is why the toast after
            // it can still call requireContext and getString.
            backBook();
            Toast.makeText(requireContext(), getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();

        } else if ("ask".equals(intentTipo)) {
            String intentId = args.getString("id");
            String intentText = args.getString("text");
            String intentIdbook = args.getString("idbook");
            String intentStatus = args.getString("status");
            String intentType = "asktrash";
            String texto = (intentText != null) ? intentText : "";
            String valIdBook = (intentIdbook != null) ? intentIdbook : "";
            String valStatus = (intentStatus != null) ? intentStatus : "";
            String valType = (intentType != null) ? intentType : "";
            int idval = -1;
            if (intentId != null) {
                try {
                    idval = Integer.parseInt(intentId);
                } catch (NumberFormatException e) {
                    Log.e("EditFragment", "Error al parsear ID: " + intentId, e);
                }
            }

            if (texto.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }
            if (idval == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task task = new Task(texto, valIdBook, valStatus, valType);
            task.setId(idval);
            taskViewModel.update(task);

            // NOTIFICAR ÉXITO
            Bundle result = new Bundle();
            result.putBoolean("is_saved", true);
            // Enviar el resultado al PADRE
            getParentFragmentManager().setFragmentResult("task_edit_done", result);
            backBook();
            Toast.makeText(requireContext(), getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();

        } else if ("extstarred".equals(intentTipo)) {
            String intentId = args.getString("id");
            String intentText = args.getString("text");
            String intentIdbook = args.getString("idbook");
            String intentStatus = args.getString("status");
            String intentType = "exttrash";
            String texto = (intentText != null) ? intentText : "";
            String valIdBook = (intentIdbook != null) ? intentIdbook : "";
            String valStatus = (intentStatus != null) ? intentStatus : "";
            String valType = (intentType != null) ? intentType : "";
            int idval = -1;
            if (intentId != null) {
                try {
                    idval = Integer.parseInt(intentId);
                } catch (NumberFormatException e) {
                    Log.e("EditFragment", "Error al parsear ID: " + intentId, e);
                }
            }

            if (texto.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }
            if (idval == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task task = new Task(texto, valIdBook, valStatus, valType);
            task.setId(idval);
            taskViewModel.update(task);

            // NOTIFICAR ÉXITO
            Bundle result = new Bundle();
            result.putBoolean("is_saved", true);
            // Enviar el resultado al PADRE
            getParentFragmentManager().setFragmentResult("task_edit_done", result);
            backBook();
            Toast.makeText(requireContext(), getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();

        } else if ("askstarred".equals(intentTipo)) {
            String intentId = args.getString("id");
            String intentText = args.getString("text");
            String intentIdbook = args.getString("idbook");
            String intentStatus = args.getString("status");
            String intentType = "asktrash";
            String texto = (intentText != null) ? intentText : "";
            String valIdBook = (intentIdbook != null) ? intentIdbook : "";
            String valStatus = (intentStatus != null) ? intentStatus : "";
            String valType = (intentType != null) ? intentType : "";
            int idval = -1;
            if (intentId != null) {
                try {
                    idval = Integer.parseInt(intentId);
                } catch (NumberFormatException e) {
                    Log.e("EditFragment", "Error al parsear ID: " + intentId, e);
                }
            }

            if (texto.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }
            if (idval == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task task = new Task(texto, valIdBook, valStatus, valType);
            task.setId(idval);
            taskViewModel.update(task);

            // NOTIFICAR ÉXITO
            Bundle result = new Bundle();
            result.putBoolean("is_saved", true);
            // Enviar el resultado al PADRE
            getParentFragmentManager().setFragmentResult("task_edit_done", result);
            backBook();
            Toast.makeText(requireContext(), getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(requireContext(), "else", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For the four known types, shows a full-width sheet anchored to the bottom. "ext" and "ask"
     * use bottomsheet_edit_task, and the starred types use bottomsheet_edit_task_2 with its _2 row
     * ids. In every branch the edit row is hidden, and the remaining rows call starredTask, copy
     * the "text" argument to the clipboard, or call deleteTask.
     */
    private void openTaskOptions() {
        Bundle args = requireArguments();
        String intentTipo = args.getString("type");
        if ("ext".equals(intentTipo)) {
            // The dimmer becomes visible before the dialog appears and goes back to GONE only
            // through the dismiss listener set below.
            backgroundDimmer.setVisibility(View.VISIBLE);
            // Theme_Translucent_NoTitleBar_Fullscreen gives a transparent full-screen base, which
            // the window settings below narrow to a strip at the bottom.
            final Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.bottomsheet_edit_task);

            LinearLayout editTaskLayout = dialog.findViewById(R.id.edit_task_edit);
            editTaskLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This row is hidden a few lines down, so its listener only matters if the row
                    // is made visible again.
                    dialog.cancel();
                }
            });
            editTaskLayout.setVisibility(View.GONE);
            LinearLayout editTaskStarredLayout = dialog.findViewById(R.id.edit_task_starred);
            editTaskStarredLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() dismisses the sheet, which fires the dismiss listener and hides the
                    // dimmer, before starredTask writes and navigates.
                    dialog.cancel();
                    starredTask();
                }
            });

            LinearLayout editTaskCopyTextLayout = dialog.findViewById(R.id.edit_task_copy_text);
            editTaskCopyTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // Copies the text the screen was opened with, so unsaved edits in the box are
                    // not copied.
                    String textTask = args.getString("text");
                    clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipData = ClipData.newPlainText("text", textTask);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(requireContext(), getString(R.string.toast_copiado), Toast.LENGTH_SHORT).show();
                }
            });

            LinearLayout editTaskDeleteLayout = dialog.findViewById(R.id.edit_task_delete);
            editTaskDeleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    deleteTask();
                }
            });
            // The window settings are applied after show(). MATCH_PARENT width with WRAP_CONTENT
            // height and BOTTOM gravity turns the dialog into a bottom strip, and the transparent
            // background lets the layout's own shape show through.
            dialog.show();

            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.getAttributes().windowAnimations = R.style.DialogAnimation;
                window.setGravity(Gravity.BOTTOM);
            }
            // A touch outside the sheet cancels it. Cancelling, the row taps and dismissing all
            // end in dismiss, so the listener below is where the dimmer gets hidden for this
            // sheet.
            dialog.setCanceledOnTouchOutside(true);
            // Registered after show(), and it still runs, because the listener is only read when
            // the dialog is dismissed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    backgroundDimmer.setVisibility(View.GONE);
                }
            });
        } else if ("ask".equals(intentTipo)) {
            // Same sheet as the "ext" case. The rows call the same methods, which read "type"
            // again to choose the "ask" targets.
            backgroundDimmer.setVisibility(View.VISIBLE);
            final Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.bottomsheet_edit_task);

            LinearLayout editTaskLayout = dialog.findViewById(R.id.edit_task_edit);
            editTaskLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            editTaskLayout.setVisibility(View.GONE);
            LinearLayout editTaskStarredLayout = dialog.findViewById(R.id.edit_task_starred);
            editTaskStarredLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    starredTask();
                }
            });

            LinearLayout editTaskCopyTextLayout = dialog.findViewById(R.id.edit_task_copy_text);
            editTaskCopyTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    String textTask = args.getString("text");
                    clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipData = ClipData.newPlainText("text", textTask);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(requireContext(), getString(R.string.toast_copiado), Toast.LENGTH_SHORT).show();
                }
            });

            LinearLayout editTaskDeleteLayout = dialog.findViewById(R.id.edit_task_delete);
            editTaskDeleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    deleteTask();
                }
            });
            dialog.show();

            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.getAttributes().windowAnimations = R.style.DialogAnimation;
                window.setGravity(Gravity.BOTTOM);
            }
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    backgroundDimmer.setVisibility(View.GONE);
                }
            });
        } else if ("extstarred".equals(intentTipo)) {
            backgroundDimmer.setVisibility(View.VISIBLE);
            final Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Starred types get the second sheet layout, and every row lookup below uses its _2
            // ids.
            dialog.setContentView(R.layout.bottomsheet_edit_task_2);

            LinearLayout editTaskLayout = dialog.findViewById(R.id.edit_task_edit_2);
            editTaskLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            editTaskLayout.setVisibility(View.GONE);
            LinearLayout editTaskStarredLayout = dialog.findViewById(R.id.edit_task_starred_2);
            editTaskStarredLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    starredTask();
                }
            });

            LinearLayout editTaskCopyTextLayout = dialog.findViewById(R.id.edit_task_copy_text_2);
            editTaskCopyTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    String textTask = args.getString("text");
                    clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipData = ClipData.newPlainText("text", textTask);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(requireContext(), getString(R.string.toast_copiado), Toast.LENGTH_SHORT).show();
                }
            });

            LinearLayout editTaskDeleteLayout = dialog.findViewById(R.id.edit_task_delete_2);
            editTaskDeleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    deleteTask();
                }
            });
            dialog.show();

            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.getAttributes().windowAnimations = R.style.DialogAnimation;
                window.setGravity(Gravity.BOTTOM);
            }
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    backgroundDimmer.setVisibility(View.GONE);
                }
            });
        } else if ("askstarred".equals(intentTipo)) {
            // Same as the "extstarred" case. starredTask and deleteTask read the type again to
            // pick the "ask" targets.
            backgroundDimmer.setVisibility(View.VISIBLE);
            final Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.bottomsheet_edit_task_2);

            LinearLayout editTaskLayout = dialog.findViewById(R.id.edit_task_edit_2);
            editTaskLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            editTaskLayout.setVisibility(View.GONE);
            LinearLayout editTaskStarredLayout = dialog.findViewById(R.id.edit_task_starred_2);
            editTaskStarredLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    starredTask();
                }
            });

            LinearLayout editTaskCopyTextLayout = dialog.findViewById(R.id.edit_task_copy_text_2);
            editTaskCopyTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    String textTask = args.getString("text");
                    clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipData = ClipData.newPlainText("text", textTask);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(requireContext(), getString(R.string.toast_copiado), Toast.LENGTH_SHORT).show();
                }
            });

            LinearLayout editTaskDeleteLayout = dialog.findViewById(R.id.edit_task_delete_2);
            editTaskDeleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    deleteTask();
                }
            });
            dialog.show();

            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.getAttributes().windowAnimations = R.style.DialogAnimation;
                window.setGravity(Gravity.BOTTOM);
            }
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    backgroundDimmer.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Toggles the star by swapping the type: "ext" to "extstarred" and "ask" to "askstarred" add
     * it, and the reverse pairs remove it, each with its own toast. Like deleteTask, it stores the
     * original "text" argument, checks the text before the id, posts task_edit_done and returns to
     * the book. A type outside the four does nothing and shows no toast.
     */
    private void starredTask() {
        Bundle args = requireArguments();
        String intentTipo = args.getString("type");

        if ("ext".equals(intentTipo)) {
            String intentId = args.getString("id");
            String intentText = args.getString("text");
            String intentIdbook = args.getString("idbook");
            String intentStatus = args.getString("status");
            String intentType = "extstarred";
            String texto = (intentText != null) ? intentText : "";
            String valIdBook = (intentIdbook != null) ? intentIdbook : "";
            String valStatus = (intentStatus != null) ? intentStatus : "";
            String valType = (intentType != null) ? intentType : "";
            int idval = -1;
            if (intentId != null) {
                try {
                    idval = Integer.parseInt(intentId);
                } catch (NumberFormatException e) {
                    Log.e("EditFragment", "Error al parsear ID en starredTask: " + intentId, e);
                }
            }

            if (texto.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }
            if (idval == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task task = new Task(texto, valIdBook, valStatus, valType);
            task.setId(idval);
            taskViewModel.update(task);
            // Here the toast comes before the result and the navigation, while deleteTask shows
            // its toast after backBook. Both orders work because commit() is deferred.
            Toast.makeText(requireContext(), getString(R.string.toast_anadido_destacados), Toast.LENGTH_SHORT).show();
            // NOTIFICAR ÉXITO
            Bundle result = new Bundle();
            result.putBoolean("is_saved", true);
            // Enviar el resultado al PADRE
            getParentFragmentManager().setFragmentResult("task_edit_done", result);
            backBook();
        } else if ("ask".equals(intentTipo)) {
            String intentId = args.getString("id");
            String intentText = args.getString("text");
            String intentIdbook = args.getString("idbook");
            String intentStatus = args.getString("status");
            String intentType = "askstarred";
            String texto = (intentText != null) ? intentText : "";
            String valIdBook = (intentIdbook != null) ? intentIdbook : "";
            String valStatus = (intentStatus != null) ? intentStatus : "";
            String valType = (intentType != null) ? intentType : "";
            int idval = -1;
            if (intentId != null) {
                try {
                    idval = Integer.parseInt(intentId);
                } catch (NumberFormatException e) {
                    Log.e("EditFragment", "Error al parsear ID en starredTask: " + intentId, e);
                }
            }

            if (texto.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }
            if (idval == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task task = new Task(texto, valIdBook, valStatus, valType);
            task.setId(idval);
            taskViewModel.update(task);
            Toast.makeText(requireContext(), getString(R.string.toast_anadido_destacados), Toast.LENGTH_SHORT).show();
            // NOTIFICAR ÉXITO
            Bundle result = new Bundle();
            result.putBoolean("is_saved", true);
            // Enviar el resultado al PADRE
            getParentFragmentManager().setFragmentResult("task_edit_done", result);
            backBook();
        } else if ("extstarred".equals(intentTipo)) {
            String intentId = args.getString("id");
            String intentText = args.getString("text");
            String intentIdbook = args.getString("idbook");
            String intentStatus = args.getString("status");
            String intentType = "ext";
            String texto = (intentText != null) ? intentText : "";
            String valIdBook = (intentIdbook != null) ? intentIdbook : "";
            String valStatus = (intentStatus != null) ? intentStatus : "";
            String valType = (intentType != null) ? intentType : "";
            int idval = -1;
            if (intentId != null) {
                try {
                    idval = Integer.parseInt(intentId);
                } catch (NumberFormatException e) {
                    Log.e("EditFragment", "Error al parsear ID en starredTask: " + intentId, e);
                }
            }

            if (texto.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }
            if (idval == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task task = new Task(texto, valIdBook, valStatus, valType);
            task.setId(idval);
            taskViewModel.update(task);
            Toast.makeText(requireContext(), getString(R.string.toast_removido_destacados), Toast.LENGTH_SHORT).show();
            // NOTIFICAR ÉXITO
            Bundle result = new Bundle();
            result.putBoolean("is_saved", true);
            // Enviar el resultado al PADRE
            getParentFragmentManager().setFragmentResult("task_edit_done", result);
            backBook();
        } else if ("askstarred".equals(intentTipo)) {
            String intentId = args.getString("id");
            String intentText = args.getString("text");
            String intentIdbook = args.getString("idbook");
            String intentStatus = args.getString("status");
            String intentType = "ask";
            String texto = (intentText != null) ? intentText : "";
            String valIdBook = (intentIdbook != null) ? intentIdbook : "";
            String valStatus = (intentStatus != null) ? intentStatus : "";
            String valType = (intentType != null) ? intentType : "";
            int idval = -1;
            if (intentId != null) {
                try {
                    idval = Integer.parseInt(intentId);
                } catch (NumberFormatException e) {
                    Log.e("EditFragment", "Error al parsear ID en starredTask: " + intentId, e);
                }
            }

            if (texto.trim().isEmpty()) {
                Toast.makeText(requireContext(), R.string.insert_text, Toast.LENGTH_SHORT).show();
                return;
            }
            if (idval == -1) {
                Toast.makeText(requireContext(), "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task task = new Task(texto, valIdBook, valStatus, valType);
            task.setId(idval);
            taskViewModel.update(task);
            Toast.makeText(requireContext(), getString(R.string.toast_removido_destacados), Toast.LENGTH_SHORT).show();
            // NOTIFICAR ÉXITO
            Bundle result = new Bundle();
            result.putBoolean("is_saved", true);
            // Enviar el resultado al PADRE
            getParentFragmentManager().setFragmentResult("task_edit_done", result);
            backBook();
        }
    }

    // --- Teclado ---
    private void showKeyboard(EditText editText) {
        // A null edit box is skipped. The soft keyboard opens only for a focused view, so focus is
        // requested before showSoftInput, and a null InputMethodManager is tolerated.
        if (editText != null) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Hides the keyboard attached to v's window. Flag 0 sets no restriction, so it hides the
     * keyboard whether it was shown implicitly or explicitly. v has to be non-null, since its
     * window token is read directly.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Builds a BookFragment from the parent-book keys and renames them: "bookid" becomes "id",
     * "booktitle" becomes "title", "bookbookid" becomes "bookid", "bookstatus" becomes "status"
     * and "bookcover" becomes "cover". A missing key is copied as null. The swap is not added to
     * the back stack, so popping the back stack does not bring this screen back.
     */
    public void backBook() {
        // 1. Recuperar los argumentos con los datos del libro padre
        Bundle args = requireArguments();

        String bookId = args.getString("bookid");
        String bookTitle = args.getString("booktitle");
        String bookIdBook = args.getString("bookbookid");
        String bookStatus = args.getString("bookstatus");
        String bookCover = args.getString("bookcover");

        Bundle bundle = new Bundle();

        // Pasar los datos recuperados a BookFragment
        bundle.putString("id", bookId);
        bundle.putString("title", bookTitle);
        bundle.putString("bookid", bookIdBook);
        bundle.putString("status", bookStatus);
        bundle.putString("cover", bookCover);

        // 2. Crear la instancia del destino
        BookFragment bookFragment = new BookFragment();
        bookFragment.setArguments(bundle);

        // 3. Usar FragmentManager para reemplazar el fragmento actual
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Reemplaza el fragmento actual (EditFragment) por BookFragment
        fragmentTransaction.replace(R.id.framelayout, bookFragment, "book");
        // commit() schedules the swap for a later pass of the main thread, and callers still use
        // requireContext right after this returns.
        fragmentTransaction.commit();
    }

    /**
     * Asks whether to leave. The exit button returns to the book without saving the edit box, and
     * the cancel button just closes the dialog. The dialog's own dim is set to zero so the shared
     * backgroundDimmer does the darkening, and the dismiss listener hides it again however the
     * dialog closes.
     */
    private void showAdDialogIntercontentExit() {
        // --- 1. Mostrar el Dimmer (Oscurecedor) ---
        backgroundDimmer.setVisibility(View.VISIBLE);

        // Uses the default dialog theme from requireContext, unlike the option sheet's full-screen
        // translucent theme, and is centred at the size of its content.
        final Dialog adDialog = new Dialog(requireContext());
        adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adDialog.setContentView(R.layout.dialog_ad_exit_book);

        // --- 2. Ajustes de la Ventana ---
        Window window = adDialog.getWindow();
        if (window != null) {
            // Eliminar el oscurecimiento por defecto
            window.setDimAmount(0.0f);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // Fondo transparente para la ventana
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // --- Botones con Callbacks ---
        Button exitButton = adDialog.findViewById(R.id.button_exit_book);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // backBook runs before dismiss. Because the replacement is only scheduled,
                // editTaskText is still attached and hideKeyboard can use its window token.
                backBook();
                hideKeyboard(editTaskText);
                adDialog.dismiss(); // El OnDismissListener oculta el dimmer
            }
        });

        Button cancelButton = adDialog.findViewById(R.id.button_close_exit);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener also sets the dimmer to GONE, so this button sets it twice.
                // Closing the dialog any other way relies on the listener alone.
                backgroundDimmer.setVisibility(View.GONE);
                adDialog.dismiss();
            }
        });

        // --- OnDismissListener: Ocultar el Dimmer cuando se cierre ---
        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                backgroundDimmer.setVisibility(View.GONE); // Ocultar el oscurecedor
            }
        });


        // Shown last, after every listener is attached, so no click or dismiss can arrive before
        // its handler exists.
        adDialog.show();
    }

}
