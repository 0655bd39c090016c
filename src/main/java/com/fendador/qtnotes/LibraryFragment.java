/*
 * Shows a library screen of thirty tappable book tiles, each bound to a fixed drawable resource,
 * and puts a NewBookFragment into the activity's R.id.framelayout container, passing that
 * drawable's id as a "cover" string. Once the view exists, onViewCreated installs the toolbar as
 * the action bar with an up arrow and adds a menu whose home item returns to MainFragment. It then
 * wires every tile and registers a back handler that also returns to MainFragment. Both the menu
 * provider and the back callback are tied to the view lifecycle, so they detach when the view is
 * destroyed. All navigation here replaces the container's content without adding a back stack
 * entry.
 */
package com.fendador.qtnotes;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class LibraryFragment extends Fragment {
    /**
     * Argument keys shared by newInstance and onCreate; renaming one without the other leaves the
     * matching field null after creation.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Assigned by whichever tile was tapped last; each click replaces it with a fresh Bundle
     * before handing it to the new fragment.
     */
    Bundle bundle;
    private String mParam1;
    private String mParam2;

    /**
     * The framework recreates fragments through this public no-argument constructor after a
     * configuration change or process death, so it has to stay, and any state must come from
     * arguments rather than constructor parameters.
     */
    public LibraryFragment() {
    }

    /**
     * Factory that stores both strings in the arguments bundle, which the fragment manager keeps
     * across recreation, unlike values passed to a constructor.
     */
    public static LibraryFragment newInstance(String param1, String param2) {
        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor instead of
        // newInstance, so the fields are only read when a bundle exists; a key missing from the
        // bundle also yields null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself; the container is passed only so the root's layout parameters resolve.
        return inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    public void onViewCreated(final android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here and the rest of the setup never runs.
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        androidx.appcompat.widget.Toolbar toolbar = view.findViewById(R.id.custom_toolbar);
        // When the layout has no custom_toolbar, the activity keeps whatever action bar it already
        // had, and the up-arrow setup below applies to that one instead.
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }

        androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar and no toolbar
        // was set, so the icon setup is skipped in that case.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
            // With home-as-up shown, tapping the arrow sends a menu selection with the id
            // android.R.id.home, which the provider below turns into navigation.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Passing the view lifecycle owner removes this provider when the view is destroyed, so
        // recreating the view does not stack a second copy of the menu or its handler.
        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Runs each time the activity rebuilds its options menu, adding the default menu's
                // items alongside those of any other provider.
                menuInflater.inflate(R.menu.default_menu, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Only the home item is consumed; returning false for anything else lets other
                // providers or the activity handle it, including the items inflated above.
                if (menuItem.getItemId() == android.R.id.home) {
                    openMainFragment();
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner());
        // Each of the following blocks looks up one tile by id and uses the result without a null
        // check, so the layout must contain every one of these ids or view creation stops with a
        // NullPointerException.
        LinearLayout book0Button = view.findViewById(R.id.library_book_0);
        book0Button.setOnClickListener(new View.OnClickListener() {
            // The cover is the drawable's integer resource id written as decimal text; an id of
            // 1234 becomes "1234". A reader must parse it back to an int to load the drawable, and
            // the number only matches resources of the same build, since generated ids can shift
            // between builds.
            String cover = String.valueOf(R.drawable.book_i);

            @Override
            public void onClick(View v) {
                // Each click builds a new Bundle, so arguments already handed to an earlier
                // NewBookFragment are not changed when the field is reassigned by a later click.
                bundle = new Bundle();
                // this.cover reads the anonymous listener's own field, so each tile sends its own
                // drawable id under the key "cover".
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                // Arguments must be attached before the transaction adds the fragment;
                // setArguments throws IllegalStateException on a fragment that is added and has
                // saved its state.
                newBookFragment.setArguments(bundle);
                // requireActivity throws IllegalStateException if the click arrives after this
                // fragment has been detached from its activity.
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace removes whatever fragment sits in framelayout, this one included, and
                // adds the new one tagged "newbook"; with no addToBackStack call, the fragment
                // back stack cannot bring the library back.
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                // commit is asynchronous and executes on a later main-thread pass; calling it
                // after the activity has saved its state throws IllegalStateException.
                fragmentTransaction.commit();
            }
        });

        LinearLayout book1Button = view.findViewById(R.id.library_book_1);
        book1Button.setOnClickListener(new View.OnClickListener() {
            // Only the drawable differs from the first tile; the click body is identical in every
            // listener, so a change to this navigation must be repeated in each of them.
            String cover = String.valueOf(R.drawable.book_j);

            @Override
            public void onClick(View v) {
                // Two quick taps before the first transaction executes queue two replaces, and the
                // second NewBookFragment is the one left in the container.
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout book2Button = view.findViewById(R.id.library_book_2);
        book2Button.setOnClickListener(new View.OnClickListener() {
            // The cover text is computed once, when the listener object is created during
            // onViewCreated, not on each click.
            String cover = String.valueOf(R.drawable.book_k);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The container id must exist in the activity's view hierarchy; if it does not,
                // the transaction fails when it executes.
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout book3Button = view.findViewById(R.id.library_book_3);
        book3Button.setOnClickListener(new View.OnClickListener() {
            // R.drawable values are compile-time constants, so this field holds the same text for
            // the whole life of the listener.
            String cover = String.valueOf(R.drawable.book_l);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Every tile uses the same tag "newbook", so a lookup by tag cannot tell which
                // tile opened the fragment; the cover argument is the only data that differs.
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookAButton = view.findViewById(R.id.library_book_a);
        bookAButton.setOnClickListener(new View.OnClickListener() {
            // Tile suffixes and drawable names are not in step: tiles 0 to 3 map to book_i through
            // book_l, and tile a maps to book_m here.
            String cover = String.valueOf(R.drawable.book_m);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookBButton = view.findViewById(R.id.library_book_b);
        bookBButton.setOnClickListener(new View.OnClickListener() {
            // For tiles a through h the drawable letter runs twelve places ahead of the tile
            // letter: b is the second letter, and the fourteenth is n, giving book_n.
            String cover = String.valueOf(R.drawable.book_n);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookCButton = view.findViewById(R.id.library_book_c);
        bookCButton.setOnClickListener(new View.OnClickListener() {
            String cover = String.valueOf(R.drawable.book_o);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookDButton = view.findViewById(R.id.library_book_d);
        bookDButton.setOnClickListener(new View.OnClickListener() {
            // Tile d takes book_p, following the same twelve-letter offset as the tiles before it.
            String cover = String.valueOf(R.drawable.book_p);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookEButton = view.findViewById(R.id.library_book_e);
        bookEButton.setOnClickListener(new View.OnClickListener() {
            String cover = String.valueOf(R.drawable.book_q);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookFButton = view.findViewById(R.id.library_book_f);
        bookFButton.setOnClickListener(new View.OnClickListener() {
            // Tile f continues the offset with book_r.
            String cover = String.valueOf(R.drawable.book_r);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookGButton = view.findViewById(R.id.library_book_g);
        bookGButton.setOnClickListener(new View.OnClickListener() {
            String cover = String.valueOf(R.drawable.book_s);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookHButton = view.findViewById(R.id.library_book_h);
        bookHButton.setOnClickListener(new View.OnClickListener() {
            // Tile h is the last of the offset run, taking book_t.
            String cover = String.valueOf(R.drawable.book_t);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookIButton = view.findViewById(R.id.library_book_i);
        bookIButton.setOnClickListener(new View.OnClickListener() {
            // Tile i uses book_test; the book_* run resumes at tile j with book_u.
            String cover = String.valueOf(R.drawable.book_test);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookJButton = view.findViewById(R.id.library_book_j);
        bookJButton.setOnClickListener(new View.OnClickListener() {
            // Tiles j through o take book_u through book_z in order, so each sits eleven letters
            // ahead of its tile: j is the tenth letter and u the twenty-first.
            String cover = String.valueOf(R.drawable.book_u);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookKButton = view.findViewById(R.id.library_book_k);
        bookKButton.setOnClickListener(new View.OnClickListener() {
            String cover = String.valueOf(R.drawable.book_v);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookLButton = view.findViewById(R.id.library_book_l);
        bookLButton.setOnClickListener(new View.OnClickListener() {
            // Tile l maps to book_w under that eleven-letter offset.
            String cover = String.valueOf(R.drawable.book_w);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookMButton = view.findViewById(R.id.library_book_m);
        bookMButton.setOnClickListener(new View.OnClickListener() {
            String cover = String.valueOf(R.drawable.book_x);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookNButton = view.findViewById(R.id.library_book_n);
        bookNButton.setOnClickListener(new View.OnClickListener() {
            String cover = String.valueOf(R.drawable.book_y);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookOButton = view.findViewById(R.id.library_book_o);
        bookOButton.setOnClickListener(new View.OnClickListener() {
            // Tile o takes book_z, the last book_* drawable assigned to any tile here.
            String cover = String.valueOf(R.drawable.book_z);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookPButton = view.findViewById(R.id.library_book_p);
        bookPButton.setOnClickListener(new View.OnClickListener() {
            // From tile p to the end the covers come from drawables not named book_*, yet they
            // reach NewBookFragment the same way, as an integer id in text form.
            String cover = String.valueOf(R.drawable.btn_checkbox_checked_mtrl);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookQButton = view.findViewById(R.id.library_book_q);
        bookQButton.setOnClickListener(new View.OnClickListener() {
            // Tile q passes this drawable's id like any other; nothing here checks what kind of
            // drawable an id refers to.
            String cover = String.valueOf(R.drawable.btn_checkbox_checked_to_unchecked_mtrl_animation);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookRButton = view.findViewById(R.id.library_book_r);
        bookRButton.setOnClickListener(new View.OnClickListener() {
            String cover = String.valueOf(R.drawable.btn_checkbox_unchecked_mtrl);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookSButton = view.findViewById(R.id.library_book_s);
        bookSButton.setOnClickListener(new View.OnClickListener() {
            // Tile s follows the same pattern as tile q, with its own drawable id.
            String cover = String.valueOf(R.drawable.btn_checkbox_unchecked_to_checked_mtrl_animation);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookTButton = view.findViewById(R.id.library_book_t);
        bookTButton.setOnClickListener(new View.OnClickListener() {
            String cover = String.valueOf(R.drawable.btn_radio_off_mtrl);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookUButton = view.findViewById(R.id.library_book_u);
        bookUButton.setOnClickListener(new View.OnClickListener() {
            // Tile u's id is passed the same way; any change to how covers are encoded must be
            // made in all thirty listeners at once.
            String cover = String.valueOf(R.drawable.btn_radio_on_mtrl);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookVButton = view.findViewById(R.id.library_book_v);
        bookVButton.setOnClickListener(new View.OnClickListener() {
            String cover = String.valueOf(R.drawable.btn_radio_on_to_off_mtrl_animation);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookWButton = view.findViewById(R.id.library_book_w);
        bookWButton.setOnClickListener(new View.OnClickListener() {
            // Tile w passes this drawable's id under the same "cover" key.
            String cover = String.valueOf(R.drawable.common_full_open_on_phone);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookXButton = view.findViewById(R.id.library_book_x);
        bookXButton.setOnClickListener(new View.OnClickListener() {
            String cover = String.valueOf(R.drawable.common_google_signin_btn_icon_dark);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookYButton = view.findViewById(R.id.library_book_y);
        bookYButton.setOnClickListener(new View.OnClickListener() {
            // Tile y passes this drawable's id as text like the others.
            String cover = String.valueOf(R.drawable.common_google_signin_btn_icon_dark_focused);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });

        LinearLayout bookZButton = view.findViewById(R.id.library_book_z);
        bookZButton.setOnClickListener(new View.OnClickListener() {
            // Tile z is the last tile wired; its listener is set up exactly like the first.
            String cover = String.valueOf(R.drawable.common_google_signin_btn_icon_dark_normal);

            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("cover", this.cover);
                NewBookFragment newBookFragment = new NewBookFragment();
                newBookFragment.setArguments(bundle);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, newBookFragment, "newbook");
                fragmentTransaction.commit();
            }
        });


        // Created enabled, so it intercepts back as soon as it is registered, and the activity's
        // default back behavior does not run while this view is started.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back and the toolbar up arrow lead to the same place, so changing where either
                // goes means editing openMainFragment rather than the two handlers.
                openMainFragment();
            }
        };

        // Registered with the view lifecycle owner, the callback is only active while the view is
        // at least started and is dropped when the view is destroyed, leaving the next fragment to
        // handle back itself.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);
    }

    /**
     * Puts a new MainFragment, tagged "main", into the same container, removing this fragment; a
     * fresh instance is built on each call rather than an earlier one being looked up by tag.
     */
    private void openMainFragment() {
        MainFragment mainFragment = new MainFragment();
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.framelayout, mainFragment, "main");
        // Like the tile clicks, this commits asynchronously and throws IllegalStateException if
        // called after the activity has saved its state.
        fragmentTransaction.commit();
    }
}
