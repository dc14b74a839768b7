/*
 * Shows a forum module's account screen as two cards: one with account actions (sign in, sign up,
 * messages, conversations, profile, sign out) and one with forum links (people, statistics).
 * onActivityCreated reads the module id from the arguments, looks up the account, hides both cards
 * and starts LoadCardsTask. That task loads missing forum config, signs in with stored credentials
 * if no session exists, loads the user, and then rebuilds both cards from the account's current
 * state. The options menu offers refresh and, when allowed, a search view whose submitted query
 * opens the search activity. Sign-out clears the user and credentials and runs LoadAccountTask in
 * the background.
 */
package com.wellaren.forum.statistics;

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

import com.Secondary.results.Yemen.R;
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
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumAccount;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.AsyncLoadTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the search view callbacks itself, so the search view configured in
 * onCreateOptionsMenu reports query submits and closes straight to this fragment.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Kept so onQueryTextSubmit can collapse the search action view; it stays null until the
     * options menu has been created.
     */
    protected MenuItem searchItem = null;
    /**
     * Read from the arguments in onActivityCreated; used for every store lookup and passed as
     * ARG_MODULE_ID to every activity launched from here.
     */
    protected long moduleId;
    /**
     * Set in onCreate and used by every later callback, the tasks and the inner cards, so onCreate
     * must run before any of them.
     */
    protected ApplicationContext appContext;
	private SearchView searchView;
	/**
	 * Latest load task started; the refresh handler checks its status so a second load does not
	 * start while one is still running.
	 */
	private LoadCardsTask dataTask;
    /**
     * Both card views come from the activity's view tree and stay hidden until the first load
     * completes.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;

	/**
	 * Looked up once in onActivityCreated and shared by the tasks and cards; sign-out sets its
	 * user to null, which the cards then treat as signed out.
	 */
	private ForumAccount account;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and refresh and search never
        // appear.
        setHasOptionsMenu(true);
        // The fragment must already be attached here, because getActivity() is dereferenced.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only an exact "DARK" theme value picks the dark layout; any other value gets the light
        // one.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        else
            return inflater.inflate(R.layout.forum_account_light, null);
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong yields 0 when the key is missing, so a fragment created without this
        // argument looks up module 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        // Fetched once; later loads update this same object and do not look it up again.
        account = appContext.accountStore.getAccount(moduleId);

        // Looked up through the activity rather than the fragment view, so these IDs must be
        // present in the activity's hierarchy once the fragment view is attached.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Hidden until LoadCardsTask.onPostExecute fills the card and makes it visible.
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Starts a fresh load each time the host activity is created.
        dataTask = new LoadCardsTask();
        dataTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Any exception while configuring the menu is logged, and the menu stays as it was
        // inflated.
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search shows only when the account allows guest search or is signed in, and only
            // when the host is MainActivity; in every other case the item is hidden.
            if ((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchItem.setVisible(true);

                // The action view is cast to the support SearchView; a different view type throws
                // and the outer catch logs it.
                searchView = (SearchView)searchItem.getActionView();
                // A separate try makes sure a failure while setting up the search view does not
                // skip the icon tinting below.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    final SearchManager searchManager = (SearchManager)appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        // Searchable metadata comes from the host activity's component, so search
                        // configuration is taken from the activity's declaration.
                        final SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(searchableInfo);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                // Icon colour follows the contrast colour of the configured action bar background:
                // a white contrast gives white icons and anything else gives black.
                // Color.parseColor throws on a malformed value, and the outer catch handles that.
                // Tinting happens only when search is visible.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                // Only the search item is hidden; the refresh icon keeps whatever the menu
                // resource gives it.
                searchItem.setVisible(false);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh is the only item handled here; there is a single case, so it cannot fall through
		// into another item.
		switch (item.getItemId()) {

			case R.id.menu_refresh:
				// A new load starts only if none exists or the last one has finished, so repeated
				// taps while loading do nothing.
				if (dataTask == null || dataTask.status == AsyncLoadTask.TaskStatus.FINISHED) {
					dataTask = new LoadCardsTask();
					dataTask.execute();
				}
		}

		// Always delegates to the superclass, even after handling refresh, so the return value is
		// the superclass's.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 triggers a reload, and the result code is ignored; the reload
		// starts without checking whether a load is already running.
		if (requestCode == 111) {
            dataTask = new LoadCardsTask();
            dataTask.execute();
		}
	}

	/**
	 * Runs fetchAccount in the background. onPostExecute ignores its Boolean result and rebuilds
	 * both cards from whatever state the account has, so a failed fetch still shows cards, usually
	 * the signed-out ones.
	 */
	private final class LoadCardsTask extends AsyncLoadTask {

		@Override
		protected void onCancelled() {
			// Do nothing
		}

		@Override
		protected void onPostExecute(Object result) {
    		// The fragment may have been detached by the time the background work ends; getString
    		// and getActivity in the card code would then fail.
    		if (!isAdded())
    			return;

            // A new card is built on every load, so its header and items reflect the account as it
            // is at this moment.
            AccountCard accCard = new AccountCard(appContext);

            accCard.w();

            // The first load attaches the card through setCard; later loads find a card already
            // present and take the other branch.
            if (accountCard.getCard() == null)
                accountCard.setCard(accCard);
            else
                accountCard.a(accCard);

            // Made visible only after its card is set, so no empty card frame appears while
            // loading.
            accountCard.setVisibility(View.VISIBLE);

            // Same build-and-attach order as the account card, for the forum links.
            ForumStatsCard statsCard = new ForumStatsCard(appContext);

            statsCard.w();

            if (forumCard.getCard() == null)
                forumCard.setCard(statsCard);
            else
                forumCard.a(statsCard);

            forumCard.setVisibility(View.VISIBLE);

            // Fades the progress bar out; HideProgressListener sets it to GONE only when the fade
            // ends, so it stays visible during the animation.
            try {
                // getView() is null if the view was destroyed, and in that case the fade is
                // skipped.
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    anim.setAnimationListener(new HideProgressListener(progressBar));
                    progressBar.startAnimation(anim);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
		}

		@Override
		protected void onPreExecute() {
			try {
                // getView() can be null here, and the resulting exception is caught and logged
                // instead of crashing before the load starts.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected Object doInBackground() {
			// The Boolean is passed to onPostExecute, which does not use it.
			return fetchAccount();
		}
		
	    /**
	     * Returns true when every needed step succeeds and false after the first exception, which
	     * is logged; later steps are skipped. Each step runs only when its data is missing, so a
	     * refresh after a successful load does nothing here.
	     */
	    private Boolean fetchAccount() {
	        try {
	            // Fetch forum config
	            if (account.forumConfig == null) {
	            	// Config is loaded only when the account has none; the cards hide sign-up and
	            	// people items while forumConfig is null.
	            	appContext.accountStore.loadForumConfig(moduleId);
	            }
	            
	            // SignIn
	            if (account.user == null) {
	                // An existing session is reused; only without one are the stored username and
	                // password used to sign in.
	                if (!appContext.accountStore.hasSession()) {
	                    String username = appContext.credentialStore.getUsername(account);
	                    String password = appContext.credentialStore.getPassword(account);
	                    appContext.accountStore.signIn(username, password);
	                }

					// Fetch User info
					appContext.accountStore.loadUser(moduleId);
				}

	            return true;
	        } catch (Exception ex) {
	            ErrorLogger.log(ex);
	        }
	        return false;
	    }

	}

	/**
	 * Holds the progress bar that is faded out; only the end callback acts.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // GONE rather than INVISIBLE, so the finished bar no longer takes layout space.
            progressBar.setVisibility(View.GONE);
        }
        
    }

    /**
     * Header shows the user's name and avatar when signed in and a generic title otherwise; the
     * list items depend on the sign-in state and the account's feature flags.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        public AccountCard(Context context) {
            super(context);
        }

        public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {
            /**
             * Set by the card's a() only for a signed-in user; when empty, the header falls back
             * to a theme-specific default avatar.
             */
            public String imageUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                // A null view is ignored, and nothing is bound.
                if (view == null)
                    return;

                //Retrieve header ico
                SimpleDraweeView headerIco = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (headerIco != null) {
                    try {
                        // An empty or null URL loads the bundled default avatar chosen by theme;
                        // otherwise the URL is parsed and loaded into the same view.
                        if (TextUtils.isEmpty(imageUrl)) {
                            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                                headerIco.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a()).a(false)
                                        .a(headerIco.getController()).c());
                            } else {
                                headerIco.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a()).a(false)
                                        .a(headerIco.getController()).c());
                            }
                        } else {
                            headerIco.setController(com.facebook.drawee.a.a.a_2.a.b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a()).a(false)
                                    .a(headerIco.getController()).c());
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                //Retrieve header title
                TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
                if (headerTitle != null) {
                    headerTitle.setText(A);
                    // The title colour follows the same exact "DARK" rule as the layouts.
                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                        headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    else
                        headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                }

            }
        }

        /**
         * Replaced with a new list on every c() call, so items never pile up across reloads.
         */
        private List<c_2> items;

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            // Name and avatar are used only if the user is signed in and the user name is
            // non-empty. For example, a signed-in user with an empty name gets the generic
            // "account" title and, since imageUrl stays unset, the default avatar.
            AccountHeader header = new AccountHeader(v);
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.A = account.user.userName;
                header.imageUrl = account.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }

            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<c_2> c() {

            // Items are added in a fixed order. A guest gets sign in, then sign up when the config
            // allows it. A signed-in user gets messages and conversations when enabled, then
            // profile and sign out. For example, a guest with signUpAllowed "1" sees two items,
            // and a signed-in user with messages but not conversations sees three.
            items = new ArrayList<c_2>();

            if (!account.isSignedIn()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.title = getString(R.string.sign_in);
                accountItem.action = "SIGNIN";
                accountItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(accountItem);
            }

            // Sign-up requires a loaded config whose signUpAllowed is exactly "1"; a null config,
            // a null value or any other string hides it.
            if (!account.isSignedIn() && account.forumConfig != null && account.forumConfig.signUpAllowed != null
                    && account.forumConfig.signUpAllowed.equals("1")) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.title = getString(R.string.sign_up);
                accountItem.action = "SIGNUP";
                accountItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(accountItem);
            }

            if (account.isSignedIn() && account.isMessageEnabled()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.title = getString(R.string.messages);
                accountItem.action = "MESSAGE";
                accountItem.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(accountItem);
            }

            if (account.isSignedIn() && account.isConversationEnabled()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.title = getString(R.string.conversations);
                accountItem.action = "CONVERSATION";
                accountItem.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(accountItem);
            }

            if (account.isSignedIn()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.title = getString(R.string.profile);
                accountItem.action = "PROFILE";
                accountItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(accountItem);
            }

            if (account.isSignedIn()) {
                AccountItem accountItem = new AccountItem(this);
                accountItem.title = getString(R.string.sign_out);
                accountItem.action = "SIGNOUT";
                accountItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(accountItem);
            }

            return items;
        }

        @Override
        public View a(c_2 cardItem, View view) {
            // The row views come from the layout returned by d(); both themed layouts must contain
            // row_label, row_value and icon.
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView typeImage = (ImageView) view.findViewById(R.id.icon);
            AccountItem accountItem = (AccountItem) cardItem;
            label.setText(accountItem.title);
            // subtitle is never assigned for account items, so the value row shows empty text.
            value.setText(accountItem.subtitle);
            typeImage.setImageResource(accountItem.iconRes);
            // Every icon gets the same fixed semi-transparent colour filter, whatever drawable it
            // uses.
            typeImage.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public int d() {
            // The item layout follows the same exact "DARK" rule as the fragment layout.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * One row of the account card; action is the string the click listener dispatches on.
         */
        public final class AccountItem extends a_3 {

            public String title;
            public String subtitle;
            public int iconRes;
            public String action;

            public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                // Each item registers its own click listener, which compares the action string;
                // every item built in c() sets an action, and an unmatched action does nothing.
                this.a(new d_2() {
                    @Override
                    public void a(c_2 listObject) {
                        AccountItem accountItem = (AccountItem) listObject;
                        if (accountItem.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // FLAG_ACTIVITY_NEW_TASK is needed because these launches go through
                            // the application context, not an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);
                        } else if (accountItem.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);
                        } else if (accountItem.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);
                        } else if (accountItem.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);
                        } else if (accountItem.action.equals("PROFILE")) {
                            // The sign-in state is checked again at click time, and the user's
                            // name and id are passed to the profile screen.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);
                            }
                        } else if (accountItem.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the host activity with request code 3, so the result
                            // is delivered to the activity.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (accountItem.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Also started through the host activity, here with request code 7.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (accountItem.action.equals("SIGNOUT")) {
                            // Sign-out needs confirmation; the negative button has no listener, so
                            // it just closes the dialog.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The local user and the stored credentials are
                                            // cleared first, so the next fetchAccount finds no
                                            // user and reads cleared credentials. The host's
                                            // refresh then runs right away, while LoadAccountTask
                                            // is still signing out in the background.
                                            account.user = null;
                                            appContext.credentialStore.setUsername(account, null);
                                            appContext.credentialStore.setPassword(account, null);
                                            new LoadAccountTask().execute();
                                            ((MainActivity)getActivity()).refresh();
                                        }

                                    }).setNegativeButton(getString(R.string.no), null).show();

                        }
                    }
                });
            }

        }

    }

    // ///////////////////////////////////////////////////////////////
    // STATISTICS CARD /////////////////////////////////////////// //
    // ///////////////////////////////////////////////////////////////
    public final class ForumStatsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        /**
         * Forum links card. It has the same structure as AccountCard but a fixed title and items
         * driven by config and sign-in state.
         */
        public ForumStatsCard(Context context) {
            super(context);
        }

        public final class ForumStatsHeader extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public ForumStatsHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view == null)
                    return;

                //Retrieve header ico
                SimpleDraweeView headerIco = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                // a() never sets imageUrl, so this header's icon view is always hidden.
                if (headerIco != null) {
                    try {
                        if (TextUtils.isEmpty(imageUrl)) {
                            headerIco.setVisibility(View.GONE);
                        } else {
                            headerIco.setController(com.facebook.drawee.a.a.a_2.a.b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a()).a(false)
                                    .a(headerIco.getController()).c());
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                //Retrieve header title
                TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
                if (headerTitle != null) {
                    headerTitle.setText(A);
                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                        headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    else
                        headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                }
            }
        }

        private List<c_2> items;

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            ForumStatsHeader header = new ForumStatsHeader(v);
            // The header title is always the "forum" string, whoever is signed in.
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<c_2> c() {

            items = new ArrayList<c_2>();

            boolean peopleAllowed = false;

            // People is shown only when the config is loaded, people are not hidden, and either
            // guests are allowed ("1") or the user is signed in. For example, a guest with
            // guestPeopleAllowed "0" sees only Statistics.
            if (account.forumConfig != null && !account.isPeopleHidden()
                    && (account.forumConfig.guestPeopleAllowed != null && account.forumConfig.guestPeopleAllowed.equals("1") || account.isSignedIn()))
                peopleAllowed = true;

            // ///////////////////////////////////////////////////////////////////////////////////
            // People ////////////////////////////////////////////////////////////// //
            // ///////////////////////////////////////////////////////////////////////////////////
            if (peopleAllowed) {
                ForumStatsItem peopleItem = new ForumStatsItem(this);
                peopleItem.label = getString(R.string.people);
                peopleItem.action = "PEOPLE";
                peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(peopleItem);
            }

            // ///////////////////////////////////////////////////////////////////////////////////
            // Statistics ////////////////////////////////////////////////////////////// //
            // ///////////////////////////////////////////////////////////////////////////////////
            ForumStatsItem statisticsItem = new ForumStatsItem(this);
            statisticsItem.label = getString(R.string.statistics);
            statisticsItem.action = "STATISTICS";
            statisticsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(statisticsItem);

            return items;
        }

        @Override
        public View a(c_2 cardItem, View view) {
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView typeImage = (ImageView) view.findViewById(R.id.icon);
            ForumStatsItem statisticsItem = (ForumStatsItem) cardItem;
            label.setText(statisticsItem.label);
            // value is never assigned for these items, so the value row stays empty.
            value.setText(statisticsItem.value);
            typeImage.setImageResource(statisticsItem.iconRes);
            typeImage.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public int d() {
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        public final class ForumStatsItem extends a_3 {

            public String label;
            public String value;
            public int iconRes;
            public String action;

            public ForumStatsItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                // Clicks dispatch on the action string; both targets open with the module id and
                // need NEW_TASK because they start from the application context.
                this.a(new d_2() {
                    @Override
                    public void a(c_2 listObject) {
                        ForumStatsItem statsItem = (ForumStatsItem) listObject;
                        if (statsItem.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);
                        } else if (statsItem.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }

        }

    }

    /**
     * Signs the module out in the background and clears the store caches; onPostExecute only
     * checks that the fragment is still attached and does nothing else.
     */
    private final class LoadAccountTask extends AsyncLoadTask {
        private boolean signedOut;

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (!isAdded())
                    return;
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected Object doInBackground() {
            // Cache clearing below runs whatever value signOut returns.
            signedOut = appContext.accountStore.signOut(moduleId);
            // Both caches are cleared on the background thread once signOut has returned without
            // throwing.
            appContext.accountStore.sessionCache = null;
            appContext.accountStore.userCache = null;
            return null;
        }

        @Override
        protected void onCancelled() {
            // Do nothing
        }

        @Override
        protected void onPreExecute() {
            // Do nothing
        }

    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The search activity gets the module id and the raw submitted query.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);

        // Collapsed after launching, so the bar shows the search icon again when the user comes
        // back.
        searchItem.collapseActionView();

        // True marks the submit as handled, so the SearchView does not also run its default
        // searchable intent.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // False leaves text changes to the SearchView; nothing is filtered as the user types.
        return false;
    }
}
