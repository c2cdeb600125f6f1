/*
 * Shows signal readings and the live channel read from a receiver's web interface at a host and
 * port the user enters, and can speak one reading aloud with TextToSpeech. A background thread
 * running readTask loops while signalState.polling is set. Each pass calls fetchWebIfData, which
 * sends the request through HttpConnector, parses the reply into signalState and posts UI tasks.
 * pingTask only checks that the host and port accept a TCP connection. signalState is the
 * ReceiverSettings object held by MyApplication and is written back with setServerConfig.
 * onCreateView must run before the other methods, since they use the views and the application it
 * binds.
 */
package app.gps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

import app.callbacks.CheckedChangeListener;
import app.callbacks.MultiClickListener;
import app.callbacks.SwitchCheckListener;
import app.callbacks.UiTaskRunnable;
import app.net.HttpConnector;
import app.satellite.AppLog;
import app.satellite.ReceiverSettings;
import app.satellite.TtsLocaleLoader;
import app.satellite.ui.ActionClickListener;
import util.ErrorLogger;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.data.MyApplication;

/**
 * Lifecycle work is split between Fragment's onCreateView and the FragmentCallbacks hooks. The
 * public fields hold the views bound in onCreateView and the state shared between the UI thread
 * and the threads that run readTask and pingTask.
 */
public class WebIfFragment extends Fragment implements FragmentCallbacks {
	private static final String TAG = "TabFragment_4";
	public static final int DEFAULT_STATUS = 0;

	public MyApplication application;
    /**
     * Settings and last readings of the receiver; assigned from application.getServerConfig() in
     * onCreateView and again in onResumeFragment.
     */
    public ReceiverSettings signalState = null;
	public View rootView;
	public FragmentActivity activity;

	public TextView myIpText;
	public EditText ipAddressField;
	public EditText portField;
	public SwitchCompat webIfSwitch;
    public CheckBox authCheckBox;
	public TextView agcText;
	public TextView liveText;
	public TextView snrDbText;
	public TextView snrText;
	public TextView berText;
	public ProgressBar snrBar;
	public ProgressBar agcBar;
	public EditText userField;
	public EditText passwordField;
    /**
     * Assigned from application.ttsLoader in onResumeFragment and null until then, so the paths
     * that speak check it first.
     */
    public TtsLocaleLoader speechHolder = null;
    public Spinner  speechSpinner;
	public RadioGroup protocolGroup;

    /**
     * Id of the speech radio button last clicked; R.id.radioNoSpeak means silent.
     */
    public int speakMode = R.id.radioNoSpeak;
    /**
     * Pause between readTask passes: 500 ms when silent and 1300 ms when a value is spoken, as set
     * by speakModeListener.
     */
    public int speechIntervalMs = 500;
    /**
     * Result of the last pingTask connect attempt, written on its thread and read in the color
     * update it posts.
     */
    public boolean connected = false;
    /**
     * Last HTTP status stored by fetchWebIfData, e.g. 200 or 401.
     */
    public int httpStatus = 0;

    /**
     * readTask compares this with its own thread before it switches webIfSwitch off, and
     * onDestroyFragment clears it.
     */
    public Thread workerThread = null;
    /**
     * Connector of the most recent request; fetchWebIfData replaces it on each call, and readTask
     * disconnects it once its loop ends.
     */
    public HttpConnector httpConnector;
    /**
     * Makes sure the speech spinner is filled and wired once, on the first resume that finds the
     * locale names loaded.
     */
    public boolean firstResume = true;


    /**
     * Makes one request to the web interface and stores the outcome in the fragment. The URL picks
     * the parser: one containing "signal" fills the SNR, BER and AGC fields, and any other fills
     * the live channel. A 200 reply is parsed and a UI task is posted with 0. Any other status, or
     * an exception, clears polling and streaming, which ends the readTask loop after its current
     * pass, and posts a task that reports the failure.
     */
    public static void fetchWebIfData(WebIfFragment fragment, String httpsCtrlString, String userCredentials) {
        try {
            WifiManager wm = (WifiManager) fragment.application.getSystemService(Context.WIFI_SERVICE);
            // calculateSignalLevel with 10 levels maps the RSSI to 0 through 9, which is stored
            // next to the web readings.
            fragment.signalState.wifiSignal = WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 10);

            // A new connector is made for each call. Each step below uses primary when it is
            // non-null and secondary otherwise.
            fragment.httpConnector = new HttpConnector(httpsCtrlString, userCredentials);
            /* set the content type on whichever connection was opened */
            if (null != fragment.httpConnector.primary){
                fragment.httpConnector.primary.connection.setRequestProperty(
                        "Content-Type", "application");
            } else {
                fragment.httpConnector.secondary.connection.setRequestProperty(
                        "Content-Type", "application");
            }

            // authEnabled selects the request that sends credentials; readTask passes
            // userCredentials as user:password.
            if (fragment.signalState.authEnabled){
                fragment.httpStatus = fragment.httpConnector.requestAuthenticated();
            } else {
                fragment.httpStatus = fragment.httpConnector.request();
            }

            if (HttpURLConnection.HTTP_OK == fragment.httpStatus) {
                InputStream input;
                if (null != fragment.httpConnector.primary){
                    input = fragment.httpConnector.primary.connection.getInputStream();
                } else {
                    input = fragment.httpConnector.secondary.connection.getInputStream();
                }
                // readTask passes a URL ending in /web/signal? for the readings and one ending in
                // /web/about? for the channel, so this substring tells the two apart.
                if (httpsCtrlString.contains("signal")) {
                        fragment.parseSignalStream(input);
                        fragment.activity.runOnUiThread(new ColorResetTask(fragment, 0));
                } else {
                        fragment.parseLiveChannel(input);
                        fragment.activity.runOnUiThread(new StatusUpdateTask(fragment, 0));
                }
                // While polling, the connection is dropped after each read, so the next pass
                // starts from a new connector. Failures here are ignored because the data is
                // already parsed.
                if (fragment.signalState.polling){
                    try {
                        if (null != fragment.httpConnector.primary){
                            HttpURLConnection connection = fragment.httpConnector.primary.connection;
                            if (connection != null){
                                connection.disconnect();
                                fragment.httpConnector.primary.connection = null;
                            }
                        } else {
                            HttpURLConnection connection = fragment.httpConnector.secondary.connection;
                            if (connection != null){
                                connection.disconnect();
                                fragment.httpConnector.secondary.connection = null;
                            }
                        }
                    } catch (Exception ignored){
                    }
                    fragment.signalState.streaming = true;
                }
            } else {
                // A 401 reply posts ColorResetTask with 1, and any other status that is not 200
                // posts StatusUpdateTask with 1.
                if (fragment.httpStatus == HttpURLConnection.HTTP_UNAUTHORIZED){
                    fragment.activity.runOnUiThread(new ColorResetTask(fragment, 1));
                } else {
                    fragment.activity.runOnUiThread(new StatusUpdateTask(fragment, 1));
                }
                fragment.signalState.polling = false;
                fragment.signalState.streaming = false;
            }
        } catch (Exception e) {
            // Any exception during the request or parse also stops polling.
            fragment.signalState.polling = false;
            fragment.signalState.streaming = false;
            fragment.activity.runOnUiThread(new UiTaskRunnable(4, fragment, e));
            e.printStackTrace();
            AppLog.error(TAG, "getWebIfData "+e.toString());
        }
    }

    /**
     * All four speech radio buttons share this listener. The clicked view's id becomes speakMode
     * and also sets the readTask pause, so a spoken value gets 1300 ms before the next pass.
     */
    public final View.OnClickListener speakModeListener = new View.OnClickListener() {
        public void onClick(final View view) {
            speakMode = view.getId();
            speechIntervalMs = (speakMode == R.id.radioNoSpeak) ? 500: 1300;
            // Speaks the value in the new mode at once.
            activity.runOnUiThread(() -> refreshSignalViews(false));
        }
    };

	/**
	 * Writes signalState to the bars and labels and, unless speech is off, speaks the chosen
	 * value. With newValues true the four readings are zeroed first, as readTask does before
	 * polling starts. It touches views, so it must run on the UI thread.
	 */
	public final void refreshSignalViews(boolean newValues) {
		if (newValues) {
			signalState.snrDb         = 0.00f;
			signalState.snrPercent    = 0;
			signalState.ber           = 0;
			signalState.agc           = 0;
    	}

        snrBar.setProgress(signalState.snrPercent);
        agcBar.setProgress(signalState.agc);
        snrDbText.setText("Snr : " +       signalState.snrDb +" dB");
        snrText.setText("Snr : " +         signalState.snrPercent +" %");
        agcText.setText("Agc : " +         signalState.agc +" %");
        berText.setText("BER : " +         signalState.ber +" %");

        if (speakMode != R.id.radioNoSpeak) {
            // A value is skipped while the engine is still speaking, so the QUEUE_FLUSH call does
            // not cut off one in progress; many readings therefore pass unspoken.
            if (null != speechHolder && !speechHolder.tts.isSpeaking()) {
                switch (speakMode) {
                    case R.id.radioSaySnrP:
                        speechHolder.tts.speak("" + signalState.snrPercent, TextToSpeech.QUEUE_FLUSH, null);
                        break;
                    case R.id.radioSayAgc:
                        speechHolder.tts.speak("" + signalState.agc, TextToSpeech.QUEUE_FLUSH, null);
                        break;
                    case R.id.radioSaySnrDb:
                        // The dB value is truncated, e.g. 12.7 is spoken as 12.
                        speechHolder.tts.speak("" + (int) signalState.snrDb, TextToSpeech.QUEUE_FLUSH, null);
                        break;
                }
            }
        }
	}

    /**
     * Binds every view, fills the fields from signalState and wires the listeners. The application
     * context is cast to MyApplication, and its getServerConfig() result becomes signalState,
     * which the rest of the fragment relies on.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        AppLog.info(TAG, "onCreateView 4");
        // On recreation the earlier rootView is returned and no views are rebound. This field is
        // null if the fragment instance itself is new, which then builds its views below.
        if (savedInstanceState != null && rootView != null) {
            return rootView;
        }
        activity = getActivity();
        application = (MyApplication) activity.getApplicationContext();
        if (application == null) {
            throw new AssertionError();
        }
        signalState = application.getServerConfig();

        rootView = inflater.inflate(R.layout.fragment_4, container, false);

        myIpText = rootView.findViewById(R.id.textMyIpAddress);
        ipAddressField = rootView.findViewById(R.id.editIpAddress);
        portField = rootView.findViewById(R.id.editIpAddressPort);
        webIfSwitch = rootView.findViewById(R.id.switchWebIf);

        snrBar = rootView.findViewById(R.id.progressBarSnr);
        agcBar = rootView.findViewById(R.id.progressBarAgc);
        snrBar.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
        agcBar.getProgressDrawable().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN);
        snrDbText = rootView.findViewById(R.id.textSnrDb);
        snrText = rootView.findViewById(R.id.textSnr);
        agcText = rootView.findViewById(R.id.textAgc);
        berText = rootView.findViewById(R.id.textBer);

        liveText = rootView.findViewById(R.id.textLive);

        String ipAddress = Formatter.formatIpAddress(((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
        myIpText.setText(ipAddress);
        // A stored host of 6 characters or fewer is treated as unset, since a dotted IPv4 address
        // has at least 7, e.g. 1.2.3.4. In that case the device address is offered instead.
        if (signalState.host.length() > 6) {
            ipAddressField.setText(signalState.host);
        } else {
            ipAddressField.setText(ipAddress);
        }
        ipAddressField.setSingleLine();
        portField.setSingleLine();
        myIpText.setSingleLine();

        ipAddressField.setSingleLine();
        application.setEditTextFocus(ipAddressField, false);
        ipAddressField.setBackgroundColor(Color.WHITE);
        ipAddressField.setTextColor(Color.BLACK);
        ipAddressField.setOnEditorActionListener(new app.satellite.ui.EditorActionListener(this, 3));
        ipAddressField.setOnTouchListener(new TouchActionListener(this, 1));

        application.setEditTextFocus(portField, false);
        portField.setTextColor(Color.BLACK);
        portField.setBackgroundColor(Color.WHITE);
        portField.setOnEditorActionListener(new app.gps.EditorActionListener(this, 1));
        portField.setOnTouchListener(new TouchActionListener(this, 2));

        webIfSwitch.setOnCheckedChangeListener(new CheckedChangeListener(2, this));

        ((RadioButton) rootView.findViewById(R.id.radioNoSpeak)).setOnClickListener(new ActionClickListener(this, 3));
        rootView.findViewById(R.id.radioNoSpeak).setOnClickListener(speakModeListener);
        rootView.findViewById(R.id.radioSaySnrP).setOnClickListener(speakModeListener);
        rootView.findViewById(R.id.radioSaySnrDb).setOnClickListener(speakModeListener);
        rootView.findViewById(R.id.radioSayAgc).setOnClickListener(speakModeListener);

        protocolGroup = rootView.findViewById(R.id.RadioGroupProtocol);
        // The radio for the stored protocol is checked, and its port loaded, before the change
        // listener is attached, so this setup does not fire it.
        updateProtocolSelection();
        protocolGroup.setOnCheckedChangeListener(new RadioCheckListener(this));

        authCheckBox = rootView.findViewById(R.id.checkBoxAuthenticate);
        // Set before its listener is attached, so restoring the stored value does not trigger it.
        authCheckBox.setChecked(signalState.authEnabled);
        authCheckBox.setOnCheckedChangeListener(new SwitchCheckListener(2, this));

        userField = rootView.findViewById(R.id.editUser);
        passwordField = rootView.findViewById(R.id.editPassword);
        userField.setText(signalState.username);
        passwordField.setText(signalState.password);
        // The user and password fields can be edited only while authentication is enabled.
        boolean authenticationEnabled = signalState.authEnabled;
        userField.setEnabled(authenticationEnabled);
        passwordField.setEnabled(authenticationEnabled);
        application.setEditTextFocus(userField, false);
        application.setEditTextFocus(passwordField, false);
        userField.setOnEditorActionListener(new app.gps.EditorActionListener(this, 2));
        userField.setOnTouchListener(new TouchActionListener(this, 3));
        passwordField.setOnEditorActionListener(new app.gps.EditorActionListener(this, 0));
        passwordField.setOnTouchListener(new TouchActionListener(this, 0));

        rootView.findViewById(R.id.buttonTestIpPort).setOnClickListener(new MultiClickListener(this, 4));

        SeekBar speechSeekbar = rootView.findViewById(R.id.seekbarSpeech);
        // The seek bar value is the speech rate times ten: progress 10 gives a rate of 1.0 and 5
        // gives 0.5.
        speechSeekbar.setProgress(application.speechSpeed);
        speechSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUserInput){
                if (null != speechHolder){
                    speechHolder.tts.setSpeechRate((float) progress/10f);
                }
                // Kept in the application so that onResumeFragment can apply it again to the TTS
                // engine.
                application.speechSpeed = progress;
            }
            public void onStartTrackingTouch(SeekBar seekBar){
            }
            public void onStopTrackingTouch(SeekBar seekBar){
            }
        });


        // The spinner is filled later in onResumeFragment, once the TTS locales are known.
        speechSpinner = rootView.findViewById(R.id.spinnerSpeech);
        return rootView;
	}

	/**
	 * Reads the signal reply line by line and stores each recognised tag in signalState. Lines
	 * without a known tag are ignored, and a field whose tag is missing keeps its old value. For
	 * example, <e2snrdb>12.50 dB</e2snrdb> loses its unit and closing tag here, then parseE2Value
	 * strips <e2snrdb> and returns 12.5. The finally block closes the stream.
	 */
	public final void parseSignalStream(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
			String line;
			String data;
			while ((line = reader.readLine()) != null) {
				if (line.contains("<e2snrdb>")) {
					data = line.replace(" dB</e2snrdb>", "");
					signalState.snrDb = parseE2Value(data, "<e2snrdb>");
				} else
					if (line.contains("<e2snr>")) {
					data = line.replace(" %</e2snr>", "");
					// Percent values are cast to int, so 75.9 is stored as 75.
					signalState.snrPercent = (int) parseE2Value(data, "<e2snr>");
				} else
					if (line.contains("<e2ber>")) {
						data = line.replace("</e2ber>", "");
						signalState.ber = (int) parseE2Value(data, "<e2ber>");
				} else
					if (line.contains("<e2acg>")) {
						data = line.replace(" %</e2acg>", "");
						signalState.agc = (int) parseE2Value(data, "<e2acg>");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			AppLog.error(TAG, "convertSignalStreamToString "+e.toString());
		} finally {
			try {
                is.close();
			} catch (IOException e) {
				e.printStackTrace();
				AppLog.error(TAG, e.toString());
			}
		}
	}

    /**
     * Scans the about reply for the first <live> line whose trimmed text is longer than 3
     * characters and stores that text as liveChannel. If no line matches, the loop ends with line
     * null and the unknown-channel string is stored instead. getResources() is called from the
     * worker thread, so the fragment must still be attached.
     */
    public final void parseLiveChannel(InputStream is){
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("<live>")) {
                    line = line.replace("<live>",  "");
                    line = line.replace("</live>", "").trim();
                    // Shorter texts, e.g. an empty one or N/A, do not stop the scan, so a later
                    // <live> line can still match.
                    if (line.length() > 3) {
                        break;
                    }
                }
            }
            if (line == null || line.length() < 2) {
                line = getResources().getString(R.string.txt_unknown_position_channel);
            }
            signalState.liveChannel = line;
        }catch (IOException e){
            e.printStackTrace();
            AppLog.error(TAG, "convertLiveStreamToString"+ e.toString());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.error(TAG, e.toString());
            }
        }
    }

	/**
	 * Strips every slash, the tag and any percent signs, then parses what is left: as a float if
	 * it has a dot, otherwise as an int. The result is held to 0..100, so 150 gives 100, -3 gives
	 * 0 and 42.5 stays 42.5. Text that does not parse, e.g. 12,5 or a leftover unit, is logged and
	 * gives 0.
	 */
	public static float parseE2Value(final String data, final String tagname) {
		String value = data
			.replace("/", "")
			.replace(tagname, "")
			.replace("%", "")
			.trim();
		float ret = 0f;
		try {
			float parsed;
			if (value.contains(".")) {
				parsed = Float.parseFloat(value);
			} else {
				parsed = Integer.parseInt(value);
			}
			if (parsed > 100) {
				ret = 100;
			} else
				if (!(parsed < 0)) {
				ret = parsed;
			}
		} catch (Exception e) {
            ErrorLogger.log(e, "getE2Value ", e, TAG);
		}
		return ret;
	}

    /**
     * Attaches the application's TTS engine with the saved rate, reloads signalState and, once,
     * fills the language spinner. It returns early when activity is null (it is set in
     * onCreateView and cleared in onDestroyFragment) or when the locale names are not loaded yet.
     * In the second case firstResume stays true, so a later resume fills the spinner.
     */
    @Override
    public final void onResumeFragment(){
		AppLog.info(TAG, "onResumeFragment 4");
        speechHolder = application.ttsLoader;
        if (null != speechHolder){
            speechHolder.tts.setSpeechRate((float)application.speechSpeed/10f);
        }
		if (null == activity){
			return;
	    }

        if (null != speechHolder && speechHolder.localeNameArray == null){
            return;
        }

        signalState = application.getServerConfig();
        if (firstResume && null != speechHolder){
            firstResume = false;
            // A negative speechMode means no language has been chosen yet. The device locale is
            // used when it is in locales, and the first entry otherwise.
            if (application.speechMode < 0){
                Locale selectedLocale = Locale.getDefault();
                if (speechHolder.locales.contains(selectedLocale)){
                    application.speechMode =  speechHolder.locales.indexOf(selectedLocale);
                } else {
                    application.speechMode = 0;
                }
            }
            ArrayAdapter<String> lcAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, speechHolder.localeNameArray);
            lcAdapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
            speechSpinner.setAdapter(lcAdapter);
            speechSpinner.setSelection(application.speechMode);
            speechSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id){
                    // For an ArrayAdapter the item id equals the position, so id indexes locales
                    // directly. The language's name is then spoken in that language.
                    application.speechMode = (int) id;
                    if (speechHolder.tts.isSpeaking()){
                        speechHolder.tts.stop();
                    }
                    speechHolder.tts.setLanguage(speechHolder.locales.get((int) id));
                    speechHolder.tts.speak("" + speechHolder.locales.get((int) id).getDisplayLanguage(), TextToSpeech.QUEUE_FLUSH, null);
                }
                @Override
                public void onNothingSelected(final AdapterView<?> parent){
                }
            });
        }
    }

    @Override
    public final void onUpdateFragment(){
        AppLog.info(TAG, "onUpdateFragment 4");
    }

    /**
     * Saves signalState, including the current readings, back to the application; errors are only
     * logged.
     */
    @Override
    public final void onPauseFragment(){
        AppLog.info(TAG, "onPauseFragment 4");
        try {
            application.setServerConfig(signalState);
        }catch(Exception e){
            ErrorLogger.log(e, "onPauseFragment ", e, TAG);
        }
    }

    /**
     * Shuts down the TTS engine, ends a running reader through the polling flag, then drops the
     * application and activity references.
     */
    @Override
    public final void onDestroyFragment(){
        synchronized (TAG) {
            AppLog.info(TAG, "onDestroy 4");
            try {
                // speechHolder may still be null here; the worker thread is stopped either way.
                if (null != speechHolder && null != speechHolder.tts) {
                    if (speechHolder.tts.isSpeaking()) {
                        speechHolder.tts.stop();
                    }
                    speechHolder.tts.shutdown();
                }
                if (null != workerThread && workerThread.isAlive()){
                    // Thread.stop() is unsupported on Android; clearing polling ends the reader.
                    signalState.polling = false;
                    // With workerThread null, the finishing readTask no longer matches it and
                    // leaves webIfSwitch as it is.
                    workerThread = null;
                }
            }catch(Exception ignored){
            }
        }
        application = null;
        activity = null;
    }

    /**
     * Paints the checkbox and both credential fields in one color.
     */
    public final void setAuthFieldsBackground(int color){
        authCheckBox.setBackgroundColor(color);
        userField.setBackgroundColor(color);
        passwordField.setBackgroundColor(color);
    }

    /**
     * Reads protocolRadioId, so signalState must be set first. Any value other than the HTTPS
     * radio id selects HTTP.
     */
    public final void updateProtocolSelection(){
        if (signalState.protocolRadioId == R.id.radioHttps){
            protocolGroup.check(R.id.radioHttps);
            portField.setText(signalState.httpsPort);
        }else{
            protocolGroup.check(R.id.radioHttp);
            portField.setText(signalState.httpPort);
        }
    }

    /**
     * fg is the text color and bg the background of the host and port fields, e.g. black on green
     * after a successful ping.
     */
    public final void applyFieldColors(int fg, int bg){
        ipAddressField.setBackgroundColor(bg);
        ipAddressField.setTextColor(fg);
        portField.setBackgroundColor(bg);
        portField.setTextColor(fg);
    }

    /**
     * Runs on a worker thread. It tries a TCP connect to the entered host and port with a 1 s
     * timeout and stores the result in connected. A port that is not a number jumps to the catch
     * and colors the fields white on magenta on the UI thread.
     */
    public final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            System.gc();
            // prepare and loop give this thread its own Looper. It is quit before loop(), so loop()
            // only runs what is already queued and the thread ends.
            Looper.prepare();
            try {
                String hostString = ipAddressField.getText().toString();
                int portNumber = Integer.parseInt(portField.getText().toString());
                Socket socket = new Socket();
                try {
                    // A refused or timed-out connect lands in the inner catch, so the socket is
                    // still closed below.
                    socket.connect(new InetSocketAddress(hostString, portNumber), 1000);
                    connected = socket.isConnected();
                } catch (Exception e) {
                    connected = false;
                }
                socket.close();
                // Green when host:port answered, white on red when not.
                activity.runOnUiThread(() -> applyFieldColors(connected ? Color.BLACK : Color.WHITE, connected ? Color.GREEN : Color.RED));
            } catch (Exception e) {
                ErrorLogger.log(e, "doPingTask ", e, TAG);
                activity.runOnUiThread(() -> applyFieldColors(Color.WHITE, Color.MAGENTA));
            }

            // Saves signalState once the test is over, whether it succeeded or not.
            application.setServerConfig(signalState);
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };

    /**
     * Polls the web interface until polling is cleared, then disconnects the last connection. Like
     * pingTask, it quits its Looper at the end, so the thread ends.
     */
    public final Runnable readTask = new Runnable() {
        @Override
        public void run() {
            String port = signalState.httpPort;
            System.gc();
            Looper.prepare();
            try {
                // Readings are zeroed and shown before the first request.
                activity.runOnUiThread(() -> refreshSignalViews(true));
                // polling is set and saved before the loop, which runs until any code clears it.
                signalState.polling = true;
                application.setServerConfig(signalState);

                // count sets when the channel is requested. It goes -1 (fetch, then reset to 4),
                // 3, 2, 1, 0, -1 (fetch), so /web/about? is read on passes 1, 6, 11 and so on. At
                // the 500 ms pause that is about every 2.5 s plus request time.
                int count = 0;
                String protocol = "http://";

                while (signalState.polling) {
                // http or https protocol selected by radio button
                    if (-1 != signalState.protocolRadioId){
                        if (signalState.protocolRadioId == R.id.radioHttps) {
                            protocol = "https://";
                            port = signalState.httpsPort;
                        } else {
                            port = signalState.httpPort;
                            protocol = "http://";
                        }
                    }
                    /* read signal values on every pass */
                    fetchWebIfData(WebIfFragment.this, protocol + signalState.host + ":" + port + "/web/signal?", signalState.username+":"+signalState.password);
                    count--;
                    if (count < 0) { /* read live channel on the first pass and then every fifth pass */
                        count = 4;
                        fetchWebIfData(WebIfFragment.this, protocol + signalState.host + ":" + port + "/web/about?", signalState.username+":"+signalState.password);
                    }
                    application.setServerConfig(signalState);
                    // speechIntervalMs is read on each pass, so changing the speech mode changes
                    // the pace at once.
                    SystemClock.sleep(speechIntervalMs);
                    // Losing the network also ends the loop after this pass.
                    if (!application.isNetworkConnected()){
                        signalState.polling = false;
                    }
                }

                application.setServerConfig(signalState);
                // Polling has ended: the switch goes off, which unlocks the fields, unless the user
                // has switched off and on again and a new reader has taken this one's place.
                Thread reader = Thread.currentThread();
                activity.runOnUiThread(() -> {
                    if (workerThread == reader) webIfSwitch.setChecked(false);
                });
                // Closes the last connector. The null checks skip a connection that fetchWebIfData
                // has already disconnected and cleared.
                if (null != httpConnector){
                    try{
                        if (null != httpConnector.primary){
                            HttpURLConnection connection = httpConnector.primary.connection;
                            if (connection != null){
                                connection.disconnect();
                                httpConnector.primary.connection = null;
                            }
                        } else {
                            HttpURLConnection connection = httpConnector.secondary.connection;
                            if (connection != null){
                                connection.disconnect();
                                httpConnector.secondary.connection = null;
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        AppLog.error(TAG, "protocolRequest " + e);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e, "doReadOpenWebifTask ", e, TAG);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };
}
