package security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import mellalor.com.satellitedirector.activity.DecisionActivity;

/**
 * Trust manager for the receiver's HTTPS connections: a certificate the system does not trust is
 * shown in DecisionActivity, and the handshake goes on only when the user answers yes. The answer
 * for a certificate holds for the rest of the process, so a retried connection does not ask again. Runs on the connection's worker thread,
 * which waits for the answer; never call it from the UI thread.
 */
public final class TrustHolder {
    public final X509TrustManager trustManager;
    private final Context context;
    /**
     * Answers are kept per certificate, yes and no alike. Certificate equality compares the
     * encoded form. The map is guarded by its own monitor.
     */
    private final HashMap<X509Certificate, Boolean> answers = new HashMap<>();

    public TrustHolder(Context context) {
        this.context = context;
        X509TrustManager system = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                // If several X509 managers are returned, the last one is used.
                if (manager instanceof X509TrustManager) system = (X509TrustManager) manager;
            }
        } catch (Exception ignored) {
            // Without a system trust manager every certificate goes to the user.
        }
        final X509TrustManager systemTrust = system;
        trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Client certificates are never referred to the user; without a system manager
                // they always fail.
                if (systemTrust == null) throw new CertificateException("no trust manager");
                systemTrust.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    if (systemTrust == null) throw new CertificateException("no trust manager");
                    systemTrust.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    // Only the leaf, chain[0], is shown and remembered. A no rethrows the system's
                    // original exception.
                    if (!askUser(chain[0])) throw e;
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty array, never null, when there is no system manager.
                return systemTrust == null ? new X509Certificate[0] : systemTrust.getAcceptedIssuers();
            }
        };
    }

    /** Shows the certificate in DecisionActivity and waits for its "decision" broadcast. */
    private boolean askUser(X509Certificate certificate) {
        // The lock is held through the whole prompt, so only one question shows at a time. A
        // second handshake waits and then finds the stored answer.
        synchronized (answers) {
            if (answers.containsKey(certificate)) return answers.get(certificate);
            final CountDownLatch answered = new CountDownLatch(1);
            // Stays false unless the broadcast says yes, so an interrupted wait counts as no.
            final AtomicBoolean decision = new AtomicBoolean(false);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // A missing extra counts as no.
                    decision.set(intent.getBooleanExtra("decision", false));
                    answered.countDown();
                }
            };
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
            // Registered before the activity starts, so an answer sent at once is not missed.
            // DecisionActivity has to broadcast with the package name as action.
            broadcasts.registerReceiver(receiver, new IntentFilter(context.getPackageName()));
            Intent prompt = new Intent(context, DecisionActivity.class);
            // NEW_TASK lets this start from a context that is not an Activity.
            prompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the subject name is shown to the user.
            prompt.putExtra("SelfSignedCertificateText", certificate.getSubjectX500Principal().getName());
            context.startActivity(prompt);
            try {
                // No timeout: the handshake stays blocked until the user answers.
                answered.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                // Unregistered in every case, so receivers do not pile up across prompts.
                broadcasts.unregisterReceiver(receiver);
            }
            // An interrupted wait stores false as well, so that certificate is refused for the
            // rest of the process.
            answers.put(certificate, decision.get());
            return decision.get();
        }
    }
}
