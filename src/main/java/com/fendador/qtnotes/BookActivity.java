/*
 * Shows one book: its title, a cover chosen from intent extras, and a live list of its notes and
 * tasks observed from TaskViewModel. The book arrives as intent extras; when the string book id is
 * empty, the numeric id is the key for filtering, saving and deleting, and otherwise the string id
 * is. Bottom-sheet dialogs offer a new note or task, per-item actions (edit, star, copy, trash)
 * and book actions (edit, change cover, delete); each one shows a dimming view while open and
 * hides it on dismiss. Item state is held in Task strings: type is "ext" for notes and "ask" for
 * tasks, optionally suffixed "starred" or "trash", and status is "true" or "false". Every change
 * to an existing item builds a new Task with the same id and passes it to update.
 */
package com.fendador.qtnotes;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class BookActivity extends AppCompatActivity {

    /**
     * Intent extra keys for the book shown here. openEditBook forwards values under these same
     * keys, and the cover option forwards the whole incoming extras bundle.
     */
    public static final String EXTRA_BOOK_ID =
            "com.example.cutebooks.EXTRA_BOOK_ID";
    public static final String EXTRA_TITLE =
            "com.example.cutebooks.EXTRA_TITLE";
    public static final String EXTRA_ID =
            "com.example.cutebooks.EXTRA_ID";
    public static final String EXTRA_COVER =
            "com.example.cutebooks.EXTRA_COVER";
    public static final String EXTRA_STATUS =
            "com.example.cutebooks.EXTRA_STATUS";

    private List<Task> tasks;
    private RecyclerView recyclerView;
    /**
     * Used only when the whole book is deleted from the confirmation sheet.
     */
    private BookViewModel bookViewModel;
    /**
     * Assigned in onCreate before any listener can run; every insert, update and bulk delete of
     * notes and tasks goes through it.
     */
    private TaskViewModel taskViewModel;
    /**
     * Filled each time a copy option is chosen in an item sheet.
     */
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    private FloatingActionButton fabNew;
    private RelativeLayout sendData;
    private NestedScrollView nestedScrollView;
    /**
     * Dimming overlay that is made visible while a bottom-sheet dialog is open and hidden again
     * from that dialog's dismiss listener.
     */
    private View backgroundDimmer;
    /**
     * writeNote and writeTask are in-layout composer panels shown and hidden by visibility; their
     * Background views are tap-outside areas that hide the panel.
     */
    private RelativeLayout editData, writeNote, writeNoteBackground, writeTask, writeTaskBackground;
    private ImageButton imageButtonSend, closeWriteNote, buttonAddNote, buttonAddTask, closeWriteTask;
    private EditText editTextTitle, editTextParrafo, editTextNote, editTextTask;
    private AppBarLayout appBarLayout;
    private RelativeLayout fabContainer;
    private ActionMode mActionMode;
    private FrameLayout bookBanner;
    private AdView adView;

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);

            // Requests dark status-bar icons so they stay readable on a light bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            appBarLayout = findViewById(R.id.app_bar);
            fabContainer = findViewById(R.id.fab_container);

        // -1 is the default when an int extra is absent; a cover of -1 matches no entry in the
        // cover table below and falls through to the id letter.
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String id = intent.getStringExtra(EXTRA_BOOK_ID);
        int idnumber = intent.getIntExtra(EXTRA_ID, -1);
        int cover = intent.getIntExtra(EXTRA_COVER, -1);

        TextView titleView = findViewById(R.id.book_title);
        titleView.setText(title);
        ImageView coverImageView = findViewById(R.id.book_cover);

        // Tapping the title opens the same book editor as the options menu's edit entry.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditBook();
            }
        });

        // Picks the cover in two stages. First, the stored cover resource id is compared with a
        // fixed chain of drawable ids, each mapped to one book drawable, and the first equal one
        // wins. If none is equal, the book id string picks the drawable with the same suffix, so
        // id "c" shows book_c and "2" shows book_2. If neither stage matches, for instance an
        // empty id together with an unlisted cover, no image is set here.
        if (cover == R.drawable.book_i){coverImageView.setImageResource(R.drawable.book_0);}
        else if (cover == R.drawable.book_j){coverImageView.setImageResource(R.drawable.book_1);}
        else if (cover == R.drawable.book_k){coverImageView.setImageResource(R.drawable.book_2);}
        else if (cover == R.drawable.book_l){coverImageView.setImageResource(R.drawable.book_3);}
        else if (cover == R.drawable.book_m){coverImageView.setImageResource(R.drawable.book_a);}
        else if (cover == R.drawable.book_n){coverImageView.setImageResource(R.drawable.book_b);}
        else if (cover == R.drawable.book_o){coverImageView.setImageResource(R.drawable.book_c);}
        else if (cover == R.drawable.book_p){coverImageView.setImageResource(R.drawable.book_d);}
        else if (cover == R.drawable.book_q){coverImageView.setImageResource(R.drawable.book_e);}
        else if (cover == R.drawable.book_r){coverImageView.setImageResource(R.drawable.book_f);}
        else if (cover == R.drawable.book_s){coverImageView.setImageResource(R.drawable.book_g);}
        else if (cover == R.drawable.book_t){coverImageView.setImageResource(R.drawable.book_h);}
        else if (cover == R.drawable.book_test){coverImageView.setImageResource(R.drawable.book_i);}
        else if (cover == R.drawable.book_u){coverImageView.setImageResource(R.drawable.book_j);}
        else if (cover == R.drawable.book_v){coverImageView.setImageResource(R.drawable.book_k);}
        else if (cover == R.drawable.book_w){coverImageView.setImageResource(R.drawable.book_l);}
        else if (cover == R.drawable.book_x){coverImageView.setImageResource(R.drawable.book_m);}
        else if (cover == R.drawable.book_y){coverImageView.setImageResource(R.drawable.book_n);}
        else if (cover == R.drawable.book_z){coverImageView.setImageResource(R.drawable.book_o);}
        else if (cover == R.drawable.btn_checkbox_checked_mtrl){coverImageView.setImageResource(R.drawable.book_p);}
        else if (cover == R.drawable.btn_checkbox_checked_to_unchecked_mtrl_animation){coverImageView.setImageResource(R.drawable.book_q);}
        else if (cover == R.drawable.btn_checkbox_unchecked_mtrl){coverImageView.setImageResource(R.drawable.book_r);}
        else if (cover == R.drawable.btn_checkbox_unchecked_to_checked_mtrl_animation){coverImageView.setImageResource(R.drawable.book_s);}
        else if (cover == R.drawable.btn_radio_off_mtrl){coverImageView.setImageResource(R.drawable.book_t);}
        else if (cover == R.drawable.btn_radio_on_mtrl){coverImageView.setImageResource(R.drawable.book_u);}
        else if (cover == R.drawable.btn_radio_on_to_off_mtrl_animation){coverImageView.setImageResource(R.drawable.book_v);}
        else if (cover == R.drawable.common_full_open_on_phone){coverImageView.setImageResource(R.drawable.book_w);}
        else if (cover == R.drawable.common_google_signin_btn_icon_dark){coverImageView.setImageResource(R.drawable.book_x);}
        else if (cover == R.drawable.common_google_signin_btn_icon_dark_focused){coverImageView.setImageResource(R.drawable.book_y);}
        else if (cover == R.drawable.common_google_signin_btn_icon_dark_normal){coverImageView.setImageResource(R.drawable.book_z);}
        else if(id.equals("a")){coverImageView.setImageResource(R.drawable.book_a);}
        else if(id.equals("b")){coverImageView.setImageResource(R.drawable.book_b);}
        else if(id.equals("c")){coverImageView.setImageResource(R.drawable.book_c);}
        else if(id.equals("d")){coverImageView.setImageResource(R.drawable.book_d);}
        else if(id.equals("e")){coverImageView.setImageResource(R.drawable.book_e);}
        else if(id.equals("f")){coverImageView.setImageResource(R.drawable.book_f);}
        else if(id.equals("g")){coverImageView.setImageResource(R.drawable.book_g);}
        else if(id.equals("h")){coverImageView.setImageResource(R.drawable.book_h);}
        else if(id.equals("i")){coverImageView.setImageResource(R.drawable.book_i);}
        else if(id.equals("j")){coverImageView.setImageResource(R.drawable.book_j);}
        else if(id.equals("k")){coverImageView.setImageResource(R.drawable.book_k);}
        else if(id.equals("l")){coverImageView.setImageResource(R.drawable.book_l);}
        else if(id.equals("m")){coverImageView.setImageResource(R.drawable.book_m);}
        else if(id.equals("n")){coverImageView.setImageResource(R.drawable.book_n);}
        else if(id.equals("o")){coverImageView.setImageResource(R.drawable.book_o);}
        else if(id.equals("p")){coverImageView.setImageResource(R.drawable.book_p);}
        else if(id.equals("q")){coverImageView.setImageResource(R.drawable.book_q);}
        else if(id.equals("r")){coverImageView.setImageResource(R.drawable.book_r);}
        else if(id.equals("s")){coverImageView.setImageResource(R.drawable.book_s);}
        else if(id.equals("t")){coverImageView.setImageResource(R.drawable.book_t);}
        else if(id.equals("u")){coverImageView.setImageResource(R.drawable.book_u);}
        else if(id.equals("v")){coverImageView.setImageResource(R.drawable.book_v);}
        else if(id.equals("w")){coverImageView.setImageResource(R.drawable.book_w);}
        else if(id.equals("x")){coverImageView.setImageResource(R.drawable.book_x);}
        else if(id.equals("y")){coverImageView.setImageResource(R.drawable.book_y);}
        else if(id.equals("z")){coverImageView.setImageResource(R.drawable.book_z);}
        else if(id.equals("0")){coverImageView.setImageResource(R.drawable.book_0);}
        else if(id.equals("1")){coverImageView.setImageResource(R.drawable.book_1);}
        else if(id.equals("2")){coverImageView.setImageResource(R.drawable.book_2);}
        else if(id.equals("3")){coverImageView.setImageResource(R.drawable.book_3);}


        // The title is cleared on both the activity and the toolbar's own TextView, so the book
        // title view is the only heading.
        setTitle("");
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("");


        // Installs the layout's toolbar as the action bar; taps on its up arrow reach
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(findViewById(R.id.custom_toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sendData = findViewById(R.id.send_data);

        recyclerView = findViewById(R.id.recycler_view_tasks);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change; the list is made non-focusable so it does not take focus.
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);

        // Gives initial focus to a plain layout so that neither the list nor the composer fields
        // start out focused.
        LinearLayout focusHolder = findViewById(R.id.tamp);
        focusHolder.requestFocus();

        // One adapter serves both query branches below; the observers only replace its list.
        final TaskAdapter adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);

        bookViewModel = ViewModelProviders.of(this).get(BookViewModel.class);

        // An empty string book id means the book is keyed by its numeric id, so tasks are queried
        // by that number; otherwise they are queried by the string id. saveTask, saveNote and the
        // delete confirmation use the same split.
        if (id.equals("")){
        taskViewModel = ViewModelProviders.of(this).get(TaskViewModel.class);
        // Runs on each change of the query result while this activity is started; the list is
        // hidden when it has no rows, so an empty book shows no list area.
        taskViewModel.getAllTasksFilterId(idnumber).observe(this, new Observer<List<Task>>() {
            @Override
            public void onChanged(List<Task> tasks) {
                adapter.setTasks(tasks);
                if (adapter.getItemCount() == 0){
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }

            }
        });
        } else {
            taskViewModel = ViewModelProviders.of(this).get(TaskViewModel.class);
            // Same handling as the numeric branch, keyed by the string book id.
            taskViewModel.getAllTasksFilter(id).observe(this, new Observer<List<Task>>() {
                @Override
                public void onChanged(List<Task> tasks) {
                    adapter.setTasks(tasks);
                    if (adapter.getItemCount() == 0){
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                }
            });
        }




        // A long press gives haptic feedback, then opens the option sheet that matches the item's
        // type.
        adapter.setOnItemLongClickListener(new TaskAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(Task task) {
                vibrate();
                int id = task.getId();
                String text = task.getText();
                String id_book = task.getId_book();
                String status = task.getStatus();
                String type = task.getType();


                openTaskOptions(id, text, id_book, status, type);
            }
        });

        // A single-element array, because anonymous listeners can only capture effectively final
        // locals. Every item click reads it and resets it to 0, and a click opens the editor only
        // while it is not 2.
        final int[] clickFlag = {0};

        adapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Task task) {

                if(clickFlag[0] != 2) {
                    // Passes all five task fields to EditTask as extras, under the same keys as
                    // the edit option in openTaskOptions.
                    Intent intent = new Intent(BookActivity.this, EditTask.class);
                    intent.putExtra("com.example.cutebooks.EXTRA_TASK_ID", task.getId());
                    intent.putExtra("com.example.cutebooks.EXTRA_TASK_TEXT", task.getText());
                    intent.putExtra("com.example.cutebooks.EXTRA_ID_BOOK", task.getId_book());
                    intent.putExtra("com.example.cutebooks.EXTRA_STATUS", task.getStatus());
                    intent.putExtra("com.example.cutebooks.EXTRA_TYPE", task.getType());
                    startActivity(intent);
                    clickFlag[0] = 0;
                }else{
                    clickFlag[0] = 0;
                }
            }
        });

        // Toggles the check state of tasks only. The type must contain "ask", so "ask" and
        // "askstarred" toggle while notes ("ext") are ignored. The new status is chosen from the
        // task as received, so status "false" writes "true". The second test reads the unchanged
        // task object, so a task just set to "true" is not flipped back in the same call.
        adapter.setOnClickCheckListener(new TaskAdapter.OnClickCheckListener() {
            @Override
            public void onClickCheck(Task task) {
                if (task.getStatus().contains("false")){
                    if (task.getType().contains("ask")) {
                        int id = task.getId();
                        String text = task.getText();
                        String id_book = task.getId_book();
                        String status = "true";
                        String type = task.getType();
                        updateTask(id, text, id_book, status, type);
                    }
                }

                if (task.getStatus().contains("true")){
                    if (task.getType().contains("ask")) {
                        int id = task.getId();
                        String text = task.getText();
                        String id_book = task.getId_book();
                        String status = "false";
                        String type = task.getType();
                        updateTask(id, text, id_book, status, type);
                    }
                }
            }
        });

        backgroundDimmer = findViewById(R.id.background_dimmer);

        nestedScrollView = findViewById(R.id.nestedScroll);

        fabNew = findViewById(R.id.fab_btn);
        // Opens the bottom sheet that chooses between a new note and a new task.
        fabNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFabNew();
            }
        });

        writeNote = findViewById(R.id.write_note);
        writeNoteBackground = findViewById(R.id.write_note_background);
        // Tapping outside the composer hides it but keeps the typed text; the close button below
        // also clears the field.
        writeNoteBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeNote.setVisibility(View.GONE);
            }
        });
        closeWriteNote = findViewById(R.id.button_close_write_note);
        closeWriteNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeNote.setVisibility(View.GONE);
                editTextNote.setText("");
            }
        });
        editTextNote = findViewById(R.id.edit_text_note);
        buttonAddNote = findViewById(R.id.button_add_note);
        // saveNote clears the field only on success, but the panel is hidden either way.
        buttonAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
                writeNote.setVisibility(View.GONE);
                // The Handler is created on the main thread, so the delayed scroll runs there too.
                // Posting it 500 ms later, instead of scrolling at once, lets it happen after the
                // list has had time to take the new row.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nestedScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 500);

            }
        });

        writeTask = findViewById(R.id.write_task);
        writeTaskBackground = findViewById(R.id.write_task_background);
        writeTaskBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeTask.setVisibility(View.GONE);
            }
        });
        closeWriteTask = findViewById(R.id.button_close_write_task);
        closeWriteTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeTask.setVisibility(View.GONE);
                editTextTask.setText("");
            }
        });
        editTextTask = findViewById(R.id.edit_text_task);
        buttonAddTask = findViewById(R.id.button_add_task);
        // Same flow as the note button, saving through saveTask instead.
        buttonAddTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTask();
                writeTask.setVisibility(View.GONE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nestedScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 500);
            }
        });
    }

    /**
     * Shows the dimmer and a bottom sheet with two entries; each entry cancels the sheet and opens
     * its inline composer. cancel() also dismisses, so the dismiss listener hides the dimmer
     * however the sheet closes: by choice, by a tap outside or by back.
     */
    private void openFabNew() {
        backgroundDimmer.setVisibility(View.VISIBLE);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bottomsheet_book_new);

        LinearLayout new_note = dialog.findViewById(R.id.book_new_note);

        new_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                openNewNote();
            }
        });

        LinearLayout new_task = dialog.findViewById(R.id.book_new_task);

        new_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                openNewTask();
            }
        });

        // Window size, background, animation and gravity are applied after show(). They turn the
        // full-screen translucent dialog into a full-width, content-high sheet anchored at the
        // bottom with a transparent background.
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                backgroundDimmer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reveals the note composer and focuses its field before asking for the soft keyboard, so
     * typed input goes to that field.
     */
    private void openNewNote() {

        writeNote.setVisibility(View.VISIBLE);
        editTextNote.requestFocus();
        showKeyboard();

    }

    /**
     * Same as openNewNote, for the task composer.
     */
    private void openNewTask() {

        writeTask.setVisibility(View.VISIBLE);
        editTextTask.requestFocus();

        showKeyboard();

    }

    /**
     * Chooses the option sheet by type: "ext" and "ask" use the plain layout, while "extstarred"
     * and "askstarred" use the second layout. Any other type, such as a trashed one, opens nothing
     * and leaves the dimmer hidden. Both sheets act on the values captured here, which are the
     * item's values at the moment of the long press.
     */
    private void openTaskOptions(int id, String text, String idbook, String status, String type) {
        if (type.equals("ext") || type.equals("ask")){
            backgroundDimmer.setVisibility(View.VISIBLE);
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.bottomsheet_edit_task);

            LinearLayout edit = dialog.findViewById(R.id.edit_task_edit);

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent intent = new Intent(BookActivity.this, EditTask.class);
                    intent.putExtra("com.example.cutebooks.EXTRA_TASK_ID", id);
                    intent.putExtra("com.example.cutebooks.EXTRA_TASK_TEXT", text);
                    intent.putExtra("com.example.cutebooks.EXTRA_ID_BOOK", idbook);
                    intent.putExtra("com.example.cutebooks.EXTRA_STATUS", status);
                    intent.putExtra("com.example.cutebooks.EXTRA_TYPE", type);
                    startActivity(intent);
                }
            });

            LinearLayout destacados = dialog.findViewById(R.id.edit_task_starred);

            destacados.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // destacados flips the starred suffix, so from this plain sheet it adds the
                    // star.
                    destacados(id, text, idbook, status, type);
                }
            });

            LinearLayout copy = dialog.findViewById(R.id.edit_task_copy_text);

            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // Copies the item's text as plain text under the label "text" and confirms
                    // with a toast.
                    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipData = ClipData.newPlainText("text", text);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(BookActivity.this, R.string.toast_copiado, Toast.LENGTH_SHORT).show();
                }
            });

            LinearLayout delete = dialog.findViewById(R.id.edit_task_delete);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // deleteTask does not remove the row; it rewrites the item's type to a trash
                    // variant.
                    deleteTask(id, text, idbook, status, type);
                }
            });

            // Same bottom-sheet window setup as in openFabNew.
            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    backgroundDimmer.setVisibility(View.GONE);
                }
            });
        } else if (type.equals("extstarred") || type.equals("askstarred")) {
            backgroundDimmer.setVisibility(View.VISIBLE);
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.bottomsheet_edit_task_2);

            LinearLayout edit_2 = dialog.findViewById(R.id.edit_task_edit_2);

            edit_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent intent = new Intent(BookActivity.this, EditTask.class);
                    intent.putExtra("com.example.cutebooks.EXTRA_TASK_ID", id);
                    intent.putExtra("com.example.cutebooks.EXTRA_TASK_TEXT", text);
                    intent.putExtra("com.example.cutebooks.EXTRA_ID_BOOK", idbook);
                    intent.putExtra("com.example.cutebooks.EXTRA_STATUS", status);
                    intent.putExtra("com.example.cutebooks.EXTRA_TYPE", type);
                    startActivity(intent);
                }
            });

            LinearLayout destacados_2 = dialog.findViewById(R.id.edit_task_starred_2);

            destacados_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // From the starred sheet the same call removes the star.
                    destacados(id, text, idbook, status, type);
                }
            });

            LinearLayout copy_2 = dialog.findViewById(R.id.edit_task_copy_text_2);

            copy_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // Copies the text as the plain sheet's copy entry does, but without a toast.
                    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipData = ClipData.newPlainText("text", text);
                    clipboardManager.setPrimaryClip(clipData);
                }
            });

            LinearLayout delete_2 = dialog.findViewById(R.id.edit_task_delete_2);

            delete_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    deleteTask(id, text, idbook, status, type);
                }
            });

            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setGravity(Gravity.BOTTOM);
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
     * Moves an item to the trash by updating its type: "ext" and "extstarred" become "exttrash",
     * and "ask" and "askstarred" become "asktrash", so any star is dropped. Text, book id and
     * status are kept, and the id is reused so the update targets the existing row. Blank text or
     * an id of -1 stops with a toast, and any other type does nothing.
     */
    private void deleteTask(int idD, String textD, String idbookD, String statusD, String typeCheck) {

        if (typeCheck.equals("ext")){
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if (idD == -1) {
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(
                        textD,
                        idbookD,
                        statusD,
                        "exttrash");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();
            }
        } else if (typeCheck.equals("ask")){
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if (idD == -1) {
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(
                        textD,
                        idbookD,
                        statusD,
                        "asktrash");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();
            }
        } else if (typeCheck.equals("extstarred")) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if (idD == -1) {
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(
                        textD,
                        idbookD,
                        statusD,
                        "exttrash");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();
            }
        } else if (typeCheck.equals("askstarred")) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if (idD == -1) {
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(
                        textD,
                        idbookD,
                        statusD,
                        "asktrash");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void backClick(){
    }

    // Menú opciones
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the book_options item handled below; returning true shows
        // the menu.
        getMenuInflater().inflate(R.menu.edit_title_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true for both handled ids marks the selection as consumed, so the superclass
        // does not handle it.
        switch (item.getItemId()){
            // Botón final pulsado
            case R.id.book_options:
                openOptions();
                return true;
            // Flecha atrás
            case android.R.id.home:
                backClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Book-level sheet with edit, change cover and delete entries.
     */
    private void openOptions() {

        // Set to 1 when delete is chosen, so this sheet's dismiss listener leaves the dimmer
        // visible for the confirmation sheet that openDeleteBook has just shown. For any other way
        // of closing, the flag stays 0 and the dimmer is hidden.
        final int[] check = {0};

        backgroundDimmer.setVisibility(View.VISIBLE);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bottomsheet_book_options);

        LinearLayout edit = dialog.findViewById(R.id.menu_main_btn_editar);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                openEditBook();
            }
        });

        LinearLayout cover = dialog.findViewById(R.id.menu_main_btn_portada);

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // ChangeCoverActivity reads the book's extras under the same keys.
                Intent cover_intent = new Intent(BookActivity.this, ChangeCoverActivity.class);
                cover_intent.putExtras(getIntent());
                startActivity(cover_intent);
            }
        });

        LinearLayout delete = dialog.findViewById(R.id.menu_main_btn_eliminar);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                openDeleteBook();
                check[0] = 1;
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (check[0] == 0) {
                    backgroundDimmer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Confirmation sheet for deleting the whole book, with its own dimmer handling.
     */
    private void openDeleteBook() {
        backgroundDimmer.setVisibility(View.VISIBLE);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bottomsheet_book_delete);

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);

        TextView delete_book_title = dialog.findViewById(R.id.delete_book_title);
        // The prompt wraps the title in quotes and adds a question mark, so title Poems gives "
        // 'Poems'?".
        delete_book_title.setText(" '" + title + "'?");

        Button vaciar = dialog.findViewById(R.id.trash_confirmation_vaciar);

        // On confirm, every task of the book is removed first: by numeric id when the string book
        // id is empty, and by string id otherwise. Then the book row, rebuilt from the intent
        // extras with its numeric id set, is deleted and the activity finishes. The two branches
        // differ only in the bulk task delete.
        vaciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Book keys are read again from the intent at click time, not captured from
                // onCreate.
                String id = getIntent().getStringExtra(EXTRA_BOOK_ID);
                int idnumber = getIntent().getIntExtra(EXTRA_ID, -1);

                if (id.equals("")){
                    taskViewModel.deleteAllWhereId(idnumber);
                    String title = getIntent().getStringExtra(EXTRA_TITLE);
                    String book_id = getIntent().getStringExtra(EXTRA_BOOK_ID);
                    String status = getIntent().getStringExtra(EXTRA_STATUS);
                    int cover = getIntent().getIntExtra(EXTRA_COVER, -1);
                    int id_number = getIntent().getIntExtra(EXTRA_ID, -1);

                    Book book = new Book(
                            book_id,
                            title,
                            status,
                            cover);
                    book.setId(id_number);
                    bookViewModel.delete(book);
                    // Closes the screen of the book that was just deleted.
                    finish();
                    Toast.makeText(BookActivity.this, getString(R.string.toast_book_eliminado), Toast.LENGTH_SHORT).show();
                } else {
                    taskViewModel.deleteAllWhere(id);
                    String title = getIntent().getStringExtra(EXTRA_TITLE);
                    String book_id = getIntent().getStringExtra(EXTRA_BOOK_ID);
                    String status = getIntent().getStringExtra(EXTRA_STATUS);
                    int cover = getIntent().getIntExtra(EXTRA_COVER, -1);
                    int id_number = getIntent().getIntExtra(EXTRA_ID, -1);

                    Book book = new Book(
                            book_id,
                            title,
                            status,
                            cover);
                    book.setId(id_number);
                    bookViewModel.delete(book);
                    finish();
                    Toast.makeText(BookActivity.this, getString(R.string.toast_book_eliminado), Toast.LENGTH_SHORT).show();
                }

            }
        });

        Button cancelar = dialog.findViewById(R.id.trash_confirmation_cancelar);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                backgroundDimmer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Forwards the five book extras to the book editor under the same keys, with -1 as the default
     * for the two int values.
     */
    private void openEditBook() {
        Intent edit_book_intent = new Intent(this, EditBookActivity.class);
        edit_book_intent.putExtra(EXTRA_ID, getIntent().getIntExtra(EXTRA_ID, -1));
        edit_book_intent.putExtra(EXTRA_TITLE, getIntent().getStringExtra(EXTRA_TITLE));
        edit_book_intent.putExtra(EXTRA_BOOK_ID, getIntent().getStringExtra(EXTRA_BOOK_ID));
        edit_book_intent.putExtra(EXTRA_STATUS, getIntent().getStringExtra(EXTRA_STATUS));
        edit_book_intent.putExtra(EXTRA_COVER, getIntent().getIntExtra(EXTRA_COVER, -1));
        startActivity(edit_book_intent);
    }

    /**
     * toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown; both
     * callers invoke it right after focusing an EditText.
     */
    private void showKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

    }

    /**
     * Inserts a new unchecked task (type "ask", status "false") for this book. For a book with an
     * empty string id, the numeric id is stored as text, so numeric id 7 gives id_book "7". Blank
     * or whitespace-only text shows a toast and keeps the field, while a successful insert clears
     * it.
     */
    private void saveTask() {

        if (getIntent().getStringExtra(EXTRA_BOOK_ID).equals("")) {

            String text = editTextTask.getText().toString();
            String id_book = String.valueOf(getIntent().getIntExtra(EXTRA_ID, -1));
            String status = "false";
            String type = "ask";

            if (text.trim().isEmpty()) {
                Toast.makeText(this, "Insert a text", Toast.LENGTH_SHORT).show();

            } else {
                Task task = new Task(text, id_book, status, type);
                taskViewModel.insert(task);

                editTextTask.setText("");
            }

        } else {

            String text = editTextTask.getText().toString();
            String id_book = getIntent().getStringExtra(EXTRA_BOOK_ID);
            String status = "false";
            String type = "ask";

            if (text.trim().isEmpty()) {
                Toast.makeText(this, "Insert a text", Toast.LENGTH_SHORT).show();

            } else {
                Task task = new Task(text, id_book, status, type);
                taskViewModel.insert(task);

                editTextTask.setText("");
            }
        }
    }

    /**
     * Same as saveTask but inserts a note with type "ext"; notes also start with status "false".
     */
    private void saveNote() {

        if (getIntent().getStringExtra(EXTRA_BOOK_ID).equals("")) {

            String text = editTextNote.getText().toString();
            String id_book = String.valueOf(getIntent().getIntExtra(EXTRA_ID, -1));
            String status = "false";
            String type = "ext";

            if (text.trim().isEmpty()) {
                Toast.makeText(this, "Insert a text", Toast.LENGTH_SHORT).show();

            } else {
                Task task = new Task(text, id_book, status, type);
                taskViewModel.insert(task);

                editTextNote.setText("");
            }

        } else {

            String text = editTextNote.getText().toString();
            String id_book = getIntent().getStringExtra(EXTRA_BOOK_ID);
            String status = "false";
            String type = "ext";

            if (text.trim().isEmpty()) {
                Toast.makeText(this, "Insert a text", Toast.LENGTH_SHORT).show();

            } else {
                Task task = new Task(text, id_book, status, type);
                taskViewModel.insert(task);

                editTextNote.setText("");
            }
        }
    }

    /**
     * Replaces the stored item that has this id with the given fields; the check toggle uses it to
     * write the flipped status.
     */
    private void updateTask(int id, String text, String id_book, String status, String type) {

        Task task = new Task(text,id_book, status, type);
        task.setId(id);
        taskViewModel.update(task);
    }

    /**
     * Long-press feedback: a 500 ms one-shot at default amplitude on API 26 and later, where
     * VibrationEffect exists, and otherwise a 25 ms pulse through the older call.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(25);
        }
    }

    /**
     * Toggles the starred state by rewriting the type: "ext" becomes "extstarred" and "ask"
     * becomes "askstarred", and the starred types return to their plain forms, each with a
     * matching toast. The guards match deleteTask: blank text or id -1 stops with a toast, and
     * other types, such as trashed ones, are left unchanged.
     */
    private void destacados(int idD, String textD, String idbookD, String statusD, String typeCheck) {

        if (typeCheck.equals("ext")){
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if (idD == -1) {
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(
                        textD,
                        idbookD,
                        statusD,
                        "extstarred");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_anadido_destacados), Toast.LENGTH_SHORT).show();
            }
        } else if (typeCheck.equals("ask")){
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if (idD == -1) {
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(
                        textD,
                        idbookD,
                        statusD,
                        "askstarred");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_anadido_destacados), Toast.LENGTH_SHORT).show();
            }
        } else if (typeCheck.equals("extstarred")) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if (idD == -1) {
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(
                        textD,
                        idbookD,
                        statusD,
                        "ext");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_removido_destacados), Toast.LENGTH_SHORT).show();
            }
        } else if (typeCheck.equals("askstarred")) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if (idD == -1) {
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(
                        textD,
                        idbookD,
                        statusD,
                        "ask");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_removido_destacados), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds a new banner sized by getAdSize, makes it the only child of bookBanner, then requests
     * an ad with a default AdRequest.
     */
    private void loadBanner() {

        adView = new AdView(this);
        adView.setAdSize(getAdSize());

        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Clearing first keeps a repeated call from stacking banners in the container.
        bookBanner.removeAllViews();
        bookBanner.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded for an ad.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /**
     * Returns an anchored adaptive banner size for the current orientation whose width in dp
     * matches the container, or the whole screen width when the container has no width yet.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = bookBanner.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp and truncates: a 1080 px width at density 2.75 gives 392.7, which
        // is cut to 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Pasar el tamaño deseado del banner en dp
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


}
