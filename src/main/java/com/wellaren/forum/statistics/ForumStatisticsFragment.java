/*
 * Shows the forum statistics of one module: onActivityCreated reads the module id, looks up its
 * account and starts a StatisticsLoadTask. The task fetches statistics from the account store on a
 * background thread, opening a session first if the account has none. Back on the main thread, it
 * turns each non-null count into a label/value item and shows them in a card list, or shows the
 * empty view instead. The refresh menu item and onActivityResult start fresh loads. Layouts, row
 * layouts and title colors switch on whether the configured PrimaryBgColor is exactly "DARK".
 */
package com.wellaren.forum.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.Secondary.results.Yemen.R;
import com.wellaren.model.StatisticsItem;
import com.wellaren.data.model.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.AccountStore;
import com.wellaren.task.AsyncLoadTask;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Set in onCreate. Every later callback reads configManager and accountStore through it, so
     * onCreate must have run before any of them.
     */
    protected ApplicationContext appContext;
    protected long moduleId;
    private ForumAccount forumData;
    /**
     * Holds the most recent load. The refresh handler checks its status so a second load is not
     * started while one is still running.
     */
    private StatisticsLoadTask loadTask;
    /**
     * Found in onActivityCreated. After each load, onPostExecute makes either this view or
     * statisticsCard visible and hides the other.
     */
    private TextView emptyView;
    private CardViewNative statisticsCard;

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The application context is cast to ApplicationContext, which carries the config and
        // account store used throughout the fragment.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // The comparison is exact and case-sensitive, so only "DARK" selects the dark layout. Any
        // other value, such as "dark", gets the light one.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }

    }

    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong yields 0 when the key is absent, and that 0 is then used as the module id
        // for every store call.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Looked up once here. fetchStatistics only reads its sessionInfo, to decide whether a
        // session must be opened before fetching.
        forumData = appContext.accountStore.getAccount(moduleId);

        statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // Both the card and the empty view start hidden, so neither shows while the first load
        // runs.
        statisticsCard.setVisibility(View.GONE);

        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        loadTask = new StatisticsLoadTask();
        // The first load starts automatically, with no user action.
        loadTask.execute();
    }

    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem item = menu.findItem(R.id.menu_refresh);
            // Color.parseColor throws on a malformed color string. That exception, like any other
            // here, is logged and leaves the icon from the menu XML in place.
            int titleTextColor = ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor));
            // The refresh icon follows the contrast color: white when it is Color.WHITE, black for
            // every other result.
            if (titleTextColor == Color.WHITE) {
                item.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                item.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new task starts only when none exists or the last one has FINISHED, so taps
                // during a running load are ignored.
                if (loadTask == null || loadTask.status == AsyncLoadTask.TaskStatus.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 triggers a reload whatever the resultCode is. Other request codes do
        // nothing here.
        if (requestCode == 111) {
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    /**
     * Each instance is executed once, so every load creates a new one. Fetching runs in
     * doInBackground and rendering in onPostExecute.
     */
    private final class StatisticsLoadTask extends AsyncLoadTask {

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }

        @Override
        protected final void onPreExecute() {
            try {
                // getView() can be null, and the lookup is guarded by the catch. A failure is
                // logged and the load goes on without a visible spinner.
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onPostExecute(final Object result) {
            AccountStore.ServiceResult<ForumStatistics> serviceResult = (AccountStore.ServiceResult<ForumStatistics>) result;
            // getString and getActivity below need an attached fragment. If it is detached, the
            // method returns before touching views, and the spinner is left as it was.
            if (!isAdded()) {
                return;
            }

            if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
                // The default-locale DecimalFormat groups digits. For example, 1234567 becomes
                // "1,234,567" in a locale that groups with commas.
                final DecimalFormat myFormatter = new DecimalFormat();

                // Items are added in a fixed order: threads, posts, members, active members,
                // online, guests. Null counts are skipped, so the list holds from zero to six
                // items.
                List<StatisticsItem> statisticsItems = new ArrayList<StatisticsItem>();
                if (serviceResult.data.totalThreads != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_threads);
                    item.value = myFormatter.format(serviceResult.data.totalThreads);
                    statisticsItems.add(item);
                }

                if (serviceResult.data.totalPosts != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_posts);
                    item.value = myFormatter.format(serviceResult.data.totalPosts);
                    statisticsItems.add(item);
                }

                if (serviceResult.data.totalMembers != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_members);
                    item.value = myFormatter.format(serviceResult.data.totalMembers);
                    statisticsItems.add(item);
                }

                if (serviceResult.data.activeMembers != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.active_members);
                    item.value = myFormatter.format(serviceResult.data.activeMembers);
                    statisticsItems.add(item);
                }

                if (serviceResult.data.totalOnline != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_online);
                    item.value = myFormatter.format(serviceResult.data.totalOnline);
                    statisticsItems.add(item);
                }

                if (serviceResult.data.guestOnline != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.guest_online);
                    item.value = myFormatter.format(serviceResult.data.guestOnline);
                    statisticsItems.add(item);
                }

                // A successful response whose six counts are all null still ends in the empty
                // view.
                if (statisticsItems.size() > 0) {
                    StatisticsCard card = new StatisticsCard(appContext);
                    card.statisticsItems = statisticsItems;
                    card.w();
                    // The first load installs the card. Later loads take the other branch with the
                    // newly built card.
                    if (statisticsCard.getCard() == null) {
                        statisticsCard.setCard(card);
                    } else {
                        statisticsCard.a(card);
                    }
                    statisticsCard.setVisibility(View.VISIBLE);

                    emptyView.setVisibility(View.GONE);
                } else {
                    statisticsCard.setVisibility(View.GONE);

                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached when the result is null (fetchStatistics caught an exception), success
                // is false, or data is null.
                statisticsCard.setVisibility(View.GONE);

                emptyView.setVisibility(View.VISIBLE);

                // A toast is shown only for a non-null, non-empty message. Otherwise the failure
                // shows only as the empty view.
                if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
                    Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
                }
            }

            // The spinner fades out after every outcome. The listener sets it GONE when the fade
            // ends, so it does not come back at full opacity once the animation stops.
            try {
                if (getView() != null) {
                    final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeOutAnimation.setAnimationListener(new HideProgressListener(progress));
                    progress.startAnimation(fadeOutAnimation);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {

        }

        /**
         * initSession is called only when the account has no sessionInfo. Any exception, from
         * either call, is logged and turned into a null return, which onPostExecute treats as a
         * failure.
         */
        private AccountStore.ServiceResult<ForumStatistics> fetchStatistics() {
            AccountStore.ServiceResult<ForumStatistics> serviceResult = null;
            try {
                if (forumData.sessionInfo == null) {
                    appContext.accountStore.initSession(moduleId);
                }
                serviceResult = appContext.accountStore.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return serviceResult;
        }

    }

    /**
     * Only onAnimationEnd acts: it hides the bar passed in, once the fade-out finishes.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(final Animation animation) {

        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(final Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one list row per StatisticsItem. statisticsItems must be assigned before c() runs,
     * since c() iterates it directly; onPostExecute assigns it right after construction.
     */
    public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        List<StatisticsItem> statisticsItems;

        /**
         * Replaced with a new list on each call to c(), so rows never accumulate across builds.
         */
        private List<c_2> rows;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            StatisticsHeaderCard header = new StatisticsHeaderCard(v);
            // The header title is always the localized statistics string.
            header.A = getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<c_2> c() {
            rows = new ArrayList<c_2>();

            // Rows keep the item order, and every row gets the same list icon.
            for (StatisticsItem statisticsItem : statisticsItems) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = statisticsItem.label;
                row.value = statisticsItem.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;

                rows.add(row);
            }

            return rows;
        }

        /**
         * Binds one row: sets its label, sets its value (truncated when long) and applies a tint
         * to its icon.
         */
        @Override
        public final View a(c_2 cardItem, View view) {
            TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
            TextView rowValue = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            StatisticsRow row = (StatisticsRow) cardItem;

            rowLabel.setText(row.label);

            // Values longer than 20 characters are cut. A 25-character value shows its first 19
            // characters plus "...", 22 in all, while a value of exactly 20 is shown whole.
            if (row.value.length() > 20) {
                rowValue.setText(row.value.substring(0, 19) + "...");
            } else {
                rowValue.setText(row.value);
            }
 
            icon.setImageResource(row.iconRes);
            // The same semi-transparent tint, alpha 200 of 255, is applied to every row icon.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int d() {
            // The row layout follows the same exact "DARK" test as the fragment layout.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        /**
         * Renders the card header into the fixed header layout. The image is hidden when
         * headerImageUrl is null or empty; otherwise it is loaded from that URL.
         */
        public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String headerImageUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (image != null) {
                        if (TextUtils.isEmpty(headerImageUrl)) {
                            image.setVisibility(View.GONE);
                        } else {
                            try {
                                // The existing controller is passed into the new one. If parsing
                                // or building fails, the exception is logged and the image is left
                                // unchanged.
                                image.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(
                                                Uri.parse(headerImageUrl)).a()).a(false)
                                        .a(image.getController()).c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    } 

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);

                        // The title color follows the same "DARK" rule as the layouts.
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Holds the formatted value in full, even though the cell may truncate it.
         */
        public final class StatisticsRow extends a_3 {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);

                // The registered callback casts the object it receives to StatisticsRow and shows
                // that row's untruncated value in a long toast, using the application context.
                a(new d_2() {
                    @Override
                    public final void a(c_2 listObject) {
                        StatisticsRow row = (StatisticsRow) listObject;
                        Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

}
