package app.satellite;

//Thread that writes the satellite list to a file
public final class SatelliteWriterThread extends Thread {

    public final SatelliteListWriter writer;
    public final String fileName;
    public final boolean includeAll;

    public SatelliteWriterThread(SatelliteListWriter satelliteListWriter, String name, boolean all) {

        writer = satelliteListWriter;
        fileName = name;
        includeAll = all;
    }

    /**
     * Failures are logged; writeSatelliteList marks its own in the writer's failed flag.
     */
    @Override
    public void run() {

        try {
            SatelliteListWriter.writeSatelliteList(writer, fileName, includeAll);

        } catch (Exception e) {

            e.printStackTrace();
            AppLog.error("SatelliteListWriter", e.toString());
        }
    }
}
