/*
 * Writes the app's satellite and antenna rows back out as an XML file in the app's external files
 * directory, in the director_list format that the list loader reads, so a saved list can be loaded
 * again. The constructor starts a SatelliteWriterThread, which calls writeSatelliteList off the
 * calling thread. Progress is reported only through the saved and failed flags, which the worker
 * sets when it finishes.
 */
package app.satellite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import util.ErrorLogger;
import mellalor.com.satellitedirector.data.MyApplication;

public final class SatelliteListWriter {

    /**
     * Becomes true once the write attempt has ended, whether it succeeded or not; read failed to
     * tell which.
     */
    public final AtomicBoolean saved = new AtomicBoolean(false);
    public final AtomicBoolean failed = new AtomicBoolean(false);

    public final Context context;
    public MyApplication app;

    //Write the satellite list to a file (in the background)
    public SatelliteListWriter(Activity activity, MyApplication application, boolean includeAll, String fileName) {
        context = activity;
        app = application;
        // The application context replaces the application passed in, so app is always the
        // context's own MyApplication.
        app = (MyApplication) context.getApplicationContext();

        // The thread starts before the constructor returns, so context and app must already be
        // assigned.
        new SatelliteWriterThread(this, fileName, includeAll).start();
    }

    //Write the satellite list to an Xml file
    public static void writeSatelliteList(SatelliteListWriter writer, String name, boolean all) {

        final Context context = writer.context;
        final MyApplication app = writer.app;
        try {
            final File mobileFile = new File(context.getExternalFilesDir(null), name);

            final FileWriter fw = new FileWriter(mobileFile);

            try {
                fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                fw.write("<director_list>\n");

                for (int i = 0; i < app.satelliteNames.size(); i++) {

                    // With all false, only checked (preselected) rows are written.
                    if (all || app.satelliteChecked.get(i)) {

                        String entry = app.satelliteNames.get(i);
                        // Stored names look like "19.20E Astra"; the longitude label before the
                        // first space is dropped. A name with no space makes indexOf return -1,
                        // and substring throws; the inner catch then sets failed and stops the
                        // remaining rows.
                        entry = entry.substring(entry.indexOf(" ")).trim();
                        // A name that already contains "&amp;" is not escaped again, and neither
                        // is any other '&' in it.
                        if (entry.contains("&") && !entry.contains("&amp;"))
                            entry = entry.replace("&", "&amp;");
                        // Quotes and '<' are escaped because the name is placed inside a
                        // double-quoted attribute.
                        entry = entry.replace("\"", "&quot;").replace("<", "&lt;");

                        float f = app.satelliteLongitudes.get(i);

                        String longitudeText = "";
                        ArrayList<Boolean> satellites = app.satelliteNotAntenna;

                        // The satelliteNotAntenna flag holds the satellite-versus-antenna kind set by the
                        // loader, and decides the precision and tag name.
                        if (satellites.get(i)) {
                            longitudeText += String.format(Locale.ENGLISH, "%.2f", Math.abs(f));
                        } else
                            longitudeText += String.format(Locale.ENGLISH, "%.6f", Math.abs(f));

                        // A negative (western) longitude is written as its magnitude plus W, so
                        // -30.0 becomes "30.00W", which the loader reads as 330 and converts back
                        // to -30.
                        if (f < 0)
                            longitudeText += "W";
                        else
                            longitudeText += "E";

                        String latitudeText = "";
                        f = app.satelliteLatitudes.get(i);
                        if (satellites.get(i)) {
                            latitudeText += String.format(Locale.ENGLISH, "%.4f", Math.abs(f));
                        } else
                            latitudeText += String.format(Locale.ENGLISH, "%.6f", Math.abs(f));

                        if (f >= 0)
                            latitudeText += "N";
                        else
                            latitudeText += "S";

                        // Each appended piece starts with a quote that closes the previous value.
                        // Later wrapping gives, for example, <satellite name="Astra"
                        // longitude="30.00W" latitude="0.0000N" />.
                        entry += "\" longitude=\"" + longitudeText + "\" latitude=\"" + latitudeText;

                        if (app.satelliteChecked.get(i))
                            entry += "\" preselected=\"true";

                        // Only the one row at selectedSatelliteIndex gets selected="true", and
                        // only while a satellite is selected.
                        if (app.satelliteSelected && app.selectedSatelliteIndex == i)
                            entry += "\" selected=\"true";

                        if (satellites.get(i))
                            entry = "<satellite name=\"" + entry + "\" />\n";
                        else
                            entry = "<antenna name=\"" + entry + "\" />\n";

                        fw.write(entry);
                    }
                }
                fw.write("</director_list>\n");
                fw.flush();

                final Uri contentUri = Uri.fromFile(mobileFile);
                final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The written file is sent to the media scanner, and the scan broadcast is sent as
                // well, so other apps can see it.
                MediaScannerConnection.scanFile(context, new String[]{mobileFile.toString()}, null, null);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);

            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error("SatelliteListWriter", "writeSatelliteList " + e);
                writer.failed.set(true);
            }
            // close() and saved are reached even when writing failed inside, so saved means the
            // attempt finished and failed tells whether it failed.
            fw.close();
            writer.saved.set(true);

        } catch (Exception e) {
            ErrorLogger.log(e, "writeSatelliteList ", e, "SatelliteListWriter");
            writer.failed.set(true);
            writer.saved.set(true);
        }
    }
}
