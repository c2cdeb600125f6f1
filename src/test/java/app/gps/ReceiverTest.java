/*
 * Robolectric tests drive the app's receiver page against a ReceiverStub serving HTTP or HTTPS on
 * 127.0.0.1. They check field checks, stored settings, polling of signal values, error toasts,
 * speech output and the certificate prompt. Each test starts the app and reaches the page through
 * the options menu with page(). Most tests then aim the page at the stub with pointAt, flip the
 * switch and wait for views to change. Stub values such as snrPercent are set before a poll so the
 * expected text is known in advance.
 */
package app.gps;

import static app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.satellite.TtsLocaleLoader;
import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.DecisionActivity;
import mellalor.com.satellitedirector.activity.FullscreenActivity;
import receiver.ReceiverStub;

/** J23-J26: the Receiver page against the receiver stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    /**
     * The stub run by the current test; a test that closes it itself sets this to null so that
     * stopTheReceiver closes each stub at most once.
     */
    private ReceiverStub receiver;

    /**
     * Runs before each test: linuxReceiver is set on the application object, and Robolectric's
     * ConnectivityManager is made to report a connected Wi-Fi network as the active one.
     */
    @Before
    public void wifiAndTheReceiverPageSetting() {
        app().linuxReceiver = true;
        // Static, so it can outlive a single test; cleared so that
        // theSignalIsSpokenInTheChosenMode, which waits for a non-null instance, sees only the one
        // created by its own startApp.
        TtsLocaleLoader.instance = null;
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Closes a stub still open when a test ends, including one left open by a failed assertion.
     */
    @After
    public void stopTheReceiver() {
        if (receiver != null) receiver.close();
    }

    /**
     * Switches the pager to the receiver page through the options menu and returns its fragment.
     * The app must have four pages with this one at index 3, and the page change gets up to five
     * seconds.
     */
    private static WebIfFragment page(FullscreenActivity activity) {
        assertEquals(4, activity.pagerAdapter.getItemCount());
        shadowOf(activity).clickMenuItem(R.id.action_linux_receiver);
        waitFor(() -> activity.currentPage == 3, 5000);
        return (WebIfFragment) activity.pagerAdapter.fragments.get(3);
    }

    /**
     * Sets the text and sends the Done editor action, then idle runs the queued main-thread work.
     * The assertions after each call expect the field's check and colour to have been applied by
     * then.
     */
    private static void type(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /**
     * Reads a field's plain background colour; a background that is not a ColorDrawable throws
     * ClassCastException and so fails the test.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Selects the HTTP or HTTPS radio button, then types the loopback address and the stub's port,
     * so the page connects to the stub in this JVM.
     */
    private void pointAt(WebIfFragment page, int protocol, int port) {
        page.protocolGroup.check(protocol);
        type(page.ipAddressField, "127.0.0.1");
        type(page.portField, String.valueOf(port));
    }

    private static void switchOff(WebIfFragment page) {
        page.webIfSwitch.setChecked(false);
        idle();
    }

    /**
     * An address octet above 255 (300) and a port above 65535 (70000) turn their fields red. With
     * valid values, the test button turns the address field green while the stub answers and red
     * once the stub is closed. Leaving through the exit menu item must store address, HTTP port,
     * protocol, auth flag and password in the shared preferences.
     */
    @Test
    public void receiverSettingsAreCheckedStoredAndReachabilityTested() throws Exception {
        receiver = ReceiverStub.http();
        FullscreenActivity activity = startApp();
        WebIfFragment page = page(activity);
        type(page.ipAddressField, "300.1.1.1");
        assertEquals(Color.RED, background(page.ipAddressField));
        type(page.portField, "70000");
        assertEquals(Color.RED, background(page.portField));
        pointAt(page, R.id.radioHttp, receiver.port());
        // Ticking authentication must enable the user field before it is typed into.
        page.authCheckBox.setChecked(true);
        assertTrue(page.userField.isEnabled());
        type(page.userField, "root");
        type(page.passwordField, "dreambox");

        page.rootView.findViewById(R.id.buttonTestIpPort).performClick();
        waitFor(() -> background(page.ipAddressField) == Color.GREEN, 5000);
        // With the stub closed, the second press must fail and turn the field red.
        receiver.close();
        page.rootView.findViewById(R.id.buttonTestIpPort).performClick();
        waitFor(() -> background(page.ipAddressField) == Color.RED, 5000);
        // Already closed, so stopTheReceiver must skip it.
        receiver = null;
        // Waits until no thread of the ping task's class is running, so none can touch the page
        // after the test moves on.
        waitForNoThreadIn(page.pingTask.getClass());

        shadowOf(activity).clickMenuItem(R.id.action_exit);
        android.content.SharedPreferences prefs = app().getSharedPreferences("SatDirPrefsFile", Context.MODE_PRIVATE);
        assertEquals("127.0.0.1", prefs.getString("recIpA", ""));
        // The stored HTTP port is compared with signalState.httpPort, the value the page took from
        // the port field.
        assertEquals(String.valueOf(page.signalState.httpPort), prefs.getString("PrtHttp_", ""));
        assertEquals(R.id.radioHttp, prefs.getInt("Protcl", 0));
        assertTrue(prefs.getBoolean("IpAuth", false));
        assertEquals("dreambox", prefs.getString("IpPwrd", ""));
    }

    /**
     * The switch must start polling, show the live channel followed by the Wi-Fi level, and turn
     * each stub value into text and bar positions. For example, the stub's snrDb of "12.50" must
     * appear as "Snr : 12.5 dB", and BER, never set on the stub here, as 0 %. The address field
     * stays disabled while polling runs and is enabled again when the switch goes off.
     */
    @Test
    public void theSwitchPollsTheSignalAndTheLiveChannel() throws Exception {
        receiver = ReceiverStub.http();
        receiver.snrDb = "12.50";
        receiver.snrPercent = "87";
        receiver.agc = "95";
        receiver.live = "Das Erste HD";
        FullscreenActivity activity = startApp();
        WebIfFragment page = page(activity);
        pointAt(page, R.id.radioHttp, receiver.port());
        page.webIfSwitch.setChecked(true);
        waitFor(() -> page.liveText.getText().toString().startsWith("Das Erste HD   WifiLevel: "), 10000);
        waitFor(() -> "Snr : 87 %".equals(page.snrText.getText().toString()), 5000);
        assertEquals("Snr : 12.5 dB", page.snrDbText.getText().toString());
        assertEquals("Agc : 95 %", page.agcText.getText().toString());
        assertEquals("BER : 0 %", page.berText.getText().toString());
        assertEquals(87, page.snrBar.getProgress());
        assertEquals(95, page.agcBar.getProgress());
        assertTrue("the dial draws the signal arcs", app().getServerConfig().streaming);
        assertFalse(page.ipAddressField.isEnabled());
        switchOff(page);
        assertTrue(page.ipAddressField.isEnabled());
        // Switching off must also clear the streaming flag on the server config; the reader gets
        // up to five seconds to stop.
        waitFor(() -> !app().getServerConfig().streaming, 5000);

        // Off and straight back on: the ending reader must not switch the new one off.
        Thread.sleep(1500);
        // A changed value proves the text shown next comes from a poll by the new reader, not from
        // the first run.
        receiver.snrPercent = "60";
        page.webIfSwitch.setChecked(true);
        waitFor(() -> "Snr : 60 %".equals(page.snrText.getText().toString()), 5000);
        assertTrue(page.webIfSwitch.isChecked());
        switchOff(page);
        // Ends with no reader thread alive, so none outlives the test.
        waitForNoThreadIn(page.readTask.getClass());
    }

    /**
     * The stub demands the user root with password secret. Without credentials the switch must
     * fall back off and the user field turn red. With credentials but a status of 500, the toast
     * must carry the code. With the stub closed, the toast must show a connection error instead.
     */
    @Test
    public void statusCodesMarkTheCredentialsOrShowTheErrorAndStop() throws Exception {
        receiver = ReceiverStub.http();
        receiver.user = "root";
        receiver.password = "secret";
        FullscreenActivity activity = startApp();
        WebIfFragment page = page(activity);
        pointAt(page, R.id.radioHttp, receiver.port());
        page.webIfSwitch.setChecked(true);
        waitFor(() -> !page.webIfSwitch.isChecked(), 10000);
        assertEquals(Color.RED, background(page.userField));

        page.authCheckBox.setChecked(true);
        type(page.userField, "root");
        type(page.passwordField, "secret");
        receiver.status = 500;
        page.webIfSwitch.setChecked(true);
        waitFor(() -> !page.webIfSwitch.isChecked(), 10000);
        assertEquals("*** ERROR OpenWebif, return code: \n500", ShadowToast.getTextOfLatestToast());

        receiver.status = 0;
        // Closed so that the next attempt cannot connect at all; the field is then nulled so
        // stopTheReceiver does not close it again.
        receiver.close();
        receiver = null;
        page.webIfSwitch.setChecked(true);
        waitFor(() -> !page.webIfSwitch.isChecked(), 10000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR OpenWebif: \n"));
    }

    /**
     * The speech engine offers the UK locale, and the page must list it. After one poll, each
     * speak radio button must say the value polled: snr percent gives 87 and agc gives 64. Snr dB
     * at 12.70 gives "12", the whole-number part, not a rounded 13.
     */
    @Test
    public void theSignalIsSpokenInTheChosenMode() throws Exception {
        receiver = ReceiverStub.http();
        receiver.snrDb = "12.70";
        receiver.snrPercent = "87";
        receiver.agc = "64";
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        FullscreenActivity activity = startApp();
        // The loader is created during startApp; the test then calls onInit itself with SUCCESS,
        // after which the page must hold the UK locale.
        waitFor(() -> TtsLocaleLoader.instance != null, 5000);
        TtsLocaleLoader.instance.onInit(TextToSpeech.SUCCESS);
        WebIfFragment page = page(activity);
        assertNotNull(page.speechHolder);
        assertTrue(page.speechHolder.locales.contains(Locale.UK));
        pointAt(page, R.id.radioHttp, receiver.port());
        page.webIfSwitch.setChecked(true);
        waitFor(() -> "Agc : 64 %".equals(page.agcText.getText().toString()), 10000);
        // Polling is switched off before the presses, so the values spoken are those from the last
        // poll.
        switchOff(page);
        ShadowTextToSpeech speech = shadowOf(page.speechHolder.tts);
        page.rootView.findViewById(R.id.radioSaySnrP).performClick();
        idle();
        assertEquals("87", speech.getLastSpokenText());
        page.rootView.findViewById(R.id.radioSayAgc).performClick();
        idle();
        assertEquals("64", speech.getLastSpokenText());
        page.rootView.findViewById(R.id.radioSaySnrDb).performClick();
        idle();
        assertEquals("12", speech.getLastSpokenText());
    }

    /**
     * parseE2Value reads the number after the given tag, with other text allowed before the tag (a
     * tab) and after the number (" %</e2acg>"). It keeps the result within 0 to 100: 140 gives 100
     * and -3 gives 0. The exponent form 1e3 must give 0, not the 100 that a clamped 1000 would
     * give.
     */
    @Test
    public void signalParsingRules() {
        assertEquals(87f, WebIfFragment.parseE2Value("<e2snr>87", "<e2snr>"), 0);
        assertEquals(12.5f, WebIfFragment.parseE2Value("\t<e2snrdb>12.50", "<e2snrdb>"), 0);
        assertEquals(95f, WebIfFragment.parseE2Value("<e2acg>95 %</e2acg>", "<e2acg>"), 0);
        assertEquals(100f, WebIfFragment.parseE2Value("<e2snr>140", "<e2snr>"), 0);
        assertEquals(0f, WebIfFragment.parseE2Value("<e2snr>-3", "<e2snr>"), 0);
        assertEquals(0f, WebIfFragment.parseE2Value("<e2ber>1e3", "<e2ber>"), 0);

        FullscreenActivity activity = startApp();
        WebIfFragment page = page(activity);
        // An empty live element must yield the text "Unknown".
        page.parseLiveChannel(new ByteArrayInputStream("<e2about>\n<live></live>\n</e2about>\n".getBytes()));
        assertEquals("Unknown", page.signalState.liveChannel);
        // With two live elements the later one is kept, trimmed of its surrounding spaces.
        page.parseLiveChannel(new ByteArrayInputStream("<live>ab</live>\n<live> ZDF HD </live>\n<x/>".getBytes()));
        assertEquals("ZDF HD", page.signalState.liveChannel);
    }

    /** A TLS context with a new self-signed certificate for 127.0.0.1 (keytool of this JDK). */
    private static SSLContext selfSigned(String dname) throws Exception {
        // createTempFile leaves an empty file; it is deleted so keytool creates a new PKCS12 store
        // at that path instead of reading the empty file.
        File store = File.createTempFile("receiver", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "receiver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", dname, "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // A non-zero exit code fails the test before the store is read.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given; null trust managers and a null random source select the
        // JSSE defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    /**
     * Waits up to ten seconds for the app to start an activity, checks that it is
     * DecisionActivity, and brings it up with the same intent. The one-element array carries the
     * intent out of the lambda, which cannot assign a local variable.
     */
    private static DecisionActivity certificatePrompt() {
        Intent[] asked = new Intent[1];
        waitFor(() -> (asked[0] = shadowOf(app()).getNextStartedActivity()) != null, 10000);
        assertEquals(DecisionActivity.class.getName(), asked[0].getComponent().getClassName());
        return Robolectric.buildActivity(DecisionActivity.class, asked[0]).setup().get();
    }

    /**
     * A self-signed certificate must lead to a DecisionActivity showing its subject; pressing the
     * positive button finishes it, and polling then succeeds. A second stub with a different
     * certificate is refused by cancelling the dialog. The switch then goes off, a retry brings no
     * new prompt, the toast shows a connection error, and the stub counts no request.
     */
    @Test
    public void anUntrustedCertificateIsAskedAboutAndOnlyYesProceeds() throws Exception {
        receiver = ReceiverStub.https(selfSigned("CN=receiver,OU=Box,O=Home"));
        receiver.snrPercent = "55";
        FullscreenActivity activity = startApp();
        WebIfFragment page = page(activity);
        pointAt(page, R.id.radioHttps, receiver.port());
        // Once HTTPS is chosen, the typed port must land in signalState.httpsPort.
        assertEquals(String.valueOf(receiver.port()), page.signalState.httpsPort);
        page.webIfSwitch.setChecked(true);
        DecisionActivity decision = certificatePrompt();
        assertEquals("CN=receiver,OU=Box,O=Home", decision.getIntent().getStringExtra("SelfSignedCertificateText"));
        // texts gathers the dialog's visible text; the CN of the subject must appear after "Name:
        // ".
        assertTrue(texts(decision.dialog.getWindow().getDecorView()).contains("Name: receiver"));
        decision.dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(decision.isFinishing());
        waitFor(() -> "Snr : 55 %".equals(page.snrText.getText().toString()), 10000);
        switchOff(page);

        // Another receiver's certificate, refused with the back key: the connection fails.
        receiver.close();
        receiver = ReceiverStub.https(selfSigned("CN=other,OU=Box,O=Home"));
        pointAt(page, R.id.radioHttps, receiver.port());
        page.webIfSwitch.setChecked(true);
        decision = certificatePrompt();
        // cancel() is what a dialog does on the back key.
        decision.dialog.cancel();
        idle();
        waitFor(() -> !page.webIfSwitch.isChecked(), 10000);
        assertNull("the refusal holds when the connection is retried", shadowOf(app()).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR OpenWebif: \n"));
        assertEquals(0, receiver.requests);
    }
}
