/*
 * Shows a feedback form in an AlertDialog that lists the names of the log files to be sent and
 * asks for a sender name, an email address and a message, then hands these to LogUploadTask. The
 * sender and email fields are prefilled from the default SharedPreferences, and they are written
 * back only when an upload starts. The positive button's listener is replaced after show(), so a
 * failed check keeps the dialog open. Each check focuses the first field in error and shows a
 * toast. Once all checks pass, the form is swapped for a progress bar, the upload task is started
 * with the file paths, and the dialog is dismissed.
 */
package app.diagnostics2;

import app.update.ServerClient;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.R;

import toast.CustomToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class LogFeedbackDialog{
    public LogFeedbackDialog(){}
    /**
     * Null or empty text fails before the pattern runs. Otherwise the whole text must match the
     * platform email pattern, so a leading space makes an otherwise valid address fail.
     */
    public static boolean isValidEmail(CharSequence email){ return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches(); }

    /**
     * filePaths go to the upload task unchanged, and finish becomes its finishOnSuccess flag. An
     * empty array yields the summary "Files: ", and a null array throws in the summary loop.
     */
    public void showLogDialog(final Activity context, final String[] filePaths, final boolean finish){
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // The vertical layout sits inside a ScrollView so the form can still be reached when it is
        // taller than the dialog.
        ScrollView scrollView = new ScrollView(context);

        final LinearLayout ll = new LinearLayout(context);
        alert.setTitle(context.getResources().getString(R.string.log_feedback_dialog_title));
        ll.setOrientation(LinearLayout.VERTICAL);

        final TextView logSummary = new TextView(context);
        final TextView senderHeader = new TextView(context);
        final EditText senderInput = new EditText(context);
        final TextView emailHeader = new TextView(context);
        final EditText emailInput = new EditText(context);
        final TextView messageHeader = new TextView(context);
        final EditText messageInput = new EditText(context);
        // pb is not added to the form here; it replaces all of the form's views once an upload
        // starts.
        final ProgressBar pb = new ProgressBar(context);

        pb.setIndeterminate(true);
        ll.addView(logSummary);
        ll.addView(senderHeader);
        ll.addView(senderInput);
        ll.addView(emailHeader);
        ll.addView(emailInput);
        ll.addView(messageHeader);
        ll.addView(messageInput);
        ll.setPadding(10, 10, 10, 10);

        final StringBuilder sb = new StringBuilder();
        sb.append("Files: ");

        // Only the last path segment is shown, so "/a/x.log" and "/b/y.log" give "Files: x.log,
        // y.log". The comma is skipped by comparing strings with the last path, so an earlier path
        // equal to the last one also gets no comma after it.
        for(String x : filePaths){
            String[] parts = x.split("/");
            sb.append(parts[parts.length - 1]);
            if(!(x.equals(filePaths[filePaths.length - 1])))
                sb.append(", ");
        }

        logSummary.setText(sb.toString());
        senderHeader.setText(context.getString(R.string.log_feedback_sender_header));
        senderInput.setHint(context.getString(R.string.log_feedback_sender_hint));
        emailHeader.setText(context.getString(R.string.log_feedback_email_header));
        emailInput.setHint(context.getString(R.string.log_feedback_email_hint));
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        messageHeader.setText(context.getString(R.string.log_feedback_header));
        senderInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
        messageInput.setHint(context.getString(R.string.log_feedback_hint));

        // "LogEmail" and "LogSender" hold the values from the last started upload, and default to
        // "" on first use.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        emailInput.setText(prefs.getString("LogEmail", ""));
        senderInput.setText(prefs.getString("LogSender", ""));

        scrollView.addView(ll);
        alert.setView(scrollView);

        // The empty listener only makes the builder create the button. Its real handler is set
        // after show(), because a click handled through the builder would always close the dialog.
        alert.setPositiveButton(context.getResources().getString(R.string.log_feedback_dialog_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alert.setNegativeButton(context.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = alert.create();
        dialog.show();

        // The button exists only once the dialog has been shown, so this lookup must follow
        // show().
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sender = senderInput.getText().toString();
                String email = emailInput.getText().toString();
                // The header holds the display label when one is set and the raw VIN otherwise,
                // followed by the device's build fingerprint. The user's text is appended below
                // its own heading.
                String headerMessage = (IbusCommandHandler.displayLabel.isEmpty() ? "VIN: " + IbusCommandHandler.vin : "VIN: " + IbusCommandHandler.getDisplayLabel()) + "\nGer\u00e4t: " + android.os.Build.FINGERPRINT;
                String message = headerMessage + "\n\nNachricht:\n" + messageInput.getText().toString();

                // Checks run in this order: sender present, email present, email valid, message
                // present. Only the first failure is reported. In each branch, requestFocus is
                // followed by a synthetic down/up touch pair at (0,0) that acts as a tap on the
                // field.
                if(sender.isEmpty()){
                    senderInput.requestFocus();
                    senderInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    senderInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    new CustomToast(context).showText(context.getString(R.string.log_feedback_sender_missing));
                } else {
                    if (email.isEmpty()) {
                        emailInput.requestFocus();
                        emailInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                        emailInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                        new CustomToast(context).showText(context.getString(R.string.log_feedback_email_missing));
                    } else {
                        if (!isValidEmail(email)) {
                            emailInput.requestFocus();
                            emailInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                            emailInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                            new CustomToast(context).showText(context.getString(R.string.log_feedback_email_invalid));
                        } else {
                            String msg = messageInput.getText().toString();

                            if (msg.isEmpty()) {
                                messageInput.requestFocus();
                                messageInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                                messageInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                                new CustomToast(context).showText(context.getString(R.string.log_feedback_message_missing));
                            }else {
                                // The ServerClient is built with empty arguments only to ask
                                // whether a network is available.
                                ServerClient sc = new ServerClient(null, null, 0, null, null, null, null, false);

                                if(sc.isNetworkAvailable(context)) {
                                    // Both values are saved before the upload runs, so the next
                                    // dialog is prefilled even if the upload fails.
                                    prefs.edit().putString("LogEmail", email).apply();
                                    prefs.edit().putString("LogSender", sender).apply();
                                    // fields[0] is the sender and address joined as "S<E>", and
                                    // fields[1] is the header plus the message. The task writes
                                    // them into the body in that order.
                                    final String[] fields = new String[2];
                                    fields[0] = sender + "<" + email + ">";
                                    fields[1] = message;
                                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
                                    ll.removeAllViews();
                                    ll.addView(pb);
                                    // The task shows its own progress dialog, so this dialog is
                                    // dismissed right after the task starts.
                                    new LogUploadTask(context, fields, finish).execute(filePaths);
                                    dialog.dismiss();
                                }else{ new CustomToast(context).showText(context.getString(R.string.status_intent_no_network_connection)); }
                            }
                        }
                    }
                }
            }
        });
    }
}
