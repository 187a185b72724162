/*
 * The start under Robolectric, the app's host here: serves stubs/site with MenuServer, starts
 * MainApplication and MainMenu2 as Android would, lets the menu load and prints what each page
 * shows. Run it with: mvn test -Dtest=Start
 */
package com.melrelia.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melrelia.core.activities.MainMenu2;
import com.melrelia.humor.MainApplication;
import com.melrelia.humor.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String[] PAGES = {"Actual", "Sections", "New", "Top", "Calendar"};

    @Test
    public void start() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        HttpServer server = MenuServer.start(app.getCurUrlBase(), new File("stubs/site"));
        try {
            MainMenu2 activity = Robolectric.buildActivity(MainMenu2.class).setup().get();
            ViewPager pager = waitForMenu(activity);
            System.out.println("MainMenu2 opens on page " + PAGES[pager.getCurrentItem()]);
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                System.out.println("== " + PAGES[page]);
                for (String row : rows(activity, page)) {
                    System.out.println("   " + row);
                }
            }
        } finally {
            server.stop(0);
        }
    }

    /** Lets the main looper run until the menu is shown, or the failure is; gives the pager. */
    public static ViewPager waitForMenu(MainMenu2 activity) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.pager);
        View status = activity.findViewById(R.id.menu_status);
        for (int i = 0; i < 500 && pager.getAdapter() == null && status.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return pager;
    }

    /** Turns the pager to the page and gives its list. */
    public static ListView list(MainMenu2 activity, int page) {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return (ListView) fragment.getView();
    }

    /** The texts each row of the page shows, a line a row. */
    public static List<String> rows(MainMenu2 activity, int page) {
        ListView list = list(activity, page);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(adapter.getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
