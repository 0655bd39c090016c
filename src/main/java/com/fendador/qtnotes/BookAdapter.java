/*
 * Binds a list of Book rows to RecyclerView items inflated from book_item, showing each book's
 * title and a cover image, and reports a tap or long press as the Book at that position. setBooks
 * swaps in the list and triggers a full rebind. onCreateViewHolder inflates a holder whose
 * constructor looks up its views and wires both handlers once, and onBindViewHolder fills that
 * holder for each position it is reused for. Holders are inner classes, so at the moment of a
 * click they read the adapter's current books, listener and listenerLong fields, not values
 * captured when the holder was made.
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

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookHolder> {

    /**
     * Starts empty, so getItemCount is 0 and nothing is bound before the first setBooks; after
     * that it is the very list passed to setBooks.
     */
    private List<Book> books = new ArrayList<>();
    /**
     * Either listener may stay null; the handlers check for null first, so taps and long presses
     * do nothing until one is set.
     */
    private OnItemClickListener listener;
    private OnItemLongClickListener listenerLong; //long clic

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself;
        // parent is still passed so book_item's layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, parent, false);
        return new BookHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BookHolder holder, int position) {
        // RecyclerView only binds positions from 0 to getItemCount() - 1, so this get stays within
        // the list.
        Book currentBook = books.get(position);
        holder.textViewTitle.setText(currentBook.getTitle());

        // The cover is picked in two stages, and the first match wins. The stored cover id is
        // compared with a fixed list of drawable ids, each shown as a different book drawable:
        // cover book_i shows book_0 and book_m shows book_a. Only when none matches does book_id
        // pick the drawable of the same letter or digit. A seeded book "a" stored with cover
        // book_a is not in the cover list, so it reaches the book_id checks and shows book_a.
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
        }else if(currentBook.getBook_id().equals("a")){
            holder.bookCover.setImageResource(R.drawable.book_a);
        }else if(currentBook.getBook_id().equals("b")){
            holder.bookCover.setImageResource(R.drawable.book_b);
        }else if(currentBook.getBook_id().equals("c")){
            holder.bookCover.setImageResource(R.drawable.book_c);
        }else if(currentBook.getBook_id().equals("d")){
            holder.bookCover.setImageResource(R.drawable.book_d);
        }else if(currentBook.getBook_id().equals("e")){
            holder.bookCover.setImageResource(R.drawable.book_e);
        }else if(currentBook.getBook_id().equals("f")){
            holder.bookCover.setImageResource(R.drawable.book_f);
        }else if(currentBook.getBook_id().equals("g")){
            holder.bookCover.setImageResource(R.drawable.book_g);
        }else if(currentBook.getBook_id().equals("h")){
            holder.bookCover.setImageResource(R.drawable.book_h);
        }else if(currentBook.getBook_id().equals("i")){
            holder.bookCover.setImageResource(R.drawable.book_i);
        }else if(currentBook.getBook_id().equals("j")){
            holder.bookCover.setImageResource(R.drawable.book_j);
        }else if(currentBook.getBook_id().equals("k")){
            holder.bookCover.setImageResource(R.drawable.book_k);
        }else if(currentBook.getBook_id().equals("l")){
            holder.bookCover.setImageResource(R.drawable.book_l);
        }else if(currentBook.getBook_id().equals("m")){
            holder.bookCover.setImageResource(R.drawable.book_m);
        }else if(currentBook.getBook_id().equals("n")){
            holder.bookCover.setImageResource(R.drawable.book_n);
        }else if(currentBook.getBook_id().equals("o")){
            holder.bookCover.setImageResource(R.drawable.book_o);
        }else if(currentBook.getBook_id().equals("p")){
            holder.bookCover.setImageResource(R.drawable.book_p);
        }else if(currentBook.getBook_id().equals("q")){
            holder.bookCover.setImageResource(R.drawable.book_q);
        }else if(currentBook.getBook_id().equals("r")){
            holder.bookCover.setImageResource(R.drawable.book_r);
        }else if(currentBook.getBook_id().equals("s")){
            holder.bookCover.setImageResource(R.drawable.book_s);
        }else if(currentBook.getBook_id().equals("t")){
            holder.bookCover.setImageResource(R.drawable.book_t);
        }else if(currentBook.getBook_id().equals("u")){
            holder.bookCover.setImageResource(R.drawable.book_u);
        }else if(currentBook.getBook_id().equals("v")){
            holder.bookCover.setImageResource(R.drawable.book_v);
        }else if(currentBook.getBook_id().equals("w")){
            holder.bookCover.setImageResource(R.drawable.book_w);
        }else if(currentBook.getBook_id().equals("x")){
            holder.bookCover.setImageResource(R.drawable.book_x);
        }else if(currentBook.getBook_id().equals("y")){
            holder.bookCover.setImageResource(R.drawable.book_y);
        }else if(currentBook.getBook_id().equals("z")){
            holder.bookCover.setImageResource(R.drawable.book_z);
        }else if(currentBook.getBook_id().equals("0")){
            holder.bookCover.setImageResource(R.drawable.book_0);
        }else if(currentBook.getBook_id().equals("1")){
            holder.bookCover.setImageResource(R.drawable.book_1);
        }else if(currentBook.getBook_id().equals("2")){
            holder.bookCover.setImageResource(R.drawable.book_2);
        }else if(currentBook.getBook_id().equals("3")){
            holder.bookCover.setImageResource(R.drawable.book_3);
        }else{
            // Neither the cover nor book_id matches: a recycled holder must not keep the cover of
            // the book it showed before.
            holder.bookCover.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        // RecyclerView uses this count to limit the positions it asks onBindViewHolder to bind.
        return books.size();
    }

    /**
     * Replaces the whole list and reports that everything changed, so every visible item is
     * rebound; no per-item change animation runs because no specific positions are reported.
     */
    public void setBooks(List<Book> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public Book getBookAt(int position){
        return books.get(position);
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter; that is how the handlers reach
     * books and both listeners.
     */
    class BookHolder extends RecyclerView.ViewHolder{
        private TextView textViewTitle;
        private ImageView bookCover;

        public BookHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder rather than on every bind, because each holder
            // is reused for many positions.
            textViewTitle = itemView.findViewById(R.id.textview_book_title);
            bookCover = itemView.findViewById(R.id.book_cover);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the holder may have been rebound
                    // to another row since it was created. It is NO_POSITION while the holder has
                    // no current position, for example after notifyDataSetChanged and before the
                    // next layout, and the check avoids calling books.get(-1).
                    int position = getAdapterPosition();
                    if(listener != null && position != RecyclerView.NO_POSITION){
                        listener.onItemClick(books.get(position));
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    // Uses the same position rule as the tap handler, but calls listenerLong.
                    if(listenerLong != null && position != RecyclerView.NO_POSITION){

                        listenerLong.onItemLongClick(books.get(position));
                    }


                    // Returning false leaves the long press unconsumed, so Android also runs the
                    // ordinary click handler when the finger lifts. A long press on an item
                    // therefore calls onItemLongClick and then onItemClick.
                    return false;
                }

            });
        }
    }

    /**
     * Receives the Book at the tapped position, so callers never deal with adapter positions.
     */
    public interface OnItemClickListener{
        void onItemClick(Book book);
    }

    /**
     * Replaces any earlier listener; passing null turns taps off again.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
    /**
     * Called with the Book under a long press; it returns nothing, so it has no say in whether the
     * press is consumed.
     */
    public interface OnItemLongClickListener{
        void onItemLongClick(Book book);
    }

    /**
     * Replaces any earlier long-press listener; null disables the callback.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listenerLong){
        this.listenerLong = listenerLong;
    }
}
