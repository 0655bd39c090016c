/*
 * Runs the screen for editing one task whose data arrives entirely as Intent extras. The editor
 * shows the stored text, the toolbar offers save, an options sheet and a close button, and a
 * banner ad fills editBanner. Every change (save, star toggle, move to trash) rebuilds a Task from
 * the extras with the same id. It changes either the text or the type string, passes the Task to
 * TaskViewModel.update and then finishes. The type string carries the task's state: ext and ask
 * are plain, a "starred" suffix marks a starred task and a "trash" suffix marks a trashed one.
 * Each method re-reads the launching Intent, so the caller must supply the id, text, book id,
 * status and type.
 */
package com.fendador.qtnotes;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class EditTask extends AppCompatActivity {

    /**
     * Keys for the Intent extras this screen reads. EXTRA_TASK_ID is read as an int and the other
     * four as strings.
     */
    public static final String EXTRA_ID_BOOK =
            "com.example.cutebooks.EXTRA_ID_BOOK";
    public static final String EXTRA_TASK_ID =
            "com.example.cutebooks.EXTRA_TASK_ID";
    public static final String EXTRA_TASK_TEXT =
            "com.example.cutebooks.EXTRA_TASK_TEXT";
    public static final String EXTRA_STATUS =
            "com.example.cutebooks.EXTRA_STATUS";
    public static final String EXTRA_TYPE =
            "com.example.cutebooks.EXTRA_TYPE";

    /**
     * Only updateTask reads this editor's current content. Star, delete and copy all use
     * EXTRA_TASK_TEXT from the Intent instead.
     */
    private EditText editTaskText;
    /**
     * Assigned inside the copy handlers when the user picks copy, not in onCreate.
     */
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    /**
     * Obtained in onCreate. Every write this screen makes goes through its update method.
     */
    private TaskViewModel taskViewModel;
    /**
     * Made visible just before an options dialog opens and hidden again by that dialog's dismiss
     * listener.
     */
    private View backgroundDimmer;
    /**
     * Container that loadBanner clears and fills with adView. getAdSize also reads its width.
     */
    private FrameLayout editBanner;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);

        // Must be looked up before loadBanner runs, because loadBanner adds the ad to this
        // container and measures its width.
        editBanner = findViewById(R.id.edit_banner);
        loadBanner();

        //Light status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        //View toolbar
        setTitle("");
        // Installing the toolbar as the action bar routes its menu items and home button through
        // onCreateOptionsMenu and onOptionsItemSelected.
        Toolbar mToolBar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar is non-null once setSupportActionBar has run. The home button shows
        // a close icon and arrives as android.R.id.home.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //ViewModel
        taskViewModel = ViewModelProviders.of(this).get(TaskViewModel.class);

        //Editor
        editTaskText = findViewById(R.id.edit_task_text);

        //Get data of intent and put them to widgets
        Intent intent = getIntent();
        // Prefills the editor with the stored text, and the focus request places the cursor in it.
        editTaskText.setText(intent.getStringExtra(EXTRA_TASK_TEXT));
        editTaskText.requestFocus();

        // Looked up here because openTaskOptions toggles its visibility around each dialog.
        backgroundDimmer = findViewById(R.id.background_dimmer);

    }

    /**
     * Saves an edit by taking the editor's current text and copying book id, status and type
     * unchanged from the Intent. It builds a Task with the original id, hands it to the view model
     * and closes. Either rejection leaves the screen open so the user can correct it.
     */
    private void updateTask(){
        String task = editTaskText.getText().toString();
        String idBook = getIntent().getStringExtra(EXTRA_ID_BOOK);
        String status = getIntent().getStringExtra(EXTRA_STATUS);
        String type = getIntent().getStringExtra(EXTRA_TYPE);

        // Whitespace-only input such as "   " trims to "" and is refused with a toast before
        // anything is written.
        if(task.trim().isEmpty()){
            Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
            return;
        }

        // -1 is the default when the extra is absent, so it stands for a missing id. A task whose
        // real id is -1 would be refused the same way.
        int id = getIntent().getIntExtra(EXTRA_TASK_ID, -1);

        if(id == -1){
            Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
            return;
        }

        // The four-argument constructor takes no id, so the Intent's id is attached afterwards.
        Task taskLocal = new Task(task, idBook, status, type);
        taskLocal.setId(id);

        taskViewModel.update(taskLocal);

        Toast.makeText(this, R.string.toast_actualizado, Toast.LENGTH_SHORT).show();
        finish();


    }

    /**
     * Moves the task to trash by rewriting only its type: ext and extstarred become exttrash,
     * while ask and askstarred become asktrash. Text, book id and status come from the Intent, so
     * unsaved editor changes are not kept. Each branch repeats the empty-text and id checks from
     * updateTask.
     */
    private void deleteTask(){

        // The type extra must be present, because a null type throws NullPointerException at the
        // first equals call.
        String type = getIntent().getStringExtra(EXTRA_TYPE);

        if(type.equals("ext")){

            String task = getIntent().getStringExtra(EXTRA_TASK_TEXT);
            String idBook = getIntent().getStringExtra(EXTRA_ID_BOOK);
            String status = getIntent().getStringExtra(EXTRA_STATUS);
            String typeNew = "exttrash";

            if(task.trim().isEmpty()){
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
                return;
            }

            int id = getIntent().getIntExtra(EXTRA_TASK_ID, -1);

            if(id == -1){
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task taskLocal = new Task(task, idBook, status, typeNew);
            taskLocal.setId(id);

            taskViewModel.update(taskLocal);

            // finish only schedules the activity to close, so the toast built afterwards still
            // appears.
            finish();
            Toast.makeText(this, getString(R.string.toast_papelera),
                    Toast.LENGTH_SHORT).show();

        } else if (type.equals("ask")){

            String task = getIntent().getStringExtra(EXTRA_TASK_TEXT);
            String idBook = getIntent().getStringExtra(EXTRA_ID_BOOK);
            String status = getIntent().getStringExtra(EXTRA_STATUS);
            String typeNew = "asktrash";

            if(task.trim().isEmpty()){
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
                return;
            }

            int id = getIntent().getIntExtra(EXTRA_TASK_ID, -1);

            if(id == -1){
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task taskLocal = new Task(task, idBook, status, typeNew);
            taskLocal.setId(id);

            taskViewModel.update(taskLocal);

            finish();
            Toast.makeText(this, getString(R.string.toast_papelera),
                    Toast.LENGTH_SHORT).show();

        } else if (type.equals("extstarred")){

            String task = getIntent().getStringExtra(EXTRA_TASK_TEXT);
            String idBook = getIntent().getStringExtra(EXTRA_ID_BOOK);
            String status = getIntent().getStringExtra(EXTRA_STATUS);
            // The star is not kept in trash: a starred ext task gets the same exttrash type as a
            // plain one.
            String typeNew = "exttrash";

            if(task.trim().isEmpty()){
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
                return;
            }

            int id = getIntent().getIntExtra(EXTRA_TASK_ID, -1);

            if(id == -1){
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task taskLocal = new Task(task, idBook, status, typeNew);
            taskLocal.setId(id);

            taskViewModel.update(taskLocal);

            finish();
            Toast.makeText(this, getString(R.string.toast_papelera),
                    Toast.LENGTH_SHORT).show();

        } else if (type.equals("askstarred")){

            String task = getIntent().getStringExtra(EXTRA_TASK_TEXT);
            String idBook = getIntent().getStringExtra(EXTRA_ID_BOOK);
            String status = getIntent().getStringExtra(EXTRA_STATUS);
            // Likewise, a starred ask task is trashed as plain asktrash.
            String typeNew = "asktrash";

            if(task.trim().isEmpty()){
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
                return;
            }

            int id = getIntent().getIntExtra(EXTRA_TASK_ID, -1);

            if(id == -1){
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task taskLocal = new Task(task, idBook, status, typeNew);
            taskLocal.setId(id);

            taskViewModel.update(taskLocal);

            finish();
            Toast.makeText(this, getString(R.string.toast_papelera),
                    Toast.LENGTH_SHORT).show();

        } else {
            // Any other type, for example one already in trash, changes nothing and only shows a
            // toast.
            Toast.makeText(this, "else", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the save and options items that onOptionsItemSelected dispatches on.
        getMenuInflater().inflate(R.menu.edit_task_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // save writes the editor text, edit_options opens the sheet, and home (the close icon)
        // leaves. Any other id falls through to the default handling.
        switch (item.getItemId()){
            case R.id.save:
                updateTask();
                return true;
            case R.id.edit_options:
                openTaskOptions();
                return true;
            case android.R.id.home:
                backClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Closes without writing, so any text typed into the editor is dropped.
     */
    private void backClick(){
        finish();
    }

    /**
     * Shows a bottom-anchored option sheet only for plain or starred types; any other type, such
     * as a trash type, gets no sheet. The two branches differ only in layout and view ids, and in
     * the second branch starredTask removes the star instead of adding it.
     */
    private void openTaskOptions(){

        String type = getIntent().getStringExtra(EXTRA_TYPE);

        if(type.equals("ext") || type.equals("ask")){
            // The dimmer goes up before the dialog opens and comes down in the dismiss listener,
            // so it stays visible exactly while the sheet is open.
            backgroundDimmer.setVisibility(View.VISIBLE);
            // A full-screen translucent theme with no title, which the window settings after
            // show() narrow to a bottom strip.
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.bottomsheet_edit_task);


            LinearLayout edit = dialog.findViewById(R.id.edit_task_edit);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();

                }
            });
            // The edit row is hidden, and its handler would only close the sheet.
            edit.setVisibility(View.GONE);

            LinearLayout starred = dialog.findViewById(R.id.edit_task_starred);
            starred.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel dismisses the sheet first, so the dismiss listener hides the dimmer
                    // before starredTask finishes the activity.
                    dialog.cancel();
                    starredTask();
                }
            });

            LinearLayout copyText = dialog.findViewById(R.id.edit_task_copy_text);
            copyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    // Copies the stored text from the Intent, not what is currently in the editor.
                    // "text" below is only the clip's label.
                    String text = getIntent().getStringExtra(EXTRA_TASK_TEXT);
                    //copy text to clipboard
                    clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipData = ClipData.newPlainText("text", text);
                    clipboardManager.setPrimaryClip(clipData);

                    Toast.makeText(EditTask.this, getString(R.string.toast_copiado) ,
                            Toast.LENGTH_SHORT).show();
                }
            });

            LinearLayout delete = dialog.findViewById(R.id.edit_task_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    // Closes the sheet, then moves the task to trash through deleteTask.
                    deleteTask();
                }
            });

            dialog.show();

            Window window = dialog.getWindow();
            // Full width with content height, plus a transparent background, makes the dialog look
            // like a sheet along the screen's bottom edge.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // getAttributes returns the window's own params object, so the animation set on it is
            // pushed to the window by the setGravity call that follows.
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.BOTTOM);


            // Touching outside also cancels the dialog, which passes through the same dismiss
            // listener and clears the dimmer.
            dialog.setCanceledOnTouchOutside(true);

            // Every way the sheet closes (an option click, a touch outside) ends here, so this is
            // the single place the dimmer is hidden.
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
            // The starred variant uses a second layout whose view ids end in _2. Its handlers
            // match the first branch.
            dialog.setContentView(R.layout.bottomsheet_edit_task_2);

            LinearLayout edit = dialog.findViewById(R.id.edit_task_edit_2);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();

                }
            });
            edit.setVisibility(View.GONE);

            LinearLayout starred = dialog.findViewById(R.id.edit_task_starred_2);
            starred.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    starredTask();
                }
            });

            LinearLayout copyText = dialog.findViewById(R.id.edit_task_copy_text_2);
            copyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    String text = getIntent().getStringExtra(EXTRA_TASK_TEXT);
                    //copy text to clipboard
                    clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipData = ClipData.newPlainText("text", text);
                    clipboardManager.setPrimaryClip(clipData);

                    Toast.makeText(EditTask.this, getString(R.string.toast_copiado) ,
                            Toast.LENGTH_SHORT).show();
                }
            });

            LinearLayout delete = dialog.findViewById(R.id.edit_task_delete_2);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    deleteTask();
                }
            });

            dialog.show();

            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.windowAnimations = R.style.DialogAnimation;
            window.setGravity(Gravity.BOTTOM);


            dialog.setCanceledOnTouchOutside(true);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    backgroundDimmer.setVisibility(View.GONE);
                }
            });
        }


    }

    /**
     * Toggles the star by rewriting the type: ext and extstarred swap, as do ask and askstarred,
     * each with a toast for adding or removing. As in deleteTask, text, book id and status come
     * from the Intent. A type outside these four leaves the task unchanged and the activity open.
     */
    private void starredTask(){
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        if(type.equals("ext")){

            String task = getIntent().getStringExtra(EXTRA_TASK_TEXT);
            String idBook = getIntent().getStringExtra(EXTRA_ID_BOOK);
            String status = getIntent().getStringExtra(EXTRA_STATUS);
            String typeNew = "extstarred";

            if(task.trim().isEmpty()){
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
                return;
            }

            int id = getIntent().getIntExtra(EXTRA_TASK_ID, -1);

            if(id == -1){
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task taskLocal = new Task(task, idBook, status, typeNew);
            taskLocal.setId(id);

            taskViewModel.update(taskLocal);

            Toast.makeText(this, getString(R.string.toast_anadido_destacados), Toast.LENGTH_SHORT).show();
            finish();

        } else if(type.equals("ask")) {

            String task = getIntent().getStringExtra(EXTRA_TASK_TEXT);
            String idBook = getIntent().getStringExtra(EXTRA_ID_BOOK);
            String status = getIntent().getStringExtra(EXTRA_STATUS);
            String typeNew = "askstarred";

            if(task.trim().isEmpty()){
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
                return;
            }

            int id = getIntent().getIntExtra(EXTRA_TASK_ID, -1);

            if(id == -1){
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task taskLocal = new Task(task, idBook, status, typeNew);
            taskLocal.setId(id);

            taskViewModel.update(taskLocal);

            Toast.makeText(this, getString(R.string.toast_anadido_destacados), Toast.LENGTH_SHORT).show();
            finish();

        } else if (type.equals("extstarred")){

            String task = getIntent().getStringExtra(EXTRA_TASK_TEXT);
            String idBook = getIntent().getStringExtra(EXTRA_ID_BOOK);
            String status = getIntent().getStringExtra(EXTRA_STATUS);
            // Removing the star returns the task to its plain type rather than to any other state.
            String typeNew = "ext";

            if(task.trim().isEmpty()){
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
                return;
            }

            int id = getIntent().getIntExtra(EXTRA_TASK_ID, -1);

            if(id == -1){
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task taskLocal = new Task(task, idBook, status, typeNew);
            taskLocal.setId(id);

            taskViewModel.update(taskLocal);

            Toast.makeText(this, getString(R.string.toast_removido_destacados), Toast.LENGTH_SHORT).show();
            finish();

        } else if (type.equals("askstarred")){

            String task = getIntent().getStringExtra(EXTRA_TASK_TEXT);
            String idBook = getIntent().getStringExtra(EXTRA_ID_BOOK);
            String status = getIntent().getStringExtra(EXTRA_STATUS);
            String typeNew = "ask";

            if(task.trim().isEmpty()){
                Toast.makeText(this, "Insert text", Toast.LENGTH_SHORT).show();
                return;
            }

            int id = getIntent().getIntExtra(EXTRA_TASK_ID, -1);

            if(id == -1){
                Toast.makeText(this, "Error ID", Toast.LENGTH_SHORT).show();
                return;
            }

            Task taskLocal = new Task(task, idBook, status, typeNew);
            taskLocal.setId(id);

            taskViewModel.update(taskLocal);

            Toast.makeText(this, getString(R.string.toast_removido_destacados), Toast.LENGTH_SHORT).show();
            finish();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Because super is not called, the system back key does not close this screen. The close icon,
     * save, star or delete are the ways out.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * toggleSoftInput flips the keyboard's state: it shows the keyboard if hidden and hides it if
     * shown.
     */
    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
    }

    /**
     * Makes the same toggle call as showKeyboard, so its effect depends on whether the keyboard is
     * currently up.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
    }

    /**
     * Builds an AdView sized by getAdSize, puts it in editBanner and starts an asynchronous load.
     * The listener attached afterwards takes no action in any callback.
     */
    private void loadBanner(){
        //Create adView
        adView = new AdView(this);
        //Set the adSize
        adView.setAdSize(getAdSize());
        //This is the ad unit id for the banner ads
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Clearing first keeps a repeated call from stacking a second banner in the container.
        editBanner.removeAllViews();
        editBanner.addView(adView);

        //Create an ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        //Start loading the ad in the background
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdImpression() {

            }
        });
    }


    /**
     * Converts a pixel width to density-independent pixels by dividing by the screen density and
     * truncating. loadBanner runs in onCreate before layout, so the container width is usually 0
     * and the full screen width is used instead. For example, 1080 px at density 2.75 gives 392.7,
     * which truncates to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = editBanner.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        // Returns an anchored adaptive banner size for that width in the current orientation, with
        // the height chosen by the ads library.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
