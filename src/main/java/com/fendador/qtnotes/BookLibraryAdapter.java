/*
 * Binds Book rows to items inflated from book_library_item, showing each book's title, a cover and
 * a check-circle icon whose visibility follows the book's status, and reports a tap as the Book at
 * that position. setBooks replaces the list and rebinds everything. onCreateViewHolder inflates a
 * holder that looks up its three views and wires the tap handler once, and onBindViewHolder fills
 * it per position. Unlike BookAdapter, it has no long-press callback and picks the cover only from
 * the stored cover id, never from book_id.
 */
package com.fendador.qtnotes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BookLibraryAdapter extends RecyclerView.Adapter<BookLibraryAdapter.BookHolder> {

    /**
     * Empty until setBooks, so nothing is bound before then; afterwards it is the caller's own
     * list.
     */
    private List<Book> books = new ArrayList<>();
    /**
     * May stay null; the tap handler checks for that before calling it.
     */
    private OnItemClickListener listener;

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_library_item, parent, false);
        return new BookHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BookHolder holder, int position) {
        // RecyclerView only binds positions below getItemCount(), so this get stays in range.
        Book currentBook = books.get(position);
        holder.textViewTitle.setText(currentBook.getTitle());

        // These are two separate checks on substrings of status. Containing "active" shows the
        // circle and containing "archived" hides it; a status containing both ends up hidden
        // because the second check runs last. A status containing neither leaves the circle as
        // this holder last had it.
        if(currentBook.getStatus().contains("active")){
            holder.checkCircle.setVisibility(View.VISIBLE);
        }if (currentBook.getStatus().contains("archived")){
            holder.checkCircle.setVisibility(View.INVISIBLE);
        }

        // This uses the same cover-id mapping as BookAdapter, so a stored cover of book_j shows
        // book_1. Any other cover, including the seeded book_a to book_h and book_0 to book_3,
        // falls to the final else and shows book_z.
        if(currentBook.getCover() == R.drawable.book_i){
            holder.bookCover.setImageResource(R.drawable.book_0);
        }else if(currentBook.getCover() == R.drawable.book_j){
            holder.bookCover.setImageResource(R.drawable.book_1);
        }else if(currentBook.getCover() == R.drawable.book_k){
            holder.bookCover.setImageResource(R.drawable.book_2);
        }else if(currentBook.getCover() == R.drawable.book_l){
            holder.bookCover.setImageResource(R.drawable.book_3);
        }else if(currentBook.getCover() == R.drawable.book_m){
            holder.bookCover.setImageResource(R.drawable.book_a);
        }else if(currentBook.getCover() == R.drawable.book_n){
            holder.bookCover.setImageResource(R.drawable.book_b);
        }else if(currentBook.getCover() == R.drawable.book_o){
            holder.bookCover.setImageResource(R.drawable.book_c);
        }else if(currentBook.getCover() == R.drawable.book_p){
            holder.bookCover.setImageResource(R.drawable.book_d);
        }else if(currentBook.getCover() == R.drawable.book_q){
            holder.bookCover.setImageResource(R.drawable.book_e);
        }else if(currentBook.getCover() == R.drawable.book_r){
            holder.bookCover.setImageResource(R.drawable.book_f);
        }else if(currentBook.getCover() == R.drawable.book_s){
            holder.bookCover.setImageResource(R.drawable.book_g);
        }else if(currentBook.getCover() == R.drawable.book_t){
            holder.bookCover.setImageResource(R.drawable.book_h);
        }else if(currentBook.getCover() == R.drawable.book_test){
            holder.bookCover.setImageResource(R.drawable.book_i);
        }else if(currentBook.getCover() == R.drawable.book_u){
            holder.bookCover.setImageResource(R.drawable.book_j);
        }else if(currentBook.getCover() == R.drawable.book_v){
            holder.bookCover.setImageResource(R.drawable.book_k);
        }else if(currentBook.getCover() == R.drawable.book_w){
            holder.bookCover.setImageResource(R.drawable.book_l);
        }else if(currentBook.getCover() == R.drawable.book_x){
            holder.bookCover.setImageResource(R.drawable.book_m);
        }else if(currentBook.getCover() == R.drawable.book_y){
            holder.bookCover.setImageResource(R.drawable.book_n);
        }else if(currentBook.getCover() == R.drawable.book_z){
            holder.bookCover.setImageResource(R.drawable.book_o);
        }else if(currentBook.getCover() == R.drawable.btn_checkbox_checked_mtrl){
            holder.bookCover.setImageResource(R.drawable.book_p);
        }else if(currentBook.getCover() == R.drawable.btn_checkbox_checked_to_unchecked_mtrl_animation){
            holder.bookCover.setImageResource(R.drawable.book_q);
        }else if(currentBook.getCover() == R.drawable.btn_checkbox_unchecked_mtrl){
            holder.bookCover.setImageResource(R.drawable.book_r);
        }else if(currentBook.getCover() == R.drawable.btn_checkbox_unchecked_to_checked_mtrl_animation){
            holder.bookCover.setImageResource(R.drawable.book_s);
        }else if(currentBook.getCover() == R.drawable.btn_radio_off_mtrl){
            holder.bookCover.setImageResource(R.drawable.book_t);
        }else if(currentBook.getCover() == R.drawable.btn_radio_on_mtrl){
            holder.bookCover.setImageResource(R.drawable.book_u);
        }else if(currentBook.getCover() == R.drawable.btn_radio_on_to_off_mtrl_animation){
            holder.bookCover.setImageResource(R.drawable.book_v);
        }else if(currentBook.getCover() == R.drawable.common_full_open_on_phone){
            holder.bookCover.setImageResource(R.drawable.book_w);
        }else if(currentBook.getCover() == R.drawable.common_google_signin_btn_icon_dark){
            holder.bookCover.setImageResource(R.drawable.book_x);
        }else if(currentBook.getCover() == R.drawable.common_google_signin_btn_icon_dark_focused){
            holder.bookCover.setImageResource(R.drawable.book_y);
        }else if(currentBook.getCover() == R.drawable.common_google_signin_btn_icon_dark_normal){
            holder.bookCover.setImageResource(R.drawable.book_z);
        }else{
            // Every branch sets an image, so a recycled holder never keeps the previous book's
            // cover.
            holder.bookCover.setImageResource(R.drawable.book_z);
        }





    }


    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Replaces the list and reports that everything changed, so every visible item, check circle
     * included, is rebound.
     */
    public void setBooks(List<Book> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside the current list.
     */
    public Book getBookAt(int position){
        return books.get(position);
    }

    /**
     * Inner class, so its tap handler reads the adapter's current books and listener at click
     * time.
     */
    class BookHolder extends RecyclerView.ViewHolder{
        private TextView textViewTitle;
        private ImageView checkCircle;
        private ImageView bookCover;

        public BookHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textview_book_title);
            // All three views are found once per holder and reused across binds.
            checkCircle= itemView.findViewById(R.id.check_circle);
            bookCover = itemView.findViewById(R.id.book_cover);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because holders are rebound to other
                    // rows. NO_POSITION means the holder has no current row, and the check avoids
                    // books.get(-1).
                    int position = getAdapterPosition();
                    if(listener != null && position != RecyclerView.NO_POSITION){
                        listener.onItemClick(books.get(position));
                    }
                }
            });
        }
    }

    public interface OnItemClickListener{
        void onItemClick(Book book);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
