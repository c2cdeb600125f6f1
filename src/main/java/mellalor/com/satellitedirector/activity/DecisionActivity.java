/*
 * Asks the user whether to trust a self-signed certificate, whose subject text arrives in the
 * launching intent's "SelfSignedCertificateText" extra. onResume builds and shows the dialog and
 * onPause dismisses it. A cancel, such as a back press or an outside touch, is reported as false
 * through sendDecision, which broadcasts the answer and finishes the activity.
 */
package mellalor.com.satellitedirector.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callbacks.DecisionClickListener;
import app.callbacks.DialogActionListener;

import mellalor.com.satellitedirector.R;

public class DecisionActivity extends AppCompatActivity implements DialogInterface.OnCancelListener {
    public static final int DEFAULT_CODE = 0;
    /**
     * Rebuilt on every onResume and dismissed in onPause, so it never stays up across a pause.
     */
    public AlertDialog dialog;

    public DecisionActivity() {
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        sendDecision(false);
    }

    @Override
    public final void onPause() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each comma-separated subject part gets its own line, with its key swapped for a
        // localized label; e.g. "CN=a,O=b" becomes the common-name label and a, then on a new line
        // the organization label and b.
        String displayCert = "\n" + getIntent().getStringExtra("SelfSignedCertificateText")
                .replace(",", "\n")
                .replace("OU=", this.getString(R.string.txt_organization_unit))
                .replace("CN=", this.getString(R.string.txt_common_name))
                .replace("O=", this.getString(R.string.txt_organization));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string._txt_untrusted_certificate);
        builder.setMessage(this.getString(R.string.txt_trust_cert_from) + "\n" + displayCert);
        builder.setPositiveButton(this.getResources().getText(R.string.txt_yes), new DecisionClickListener(0, this));
        builder.setNegativeButton(this.getResources().getText(R.string.txt_no), new DialogActionListener(0, this));
        builder.setOnCancelListener(this);
        this.dialog = builder.create();
        this.dialog.show();
    }

    // Broadcasts the user's trust decision and closes the activity.
    public final void sendDecision(boolean decision) {
        // The action is the application package name, so receivers in this process registered for
        // that action get the boolean "decision" extra.
        Intent intent = new Intent(getApplicationContext().getPackageName());
        intent.putExtra("decision", decision);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        this.finish();
    }
}
