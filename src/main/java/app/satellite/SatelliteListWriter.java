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

    public final AtomicBoolean saved = new AtomicBoolean(false);
    public final AtomicBoolean failed = new AtomicBoolean(false);

    public final Context context;
    public MyApplication app;

    //Write the satellite list to a file (in the background)
    public SatelliteListWriter(Activity activity, MyApplication application, boolean includeAll, String fileName) {
        context = activity;
        app = application;
        // The application object from the context replaces the passed-in one.
        app = (MyApplication) context.getApplicationContext();

        new SatelliteWriterThread(this, fileName, includeAll).start();
    }

    //Write the satellite list to an Xml file
    public static void writeSatelliteList(SatelliteListWriter loader, String name, boolean all) {

        final Context context = loader.context;
        final MyApplication app = loader.app;
        try {
            final File mobileFile = new File(context.getExternalFilesDir(null), name);

            final FileWriter fw = new FileWriter(mobileFile);

            try {
                fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                fw.write("<director_list>\n");

                for (int i = 0; i < app.satelliteNames.size(); i++) {

                    ArrayList<Boolean> satellites = app.satelliteChecked;
                    if (all || satellites.get(i)) {

                        String name2 = app.satelliteNames.get(i);
                        // The label before the first space is dropped; an entry with no space
                        // would throw here.
                        name2 = name2.substring(name2.indexOf(" ")).trim();
                        // A name that already contains "&amp;" is not escaped again, and neither
                        // is any other '&' in it.
                        if (name2.contains("&") && !name2.contains("&amp;"))
                            name2 = name2.replace("&", "&amp;");
                        name2 = name2.replace("\"", "&quot;").replace("<", "&lt;");

                        float f = app.satelliteLongitudes.get(i);

                        String str = "";
                        satellites = app.satelliteHidden;

                        // The satelliteHidden flag holds the satellite-versus-antenna kind set by
                        // the loader, and decides the precision and tag name.
                        if (satellites.get(i)) {
                            str += String.format(Locale.ENGLISH, "%.2f", Math.abs(f));
                        } else
                            str += String.format(Locale.ENGLISH, "%.6f", Math.abs(f));

                        // Longitude is stored in -180..180, so the sign gives the hemisphere: -30
                        // is written as "30.00W".
                        if (f < 0)
                            str += "W";
                        else
                            str += "E";

                        String str2 = "";
                        f = app.satelliteLatitudes.get(i);

                        str2 = "";
                        if (satellites.get(i)) {
                            str2 += String.format(Locale.ENGLISH, "%.4f", Math.abs(f));
                        } else
                            str2 += String.format(Locale.ENGLISH, "%.6f", Math.abs(f));

                        if (f >= 0)
                            str2 += "N";
                        else
                            str2 += "S";

                        // Each part closes the previous attribute's quote, and the tag wrapper
                        // below closes the last one.
                        name2 += "\" longitude=\"" + str + "\" latitude=\"" + str2;

                        if (app.satelliteChecked.get(i))
                            name2 += "\" preselected=\"true";

                        if (app.satelliteSelected && app.selectedSatelliteIndex == i)
                            name2 += "\" selected=\"true";

                        if (satellites.get(i))
                            name2 = "<satellite name=\"" + name2 + "\" />\n";
                        else
                            name2 = "<antenna name=\"" + name2 + "\" />\n";

                        fw.write(name2);
                    }
                }
                fw.write("</director_list>\n");
                fw.flush();

                final Uri contentUri = Uri.fromFile(mobileFile);
                final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                MediaScannerConnection.scanFile(context, new String[]{mobileFile.toString()}, null, null);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);

            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error("SatelliteListWriter", "writeSatelliteList " + e);
                loader.failed.set(true);
            }
            // close() and saved are reached even when writing failed inside, so saved means the
            // attempt finished and failed tells whether it failed.
            fw.close();
            loader.saved.set(true);

        } catch (Exception e) {
            ErrorLogger.log(e, "writeSatelliteList ", e, "SatelliteListWriter");
            loader.failed.set(true);
            loader.saved.set(true);
        }
    }
}
