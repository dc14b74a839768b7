/*
 * Drives the app under Robolectric against a local forum server that setUp starts for each test
 * and that the shared config's forumUrl is pointed at. Tests change the application's shared state
 * (stored credentials, colours, the server's switches) before starting or refreshing MainActivity.
 * They then read the cards back through the card, title and rows helpers, which take child 0 of a
 * card as its header and each later child as one row. Loads.finish is called after every start,
 * refresh or delivered result before cards are read, and Loads.hold's latch keeps a load
 * unfinished for the progress tests. AccountStore keeps one account per module, so the account
 * fetched in setUp is the object the screens load into, and tests read or set its session
 * directly.
 */
package com.wellaren.forum.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Secondary.results.Yemen.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumAccount;
import com.wellaren.model.StatisticsItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Each job of the app, from MainActivity or the statistics screen, against the forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumAppTest {
    /**
     * The forum data the server answers from; the switches test writes a changed copy of it to a
     * temporary file.
     */
    private static final File FORUM = new File("stubs/forumserver/forum.json");
    private ForumServer server;
    private ApplicationContext app;
    private ForumAccount account;

    @Before
    public void setUp() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // getAccount also makes this the account that AccountStore.signIn signs into.
        account = app.accountStore.getAccount(app.configManager.config.forumModuleId);
        serve(FORUM);
    }

    @After
    public void tearDown() {
        // setUp starts a new server for every test, so each one is stopped here; serve replaces
        // the field, so only the latest server is stopped.
        server.stop();
    }

    private void serve(File data) throws Exception {
        // The server is asked for port 0, and the URL is built from the port it reports. The
        // trailing '/' matters because AccountStore appends paths such as "statistics?session=..."
        // straight after forumUrl.
        server = new ForumServer(0, data);
        app.configManager.config.forumUrl = "http://127.0.0.1:" + server.port() + "/";
    }

    /**
     * The values only take effect on the next load, from start() or a refresh.
     */
    private void storeCredentials(String username, String password) {
        app.credentialStore.setUsername(account, username);
        app.credentialStore.setPassword(account, password);
    }

    /**
     * Tests that read cards either come through here or call Loads.finish themselves after a
     * refresh.
     */
    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Loads.finish();
        return activity;
    }

    private static CardViewNative card(Activity activity, int id) {
        return (CardViewNative) activity.findViewById(id);
    }

    /**
     * Child 0 is the header view holding card_header_title.
     */
    private static String title(CardViewNative card) {
        return ((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString();
    }

    /**
     * Starts at 1 to skip the header: a card with a header and two rows has three children, so
     * rows 1 and 2 are read, with row_label or row_value picking which text.
     */
    private static List<String> rows(CardViewNative card, int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 1; i < card.getChildCount(); i++)
            texts.add(((TextView) card.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    private static void tap(CardViewNative card, String label) {
        // A label missing from the card makes indexOf return -1, so child 0, the header, would be
        // clicked instead of the test failing here.
        card.getChildAt(1 + rows(card, R.id.row_label).indexOf(label)).performClick();
    }

    private Intent nextStarted() {
        // Takes the next recorded start off the queue, so consecutive calls return consecutive
        // intents.
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean newTask(Intent intent) {
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
    }

    private static int createdFrom(ImageView image) {
        // The avatar test expects -1 here, meaning the drawable was not made from a resource.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static Menu menu(MainActivity activity) throws Exception {
        // the menu is built as the fragment is shown: a fresh fragment builds it from the loaded account
        activity.refresh();
        // The options menu is only read after the fresh fragment's load has finished.
        Loads.finish();
        return shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void startLoadsDarkCardsAndFadesProgress() throws Exception {
        // Only the exact string "DARK" picks the dark layouts, and it has to be set before the
        // activity is built.
        app.configManager.config.PrimaryBgColor = "DARK";
        CountDownLatch held = Loads.hold();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progress);
        // While the latch is held, the progress view shows and the account card stays hidden.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());

        held.countDown();
        Loads.finish();
        // The main looper's clock is advanced one second so delayed main-thread work runs before
        // the progress is expected to be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progress.getVisibility());
        CardViewNative accountCard = card(activity, R.id.card_account);
        assertEquals(View.VISIBLE, accountCard.getVisibility());
        assertEquals(View.VISIBLE, card(activity, R.id.card_forum).getVisibility());
        int dark = activity.getResources().getColor(R.color.theme_dark_background);
        // The dark background is checked on the progress view's parent, on the account card's
        // first row, on the header text colour and on the dark default avatar.
        assertEquals(dark, ((ColorDrawable) ((View) progress.getParent()).getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) accountCard.getChildAt(1).getBackground()).getColor());
        TextView header = (TextView) accountCard.findViewById(R.id.card_header_title);
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), header.getCurrentTextColor());
        assertEquals(R.drawable.default_avatar_dark, createdFrom((ImageView) accountCard.findViewById(R.id.card_header_ico)));
    }

    @Test
    public void guestGetsSignInSignUpPeopleAndStatistics() throws Exception {
        // No credentials are stored, so the start stays signed out: the account card is titled
        // "Account" and the default data allows sign-up and guest people.
        MainActivity activity = start();
        CardViewNative accountCard = card(activity, R.id.card_account);
        assertEquals("Account", title(accountCard));
        assertEquals(R.drawable.default_avatar_light, createdFrom((ImageView) accountCard.findViewById(R.id.card_header_ico)));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(accountCard, R.id.row_label));
        CardViewNative forumCard = card(activity, R.id.card_forum);
        assertEquals("Forum", title(forumCard));
        assertEquals(Arrays.asList("People", "Statistics"), rows(forumCard, R.id.row_label));
    }

    @Test
    public void signUpAndGuestPeopleOnlyWhenTheServerSaysOne() throws Exception {
        // The setUp server is stopped first, because serve starts a new one and tearDown only
        // stops the latest.
        server.stop();
        JSONObject forum = new JSONObject(new String(Files.readAllBytes(FORUM.toPath()), "UTF-8"));
        // The switches are strings and only "1" means yes, so "0" turns off sign-up and the guest
        // People row.
        forum.getJSONObject("switches").put("signUpAllowed", "0").put("guestPeopleAllowed", "0");
        // The altered data goes to a temporary file, deleted at exit, so the shared forum file
        // stays unchanged for the other tests.
        File data = File.createTempFile("forum", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), forum.toString().getBytes("UTF-8"));
        serve(data);

        MainActivity activity = start();
        assertEquals(Arrays.asList("Sign in"), rows(card(activity, R.id.card_account), R.id.row_label));
        assertEquals(Arrays.asList("Statistics"), rows(card(activity, R.id.card_forum), R.id.row_label));

        // a signed-in member sees People all the same
        storeCredentials("carol", "christmas");
        // The stored credentials only take effect when refresh loads a fresh fragment.
        activity.refresh();
        Loads.finish();
        assertEquals(Arrays.asList("People", "Statistics"), rows(card(activity, R.id.card_forum), R.id.row_label));
    }

    @Test
    public void storedCredentialsSignInWithNameAndAvatar() throws Exception {
        // These credentials are accepted by the server data, so the start signs in and the card
        // takes the member's name as its title.
        storeCredentials("alice", "wonderland");
        MainActivity activity = start();
        CardViewNative accountCard = card(activity, R.id.card_account);
        assertEquals("alice", title(accountCard));
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(accountCard, R.id.row_label));

        ImageView avatar = (ImageView) accountCard.findViewById(R.id.card_header_ico);
        // The avatar arrives after the load, so the test waits for a drawable before checking it.
        Loads.until(() -> avatar.getDrawable() != null);
        assertNotNull(avatar.getDrawable());
        assertEquals(-1, createdFrom(avatar));
    }

    @Test
    public void refusedSignInLeavesSignedOutRows() throws Exception {
        // The server refuses this password, and AccountStore.signIn throws with the server's
        // message; the card stays in its signed-out form.
        storeCredentials("alice", "wrong");
        MainActivity activity = start();
        assertEquals("Account", title(card(activity, R.id.card_account)));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(card(activity, R.id.card_account), R.id.row_label));
    }

    @Test
    public void signInScreenCredentialsSignInOnReturn() throws Exception {
        MainActivity activity = start();
        tap(card(activity, R.id.card_account), "Sign in");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 3 is one of the two request codes MainActivity.onActivityResult refreshes on.
        assertEquals(3, started.requestCode);
        assertEquals(ForumSignInActivity.class.getName(), started.intent.getComponent().getClassName());

        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
        // The content view's first child is the LinearLayout the sign-in screen sets, holding
        // name, password and button in that order.
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("bob");
        ((EditText) form.getChildAt(1)).setText("builder");
        form.getChildAt(2).performClick();
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());

        // receiveResult finds the request code from the intent that was started for a result, so
        // passing started.intent delivers code 3 and triggers the refresh.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        Loads.finish();
        assertEquals("bob", title(card(activity, R.id.card_account)));
    }

    /** Taps the row and checks that it opened the screen for the module; the intent. */
    private Intent opens(CardViewNative card, String label, Class<?> screen) {
        tap(card, label);
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The literal 1 assumes the module id in the app's settings is 1.
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        // a start from the application context needs a new task (the platform throws without it);
        // sign-up starts from the activity, for a result
        assertEquals(screen != ForumSignUpActivity.class, newTask(intent));
        return intent;
    }

    @Test
    public void rowsOpenTheirScreensWithTheModule() throws Exception {
        MainActivity activity = start();
        opens(card(activity, R.id.card_account), "Sign up", ForumSignUpActivity.class);
        // The same sign-up start was made for a result with request code 7, the other code
        // MainActivity.onActivityResult refreshes on.
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        opens(card(activity, R.id.card_forum), "People", ForumPeopleActivity.class);
        opens(card(activity, R.id.card_forum), "Statistics", ForumStatisticsActivity.class);

        // Member rows only appear after stored credentials and a refresh, so the signed-out rows
        // are checked first.
        storeCredentials("alice", "wonderland");
        activity.refresh();
        Loads.finish();
        opens(card(activity, R.id.card_account), "Messages", ForumMessageActivity.class);
        opens(card(activity, R.id.card_account), "Conversations", ForumConversationActivity.class);
        Intent profile = opens(card(activity, R.id.card_account), "Profile", ForumProfileActivity.class);
        // The profile intent carries the signed-in user's name and id from the loaded user.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(1, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void signOutConfirmedClearsUserCredentialsAndSession() throws Exception {
        storeCredentials("alice", "wonderland");
        MainActivity activity = start();
        // The session is saved now because AccountStore.signOut sets sessionInfo to null in its
        // finally block.
        String session = account.sessionInfo;

        tap(card(activity, R.id.card_account), "Sign out");
        // The negative button cancels the dialog, so the member stays signed in and keeps the
        // title.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Loads.finish();
        assertEquals("alice", title(card(activity, R.id.card_account)));

        tap(card(activity, R.id.card_account), "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loads.finish();
        assertEquals("Account", title(card(activity, R.id.card_account)));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(card(activity, R.id.card_account), R.id.row_label));
        // Sign-out clears both credentials, which CredentialStore.put removes when given null.
        assertNull(app.credentialStore.getUsername(account));
        assertNull(app.credentialStore.getPassword(account));
        // The old session is put back on the account to show the server no longer knows it: a
        // statistics call with it fails with the server's "Unknown session" message.
        account.sessionInfo = session;
        assertEquals("Unknown session", app.accountStore.getStatistics(account.moduleId).message);
    }

    @Test
    public void submittedSearchOpensSearchScreenWithWhiteIconsOnDarkBar() throws Exception {
        MainActivity activity = start();
        Menu menu = menu(activity);
        MenuItem search = menu.findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // White icons are expected under the default action bar colour from the app's settings.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("tea", true);
        Intent intent = nextStarted();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tea", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertTrue(newTask(intent));
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void lightBarGetsBlackIcons() throws Exception {
        // Under ColorUtils.getContrastColor's weights, #FFEB3B (255, 235, 59) gives (76.2 + 137.9
        // + 6.7) / 255 ≈ 0.866, above 0.5, so black is the contrasting colour. The colour is set
        // before start because paintActionBar reads it in onCreate.
        app.configManager.config.ActionBarBgColor = "#FFEB3B";
        Menu menu = menu(start());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void refreshItemAndRequest111ReloadTheCards() throws Exception {
        MainActivity activity = start();
        // Credentials are stored only after the first load, so the member's name can only appear
        // through the refresh item.
        storeCredentials("alice", "wonderland");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Loads.finish();
        CardViewNative accountCard = card(activity, R.id.card_account);
        assertEquals("alice", title(accountCard));

        Object shown = accountCard.getCard();
        // Request code 111 is delivered straight to the fragment with RESULT_CANCELED, and the
        // card object is still expected to be replaced.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_CANCELED, null);
        Loads.finish();
        assertNotSame(shown, accountCard.getCard());
    }

    @Test
    public void refreshIsIgnoredWhileALoadRuns() throws Exception {
        MainActivity activity = start();
        View progress = activity.findViewById(R.id.progress);
        // The latch keeps the reload started by the next click unfinished.
        CountDownLatch held = Loads.hold();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The progress is hidden by hand, so a second click that started a load would show it
        // again; because it stays GONE, the second click did nothing.
        progress.setVisibility(View.GONE);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(View.GONE, progress.getVisibility());

        held.countDown();
        Loads.finish();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Once the held load has finished, the refresh item starts a load again.
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    private ForumStatisticsActivity statistics() throws Exception {
        // The screen gets the account's module id as its extra, as the forum card's Statistics row
        // passes it.
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", account.moduleId);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        Loads.finish();
        return activity;
    }

    @Test
    public void statisticsScreenShowsEachStatisticAndCutsLongValues() throws Exception {
        ForumStatisticsActivity activity = statistics();
        CardViewNative card = card(activity, R.id.card_statistics_stats);
        assertEquals("Statistics", title(card));
        assertEquals(Arrays.asList("Threads", "Posts", "Members", "Active members", "Online", "Guests online"), rows(card, R.id.row_label));
        // The values come from the forum data file, in the same order as the labels.
        assertEquals(Arrays.asList("3", "6", "3", "0", "1", "1"), rows(card, R.id.row_value));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // StatisticsCard is an inner class, so it needs the shown fragment as its outer instance.
        ForumStatisticsFragment.StatisticsCard longCard = fragment.new StatisticsCard(app);
        StatisticsItem item = new StatisticsItem();
        item.label = "Posts";
        // This value is 25 characters long; the row is expected to show its first 19 characters
        // followed by "...", and a tap toasts the whole value.
        item.value = "1,234,567,890,123,456,789";
        longCard.statisticsItems = Arrays.asList(item);
        longCard.w();
        card.a(longCard);
        assertEquals(Arrays.asList("1,234,567,890,123,4..."), rows(card, R.id.row_value));
        tap(card, "Posts");
        assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedStatisticsShowEmptyViewAndServerMessage() throws Exception {
        // The server does not know this session, so the statistics call reports failure with the
        // message "Unknown session".
        account.sessionInfo = "closed";
        ForumStatisticsActivity activity = statistics();
        // On failure the empty view shows, the statistics card is hidden, and the server's message
        // appears as a toast.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("Unknown session", ShadowToast.getTextOfLatestToast());
    }
}
