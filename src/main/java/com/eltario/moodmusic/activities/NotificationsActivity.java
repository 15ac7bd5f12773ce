/*
 * Shows the stored notifications, newest first, in a list that pages through the local database
 * ten rows at a time on a background task. The first load and swipe-to-refresh restart from page 1
 * and replace the list. Scrolling near the end (through Mugen) appends the next page until a page
 * comes back empty. Each load marks the page's NEW rows as OLD in the database and, once results
 * arrive, cancels the system notifications for every listed notification's type. A counter shared
 * by the UI thread and each task lets results from an older restart be discarded.
 */
package com.eltario.moodmusic.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltario.moodmusic.R;
import com.eltario.moodmusic.adapters.NotificationsResultsAdapter;
import com.eltario.moodmusic.enums.NotificationStatus;
import com.eltario.moodmusic.models.Notification;
import com.mugen.Mugen;
import com.mugen.MugenCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import timber.log.Timber;

public class NotificationsActivity extends AnActivity {

    /**
     * Page size, so page n covers rows (n-1)*10 through (n-1)*10+9 in sent-time order.
     */
    private static final int QUERY_LIMIT = 10;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.progressBarLoadingMore)
    MaterialProgressBar progressBarLoadingMore;

    @BindView(R.id.recyclerViewResults)
    RecyclerView recyclerViewResults;

    private NotificationManager notificationManager;
    private NotificationsResultsAdapter notificationsResultsAdapter;
    private List<Notification> notifications = new ArrayList<>();
    /**
     * True while a scroll-triggered page is in flight; Mugen reads it so it does not ask for the
     * same page twice.
     */
    private boolean isLoadingMore = false;
    /**
     * Set once a page comes back empty, which stops Mugen from asking for more.
     */
    private boolean hasLoadedAllItems = false;
    /**
     * One-based number of the page the next scroll load will request; it is reset to 1 on every
     * restart.
     */
    private int nextPageId = 1;
    // Counts the restarts from page 1, so that pages asked for before the latest one are dropped.
    private int refreshCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateClose();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void init() {
        // Binding Butter knife
        ButterKnife.bind(this);

        // Init toolbar
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(R.string.activity_title_notifications);
        setSupportActionBar(toolbar);
        setBackButtonOnToolbarEnabled();

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        notificationsResultsAdapter = new NotificationsResultsAdapter(this, notifications);
        recyclerViewResults.setLayoutManager(layoutManager);
        recyclerViewResults.setAdapter(notificationsResultsAdapter);

        // Mugen calls onLoadMore when the list nears its end, but only while isLoading and
        // hasLoadedAllItems are both false.
        Mugen.with(recyclerViewResults, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                isLoadingMore = true;
                progressBarLoadingMore.setVisibility(View.VISIBLE);
                loadNotifications(nextPageId);
            }

            @Override
            public boolean isLoading() {
                return isLoadingMore;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return hasLoadedAllItems;
            }
        }).start();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotifications();
            }
        });

        loadNotifications();
    }

    private void loadNotifications() {
        nextPageId = 1;
        // Bumping the counter makes every task already started hold a stale value, so their
        // results are dropped in onPostExecute.
        refreshCount++;
        swipeRefreshLayout.setRefreshing(true);
        loadNotifications(nextPageId);
    }

    private void loadNotifications(final int pageId) {
        // Captured on the UI thread when the task is created, then compared with the live counter
        // when the result comes back.
        final int refresh = refreshCount;
        new AsyncTask<Void, Void, List<Notification>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Notification> doInBackground(Void... voids) {
                // Runs off the UI thread, so the query and the status updates below do not block
                // scrolling.
                List<Notification> notifications = getNotificationsFromDB(pageId);
                Timber.v("Loaded %d notifications from DB for page %d as below %s", notifications.size(), pageId, notifications);

                for (Notification notification : notifications) {
                    if (notification.getStatus() == NotificationStatus.NEW.getValue())
                        Notification.executeQuery(
                                "UPDATE notifications SET status=? WHERE id = ?",
                                String.valueOf(NotificationStatus.OLD.getValue()),
                                String.valueOf(notification.getId()));
                }
                return notifications;
            }

            @Override
            protected void onPostExecute(List<Notification> loadedNotifications) {
                super.onPostExecute(loadedNotifications);
                // A newer restart began after this task was created; its own result will reset the
                // spinners and flags.
                if (refresh != refreshCount) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                progressBarLoadingMore.setVisibility(View.GONE);
                isLoadingMore = false;
                // Page 1 replaces the list, which keeps a refresh from duplicating rows already
                // shown.
                if (pageId == 1)
                    notifications.clear();
                notifications.addAll(loadedNotifications);
                notificationsResultsAdapter.notifyDataSetChanged();
                // With 25 stored notifications, pages 1–3 return 10, 10 and 5 rows and nextPageId
                // reaches 4. Page 4 returns nothing, so paging stops and nextPageId stays 4.
                hasLoadedAllItems = (loadedNotifications.size() == 0);
                if (!hasLoadedAllItems)
                    nextPageId += 1;
                // Loops over the whole accumulated list, not only the page just loaded.
                for (Notification notification: notifications) {
                    notificationManager.cancel(notification.getType().getId());
                }
            }
        }.execute();
    }

    private List<Notification> getNotificationsFromDB(int pageId){
        // The last argument is an "offset, count" limit clause, so page 3 becomes "20, 10".
        // Locale.ENGLISH keeps the digits ASCII whatever the device language.
        return Notification.find(Notification.class, null, null, null, "sent_time DESC", String.format(Locale.ENGLISH,"%d, %d", (pageId - 1) * QUERY_LIMIT, QUERY_LIMIT));
    }

    private void animateClose() {
        overridePendingTransition(R.anim.enter_from_left_to_right, R.anim.exit_from_left_to_right);
    }
}
