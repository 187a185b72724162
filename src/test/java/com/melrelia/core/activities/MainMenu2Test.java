package com.melrelia.core.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melrelia.core.model.ItemCalendar;
import com.melrelia.core.model.ItemCalendarEvent;
import com.melrelia.core.money.MoneyMake;
import com.melrelia.host.MenuServer;
import com.melrelia.host.Start;
import com.melrelia.humor.MainApplication;
import com.melrelia.humor.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainMenu2Test {
    private MainApplication app;
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        server = MenuServer.start(app.getCurUrlBase(), new File("stubs/site"));
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    private MainMenu2 start(ActivityController<MainMenu2> controller) throws InterruptedException {
        MainMenu2 activity = controller.setup().get();
        Start.waitForMenu(activity);
        return activity;
    }

    private MainMenu2 start() throws InterruptedException {
        return start(Robolectric.buildActivity(MainMenu2.class));
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void startsOnSectionsOfFivePages() throws Exception {
        ActivityController<MainMenu2> controller = Robolectric.buildActivity(MainMenu2.class);
        MainMenu2 activity = start(controller);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(asList("Jokes", "Holidays", "Animals", "Our apps | Cards | Bouquets"), Start.rows(activity, 1));

        // the pages that the system recreates, as on a rotation, read the menu again
        controller.recreate();
        Start.waitForMenu(controller.get());
        assertEquals(asList("Jokes", "Holidays", "Animals", "Our apps | Cards | Bouquets"), Start.rows(controller.get(), 1));
    }

    @Test
    public void saysSoWhenTheMenuCannotBeRead() throws Exception {
        server.stop(0);
        server = null;
        MainMenu2 activity = start();
        TextView status = activity.findViewById(R.id.menu_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.menu_error), status.getText().toString());
        assertNull(((ViewPager) activity.findViewById(R.id.pager)).getAdapter());
    }

    @Test
    public void sectionCardsOpenCloseAndOpenTheirSubsections() throws Exception {
        MainMenu2 activity = start();
        ListView list = Start.list(activity, 1);
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("Holidays | Old New Year | 1/14/20 | New Year | 1/1/99 | Spring Day | 3/21/99", Start.rows(activity, 1).get(1));
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("Holidays", Start.rows(activity, 1).get(1));

        ViewGroup subsections = row(list, 0).findViewById(R.id.card_subsections);
        subsections.getChildAt(1).performClick();
        assertEquals("Office jokes", activity.getTitle().toString());
        assertEquals(102, app.loadCurMkey());
        assertEquals(1, app.getLevel());

        // the New page has a lone section: it stays open
        ListView news = Start.list(activity, 2);
        news.performItemClick(row(news, 0), 0, 0);
        assertEquals("New this week | Fresh jokes | Fresh cards", Start.rows(activity, 2).get(0));

        // the apps card has no subsections to toggle; an app opens its play address
        View apps = row(list, 3);
        assertNull(apps.findViewById(R.id.card_subsections));
        ArrayList<View> bouquets = new ArrayList<>();
        apps.findViewsWithText(bouquets, "Bouquets", View.FIND_VIEWS_WITH_TEXT);
        ((View) bouquets.get(0).getParent().getParent()).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.bouquets"), view.getData());
    }

    @Test
    public void actualAndTopRowsOpenTheirOwnSection() throws Exception {
        MainMenu2 activity = start();
        assertEquals(asList("New Year | Jan 1, 2099", "Spring Day | Mar 21, 2099"), Start.rows(activity, 0));
        ListView actual = Start.list(activity, 0);
        actual.performItemClick(row(actual, 1), 1, 1);
        assertEquals("Spring Day", activity.getTitle().toString());
        assertEquals(203, app.loadCurMkey());

        // a date with the year "0" shows no date
        assertEquals(asList("Short jokes", "Cats", "Office jokes", "Old New Year"), Start.rows(activity, 3));
        ListView top = Start.list(activity, 3);
        top.performItemClick(row(top, 1), 1, 1);
        assertEquals("Cats", activity.getTitle().toString());
        assertEquals(301, app.loadCurMkey());
        assertEquals(2, app.getLevel());
    }

    @Test
    public void calendarHoldsDatedEntriesAndBirthdaysFromToday() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        app.getSharedPreferences(MainApplication.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(MainApplication.APP_PREFERENCES_BIRDHDATE_SAVE, "[{\"name\":\"Ann\",\"date\":\"1990"
                        + new SimpleDateFormat("/MM/dd").format(tomorrow.getTime()) + "\"},"
                        + "{\"name\":\"Bob\"}, {\"name\":\"Eve\",\"date\":\"1990/13/45\"}, 7]").apply();
        MainMenu2 activity = start();
        ListView calendar = Start.list(activity, 4);

        assertEquals(4, calendar.getAdapter().getCount());
        assertEquals("Old New Year", ((ItemCalendar) calendar.getAdapter().getItem(0)).getEvents().get(0).nevn);
        ItemCalendar day = (ItemCalendar) calendar.getAdapter().getItem(1);
        ItemCalendarEvent ann = day.getEvents().get(0);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(tomorrow.getTime()), day.dcal);
        assertEquals("Ann", ann.nevn);
        assertEquals(Uri.parse("res:/" + R.drawable.birsday), ann.uevn);
        assertEquals("New Year", ((ItemCalendar) calendar.getAdapter().getItem(2)).getEvents().get(0).nevn);
        assertTrue(Start.rows(activity, 4).get(1).endsWith("| Ann"));
        // scrolled to today or the next later date: in a list one row high, that row is on top
        calendar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 480, 60);
        assertEquals(1, calendar.getFirstVisiblePosition());
    }

    @Test
    public void notificationExtrasOpenTheSection() throws Exception {
        Intent intent = new Intent(app, MainMenu2.class).putExtra("mkey", 1081).putExtra("nkey", "Birthday");
        ActivityController<MainMenu2> controller = Robolectric.buildActivity(MainMenu2.class, intent);
        MainMenu2 activity = start(controller);
        assertEquals("Birthday", activity.getTitle().toString());
        assertEquals(1081, app.loadCurMkey());

        controller.newIntent(new Intent(app, MainMenu2.class).putExtra("mkey", 25).putExtra("nkey", "Holiday"));
        assertEquals("Holiday", activity.getTitle().toString());
        assertEquals(25, app.loadCurMkey());
    }

    @Test
    public void bannerFollowsRecViewAndSectionsCountInterstitials() throws Exception {
        app.recView = 1;
        app.recInterstCountMax = 3;
        MainMenu2 activity = start();
        View banner = activity.findViewById(R.id.appodealBannerView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        activity.startGridView(101, "Short jokes", false);
        assertTrue(ShadowLog.getLogsForTag("MelreLiaMainAplication").get(0).msg.contains("recInterstCount=1 "));

        app.recViewBann = 0;
        new MoneyMake(activity, banner.getRootView()).BannerView();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
