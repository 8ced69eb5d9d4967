/*
 * Shows a forum module's account screen as two cards: one with account actions such as sign in,
 * sign up, messages, conversations, profile and sign out, and one with forum actions such as
 * people and statistics. When the activity is created, the fragment reads the module id from its
 * arguments, looks up the ForumModule, hides both card views and starts LoadCardsTask. That task
 * loads the forum config and the user only where they are absent, then builds fresh cards, shows
 * them, invalidates the menu and fades out the progress bar. Which rows appear depends on the
 * module's sign-in state and config flags when the cards are built, so each load rebuilds them.
 * Row handlers open other forum activities with the module id as an extra, and the options menu
 * adds refresh and, when allowed, a search view whose submitted query opens the search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.forum.BaseFragment;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.context.ApplicationContext;
import com.delivery.manaus.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SearchView listener for query submit and close; both listeners are attached in
 * onCreateOptionsMenu, and only when search is shown.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{

    /**
     * Application-wide object assigned in onCreate; it supplies the theme, forum manager and
     * credential store read by every part of this fragment, including the inner cards, headers and
     * tasks.
     */
    protected ApplicationContext appContext;

    // UI
    private CardViewNative accountCard;
    /**
     * This view and accountCard are looked up in onActivityCreated and kept hidden until
     * LoadCardsTask has put a card into each.
     */
    private CardViewNative forumCard;
    private SearchView searchView;
    /**
     * Stays null until the options menu has been created; onQueryTextSubmit collapses it, which
     * works because a query can only be submitted from the SearchView taken from this item.
     */
    protected MenuItem searchItem = null;

    // Fields
    protected long moduleId;
    /**
     * Most recent LoadCardsTask; the refresh item starts a new load only when this is null or its
     * status is FINISHED, while onActivityCreated and onActivityResult replace it without that
     * check.
     */
    private LoadCardsTask loadTask;
    /**
     * ForumModule for moduleId, fetched once in onActivityCreated; its config and user fields are
     * filled by LoadCardsTask and then read by the card builders, the menu setup and the sign-out
     * dialog.
     */
    private ForumModule account;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment at all.
        setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext; it is set here
        // because onCreateView reads the theme from it right afterwards.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view;
        // The layout follows the theme: the exact string DARK picks the dark layout and any other
        // value the light one. Both must contain a ProgressBar with id progress, which the load
        // task shows and then fades out.
        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
        {
            // A null parent means the inflated root gets no layout params from the container.
            view = inflater.inflate(R.layout.forum_account_dark, null);
        }
        else
        {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The fragment must be created with an arguments bundle holding ARG_MODULE_ID as a long; a
        // missing key reads as 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = appContext.forumManager.getModule(moduleId);

        // The card views are found through the activity, so they must be in the activity's view
        // hierarchy, which includes this fragment's view once it is attached.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until LoadCardsTask has built their contents, so a half-filled
        // card is never shown.
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // The first load starts here rather than in onCreate because it needs account and both
        // card views found above.
        loadTask = new LoadCardsTask();
        loadTask.execute(new Void[0]);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu resource must provide items with ids menu_refresh and menu_search, both looked
        // up below.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Any exception in the menu setup is logged and swallowed, so a menu problem leaves the
        // inflated menu in place instead of failing the fragment.
        try
        {
            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            // Search is offered only when the module allows guest search or the user is signed in,
            // and only inside MainActivity. After each card load the menu is invalidated, so this
            // test runs again with the newly loaded sign-in state.
            if ((account.isGuestSearchAllowed() || account.isSignedIn()) && (getActivity() instanceof MainActivity))
            {
                searchItem.setVisible(true);
                // Associate searchable configuration with the SearchView
                searchView = (SearchView) searchItem.getActionView();
                // Errors in configuring the search view are logged here on their own, so the icon
                // step below still runs.
                try
                {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));

                    // getSearchableInfo returns null when the host activity declares no searchable
                    // configuration; the SearchView then works without one and submits still reach
                    // onQueryTextSubmit.
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null)
                    {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                }
                catch (Exception ex)
                {
                    ErrorLogger.log(ex);
                }

                // set icon
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE)
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                }
                else
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
            else
            {
                // search not supported
                searchItem.setVisible(false);
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.menu_refresh:
                // A tap on refresh while a load is still running starts nothing; a new task starts
                // only when there is none yet or the last one is FINISHED.
                if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED)
                {
                    loadTask = new LoadCardsTask();
                    loadTask.execute(new Void[0]);
                }
                break;
            default:
                break;
        }

        // Every item, refresh included, is passed on to the superclass, and its result is what
        // gets returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the given progress bar to GONE when its fade-out animation ends, so it stops taking up
     * layout space; start and repeat events are ignored.
     */
    final class ProgressAnimationListener implements Animation.AnimationListener
    {

        private ProgressBar progressBar;

        public ProgressAnimationListener(ProgressBar progressBar)
        {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation paramAnimation)
        {

        }

        @Override
        public void onAnimationRepeat(Animation paramAnimation)
        {

        }

        @Override
        public void onAnimationEnd(Animation paramAnimation)
        {
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * loadInBackground returns loadData's Boolean, and onLoaded rebuilds both cards whatever that
     * result is, from whatever config and user account holds at that point. onPreExecute shows the
     * progress bar so the fade in onLoaded has something to hide.
     */
    private final class LoadCardsTask extends BaseAsyncTask
    {

        @Override
        protected void onLoaded(Object result)
        {
            // All UI work is skipped if the fragment was detached during the load, because
            // getString, getActivity and getView need an attached fragment.
            if (isAdded())
            {
                // Create a Card
                ForumAccountCard card = new ForumAccountCard(appContext);
                card.w();
                // A card view with no card yet gets the new card set on it; on later loads, such
                // as a refresh, the new card goes through the view's a method instead.
                if (accountCard.getCard() == null)
                {
                    // Set card in the cardView
                    accountCard.setCard(card);
                }
                else
                {
                    accountCard.a(card);
                }
                accountCard.setVisibility(View.VISIBLE);

                // Create a Card
                ForumModuleCard card2 = new ForumModuleCard(appContext);
                card2.w();
                if (forumCard.getCard() == null)
                {
                    // Set card in the cardView
                    forumCard.setCard(card2);
                }
                else
                {
                    forumCard.a(card2);
                }
                forumCard.setVisibility(View.VISIBLE);
                // Forces onCreateOptionsMenu to run again, so the search item's visibility matches
                // the sign-in state that was just loaded.
                getActivity().supportInvalidateOptionsMenu();

                // hide progress
                try
                {
                    // getView() is null once the view has been destroyed, and the fade is then
                    // skipped.
                    if (getView() != null)
                    {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        // The bar fades out fast, and ProgressAnimationListener sets it to GONE
                        // when the fade ends.
                        Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        an.setAnimationListener(new ProgressAnimationListener(progressBar));
                        progressBar.startAnimation(an);
                    }
                }
                catch (Exception ex)
                {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected Object loadInBackground()
        {
            return loadData();
        }

        @Override
        protected void onCancelled()
        {

        }

        /**
         * Fetches only what account lacks: first the config when it is null, then the user when it
         * is null. Example: with config present and user null, only the credential step and
         * loadUser run. Any exception is logged and turns into false.
         */
        private Boolean loadData()
        {
            try
            {

                if (account.config == null)
                {
                    appContext.forumManager.loadForumConfig(moduleId);
                }
                if (account.user == null)
                {
                    // Credentials stored for this module are handed to the forum manager only when
                    // it has none yet; credentials it already holds are kept.
                    if (!appContext.forumManager.hasCredentials())
                    {
                        String username = appContext.credentialStore.getUserName(account);
                        String password = appContext.credentialStore.getPassword(account);
                        appContext.forumManager.setCredentials(username, password);
                    }
                    appContext.forumManager.loadUser(moduleId);
                }
                // true means only that no exception was thrown, not that account.user is now set.
                return true;
            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
                return false;
            }
        }

        /**
         * Shows the progress bar before loading; if getView() is null the cast call throws, which
         * is logged without stopping the task.
         */
        @Override
        protected void onPreExecute()
        {
            try
            {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Signs out of the module through forumManager and then clears the manager's userName and
     * password fields. It is started from the sign-out dialog after the local user and the stored
     * credentials are cleared. signedOut keeps the sign-out call's result, and onLoaded only
     * checks whether the fragment is still added.
     */
    private final class SignOutTask extends BaseAsyncTask
    {

        private boolean signedOut;

        @Override
        protected void onLoaded(Object result)
        {
            try
            {
                if (!isAdded())
                {
                    return;
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected Object loadInBackground()
        {
            // The manager's credentials are cleared after signOut whatever it returns, so a later
            // loadData takes them from the credential store, which the dialog has already set to
            // null.
            signedOut = appContext.forumManager.signOut(moduleId);
            appContext.forumManager.userName = null;
            appContext.forumManager.password = null;

            return null;

        }

        @Override
        protected void onCancelled()
        {

        }

        @Override
        protected void onPreExecute()
        {

        }
    }

    /**
     * Card of forum-wide rows: a() returns a header titled with the forum string, c() builds the
     * row list, a(card, view) fills each row view, and d() picks the row layout by theme.
     */
    public final class ForumModuleCard extends it.gmariotti.cardslib.library.prototypes.a_2
    {
        /**
         * Replaced by a new list on every c() call, so the rows always reflect account as it is at
         * that moment.
         */
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cards;

        public ForumModuleCard(Context context)
        {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a()
        {
            ForumModuleHeader header = new ForumModuleHeader(v);
            header.A = getString(R.string.forum);

            return header;
        }

        @Override
        protected void b()
        {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c()
        {
            cards = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

            // People appears only when config is loaded, the module does not hide people, and
            // either guests may see people (the flag is exactly the string 1) or the user is
            // signed in. Example: config loaded, not hidden, flag 0 and signed out gives false;
            // the same state while signed in gives true. With config null the row never appears,
            // even when signed in.
            Boolean showPeople = account.config != null && !account.isPeopleHidden() && (account.config.guestPeopleEnabled != null && account.config.guestPeopleEnabled.equals("1") || account.isSignedIn());
            if (showPeople)
            {
                // create card
                ForumModuleItem card1 = new ForumModuleItem(this);
                card1.label = getString(R.string.people);
                card1.action = "PEOPLE";
                card1.iconResId = R.drawable.ic_group_grey600_48dp;
                cards.add(card1);
            }

            // create card
            ForumModuleItem card2 = new ForumModuleItem(this);
            card2.label = getString(R.string.statistics);
            card2.action = "STATISTICS";
            card2.iconResId = R.drawable.ic_view_list_grey600_18dp;
            cards.add(card2);

            return cards;
        }

        /**
         * Row holding a label, an optional value, an icon and an action string. The handler passed
         * to a in the constructor compares action with STATISTICS and PEOPLE and opens the
         * matching activity with moduleId; any other action does nothing.
         */
        public final class ForumModuleItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3
        {
            public String label;
            public String value;
            public int iconResId;
            public String action;

            public ForumModuleItem(it.gmariotti.cardslib.library.a.b_2 parent)
            {
                super(parent);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2()
                {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card)
                    {
                        ForumModuleItem forumModuleItem = ((ForumModuleItem) card);
                        // action must be non-null here; every row built in c() sets it.
                        if (forumModuleItem.action.equals("STATISTICS"))
                        {
                            Intent newActivityIntent = new Intent(appContext, ForumStatisticsActivity.class);
                            newActivityIntent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(newActivityIntent);
                        }
                        else if (forumModuleItem.action.equals("PEOPLE"))
                        {
                            Intent newActivityIntent = new Intent(appContext, ForumPeopleActivity.class);
                            newActivityIntent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(newActivityIntent);
                        }
                    }
                });
            }
        }

        /**
         * Header using the shared header layout; its a(view) loads the image at imageUrl, or hides
         * the icon when imageUrl is empty, and colours the title by theme. ForumModuleCard.a()
         * sets no imageUrl, so for this card the icon is hidden.
         */
        public final class ForumModuleHeader extends it.gmariotti.cardslib.library.a.i
        {
            public String imageUrl;

            public ForumModuleHeader(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view)
            {
                // Every lookup is null-checked, so a header layout without the icon or the title
                // just skips that part.
                if (view != null)
                {
                    SimpleDraweeView iconSimpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (iconSimpleDraweeView != null)
                    {
                        if (TextUtils.isEmpty(imageUrl))
                        {
                            iconSimpleDraweeView.setVisibility(View.GONE);
                        }
                        else
                        {
                            try
                            {
                                // setOldController lets Fresco reuse the drawee's previous
                                // controller, and animated images are not played automatically; a
                                // URL that fails here is logged.
                                iconSimpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setAutoPlayAnimations(false).setOldController(iconSimpleDraweeView.getController())
                                        .build());
                            }
                            catch (Exception ex)
                            {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null)
                    {
                        title.setText(A);

                        // Title colour follows the same DARK test as the layouts.
                        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
                        {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                        else
                        {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }

        }

        /**
         * Fills a row view with the label and value text and the icon, tinted with a fixed colour
         * at alpha 200 of 255. The layout from d() must contain row_label, row_value and icon, or
         * the lookups return null and the setters throw.
         */
        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View view)
        {
            // Retrieve TextViews
            TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
            TextView rowValue = (TextView) view.findViewById(R.id.row_value);
            ImageView rowIcon = (ImageView) view.findViewById(R.id.icon);

            // Set values
            ForumModuleItem mCard = (ForumModuleItem) card;
            rowLabel.setText(mCard.label);
            rowValue.setText(mCard.value);

            // Setup Icon
            rowIcon.setImageResource(mCard.iconResId);
            rowIcon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Rows use the dark item layout when PrimaryBgColor is DARK and the light one otherwise.
         */
        @Override
        public int d()
        {
            int layout = R.layout.forum_account_cardwithlist_item_light;
            if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
            {
                layout = R.layout.forum_account_cardwithlist_item_dark;
            }
            return layout;
        }
    }

    /**
     * Card of account rows built from account's sign-in state and config; it is laid out like
     * ForumModuleCard, but its header shows the user's name and avatar when signed in.
     */
    public final class ForumAccountCard extends it.gmariotti.cardslib.library.prototypes.a_2
    {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cards;

        public ForumAccountCard(Context context)
        {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a()
        {
            ForumAccountHeader header = new ForumAccountHeader(v);
            // The user's name and avatar are used only when signed in with a non-empty name;
            // otherwise the header gets the generic account title and no image URL, so a default
            // avatar is shown. Reading account.user here assumes it is set whenever isSignedIn()
            // returns true.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName))
            {
                header.A = account.user.userName;
                header.imageUrl = account.user.avatarUrl;
            }
            else
            {
                header.A = getString(R.string.account);
            }

            return header;
        }

        @Override
        protected void b()
        {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c()
        {
            // Rows come in this order: sign in, sign up, messages, conversations, profile, sign
            // out. Example: signed out with signUpEnabled 1 gives sign in and sign up; signed in
            // with only message support gives messages, profile and sign out.
            cards = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

            Boolean showLogin = !account.isSignedIn();
            if (showLogin)
            {
                // create card
                ForumAccountItem card1 = new ForumAccountItem(this);
                card1.label = getString(R.string.sign_in);
                card1.action = "SIGNIN";
                card1.iconResId = R.drawable.ic_person_grey600_18dp;
                cards.add(card1);
            }

            // Sign up needs a signed-out user and a loaded config whose signUpEnabled is exactly
            // the string 1; a null config or a null flag hides it.
            Boolean showSignUp = !account.isSignedIn() && (account.config != null && account.config.signUpEnabled != null && account.config.signUpEnabled.equals("1"));
            if (showSignUp)
            {
                // create card
                ForumAccountItem card2 = new ForumAccountItem(this);
                card2.label = getString(R.string.sign_up);
                card2.action = "SIGNUP";
                card2.iconResId = R.drawable.ic_person_grey600_18dp;
                cards.add(card2);
            }

            Boolean showMessage = account.isSignedIn() && account.isMessageSupported();
            if (showMessage)
            {
                // create card
                ForumAccountItem card4 = new ForumAccountItem(this);
                card4.label = getString(R.string.messages);
                card4.action = "MESSAGE";
                card4.iconResId = R.drawable.ic_message_grey600_18dp;
                cards.add(card4);
            }

            Boolean showConversation = account.isSignedIn() && account.isConversationSupported();
            if (showConversation)
            {
                // create card
                ForumAccountItem card5 = new ForumAccountItem(this);
                card5.label = getString(R.string.conversations);
                card5.action = "CONVERSATION";
                card5.iconResId = R.drawable.ic_message_grey600_18dp;
                cards.add(card5);
            }

            if (account.isSignedIn())
            {
                // create card
                ForumAccountItem card6 = new ForumAccountItem(this);
                card6.label = getString(R.string.profile);
                card6.action = "PROFILE";
                card6.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                cards.add(card6);
            }

            if (account.isSignedIn())
            {
                // create card
                ForumAccountItem card7 = new ForumAccountItem(this);
                card7.label = getString(R.string.sign_out);
                card7.action = "SIGNOUT";
                card7.iconResId = R.drawable.ic_person_grey600_18dp;
                cards.add(card7);
            }

            return cards;
        }

        /**
         * Row whose handler, passed to a in the constructor, compares the action string with each
         * known action and opens the matching activity with moduleId as an extra.
         */
        public final class ForumAccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3
        {
            public String label;
            public String value;
            public int iconResId;
            public String action;

            public ForumAccountItem(it.gmariotti.cardslib.library.a.b_2 parent)
            {
                super(parent);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2()
                {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card)
                    {
                        ForumAccountItem forumAccountItem = ((ForumAccountItem) card);
                        if (forumAccountItem.action.equals("MESSAGE"))
                        {
                            Intent newActivityIntent = new Intent(appContext, ForumMessageActivity.class);
                            newActivityIntent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(newActivityIntent);
                        }
                        else if (forumAccountItem.action.equals("CONVERSATION"))
                        {
                            Intent newActivityIntent = new Intent(appContext, ForumConversationActivity.class);
                            newActivityIntent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(newActivityIntent);
                        }
                        else if (forumAccountItem.action.equals("SETTINGS"))
                        {
                            Intent newActivityIntent = new Intent(appContext, ForumSettingsActivity.class);
                            newActivityIntent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(newActivityIntent);
                        }
                        else if (forumAccountItem.action.equals("PEOPLE"))
                        {
                            Intent newActivityIntent = new Intent(appContext, ForumPeopleActivity.class);
                            newActivityIntent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(newActivityIntent);
                        }
                        else if (forumAccountItem.action.equals("PROFILE"))
                        {
                            // Sign-in is checked again when the row is handled, so a profile row
                            // built while signed in does nothing once the user has signed out; the
                            // user's name and id go along as extras.
                            if (account.isSignedIn())
                            {
                                Intent newActivityIntent = new Intent(appContext, ForumProfileActivity.class);
                                newActivityIntent.putExtra("ARG_MODULE_ID", moduleId);
                                newActivityIntent.putExtra("ARG_USER_NAME", account.user.userName);
                                newActivityIntent.putExtra("ARG_USER_ID", account.user.userId);
                                getActivity().startActivity(newActivityIntent);
                            }
                        }
                        else if (forumAccountItem.action.equals("SIGNIN"))
                        {
                            Intent newActivityIntent = new Intent(appContext, ForumSignInActivity.class);
                            newActivityIntent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(newActivityIntent, 3);
                        }
                        else if (forumAccountItem.action.equals("SIGNUP"))
                        {
                            Intent newActivityIntent = new Intent(appContext, ForumSignUpActivity.class);
                            newActivityIntent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(newActivityIntent, 7);
                        }
                        else if (forumAccountItem.action.equals("SIGNOUT"))
                        {
                            // Sign out asks for confirmation first; the No button has no listener
                            // and just closes the dialog without changing anything.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            // On Yes, the local user and the stored credentials
                                            // are cleared first, then SignOutTask is started and
                                            // MainActivity.reloadContent is called at once,
                                            // without waiting for the task. The cast requires the
                                            // host to be MainActivity.
                                            account.user = null;
                                            appContext.credentialStore.setUserName(account, null);
                                            appContext.credentialStore.setPassword(account, null);
                                            SignOutTask task = new SignOutTask();
                                            task.execute(new Void[0]);
                                            ((MainActivity) getActivity()).reloadContent();
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * Works like ForumModuleHeader, except that with an empty imageUrl it shows a bundled
         * default avatar matching the theme instead of hiding the icon. The whole image step sits
         * in one try, so a failing image request is logged and the title is still set.
         */
        public final class ForumAccountHeader extends it.gmariotti.cardslib.library.a.i
        {
            public String imageUrl;

            public ForumAccountHeader(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view)
            {
                if (view != null)
                {
                    SimpleDraweeView iconSimpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (iconSimpleDraweeView != null)
                    {
                        try
                        {
                            if (TextUtils.isEmpty(imageUrl))
                            {
                                if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
                                {
                                    iconSimpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false)
                                            .setOldController(iconSimpleDraweeView.getController()).build());
                                }
                                else
                                {
                                    iconSimpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false)
                                            .setOldController(iconSimpleDraweeView.getController()).build());
                                }
                            }
                            else
                            {
                                iconSimpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setAutoPlayAnimations(false)
                                        .setOldController(iconSimpleDraweeView.getController()).build());
                            }
                        }
                        catch (Exception ex)
                        {
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null)
                    {
                        title.setText(A);

                        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
                        {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                        else
                        {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Binds an account row the same way the forum card binds its rows, with the same required
         * view ids and the same icon tint.
         */
        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View view)
        {
            // Retrieve TextViews
            TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
            TextView rowValue = (TextView) view.findViewById(R.id.row_value);
            ImageView rowIcon = (ImageView) view.findViewById(R.id.icon);

            // Set values
            ForumAccountItem mCard = (ForumAccountItem) card;
            rowLabel.setText(mCard.label);
            rowValue.setText(mCard.value);

            // Setup Icon
            rowIcon.setImageResource(mCard.iconResId);
            rowIcon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Same theme-based choice of row layout as the forum card.
         */
        @Override
        public int d()
        {
            int layout = R.layout.forum_account_cardwithlist_item_light;
            if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
            {
                layout = R.layout.forum_account_cardwithlist_item_dark;
            }
            return layout;
        }
    }

    /**
     * Request code 111 starts a fresh LoadCardsTask so the cards show the changed state; unlike
     * refresh, it does not check for a load that is still running. Other codes are only passed to
     * the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111)
        {
            loadTask = new LoadCardsTask();
            loadTask.execute(new Void[0]);
        }
    }

    /**
     * Returning false leaves closing to the SearchView's default handling.
     */
    @Override
    public boolean onClose()
    {
        return false;
    }

    /**
     * Opens the search activity with the module id and the query, then collapses the search item.
     * Returning true marks the submit as handled, so the SearchView does not run its default
     * action as well.
     */
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        Intent newActivityIntent = new Intent(appContext, ForumSearchActivity.class);
        newActivityIntent.putExtra("ARG_MODULE_ID", moduleId);
        newActivityIntent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(newActivityIntent);

        searchItem.collapseActionView();

        return true;
    }

    /**
     * Returning false leaves text changes to the SearchView's default handling, so nothing happens
     * here while the user types.
     */
    @Override
    public boolean onQueryTextChange(String newText)
    {
        return false;
    }

}
