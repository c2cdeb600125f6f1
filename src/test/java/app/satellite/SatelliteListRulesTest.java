/*
 * Robolectric tests run SatelliteListLoader on the application object and check the parallel lists
 * it fills: names, longitudes, latitudes, antenna flags and checked flags. Most tests write a list
 * file to the app's external files folder, set its name on the application and call load. The
 * assertions then read the lists in the order the loader left them.
 */
package app.satellite;

import static app.AppDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mellalor.com.satellitedirector.data.MyApplication;

/** The list rules the Satellites page rests on: parsing, the range filter and the sorts. */
@RunWith(RobolectricTestRunner.class)
public class SatelliteListRulesTest {

    /**
     * The loader works asynchronously; its loaded flag turns true when it is done, and the wait
     * allows ten seconds.
     */
    private static void load(MyApplication app, String fileName) {
        app.fileName = fileName;
        SatelliteListLoader loader = new SatelliteListLoader(app, app);
        waitFor(() -> loader.loaded.get(), 10000);
    }

    /**
     * Elements outside director_list are ignored, and an entry without a name is dropped. Names
     * are trimmed, W and S become negative, a comma decimal such as 13,0E reads as 13.0, and 95.0N
     * is limited to 90. Labels get two decimals and a hemisphere letter, and rows come out from
     * east to west. With preselectLimit 1, only row 0 stays preselected though two rows carry the
     * flag, and selected="true" makes that row the target.
     */
    @Test
    public void aListFileIsParsedWithHemispheresAndFlags() throws Exception {
        MyApplication app = app();
        app.preselectLimit = 1;
        File file = new File(app.getExternalFilesDir(null), "parse.xml");
        try (FileWriter out = new FileWriter(file)) {
            out.write("<?xml version=\"1.0\"?>\n<other name=\"x\"/>\n<director_list>\n"
                    + "<satellite name=\" Intelsat \" longitude=\"30W\" latitude=\"2.5S\" preselected=\"true\"/>\n"
                    + "<satellite longitude=\"1E\"/>\n"
                    + "<satellite name=\"Far\" longitude=\"13,0E\" latitude=\"95.0N\" selected=\"true\" preselected=\"true\"/>\n"
                    + "<antenna name=\"Mast\" longitude=\"7E\" latitude=\"5N\"/>\n</director_list>\n");
        }
        load(app, "parse.xml");
        assertEquals("parse.xml", app.loadedFileName);
        assertEquals(Arrays.asList("13.00E Far", "7.00E Mast", "30.00W Intelsat"), app.satelliteNames);
        assertEquals(Arrays.asList(13.0f, 7.0f, -30.0f), app.satelliteLongitudes);
        assertEquals(Arrays.asList(90.0f, 5.0f, -2.5f), app.satelliteLatitudes);
        assertEquals(Arrays.asList(true, false, true), app.satelliteNotAntenna);
        assertEquals(Arrays.asList(true, false, true), app.satelliteChecked);
        assertEquals("no more preselected than the set number", Arrays.asList(0), app.selectedSatellites.stream().toList());
        assertEquals("13.00E Far", app.satelliteNames.get(app.getSelectedSatelliteIndex()));
    }

    /**
     * With listBegin 350 and listEnd 10, the range wraps through 0: 9E is kept, 11E dropped, 9W
     * (351) kept and 11W (349) dropped. maxLatitude 5 drops the satellite at 6N, but the antenna
     * at the same place is kept.
     */
    @Test
    public void theRangeFilterWrapsAcrossZeroAndLimitsTheLatitude() throws Exception {
        MyApplication app = app();
        app.reduced = true;
        app.listBegin = 350f;
        app.listEnd = 10f;
        app.maxLatitude = 5f;
        File file = new File(app.getExternalFilesDir(null), "range.xml");
        try (FileWriter out = new FileWriter(file)) {
            out.write("<director_list>\n<satellite name=\"A\" longitude=\"9.0E\"/>\n<satellite name=\"B\" longitude=\"11.0E\"/>\n"
                    + "<satellite name=\"C\" longitude=\"9.0W\"/>\n<satellite name=\"D\" longitude=\"11.0W\"/>\n"
                    + "<satellite name=\"E\" longitude=\"1.0E\" latitude=\"6.0N\"/>\n<antenna name=\"F\" longitude=\"1.0E\" latitude=\"6.0N\"/>\n"
                    + "</director_list>\n");
        }
        load(app, "range.xml");
        assertEquals(Arrays.asList("9.00E A", "1.00E F", "9.00W C"), app.satelliteNames);
    }

    /**
     * Each sort mode must keep the same satellite as target and every label in step with its
     * longitude, which fails if one parallel list is reordered without the others. After mode 0
     * the easternmost, 42.00E, is first; mode 3 puts the target at row 11.
     */
    @Test
    public void sortsKeepTheParallelListsAndTheSelectionTogether() {
        MyApplication app = app();
        load(app, "");
        int astra = app.satelliteNames.indexOf("19.20E Astra 1KR/1L/1M/1N");
        app.setSatelliteChecked(astra, true);
        for (int mode : new int[]{2, 1, 3, 0}) {
            app.setSortMode(mode);
            assertEquals("19.20E Astra 1KR/1L/1M/1N", app.satelliteNames.get(app.getSelectedSatelliteIndex()));
            for (int i = 0; i < app.satelliteNames.size(); i++) {
                String label = app.satelliteNames.get(i);
                float lon = app.satelliteLongitudes.get(i);
                // The label must start with the absolute longitude and E for positive or W for
                // negative; for example, -30.0 gives "30.00W".
                assertTrue(label, label.startsWith(String.format(java.util.Locale.ENGLISH, "%.2f%s", Math.abs(lon), lon < 0 ? "W" : "E")));
            }
        }
        assertEquals("42.00E Turksat 3A/4A", app.satelliteNames.get(0));
        app.setSortMode(3);
        assertEquals("19.20E Astra 1KR/1L/1M/1N", app.satelliteNames.get(11));
    }
}
