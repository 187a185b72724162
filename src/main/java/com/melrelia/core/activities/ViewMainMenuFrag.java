/*
 * Builds one page of a five-page main menu from a JSON string that its creator passes through
 * newInstance. onCreate parses the string once and, depending on the page number, turns parallel
 * JSON arrays into section groups, new-section groups, or flat "act" and "top" lists. onCreateView
 * then inflates a layout and hands the matching list to an adapter. The sections page also merges
 * dated rows with the birthday events into a date-grouped calendar list kept in static fields,
 * which the calendar page only reads, so that page has data only after a sections page has been
 * created. Taps on act or top rows are forwarded to a MainMenu2 host to open a grid.
 */
package com.melrelia.core.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melrelia.core.adapters.AdapterMainActual;
import com.melrelia.core.adapters.AdapterMainCalender;
import com.melrelia.core.adapters.AdapterMainSectionCards;
import com.melrelia.core.model.ItemApps;
import com.melrelia.core.model.ItemCalendar;
import com.melrelia.core.model.ItemCalendarEvent;
import com.melrelia.core.model.ItemSection;
import com.melrelia.core.model.ItemSubSection;
import com.melrelia.humor.MainApplication;
import com.melrelia.humor.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMainMenuFrag extends Fragment {

    static final String TAG = "MelreLia ViewMainMenu";	// Для логов
    public interface onClickSection {
        void startGridView (int key, String nkey);
    }
    onClickSection startGridListener;	// Объект слушателя для перехода к гриду

	/**
	 * Chosen in onCreate from the package name; only the calendar step reads it, to pick the mkey
	 * for events whose tevn is 0.
	 */
	private int packageCode = 0;
    /**
     * Page ids compared with pageNumber in onCreate and onCreateView; ID_PAGE_CAL gets no data
     * build of its own.
     */
    static final int ID_PAGE_ACT		= 0;
    static final int ID_PAGE_SEC		= 1;
    static final int ID_PAGE_NEW		= 2;
    static final int ID_PAGE_TOP		= 3;
    static final int ID_PAGE_CAL		= 4;
    static final int PAGE_CURENT = 1;	// Current page should be
    static final int PAGE_COUNT = 5;	// Quantity of pages

	static final String ARGUMENT_STRING_MENU = "arg_string_menu";
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    /**
     * -99 matches no page id until onCreate reads the real number from the arguments; with it
     * onCreateView would return null.
     */
    private int pageNumber = -99;	// Id of pane
	private String strResult;		// Data for creation of sections
    /**
     * The static fields here are shared by every instance: the sections page writes them in
     * createArraysSec(false), newInstance replaces birthDayEvents, and the calendar page reads
     * them in viewCal.
     */
    private static String currentDate;				// Todays date (for calendar)
    private static int currentDateCalendarPosition;	// Position of todays date in calendar
    private static ArrayList<ItemCalendarEvent> birthDayEvents;

	private JSONObject jRes = null;				// JSON object all data
	private JSONObject jCom = null;				// Common data
	private JSONObject jSec = null;				// Array Sections
	private JSONObject jAct = null;				// Array Actual
	private JSONObject jTop = null;				// Array Top
	private JSONObject jApp = null;				// Array Apps
	private JSONArray jaName = null;
	private JSONArray jaPlay = null;
	private JSONArray jaIcon = null;
	private JSONArray jaColor = null;
	private ArrayList<ItemSection> sections;		// List of sections
	private ArrayList<ItemSection> sectionsNew;		// List of new sections
	private static ArrayList<ItemCalendar> calendarItems = new ArrayList<>();		// List of  calendar items
	private ArrayList<ItemSubSection> actData;		// List of actual items
	private ArrayList<ItemSubSection> topData;		// List of top items
	private ArrayList<ItemApps> appsPodval = new ArrayList<>();	// List of apps for the footer
	/**
	 * Parallel per-row lists, where index i in each holds one field of the same JSON row; they
	 * serve only as scratch space inside createArraysSec and createArraysAct.
	 */
	private List<Integer> msec = new ArrayList<Integer>();
	private List<String> nsec = new ArrayList<String>();
	private List<String> isec = new ArrayList<String>();
	private List<Integer> mkey = new ArrayList<Integer>();
	private List<String> nkey = new ArrayList<String>();
	private List<String> rkey = new ArrayList<String>();
	private List<String> ikey = new ArrayList<String>();
	private List<String> ckey = new ArrayList<String>();
	private List<String> dkey = new ArrayList<String>();

	private List<String> lrec = new ArrayList<String>();
	private List<Integer> krec = new ArrayList<Integer>();
	private List<Integer> orec = new ArrayList<Integer>();

	public ArrayList<ItemCalendarEvent> ecal = new ArrayList<ItemCalendarEvent>();	// List of events
    private ArrayList<ItemCalendar> calDates = new ArrayList<>();	// All dates
    private ArrayList<ArrayList<ItemCalendarEvent>> calEvents = new ArrayList<>();	// All events
    /**
     * Dated rows from the section data plus birthday events, held here before they are grouped by
     * date.
     */
    private ArrayList<ItemCalendarEvent> eventItems = new ArrayList<>();	// One event
	private Context mContext;

	private ItemSubSection subItem;

	private Activity mActivity;
	private Intent nxtIntent;
	private ListView secList;
    private ListView topList;
    private ListView actList;

	/**
	 * Prefix joined with an image name to form a picture address; it is empty when the com object
	 * lacks dmenu.
	 */
	private String url_dmenu;	// URL for pictures
    private String curLang;
    private String curTitle;
    private String packageName;

	private MainApplication mApplication;

    /**
     * The page number and strResult go into the arguments, so a page that the system recreates
     * reads them again. birthDayEvents is static, so every page sees the list passed most recently.
     */
    static ViewMainMenuFrag newInstance(int pageNumber, String strResult, ArrayList<ItemCalendarEvent> birthDayEvents) {
        ViewMainMenuFrag pageFragment = new ViewMainMenuFrag();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, pageNumber);
        arguments.putString(ARGUMENT_STRING_MENU, strResult);
        pageFragment.setArguments(arguments);
		// onCreate overwrites this from the arguments, so the arguments are the value that counts.
		pageFragment.setStrResult(strResult);
        // Stored statically, so this call replaces the list for pages that already exist too.
        pageFragment.setBirthDayEvents(birthDayEvents);

        return pageFragment;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
		String tmpURL = "";

        super.onCreate(savedInstanceState);

		mActivity = getActivity();
        // mContext and mApplication are both the application context; the cast throws unless the
        // application class is MainApplication.
        mContext = mActivity.getApplicationContext();
		mApplication = (MainApplication) mActivity.getApplicationContext();	// remember objects

        // Определяем код пакета приложения
        packageName = mContext.getPackageName();
        // Checks run in this order and the first substring found wins; a name matching none keeps
        // the default 0.
        if (packageName.contains("cards2")) {
            packageCode = 1;
        } else if (packageName.contains("buket")) {
            packageCode = 3;
        } else if (packageName.contains("congrat")) {
            packageCode = 2;
        } else if (packageName.contains("humor")) {
            packageCode = 0;
        }
        // Requires the arguments set in newInstance.
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        setStrResult(getArguments().getString(ARGUMENT_STRING_MENU));
		try {
			jRes = new JSONObject(this.strResult);	// create object

			// "com" holds the picture URL ("dmenu") and the language ("lang")
			jCom = jRes.getJSONObject("com");
			// If dmenu is missing the catch leaves url_dmenu empty and curLang unset; if only lang
			// is missing the URL is still kept.
			tmpURL = jCom.getString("dmenu");
            curLang = jCom.getString("lang");
		} catch (JSONException e) {
		}
		url_dmenu = tmpURL;	// store URL

		// The calendar page builds nothing here; it reads the static calendarItems filled when a
		// sections page runs createArraysSec(false).
		switch (pageNumber) {
			case ID_PAGE_ACT:
				createArraysAct("act");
				break;
			case ID_PAGE_SEC:
                sections = createArraysSec(false);
				break;
			case ID_PAGE_NEW:
                sectionsNew = createArraysSec(true);
				break;
			case ID_PAGE_TOP:
				createArraysAct("top");
				break;
			default:
		}
	}

	private void setStrResult(String strResult) {
		this.strResult = strResult;
	}

    private void setBirthDayEvents(ArrayList<ItemCalendarEvent> birthDayEvents) {
        ViewMainMenuFrag.birthDayEvents = birthDayEvents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View v = null;

        switch (pageNumber) {
            case ID_PAGE_ACT:
				v = viewAct(inflater, actData, "act");
                break;
            case ID_PAGE_SEC:
    	        v = viewSec(inflater, sections, false);
                break;
            case ID_PAGE_NEW:
            	v = viewSec(inflater, sectionsNew, true);
                break;
            case ID_PAGE_TOP:
				v = viewAct(inflater, topData, "top");
                break;
            case ID_PAGE_CAL:
                v = viewCal(inflater);
                break;
        }

		return v;
	}

	/* **************************************************************** */
	/* Create lists (array list) on section data */
	/* **************************************************************** */
	private ArrayList<ItemSection> createArraysSec (boolean withNew) {
		
		// Each page builds its data once, so a missing key prints the trace, leaves jSec null and
		// the method returns an empty list.
		try {
			if (withNew) {
				jSec = jRes.getJSONObject("secnew");
			} else {
				jSec = jRes.getJSONObject("sec");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jSec == null) {
			return (new ArrayList<ItemSection>());
		}
		
		/* Clear current lists */
		msec.clear();
		nsec.clear();
		isec.clear();
		mkey.clear();
		nkey.clear();
		ckey.clear();
		dkey.clear();
		eventItems.clear();
		
		// Every array is read at the same index as mkey, so each must be at least as long; a
		// JSONException stops reading there, prints the trace, and the rows read so far are still
		// grouped below.
		try {
			JSONArray jaMsec = jSec.getJSONArray("msec");
			JSONArray jaNsec = jSec.getJSONArray("nsec");
			JSONArray jaIsec = jSec.getJSONArray("isec");
			JSONArray jaMkey = jSec.getJSONArray("mkey");			
			JSONArray jaNkey = jSec.getJSONArray("nkey");
			JSONArray jaCkey = jSec.getJSONArray("ckey");
			JSONArray jaIkey = jSec.getJSONArray("ikey");

			JSONArray jaXkey = jSec.getJSONArray("xkey");
			JSONArray jaYkey = jSec.getJSONArray("ykey");
			
	    	if (jaMkey != null) {
	            for (int i = 0; i < jaMkey.length(); i++) {
                	String item;

	            	msec.add(jaMsec.getInt(i));
	            	nsec.add(jaNsec.getString(i));
	            	isec.add(jaIsec.getString(i));
	            	mkey.add(jaMkey.getInt(i));
	            	nkey.add(jaNkey.getString(i));
	            	ckey.add(jaCkey.getString(i));

	            	// xkey holds the day and then the month in its first four characters, and ykey
	            	// holds the year, so xkey "DDMM" with ykey "YYYY" becomes "YYYY/MM/DD"; this
	            	// zero-padded form lets the calendar step compare dates as plain strings.
	            	String dtstr = jaXkey.getString(i);
	            	String ydtstr = jaYkey.getString(i);
	            	// Rows without a date still become subsections with an empty dkey, but they
	            	// produce no calendar event.
	            	if (dtstr.equals("") || ydtstr.equals("0")) {
	            		item = "";
                    } else {
                        dtstr = ydtstr + "/" + dtstr.substring(2, 4) + "/" + dtstr.substring(0, 2);

                        SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy/MM/dd");
                        Calendar calendar = Calendar.getInstance();
                        Date date = null;
                        SimpleDateFormat formatterDay = new SimpleDateFormat("E");
                        String weekday = "";

                        try {
                            date = formatterDate.parse(dtstr);
                            calendar.setTime(date);
                            weekday = formatterDay.format(calendar.getTime());
                        } catch (ParseException e) {
                            // weekday stays empty
                        }

                        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
                        item = df.format(date);

                        // tevn 1 marks events built from section rows; the calendar step rewrites
                        // mkey only when tevn is 0, so these keep their own key.
                        ItemCalendarEvent sItem = new ItemCalendarEvent();
                        sItem.tevn = 1;
                        sItem.devn = dtstr;
                        sItem.xevn = DateFormat.getDateInstance(DateFormat.LONG).format(date);
                        sItem.wevn = weekday;
                        sItem.nevn = jaNkey.getString(i);
                        sItem.mkey = jaMkey.getInt(i);
                        sItem.ievn = jaIkey.getString(i);
                        sItem.uevn = Uri.parse(url_dmenu + jaIkey.getString(i));

                        eventItems.add(sItem);
                    }

	            	dkey.add(item);
	            }

				// Birthday events join only the regular sections page, because only that page
				// builds the calendar.
				if (!withNew) {
                    if (birthDayEvents != null) {
                        for (int j = 0; j < birthDayEvents.size(); j++) {
                            eventItems.add(birthDayEvents.get(j));
                        }
                    }
                }

                // Отсортируем отдельные даты в массиве
                Collections.sort(eventItems);

				// Footer apps come from four parallel arrays under "app", counted by the name
				// array; a missing "app" key throws and leaves the footer empty.
				jApp = jRes.getJSONObject("app");
				appsPodval.clear();
				if (jApp != null) {
					jaName = jApp.getJSONArray("name");
					jaPlay = jApp.getJSONArray("play");
					jaIcon = jApp.getJSONArray("icon");
					jaColor = jApp.getJSONArray("color");
					for (int i = 0; i < jaName.length(); i++) {
						ItemApps curItem = new ItemApps();
						curItem.name = jaName.getString(i);
						curItem.play = jaPlay.getString(i);
						curItem.icon = jaIcon.getString(i);
						curItem.color = jaColor.getString(i);
						appsPodval.add(curItem);					
					}
				}
	    	}		

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	    /*  Create list of sections from imported data
	     *  Create list of list of events (for Calendar)
	     *  */
	    Integer lsec = null;
	    ArrayList<ItemSection> groupItems = new ArrayList<ItemSection>();
		ArrayList<ItemSubSection> childItems = new ArrayList<ItemSubSection>();
		ItemSection group = null;

		// Rows are grouped by runs of equal msec, so sections must arrive contiguous: msec values
		// 5,5,7,5 give three sections (5 with two rows, then 7, then 5 again). A group is saved
		// only when the next one starts, and the last one is saved after the loop.
		for (int im = 0; im < msec.size(); im++) {

            if (lsec == null || !lsec.equals(msec.get(im))) {
				if (im > 0) {
					group.setSubSections(childItems);
					groupItems.add(group);
				}

				lsec = msec.get(im);

				group = new ItemSection();
				group.msec = msec.get(im);
				group.nsec = nsec.get(im);
				group.isec = isec.get(im);

				childItems = new ArrayList<>();
			}
			ItemSubSection childItem = new ItemSubSection();
			childItem.msec = msec.get(im);
			childItem.mkey = mkey.get(im);
			childItem.nkey = nkey.get(im);
			childItem.ckey = ckey.get(im);
			childItem.dkey = dkey.get(im);
			childItems.add(childItem);
		}
		if (group != null) {
			group.setSubSections(childItems);
			groupItems.add(group);
		}

		msec.clear();
		nsec.clear();
		isec.clear();
		mkey.clear();
		nkey.clear();
		ckey.clear();
		dkey.clear();

		// A lone section starts expanded, which matches the click handler in viewSec that never
		// collapses it.
		if (groupItems.size() == 1) {
			groupItems.get(0).vsec = true;
		}

		// The calendar is rebuilt only for regular sections; on the new-sections page
		// calendarItems keeps whatever an earlier regular build left.
		if (!withNew) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy/MM/dd");
            // This is the same yyyy/MM/dd format as devn, so compareTo below orders dates
            // correctly.
            currentDate = formatterDate.format(calendar.getTime());

            calendarItems.clear();
            ArrayList<ItemCalendarEvent> groupEvents = new ArrayList<ItemCalendarEvent>();
            String groupDate = "";

            ItemCalendar sItem = null;
            ItemCalendarEvent sEvent;

            // Counts the date groups earlier than today, and viewCal scrolls to this index; groups
            // before, on and after today give 1, which is today's group when the groups are in
            // date order.
            currentDateCalendarPosition = 0;

            for (int ie = 0; ie < eventItems.size(); ie++) {

                // groupDate starts empty, so the first event always opens a group. Grouping relies on
                // events with equal devn being adjacent after the sort above.
                if (!eventItems.get(ie).devn.equals(groupDate)) {

                    // Calendar data
                    if (ie > 0) {
                        sItem.setEvents(groupEvents);
                        calendarItems.add(sItem);
                    }

                    groupDate = eventItems.get(ie).devn;
                    if (groupDate.compareTo(currentDate) < 0) {
                        currentDateCalendarPosition++;
                    }

                    groupEvents = new ArrayList<ItemCalendarEvent>();
                    sItem = new ItemCalendar();
                    sItem.dcal = eventItems.get(ie).devn;
                    sItem.xcal = (eventItems.get(ie).xevn);
                    sItem.wcal = (eventItems.get(ie).wevn);
                }

                // Events with tevn 0 can only be birthday events here. They get a fixed mkey
                // picked by packageCode and, for codes 1 and 3, also by curLang; an unlisted
                // language keeps the event's own mkey. The change is made on the object itself,
                // which is the same one held in birthDayEvents.
                if (eventItems.get(ie).tevn == 0) {
                    switch (packageCode) {
                        case 0:
                            eventItems.get(ie).mkey = 1081;
                            break;
                        case 1:
                            switch (curLang) {
                                case "ru":
                                    eventItems.get(ie).mkey = 693;
                                    break;
                                case "en":
                                    eventItems.get(ie).mkey = 9;
                                    break;
                                case "es":
                                    eventItems.get(ie).mkey = 209;
                                    break;
                                case "fr":
                                    eventItems.get(ie).mkey = 207;
                                    break;
                                case "it":
                                    eventItems.get(ie).mkey = 285;
                                    break;
                                case "pt":
                                    eventItems.get(ie).mkey = 228;
                                    break;
                                case "de":
                                    eventItems.get(ie).mkey = 14;
                                    break;
                            }
                            break;
                        case 2:
                            eventItems.get(ie).mkey = 251;
                            break;
                        case 3:
                            switch (curLang) {
                                case "ru":
                                    eventItems.get(ie).mkey = 18;
                                    break;
                                case "en":
                                    eventItems.get(ie).mkey = 135;
                                    break;
                                case "de":
                                    eventItems.get(ie).mkey = 141;
                                    break;
                            }
                            break;
                    }
                }

                // The group gets a copy, so later edits to a calendar event do not touch the
                // objects in eventItems.
                sEvent = new ItemCalendarEvent();
                sEvent.tevn = eventItems.get(ie).tevn;
                sEvent.devn = eventItems.get(ie).devn;
                sEvent.wevn = eventItems.get(ie).wevn;
                sEvent.xevn = eventItems.get(ie).xevn;
                sEvent.nevn = eventItems.get(ie).nevn;
                sEvent.ievn = eventItems.get(ie).ievn;
                sEvent.uevn = eventItems.get(ie).uevn;
                sEvent.mkey = eventItems.get(ie).mkey;

                groupEvents.add(sEvent);
            }
            // Closes the last group; sItem stays null when there are no events, which leaves
            // calendarItems empty.
            if (sItem != null) {
                sItem.setEvents(groupEvents);
                if (sItem.dcal != null) {
                    calendarItems.add(sItem);
                }
            }

            // Only the regular section groups are handed to the application object.
            mApplication.setSections(groupItems);
        }
        // Runs in both modes and uses ItemCalendar's own ordering.
        Collections.sort(calendarItems);
		return groupItems;
	}
	/* **************************************************************** */


	/* **************************************************************** */
	/* Create lists (array list) of actual or top data*/
	/* **************************************************************** */
	private void createArraysAct(String mode) {
		
		// mode is the JSON key, "act" or "top"; a missing key returns with actData or topData
		// still null, and viewAct then shows the layout without a list.
		try {
			jSec = jRes.getJSONObject(mode);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jSec == null) {
			return;
		}
		
		/* Clear current lists */
		mkey.clear();
		nkey.clear();
		rkey.clear();
		ikey.clear();
		ckey.clear();
		
		try {
				
			JSONArray jaMkey = jSec.getJSONArray("mkey");			
			JSONArray jaNkey = jSec.getJSONArray("nkey");
			JSONArray jaRkey = jSec.getJSONArray("rkey");
			JSONArray jaIkey = jSec.getJSONArray("ikey");
			JSONArray jaCkey = jSec.getJSONArray("ckey");
			JSONArray jaXkey = jSec.getJSONArray("xkey");
			JSONArray jaYkey = jSec.getJSONArray("ykey");
			
	    	if (jaMkey != null) {
	            for (int i = 0; i < jaMkey.length(); i++) {
					String item;
					mkey.add(jaMkey.getInt(i));
					nkey.add(jaNkey.getString(i));
					rkey.add(jaRkey.getString(i));
					ikey.add(jaIkey.getString(i));
					ckey.add(jaCkey.getString(i));
					
					String dtstr = jaXkey.getString(i);
					String ydtstr = jaYkey.getString(i);
					int theyear = 0;
	            	int themonth = 0;
	            	int theday = 0;
	            	long when = 0;

	        		// Rows with an empty xkey, or a ykey shorter than a year such as "0", get an empty
	        		// date text, but they are still listed.
	        		if (dtstr.length() > 0 && ydtstr.length() >= 4) {
	        			
	            		// The year is the first four characters of ykey, and month and day come
	            		// from xkey as in createArraysSec; GregorianCalendar counts months from 0,
	            		// hence themonth - 1.
	            		String syear = ydtstr.substring(0, 4);
	            		String smonth = dtstr.substring(2, 4);
	            		String sday = dtstr.substring(0, 2);

	            		theyear = Integer.parseInt(syear);
	            		themonth = Integer.parseInt(smonth);	            	
	            		theday = Integer.parseInt(sday);

	            		Calendar date = new GregorianCalendar(theyear, themonth - 1,  theday);
	            		when = date.getTimeInMillis();

	            		// Gives a locale-formatted date with an abbreviated month and the year,
	            		// taken in the device's time zone.
	            		item = DateUtils.formatDateTime(mContext, when, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
	            	} else {

					item = "";
	        		}
					dkey.add(item);
	            }
	            		
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}


	    /*
	     *  Create list of actual data  from imported data
	     *  */
		if (mode.equals("act")) {
			if (actData != null) {
				actData.clear();
			}
			actData = new ArrayList<>();
		} else {
			if (topData != null) {
				topData.clear();
			}
			topData = new ArrayList<>();
		}
		// Rows keep their JSON order, and dkey is read at the same index.
		for (int im = 0; im < mkey.size(); im++) {

			subItem = new ItemSubSection();
			subItem.mkey = mkey.get(im);
			subItem.nkey = nkey.get(im);
			subItem.rkey = rkey.get(im);
			subItem.ikey = ikey.get(im);
			subItem.ckey = ckey.get(im);
			subItem.dkey = dkey.get(im);
			if (mode.equals("act")) {
				actData.add(subItem);
			} else {
				topData.add(subItem);
			}

		}
		mkey.clear();
		nkey.clear();
		rkey.clear();
		ikey.clear();
		ckey.clear();

	}
		

	/* **************************************************************** */
	/* Draw fragment for sections */
	/* **************************************************************** */
	private View viewSec(LayoutInflater inflater, final ArrayList<ItemSection> groupItems, final boolean isNew) {
		// Inflated without a parent, so the layout root's own layout parameters are not applied.
		View v = inflater.inflate(R.layout.frag_sec, null);

		// With no sections the page shows the bare layout, with no adapter and no click handling.
		if (groupItems != null && groupItems.size() > 0) {

            AdapterMainSectionCards cardAdapter = new AdapterMainSectionCards(mActivity, R.layout.frag_sec_lst, groupItems, appsPodval, url_dmenu);
            cardAdapter.setNewsOnly(isNew);

            secList = v.findViewById(R.id.secListView);
            secList.setAdapter (cardAdapter);

            secList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Toggles the tapped card: the subsections show with the indicator turned 180
                    // degrees, or hide with it back at 0; vsec records that state on the section
                    // item.
                    ImageView imageView = view.findViewById(R.id.groupIndicator);
                    LinearLayout lv = view.findViewById(R.id.card_subsections);

                    // Rows without a card_subsections view ignore taps.
                    if (lv == null) {
                        return;
                    }
                    // A single section always stays expanded
                    if (lv.getVisibility() == View.GONE || groupItems.size() == 1) {
                        lv.setVisibility(View.VISIBLE);
                        imageView.setRotation(180);
                        groupItems.get(position).vsec = true;
                    } else {
                        lv.setVisibility(View.GONE);
                        imageView.setRotation(0);
                        groupItems.get(position).vsec = false;
                    }


                }

            });
        }
		return v;
	}
	/* **************************************************************** */

	/* **************************************************************** */
	/* Draw fragment for actual or top data */
	/* **************************************************************** */
	private View viewAct(LayoutInflater inflater, final ArrayList<ItemSubSection> dataItems, String type) {
		View v = inflater.inflate(R.layout.frag_act, null);

		if (dataItems != null) {
            
			AdapterMainActual cardActualAdapter = new AdapterMainActual(mActivity, R.layout.frag_act_lst, dataItems, url_dmenu, type);

			actList = v.findViewById(R.id.listView);
			actList.setAdapter (cardActualAdapter);

			actList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int the_mkey;
					String the_nkey;

					// Получим ключи раздела и наименовангие раздела, созданного нажатой поздравлялкой
					// Проверим, какой из массивов сейчас отображен (actData / topData)
					if (topData == dataItems) {
						the_mkey = topData.get(position).mkey;
						the_nkey = topData.get(position).nkey;
					} else {
						the_mkey = actData.get(position).mkey;
						the_nkey = actData.get(position).nkey;
					}
					// Передадим в активити раздел для перехода к гриду
					if (mActivity instanceof MainMenu2) {
						((MainMenu2) mActivity).startGridView(the_mkey, the_nkey, false);
					}
					
				}

			});
		}
		return v;
	}
	/* **************************************************************** */

	/* **************************************************************** */
	/* Draw fragment for calendar */
	/* **************************************************************** */
	private View viewCal(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.frag_cal, null);

        // Both calendarItems and currentDateCalendarPosition are static and come from the latest
        // createArraysSec(false) in any instance.
        if (calendarItems != null && calendarItems.size() > 0) {

            AdapterMainCalender cardCalAdapter = new AdapterMainCalender(mActivity, R.layout.frag_cal_lst, calendarItems, url_dmenu, currentDateCalendarPosition, currentDate);

            secList = v.findViewById(R.id.calListView);
            secList.setAdapter (cardCalAdapter);
            // When the list is in date order, this scrolls so that the first date not before today
            // is at the top.
            secList.setSelection(currentDateCalendarPosition);

            // Taps on calendar rows do nothing here.
            secList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }

            });
        }
		return v;
	}
	/* **************************************************************** */

	
}
