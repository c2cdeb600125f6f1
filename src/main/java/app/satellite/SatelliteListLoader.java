package app.satellite;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import util.ErrorLogger;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;

//Load the satellite data from an Xml file
public final class SatelliteListLoader {

    public final XmlPullParser parser;
    public final FileInputStream fileStream;
    public final InputStreamReader reader;
    public final MyApplication app;
    public final LoaderThread loaderThread;
    public final AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * The constructor picks the source and starts the loader thread itself, so callers poll loaded
     * rather than waiting on a return value.
     */
    public SatelliteListLoader(Context context, MyApplication application) {
        final Resources resources = context.getResources();
        XmlPullParser p = null;
        app = application;
        final String name = app.fileName;
        File file = null;
        if (name != null && name.length() > 0) {
            file = new File(context.getExternalFilesDir(null), name);
            AppLog.info("SatelliteListLoader", file.toString());
        }

        // The bundled list is used when no file name is set or checkSatelliteFile rejects the
        // name; both file name fields are then cleared to "".
        if (file == null || !app.checkSatelliteFile(name)) {
            AppLog.info("SatelliteListLoader", "SatList: default");
            try {
                //Use default list if there is no custom list
                p = resources.getXml(R.xml.satellite_list);
                app.fileName = app.loadedFileName = "";

            } catch (Exception e) {
                // On failure parser stays null, and loadSatelliteList skips parsing but still
                // refreshes the list and sets loaded.
                p = null;
                e.printStackTrace();
                AppLog.error("SatelliteListLoader", e.toString());
            }
            fileStream = null;
            reader = null;

        } else {

            AppLog.info("SatelliteListLoader", "SatList file: " + file);
            FileInputStream stream = null;
            InputStreamReader streamReader = null;
            try {
                //Use the custom file
                stream = new FileInputStream(file);
                streamReader = new InputStreamReader(stream);

                final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                p = factory.newPullParser();
                p.setInput(streamReader);
                app.loadedFileName = name;

            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error("SatelliteListLoader", e.toString());
            }
            // These are kept open after the constructor because the parser reads from them on the
            // loader thread.
            fileStream = stream;
            reader = streamReader;
        }
        parser = p;
        //Load the satellite data in a new background thread
        loaderThread = new LoaderThread();
        loaderThread.start();
    }

    //Read the XML file
    public static void loadSatelliteList(SatelliteListLoader loader) {

        XmlPullParser p = loader.parser;
        if (p != null) {
            boolean directorListFound = false;
            try {
                // The first next() moves past START_DOCUMENT before the loop reads the event type.
                p.next();
                int event = p.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {

                    switch (event) {
                        case XmlPullParser.START_TAG:
                            final String tag = p.getName();

                            if (tag.equalsIgnoreCase("director_list")) {
                                directorListFound = true;
                            }

                            // Satellite and antenna tags count only after a director_list start
                            // tag, so elements before it are ignored.
                            // A bad element is skipped and logged; the elements after it still load.
                            if (directorListFound) {
                                try {

                                    if (tag.equalsIgnoreCase("satellite")) {

                                        //A satellite element has been found...
                                        loader.addEntry(true);

                                    } else if (tag.equalsIgnoreCase("antenna")) {

                                        if (directorListFound) {
                                            //An antenna element has been found...
                                            loader.addEntry(false);
                                        }
                                    }

                                } catch (Exception e) {
                                    ErrorLogger.log(e, "addEntry ", e, "SatelliteListLoader");
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            break;

                        case XmlPullParser.END_DOCUMENT:
                            break;
                    }

                    try {
                        event = p.next();

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.error("SatelliteListLoader", "loadSatelliteList " + e);
                        event = XmlPullParser.END_DOCUMENT;
                    }
                }

            } catch (Exception xmlE) {
                ErrorLogger.log(xmlE, "loadSatelliteList ", xmlE, "SatelliteListLoader");
            }
        }

        //All data is loaded
        // The positions collected while parsing change with the sort, so the preselected set is
        // rebuilt from the checked flags at their sorted positions, up to the preselected number
        // (the sort itself adds every checked row, so the set is cleared again after it).
        loader.app.selectedSatellites.clear();
        loader.app.refreshSatelliteList();
        loader.app.selectedSatellites.clear();
        for (int i = 0; i < loader.app.satelliteChecked.size(); i++)
            if (loader.app.satelliteChecked.get(i) && loader.app.selectedSatellites.size() < loader.app.preselectLimit)
                loader.app.selectedSatellites.add(i);
        loader.loaded.set(true);
    }

    //Create a new list entry object
    public void addEntry(boolean satellite) {

        // A missing name attribute makes name.trim() throw, and only that element is lost.
        String name = parser.getAttributeValue(null, "name");
        String longitude = parser.getAttributeValue(null, "longitude");
        // A missing coordinate defaults to 0; decimal commas become points, so "19,2E" is read as
        // 19.2.
        if (longitude == null)
            longitude = "0.0E";
        longitude = longitude.replace(',', '.');
        String latitude = parser.getAttributeValue(null, "latitude");
        if (latitude == null)
            latitude = "0.0N";
        latitude = latitude.replace(',', '.');

        String checked = parser.getAttributeValue(null, "preselected");
        final boolean isPreselected;
        if (checked != null && checked.contains("true"))
            isPreselected = true;
        else
            isPreselected = false;

        String selected = parser.getAttributeValue(null, "selected");
        final boolean isSelected;
        if (selected != null && selected.contains("true"))
            isSelected = true;
        else
            isSelected = false;

        String satelliteName = name.trim();
        String lon = longitude.trim();
        String lat = latitude.trim();

        //A western longitude is stored as 360 minus its value
        float lonValue;
        if (lon != null) {
            // The letter is dropped before parsing, so "19.2E" becomes 19.2 and "30W" becomes 330,
            // so longitudes stay in 0..360 until they are checked against the filter.
            if (lon.charAt(lon.length() - 1) != 'W' && !lon.contains("W"))
                lonValue = (float) Double.parseDouble(lon.replace("E", ""));
            else
                lonValue = (float) (360.0 - Double.parseDouble(lon.replace("W", "")));
        } else
            lonValue = 0.0f;

        //A southern latitude is negative, limited to -90..90
        float latValue;
        if (lat != null) {
            if (lat.charAt(lat.length() - 1) != 'S' && !lat.contains("S"))
                latValue = (float) Double.parseDouble(lat.replace("N", ""));
            else
                latValue = (float) (0.0 - Double.parseDouble(lat.replace("S", "")));
            // Latitude is clamped rather than rejected, so "95N" is stored as 90.
            if (latValue > 90.0f)
                latValue = 90.0f;
            else if (latValue < -90.0f)
                latValue = -90.0f;
        } else
            latValue = 0.0f;

        //Store the satellite data in the lists of MyApplication
        synchronized ("No satellite selected.") {
            if (app.reduced) {
                float min = app.listBegin;
                float max = app.listEnd;
                //Skip entries outside the longitude range (the range may wrap around)
                boolean outside = min < max ? lonValue < min || lonValue > max : lonValue < min && lonValue > max;
                // The latitude limit applies only to satellites, not antennas.
                if (outside || satellite && Math.abs(latValue) > app.maxLatitude)
                    return;
            }

            // After filtering, longitude is changed to -180..180, so 330 is stored as -30 and
            // labelled "30.00W".
            if (lonValue > 180.0)
                lonValue -= 360.0f;

            String label;
            if (lonValue >= 0.0f)
                label = String.format(Locale.ENGLISH, "%.2f", lonValue) + "E";
            else
                label = String.format(Locale.ENGLISH, "%.2f", Math.abs(lonValue)) + "W";

            // All five lists grow together, so one index refers to the same entry in each; the
            // writer relies on this.
            app.satelliteNames.add(label + " " + satelliteName);
            app.satelliteLongitudes.add(lonValue);
            app.satelliteChecked.add(isPreselected);
            app.satelliteLatitudes.add(latValue);
            app.satelliteNotAntenna.add(satellite);

            // The checked flag is stored even when the preselected limit is reached; only
            // adding it to the preselected set is skipped.
            if (isPreselected && app.selectedSatellites.size() < app.preselectLimit)
                app.selectedSatellites.add(app.satelliteChecked.size() - 1);

            if (isSelected) {
                // When several entries are marked selected, the last one wins.
                app.selectedSatelliteIndex = app.satelliteChecked.size() - 1;
                app.satelliteSelected = true;
            }
        }

    }

    //Terminate the data loader thread
    public void killLoader() {

        // Thread.stop() is unsupported on Android: the thread is interrupted and the reader closed
        // below, which ends a parse partway through, so loaded may never become true.
        if (loaderThread.isAlive())
            loaderThread.interrupt();

        if (reader != null) {
            try {
                reader.close();
                // fileStream is closed only when reader is non-null.
                fileStream.close();

            } catch (Exception e) {
                ErrorLogger.log(e, "killLoader ", e, "SatelliteListLoader");
            }
        }
    }


    //Load the satellite data in a loader thread
    private final class LoaderThread extends Thread {

        /**
         * Exceptions are logged here so they do not escape the thread.
         */
        @Override
        public void run() {
            try {
                loadSatelliteList(SatelliteListLoader.this);

            } catch (Exception e) {
                ErrorLogger.log(e, "loaderThread ", e, "SatelliteListLoader");
            }
        }
    }
}
