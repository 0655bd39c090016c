/*
 * Lists every task from TaskViewModel.getAllTasks() in a RecyclerView and lets the user open,
 * check off, star, copy or trash a task. The LiveData observer set up in onCreate pushes each new
 * list into TaskAdapter and switches between the list and an empty placeholder. Adapter callbacks
 * send taps to EditTask through Intent extras, checkbox taps to updateTask, and long presses to
 * openTaskOptions, whose bottom-sheet buttons call destacados or deleteTask. Each change builds a
 * new Task that carries the original id and passes it to taskViewModel.update, after which the
 * observer redraws the list.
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
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RecentActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before any adapter callback can fire, then used by the observer and by
     * every write helper below.
     */
    private TaskViewModel taskViewModel;

    private RecyclerView recyclerView;
    /**
     * Made visible when an options sheet opens and hidden again only by that dialog's dismiss
     * listener.
     */
    private View backgroundDimmer;
    /**
     * Both clipboard fields are reassigned on every copy click, so nothing depends on their
     * earlier values.
     */
    private ClipboardManager clipboardManager;
    private ClipData clipData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);

        //TOOLBAR

        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //RECYCLER VIEW

        recyclerView = findViewById(R.id.recycler_view_recent_tasks);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);

        final TaskAdapter adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);

        final LinearLayout recyclerEmpty = findViewById(R.id.recent_recycler_empty);

        // ViewModelProviders.of(this) scopes the view model to this activity, so the same instance
        // and its LiveData survive configuration changes.
        taskViewModel = ViewModelProviders.of(this).get(TaskViewModel.class); //OBTENGO EL VIEW MODEL
        taskViewModel.getAllTasks().observe(this, new Observer<List<Task>>() {
            @Override
            public void onChanged(List<Task> tasks) {

                // The list is handed to the adapter before getItemCount is read, so the empty
                // check sees the new data. For example, an empty list shows recyclerEmpty and
                // hides the RecyclerView.
                adapter.setTasks(tasks);

                if(adapter.getItemCount() == 0){
                    recyclerEmpty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerEmpty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        backgroundDimmer = findViewById(R.id.background_dimmer);

        // This is a one-element array so the anonymous click listener can write to it. When it
        // holds 2, the next tap only resets it to 0 and does not open the editor.
        final int[] clickFlag = {0};

        //LONG CLICK LISTENER
        adapter.setOnItemLongClickListener(new TaskAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(Task task) {
                vibrate();

                // The fields are copied into finals because the dialog button listeners in
                // openTaskOptions capture them after this callback returns.
                final int idLongClick = task.getId();
                final String textLongClick = task.getText();
                final String idbookLongClick = task.getId_book();
                final String statusLongClick = task.getStatus();
                final String typeLongClick = task.getType();

                openTaskOptions(idLongClick, textLongClick, idbookLongClick, statusLongClick, typeLongClick);
            }
        });

        //NORMAL CLICK LISTENER
        adapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Task task) {
                if(clickFlag[0] == 2){
                    clickFlag[0] = 0;
                } else {
                    // All five fields are sent so EditTask can rebuild the whole record under the
                    // same id.
                    Intent intent = new Intent(RecentActivity.this, EditTask.class);
                    intent.putExtra(EditTask.EXTRA_TASK_ID, task.getId());
                    intent.putExtra(EditTask.EXTRA_TASK_TEXT, task.getText());
                    intent.putExtra(EditTask.EXTRA_ID_BOOK, task.getId_book());
                    intent.putExtra(EditTask.EXTRA_STATUS, task.getStatus());
                    intent.putExtra(EditTask.EXTRA_TYPE, task.getType());
                    startActivity(intent);
                    clickFlag[0] = 0;
                }
            }
        });

        //CLICK ON CHECKBOX
        adapter.setOnClickCheckListener(new TaskAdapter.OnClickCheckListener() {
            @Override
            public void onClickCheck(Task task) {

                // contains() matches substrings, so type "ask" and "askstarred" both pass and
                // "ext" types are never toggled. For example, status "false" with type
                // "askstarred" is written back with status "true".
                if(task.getStatus().contains("false") && task.getType().contains("ask")){
                    int idD = task.getId();
                    String textD = task.getText();
                    String idbookD = task.getId_book();
                    String statusD = "true";
                    String typeD = task.getType();
                    updateTask(idD, textD, idbookD, statusD, typeD);
                }

                // Both checks read the task passed in, which updateTask never changes because it
                // builds a new Task. So when the first branch runs, this one does not also fire
                // and undo it.
                if(task.getStatus().contains("true") && task.getType().contains("ask")){
                    int idD = task.getId();
                    String textD = task.getText();
                    String idbookD = task.getId_book();
                    String statusD = "false";
                    String typeD = task.getType();
                    updateTask(idD, textD, idbookD, statusD, typeD);
                }
            }
        });
    }

    //TOOLBAR BUTTON LISTENER

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            // android.R.id.home is the up button whose icon was set to ic_arrow_left in onCreate.
            case android.R.id.home:
                //FUNCTION BACK BUTTON
                backClick();
                return true;

        }

        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }


    //TOOLBAR BUTTONS FUNCTIONS

    private void backClick() {
        finish();
    }


    ////FUNCTIONS

    //VIBRATION
    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        //Vibrate for 25 milliseconds
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(25, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            v.vibrate(25);
        }
    }

    //UPDATE TASK

    private void updateTask(int id, String text, String idbook, String status, String type) {
        // The constructor takes no id, so setId puts the original id back. That makes the update
        // replace the existing record instead of describing a new one.
        Task task = new Task(text, idbook, status, type);
        task.setId(id);
        taskViewModel.update(task);
    }

    //OPEN TASK OPTIONS

    private void openTaskOptions(final int id, final String text, final String idbook, final String status, final String type) {
        // Plain "ext" and "ask" tasks get bottomsheet_edit_task, and starred ones get the _2
        // layout. Any other type, such as a trash type, opens no sheet and leaves the dimmer
        // hidden.
        if(type.equals("ext") || type.equals("ask")) {
            // The dimmer is shown before the dialog exists. Only the dismiss listener attached
            // below hides it again.
            backgroundDimmer.setVisibility(View.VISIBLE);
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.bottomsheet_edit_task);

            LinearLayout editTaskButton = dialog.findViewById(R.id.edit_task_edit);
            editTaskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each button cancels the dialog first. Cancelling dismisses it, which fires
                    // the listener that hides the dimmer.
                    dialog.cancel();
                    Intent editIntent = new Intent(RecentActivity.this, EditTask.class);
                    editIntent.putExtra(EditTask.EXTRA_TASK_ID, id);
                    editIntent.putExtra(EditTask.EXTRA_TASK_TEXT, text);
                    editIntent.putExtra(EditTask.EXTRA_ID_BOOK, idbook);
                    editIntent.putExtra(EditTask.EXTRA_STATUS, status);
                    editIntent.putExtra(EditTask.EXTRA_TYPE, type);
                    startActivity(editIntent);
                }
            });

            LinearLayout editTaskStarredButton = dialog.findViewById(R.id.edit_task_starred);
            editTaskStarredButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // destacados chooses whether to star or unstar from the current type.
                    destacados(id, text, idbook, status, type);
                }
            });

            LinearLayout copyTaskTextButton = dialog.findViewById(R.id.edit_task_copy_text);
            copyTaskTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipData = ClipData.newPlainText("text", text);
                    clipboardManager.setPrimaryClip(clipData);
                    // This copy button confirms with a toast. The matching button in the starred
                    // sheet copies without one.
                    Toast.makeText(RecentActivity.this, R.string.toast_copiado, Toast.LENGTH_SHORT).show();
                }
            });

            LinearLayout deleteTaskButton = dialog.findViewById(R.id.edit_task_delete);
            deleteTaskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    deleteTask(id, text, idbook, status, type);
                }
            });

            // The window settings are applied after show(). They turn the fullscreen translucent
            // dialog into a full-width, content-high sheet pinned to the bottom with the
            // DialogAnimation style.
            dialog.show();
            dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setCanceledOnTouchOutside(true);

            // The listener is attached right after show(), in the same call, before any user input
            // can dismiss the sheet.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    backgroundDimmer.setVisibility(View.GONE);
                }
            });

        } else if (type.equals("extstarred") || type.equals("askstarred")){
            backgroundDimmer.setVisibility(View.VISIBLE);
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.bottomsheet_edit_task_2);

            LinearLayout editTaskButton = dialog.findViewById(R.id.edit_task_edit_2);
            editTaskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    Intent editIntent = new Intent(RecentActivity.this, EditTask.class);
                    editIntent.putExtra(EditTask.EXTRA_TASK_ID, id);
                    editIntent.putExtra(EditTask.EXTRA_TASK_TEXT, text);
                    editIntent.putExtra(EditTask.EXTRA_ID_BOOK, idbook);
                    editIntent.putExtra(EditTask.EXTRA_STATUS, status);
                    editIntent.putExtra(EditTask.EXTRA_TYPE, type);
                    startActivity(editIntent);
                }
            });

            LinearLayout editTaskStarredButton = dialog.findViewById(R.id.edit_task_starred_2);
            editTaskStarredButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    destacados(id, text, idbook, status, type);
                }
            });

            LinearLayout copyTaskTextButton = dialog.findViewById(R.id.edit_task_copy_text_2);
            copyTaskTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipData = ClipData.newPlainText("text", text);
                    clipboardManager.setPrimaryClip(clipData);
                }
            });

            LinearLayout deleteTaskButton = dialog.findViewById(R.id.edit_task_delete_2);
            deleteTaskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    deleteTask(id, text, idbook, status, type);
                }
            });

            dialog.show();
            dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    backgroundDimmer.setVisibility(View.GONE);
                }
            });
        }
    }


    //STARRED FUNCTION
    private void destacados(int idD, String textD, String idbookD, String statusD, String typeCheck) {

        if (typeCheck.equals("ext")) {
            // trim() makes whitespace-only text count as blank, so "   " is rejected here.
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if(idD == -1){
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(textD, idbookD, statusD, "extstarred");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_anadido_destacados), Toast.LENGTH_SHORT).show();
            }
        } else if (typeCheck.equals("ask")) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if(idD == -1){
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(textD, idbookD, statusD, "askstarred");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_anadido_destacados), Toast.LENGTH_SHORT).show();
            }
        } else if (typeCheck.equals("extstarred")) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if(idD == -1){
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(textD, idbookD, statusD, "ext");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_removido_destacados), Toast.LENGTH_SHORT).show();
            }
        } else if (typeCheck.equals("askstarred")) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if(idD == -1){
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(textD, idbookD, statusD, "ask");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_removido_destacados), Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Sends a task to the trash by rewriting its type, with the same blank-text and id -1 checks
     * as destacados. Both "ext" and "extstarred" become "exttrash", and both "ask" and
     * "askstarred" become "asktrash", so the starred marker is not carried into the trash type.
     * Other types do nothing.
     */
    private void deleteTask(int idD, String textD, String idbookD, String statusD, String typeCheck) {

        if (typeCheck.equals("ext")) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if (idD == -1) {
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(textD, idbookD, statusD, "exttrash");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();
            }
        } else if (typeCheck.equals("ask")) {
            if (textD.trim().isEmpty()) {
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            } else if (idD == -1) {
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            } else {
                Task task = new Task(textD, idbookD, statusD, "asktrash");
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
                Task task = new Task(textD, idbookD, statusD, "exttrash");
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
                Task task = new Task(textD, idbookD, statusD, "asktrash");
                task.setId(idD);
                taskViewModel.update(task);

                Toast.makeText(this, getString(R.string.toast_papelera), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * The override is empty, so the system back action does not finish this activity. The toolbar
     * up button, through backClick, is the way out.
     */
    @Override
    public void onBackPressed() {
        //BACK BUTTON DISABLED
    }

    /**
     * onResume and onPause only delegate to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
