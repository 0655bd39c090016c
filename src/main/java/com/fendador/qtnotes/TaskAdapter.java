/*
 * Binds a list of Task objects to rows that show either a plain text view or a checkbox, depending
 * on the task's type string. A 'true' status strikes through and checks the checkbox, and starred
 * types also show a star icon. The holders forward row taps, long presses and checkbox taps to
 * three optional listeners. Each listener receives the task at the holder's current adapter
 * position, read at event time. setTasks replaces the whole list and redraws every row.
 */
package com.fendador.qtnotes;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskHolder> {
    /**
     * Starts empty so getItemCount is 0 before the first setTasks. After that it holds the
     * caller's own list reference.
     */
    private List<Task> tasks = new ArrayList<>();
    private OnItemClickListener listener;
    private OnItemLongClickListener listenerLong;
    private OnClickCheckListener checkListener;

    private ItemTouchHelper mTouchHelper;

    @NonNull
    @Override
    public TaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_item,
                                                                         parent, false);
        return new TaskHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull TaskHolder holder, int position) {
        // Holders are recycled, so each branch below sets every view it uses explicitly instead of
        // relying on defaults from inflation.
        Task currentTask = tasks.get(position);
        // Both views receive the text so that whichever one the branches leave visible shows it.
        holder.textViewTitle.setText(currentTask.getText());
        holder.taskCheckBox.setText(currentTask.getText());

        // 'ext'
        if (currentTask.getType().equals("ext") && currentTask.getStatus().equals("false")) {
            holder.taskCheckBox.setVisibility(View.GONE);
            holder.textViewTitle.setVisibility(View.VISIBLE);
            holder.starIcon.setVisibility(View.GONE);
        }
        if (currentTask.getType().equals("ext") && currentTask.getStatus().equals("true")) {
            holder.taskCheckBox.setVisibility(View.GONE);
            holder.textViewTitle.setVisibility(View.VISIBLE);
            holder.starIcon.setVisibility(View.GONE);
        }

        //'ask'
        if (currentTask.getType().equals("ask") && currentTask.getStatus().equals("false")) {
            holder.textViewTitle.setVisibility(View.GONE);
            holder.taskCheckBox.setVisibility(View.VISIBLE);
            holder.taskCheckBox.setPaintFlags(holder.taskCheckBox.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.taskCheckBox.setChecked(false);
            holder.starIcon.setVisibility(View.GONE);
        }
        // OR sets the strike-through bit while keeping the other paint flags, and the box is
        // checked to match the 'true' status.
        if (currentTask.getType().equals("ask") && currentTask.getStatus().equals("true")) {
            holder.textViewTitle.setVisibility(View.GONE);
            holder.taskCheckBox.setVisibility(View.VISIBLE);
            holder.taskCheckBox.setPaintFlags(holder.taskCheckBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.taskCheckBox.setChecked(true);
            holder.starIcon.setVisibility(View.GONE);
        }

        // 'exttrash'
        if (currentTask.getType().equals("exttrash") && currentTask.getStatus().equals("false")) {
            holder.taskCheckBox.setVisibility(View.GONE);
            holder.textViewTitle.setVisibility(View.VISIBLE);
            holder.starIcon.setVisibility(View.GONE);
        }
        if (currentTask.getType().equals("exttrash") && currentTask.getStatus().equals("true")) {
            holder.taskCheckBox.setVisibility(View.GONE);
            holder.textViewTitle.setVisibility(View.VISIBLE);
            holder.starIcon.setVisibility(View.GONE);
        }

         //'asktrash'
        if (currentTask.getType().equals("asktrash") && currentTask.getStatus().equals("false")) {
            holder.textViewTitle.setVisibility(View.GONE);
            holder.taskCheckBox.setVisibility(View.VISIBLE);
            holder.taskCheckBox.setPaintFlags(holder.taskCheckBox.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.taskCheckBox.setChecked(false);
            holder.starIcon.setVisibility(View.GONE);
        }
        if (currentTask.getType().equals("asktrash") && currentTask.getStatus().equals("true")) {
            holder.textViewTitle.setVisibility(View.GONE);
            holder.taskCheckBox.setVisibility(View.VISIBLE);
            holder.taskCheckBox.setPaintFlags(holder.taskCheckBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.taskCheckBox.setChecked(true);
            holder.starIcon.setVisibility(View.GONE);
        }

        // 'extstarred'
        if (currentTask.getType().equals("extstarred") && currentTask.getStatus().equals("false")) {
            holder.taskCheckBox.setVisibility(View.GONE);
            holder.textViewTitle.setVisibility(View.VISIBLE);
            holder.starIcon.setVisibility(View.VISIBLE);
        }
        if (currentTask.getType().equals("extstarred") && currentTask.getStatus().equals("true")) {
            holder.taskCheckBox.setVisibility(View.GONE);
            holder.textViewTitle.setVisibility(View.VISIBLE);
            holder.starIcon.setVisibility(View.VISIBLE);
        }

        // 'askstarred'
        if (currentTask.getType().equals("askstarred") && currentTask.getStatus().equals("false")) {
            holder.textViewTitle.setVisibility(View.GONE);
            holder.taskCheckBox.setVisibility(View.VISIBLE);
            holder.taskCheckBox.setPaintFlags(holder.taskCheckBox.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.taskCheckBox.setChecked(false);
            holder.starIcon.setVisibility(View.VISIBLE);
        }
        if (currentTask.getType().equals("askstarred") && currentTask.getStatus().equals("true")) {
            holder.textViewTitle.setVisibility(View.GONE);
            holder.taskCheckBox.setVisibility(View.VISIBLE);
            holder.taskCheckBox.setPaintFlags(holder.taskCheckBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.taskCheckBox.setChecked(true);
            holder.starIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * notifyDataSetChanged rebinds every visible row without item animations. The passed list is
     * kept as is, so later changes the caller makes show up on the next bind.
     */
    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    /**
     * Positions outside 0..size-1 make the list lookup throw.
     */
    public Task getTaskAt(int position) {
        return tasks.get(position);
    }

    /**
     * An inner, non-static class, so the click handlers can reach the adapter's task list and
     * listeners.
     */
    class TaskHolder extends RecyclerView.ViewHolder {
        private TextView textViewTitle;
        private CheckBox taskCheckBox;
        private ImageView starIcon;

        public TaskHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textview_task_title);
            taskCheckBox = itemView.findViewById(R.id.task_checkbox);
            // setPadding takes raw pixels. The negative top value shifts the checkbox text upward.
            taskCheckBox.setPadding(16, -6, 0, 0);
            starIcon = itemView.findViewById(R.id.starred_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is looked up at click time so the task matches the current
                    // list. NO_POSITION appears while the row is being removed or laid out, and
                    // the guard keeps -1 from reaching tasks.get.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(tasks.get(position));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The same position guard as the row click applies here.
                    int position = getAdapterPosition();
                    if (listenerLong != null && position != RecyclerView.NO_POSITION) {
                        listenerLong.onItemLongClick(tasks.get(position));
                    }
                    // With a listener the long press is consumed, so lifting the finger does not
                    // also click the row.
                    return listenerLong != null;
                }
            });
            // The checkbox handles its own taps, so they do not reach the row click listener. The
            // checked state it toggles is reset from the task's status on the next bind.
            taskCheckBox.setOnClickListener(new View.OnClickListener() { // Listener para la casilla de verificación
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (checkListener != null && position != RecyclerView.NO_POSITION) {
                        checkListener.onClickCheck(tasks.get(position));
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Task task);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Task task);
    }

    public interface OnClickCheckListener {
        void onClickCheck(Task task);
    }

    /**
     * Each kind holds one listener. A new call replaces the previous one, and null turns that
     * event off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listenerLong) {
        this.listenerLong = listenerLong;
    }

    public void setOnClickCheckListener(OnClickCheckListener checkListener) {
        this.checkListener = checkListener;
    }
}
