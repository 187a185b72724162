/*
 * Tests MainApplication under Robolectric: finding the device language in a code list, loading and
 * saving the vote, merging holidays and birthdays into one calendar, and counting toward
 * interstitial ads. event() builds calendar items carrying only a name and a date. The holidays
 * are set on the application object, while birthdays and the merged list go through static
 * methods.
 */
package com.melrelia.humor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.melrelia.core.model.ItemCalendarEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    /**
     * Fills only nevn and devn, so fields such as uevn start out unset and show what getCalEvents
     * adds.
     */
    private static ItemCalendarEvent event(String name, String date) {
        ItemCalendarEvent event = new ItemCalendarEvent();
        event.nevn = name;
        event.devn = date;
        return event;
    }

    @Test
    public void deviceLanguageIsFoundInTheCodesOrFallsBackToOne() {
        // the device language here is English
        app.setLangArrayCodes(new String[] {"de", "fr", "en"});
        // "en" is at index 2 of {"de", "fr", "en"}, so that index is returned.
        assertEquals(2, app.getDevCurLangInt());
        app.setLangArrayCodes(new String[] {"ru", "de", "fr"});
        // With no "en" in the list, the result falls back to 1, here "de".
        assertEquals(1, app.getDevCurLangInt());
    }

    @Test
    public void voteIsZeroUntilSaved() {
        // Before any save, the stored vote reads as 0.
        assertEquals(0, app.voteLoadPrefs());
        app.voteSavePrefs(4);
        assertEquals(4, app.voteLoadPrefs());
    }

    @Test
    public void calendarMergesByDateWithBirthdaysFirstOnATie() {
        ItemCalendarEvent newYear = event("New Year", "2030/01/01");
        ItemCalendarEvent spring = event("Spring", "2030/03/01");
        ItemCalendarEvent ann = event("Ann", "2030/03/01");
        ItemCalendarEvent bob = event("Bob", "2030/02/01");
        app.setHollydays(new ArrayList<>(asList(newYear, spring)));
        MainApplication.setBirthdays(new ArrayList<>(asList(ann, bob)));

        List<ItemCalendarEvent> events = MainApplication.getCalEvents();
        // Events are ordered by date, 01/01, 02/01, then 03/01. On the 03/01 tie, birthday Ann
        // comes before holiday Spring, even though the holidays were listed first.
        assertEquals(asList(newYear, bob, ann, spring), events);
        // Each birthday gets the birsday drawable as a res:/ URI, while holidays keep uevn null.
        assertEquals(Uri.parse("res:/" + R.drawable.birsday), ann.uevn);
        assertEquals(Uri.parse("res:/" + R.drawable.birsday), bob.uevn);
        assertNull(spring.uevn);
        app.setHollydays(null);
    }

    @Test
    public void interstitialsNeedAdsAndTheCounterWraps() {
        // recView has not been set yet, so the call returns false.
        assertFalse(app.isNextInterstitial());
        app.recView = 1;
        app.recInterstCountMax = 3;
        assertFalse(app.isNextInterstitial());
        assertFalse(app.isNextInterstitial());
        // With recInterstCountMax 3, the third call after recView is set returns true.
        assertTrue(app.isNextInterstitial());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MelreLiaMainAplication");
        // Three entries are expected under the tag; the second shows recInterstCount=2 and the
        // third shows 0, the counter having wrapped on the call that returned true.
        assertEquals(3, logs.size());
        assertTrue(logs.get(1).msg.contains("recInterstCount=2 "));
        assertTrue(logs.get(2).msg.contains("recInterstCount=0 "));
    }
}
