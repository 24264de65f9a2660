/*
 * Tests for the nested place selector and the temple web tab of the main screen. The choose helper
 * taps a named row of a LocalSelectActivity and opens the nested level it starts for a result, if
 * there is one. unwind hands a finished level's result code and data back to its parent, innermost
 * level first. The web tab test finds the tab's WebView and checks what the shadows record: the
 * loaded URL, the title bars after a progress of 100, and how live links are handled.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

import static oms.mmc.xiuxingzhe.CommunityViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a place (country, province, city) and the temple web tab. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPlacesTest {

    @Before
    public void setUp() throws Exception {
        // Only a server is needed here; no user is logged in.
        AppTestSupport.server();
    }

    /** Taps the row showing name; returns the nested selector it opened, if any. */
    private static LocalSelectActivity choose(LocalSelectActivity level, String name) {
        // Each selector level shows its entries in the list with the framework id
        // android.R.id.list.
        ListView list = (ListView) level.findViewById(android.R.id.list);
        String[] rows = rows(list).split("\n");
        for (int i = 0; i < rows.length; i++) {
            // Matching name + "|" against the whole row means a name is not matched by a longer
            // row that merely contains it.
            if (rows[i].equals(name + "|")) {
                tapRow(list, i);
            }
        }
        // A null here means the tap finished the level instead of opening a deeper one.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(level).getNextStartedActivityForResult();
        return next == null ? null : open(LocalSelectActivity.class, next.intent);
    }

    /** Hands a finished selector's result back to the one that started it. */
    private static void unwind(LocalSelectActivity parent, LocalSelectActivity child, Intent request) {
        // The request is the child's own starting intent, paired with the result code and data the
        // child set.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void localSelectPicksCountryProvinceAndCity() {
        // as the profile editor starts it, for a result
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LocalSelectActivity.class);
        LocalSelectActivity countries = open(LocalSelectActivity.class, start);
        LocalSelectActivity provinces = choose(countries, "中国");
        LocalSelectActivity cities = choose(provinces, "河北");
        // The city is the last level, so choosing it opens nothing and the level sets RESULT_OK.
        assertNull(choose(cities, "保定"));
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        // Results pass inward-out: provinces receives the cities' result first, then countries
        // receives the provinces' result.
        unwind(provinces, cities, cities.getIntent());
        unwind(countries, provinces, provinces.getIntent());
        // Receiving the nested result makes the top level finish with the combined result.
        assertTrue(countries.isFinishing());
        Intent picked = shadowOf(countries).getResultIntent();
        assertEquals("中国", picked.getStringExtra("country_name"));
        // The key is spelled "provice_code", as the selector writes it.
        assertEquals("130000", picked.getStringExtra("provice_code"));
        assertEquals("保定", picked.getStringExtra("city_name"));

        // a country without provinces is chosen at once
        LocalSelectActivity again = open(LocalSelectActivity.class, start);
        // Choosing this country opens no province level, and its code is in the result.
        assertNull(choose(again, "新加坡"));
        assertEquals("SG", shadowOf(again).getResultIntent().getStringExtra("country_code"));
    }

    @Test
    public void localSelectTakesTheOnlyCityOfAProvinceIntoTheResult() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LocalSelectActivity.class);
        LocalSelectActivity countries = open(LocalSelectActivity.class, start);
        LocalSelectActivity provinces = choose(countries, "中国");
        // A province with a single city resolves without a city level, and that city is put into
        // the result.
        assertNull(choose(provinces, "北京"));
        assertEquals(Activity.RESULT_OK, shadowOf(provinces).getResultCode());
        unwind(countries, provinces, provinces.getIntent());
        Intent picked = shadowOf(countries).getResultIntent();
        assertEquals("110000", picked.getStringExtra("provice_code"));
        assertEquals("北京市", picked.getStringExtra("city_name"));
        assertEquals("110100", picked.getStringExtra("city_code"));
    }

    /**
     * Depth-first search of the view tree; returns the first WebView found, or null if none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void webTabLoadsTheTemplePageAndHandsLiveLinksOn() {
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Lets the pager's tab switch and the page load run before the WebView is looked up.
        ShadowLooper.idleMainLooper();
        WebView web = findWebView(main.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://m.wishes.example/templelive"));

        // the page reports it is loaded: the temple title bar replaces the plain one
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.xiuxing_siyuan_title_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.title_bar).getVisibility());

        // a live-video link opens the live screen instead of loading in the tab
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mudu.tv/watch/1234"));
        assertEquals(QiYuanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
