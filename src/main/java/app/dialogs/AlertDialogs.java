/*
 * Static helpers that build and show AlertDialogs for messages, confirmations, errors and a
 * full-screen prompt. Most helpers return without effect when the context is null and show through
 * showDialogSafely, which swallows any exception from show, so a dialog that cannot be displayed
 * is skipped silently. showOptionalResDialog instead calls builder.show() directly. The exception
 * helpers treat the exception message as the name of a string resource and fall back to
 * R.string.issue_title. The class is abstract and keeps no state.
 */
package app.dialogs;

import notification.scheduling.NotificationScheduler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.binding.DialogDownloadNewAppBinding;

import app.support.BarHeights;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.MelsavoResponseException;
import pl.melsavo.app.utils.Constants;

import kotlin.Unit;

public abstract class AlertDialogs {

	/**
	 * Untitled message with resource OK and Cancel buttons; a null listener leaves that button
	 * simply closing the dialog.
	 */
	public static void showMessageDialog(final Context context, String pMessage, DialogInterface.OnClickListener okListner, DialogInterface.OnClickListener noListener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("");
			builder.setMessage(pMessage);
			builder.setPositiveButton(R.string.button_ok, okListner);
			builder.setNegativeButton(R.string.button_cancel, noListener);
			showDialogSafely(context, builder.create());
		}
	}

	/**
	 * Same as showMessageDialog, but the caller supplies both button labels as text.
	 */
	public static void showCustomButtonsDialog(final Context context, String pMessage,
											   DialogInterface.OnClickListener yesLister, String yesButtonString,
											   DialogInterface.OnClickListener noListener, String noButtonString) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("");
			builder.setMessage(pMessage);
			builder.setPositiveButton(yesButtonString, yesLister);
			builder.setNegativeButton(noButtonString, noListener);
			showDialogSafely(context, builder.create());
		}
	}


	/**
	 * Titled confirmation whose button labels are fixed literals rather than string resources, so
	 * they do not follow the app locale.
	 */
	public static void showYesNoDialog(final Context context, String pTitle, String pMessage, DialogInterface.OnClickListener okListner, DialogInterface.OnClickListener noListener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(pTitle);
			builder.setMessage(pMessage);
			builder.setPositiveButton("TAK", okListner);
			builder.setNegativeButton("NIE", noListener);
			showDialogSafely(context, builder.create());
		}
	}

	/**
	 * Every part is optional. A null title or message resource leaves that part out, and a button
	 * appears only when both its label resource and its listener are non-null.
	 */
	public static void showOptionalResDialog(final Context context, final boolean cancelable, final Integer titleRes, final Integer messageRes,
											 final Integer okRes, final Integer cancelRes,
											 final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(cancelable);
			if (titleRes != null) {
				builder.setTitle(titleRes);
			}

			if (messageRes != null) {
				builder.setMessage(messageRes);
			}

			if (okRes != null && okListener != null) {
				builder.setPositiveButton(okRes, okListener);
			}

			if (cancelRes != null && cancelListener != null) {
				builder.setNegativeButton(cancelRes, cancelListener);
			}
			// Shown with builder.show() rather than showDialogSafely, so an exception from show
			// reaches the caller.
			builder.show();
		}
	}

	public static void showDialogWithButtonIds(final Context context, int pTitleResId, String pMessage,
											   int pButtonResId1, int pButtonResId2,
											   DialogInterface.OnClickListener button1Listner, DialogInterface.OnClickListener button2Listener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(pTitleResId);
			builder.setMessage(pMessage);
			builder.setPositiveButton(pButtonResId1, button1Listner);
			builder.setNegativeButton(pButtonResId2, button2Listener);
			showDialogSafely(context, builder.create());
		}
	}

	/**
	 * Full-screen prompt built from DialogDownloadNewAppBinding. Confirm calls posButtonListener
	 * and leaves the dialog open, while skip dismisses it.
	 */
	public static void showFullscreenDialog(final Activity context, final boolean cancelable, final CharSequence pTitle, final CharSequence pMessage, DialogInterface.OnClickListener posButtonListener) {
		    if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullscreenDialogWhite);
            builder.setCancelable(cancelable);
            DialogDownloadNewAppBinding binding = DialogDownloadNewAppBinding.inflate(LayoutInflater.from(context));
            builder.setView(binding.getRoot());
            // Only from API level VANILLA_ICE_CREAM up is the root padded by the status-bar height
            // and the navigationBar view sized to the navigation-bar height; older levels keep the
            // inflated layout.
            BarHeights.onStatusBarHeight(paddingTop -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    binding.getRoot().setPadding(0, paddingTop, 0, 0);
                }
                // These callbacks are Kotlin functions returning Unit, so the Java lambda must
                // return Unit.INSTANCE.
                return Unit.INSTANCE;
            });
            BarHeights.onNavigationBarHeight(paddingBot -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    ViewGroup.LayoutParams layoutParams = binding.navigationBar.getLayoutParams();
                    layoutParams.height = paddingBot;
                    binding.navigationBar.setLayoutParams(layoutParams);
                }
                return Unit.INSTANCE;
            });

            AlertDialog dialog = builder.create();
            // Overrides the builder's cancelable flag, so back press never closes this dialog
            // whatever cancelable was passed.
            dialog.setCancelable(false);
            showDialogSafely(context, dialog);
            // posButtonListener receives null as the DialogInterface and 0 as which, so it cannot
            // close the dialog through that argument.
            binding.confirmBtn.setOnClickListener(v -> posButtonListener.onClick(null, 0));
            binding.skipBtn.setOnClickListener(v -> dialog.dismiss());
            // Once the current time passes a fixed parsed timestamp, skip turns INVISIBLE, which
            // keeps its layout space. Because the dialog is not cancelable, confirm is then the
            // only remaining button.
            long expire = NotificationScheduler.parseDateTime("2025-10-31 23:59:59");
            final boolean expired = System.currentTimeMillis() > expire;
            if (expired)
                binding.skipBtn.setVisibility(View.INVISIBLE);
        }
	}

	/**
	 * Adds a bold title line and a value line to HTML text; title "Plate" and value "ABC" append
	 * "<br/><b>Plate</b><br/>ABC<br/>".
	 */
	public static void appendHtmlRow(StringBuilder htmlSb, String title, String value)
	{
		htmlSb.append("<br/>"); htmlSb.append("<b>"); htmlSb.append(title);
		htmlSb.append("</b>"); htmlSb.append("<br/>"); htmlSb.append(value);
		htmlSb.append("<br/>");
	}

	/**
	 * Consent dialog with fixed literal agree and decline labels.
	 */
	public static void showConsentDialog(final Context context, String pTitle, String pMessage,
			 DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listnerNo) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(pTitle);
			builder.setMessage(pMessage);
			builder.setPositiveButton("Zgadzam się", listenerYes);
			builder.setNegativeButton("Nie wyrażam zgody", listnerNo);
			showDialogSafely(context, builder.create());
		}
	}

	public static void showTitleMessageResDialog(final Context context, int titleRes, int messageRes) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(titleRes);
			builder.setMessage(messageRes);
			builder.setPositiveButton(R.string.button_ok, null);
			showDialogSafely(context, builder.create());
		}
	}

	public static void showTitleResDialog(final Context context, int titleRes, String message) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(titleRes);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.button_ok, null);
			showDialogSafely(context, builder.create());
		}
	}

	public static void showTitledTextDialog(final Context context, String title, String message) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.button_ok, null);
			showDialogSafely(context, builder.create());
		}
	}

	/**
	 * The exception message is looked up as a string resource name in the app package. A matching
	 * string is shown; a null message or an unknown name shows R.string.issue_title instead.
	 */
	public static void showExceptionDialog(final Context context, final Exception exception, final DialogInterface.OnClickListener listener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("");
			// getIdentifier returns 0 when no resource has that name, which selects the fallback
			// message.
			int resource = exception.getMessage() != null ? context.getResources().getIdentifier(exception.getMessage(), "string", context.getPackageName()) : 0;
			String message = resource != 0 ? context.getString(resource) : context.getString(R.string.issue_title);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.button_ok, listener);
			showDialogSafely(context, builder.create());
		}
	}

	/**
	 * Any exception from show is caught and dropped, so callers never learn that a dialog failed
	 * to appear.
	 */
	public static void showDialogSafely(Context context, AlertDialog dialog) {
		if (context != null) {
			try {
				dialog.show();
			} catch (Exception ignored) {
			}
		}
	}

	public static void showTitleMessageResOkDialog(final Context context, int titleRes, int messageRes) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(titleRes);
			builder.setMessage(messageRes);
			builder.setPositiveButton(R.string.button_ok, null);
			showDialogSafely(context, builder.create());

		}
	}

	public static void showMessageResDialog(final Context context, int messageRes, DialogInterface.OnClickListener listener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("");
			builder.setMessage(messageRes);
			builder.setPositiveButton(R.string.button_ok, listener);
			showDialogSafely(context, builder.create());
		}
	}

	/**
	 * The message is parsed as HTML, and the dialog closes only through OK: back press and outside
	 * touches are disabled.
	 */
	public static void showHtmlMessageDialog(final Context context, String pMessage, DialogInterface.OnClickListener listener) {
		if (context != null) {
			String msg = pMessage;
			// Only with Constants.firstRun set, a notice matched by the lowercased phrase and the
			// case-sensitive marker "blokady:" is replaced by German text built from whatever
			// follows the first marker. For example, "... blokady: 10:00" yields "Ihr Konto wurde
			// gesperrt (bis:  10:00)." with the leading space kept.
			if (Constants.firstRun) {
				if (msg != null && msg.toLowerCase().contains("zostało zablokowane") && msg.contains("blokady:")) {
					// split with limit -1 keeps trailing empty parts, so a message ending in the
					// marker gives an empty remainder rather than an index error. Text after a
					// second marker is dropped.
					msg = "Ihr Konto wurde gesperrt (bis: " + msg.split("blokady:", -1)[1] + ").";
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("");

			builder.setMessage(Html.fromHtml(msg));
			builder.setPositiveButton(R.string.button_ok, listener);
			builder.setCancelable(false);
			final AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(false);
			showDialogSafely(context, alert);
		}
	}

	public static void showCancelableResDialog(final Context context, boolean cancelable, int titleRes, int messageRes, DialogInterface.OnClickListener listener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(cancelable);
			builder.setTitle(titleRes);
			builder.setMessage(messageRes);
			builder.setPositiveButton(R.string.button_ok, listener);
			showDialogSafely(context, builder.create());
		}
	}

	/**
	 * Sets LinkMovementMethod so that links in a Spanned message can be tapped. The message view
	 * is looked up only after show, because the dialog creates its content views at that point.
	 */
	public static void showLinkDialog(final Context context, final boolean cancelable, final CharSequence title, final CharSequence message, final DialogInterface.OnClickListener listener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(cancelable);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.button_ok, listener);
			AlertDialog dialog = builder.create();
			showDialogSafely(context, dialog);
			TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
			messageText.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * title and message may each be an Integer resource id or a String; any other type, including
	 * null or a non-String CharSequence, leaves that part unset. The positive button is always
	 * added, the negative one only with a non-null cancelListener.
	 */
	public static void showFlexibleDialog(final Context context, final boolean cancelable, final Object title, final Object message,
										  int okRes, int cancelRes, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(cancelable);

			if (title instanceof Integer) {
				builder.setTitle((Integer) title);
			} else if (title instanceof String) {
				builder.setTitle((String) title);
			}

			if (message instanceof Integer) {
				builder.setMessage((Integer) message);
			} else if (message instanceof String) {
				builder.setMessage((String) message);
			}

			builder.setPositiveButton(okRes, okListener);

			if (cancelListener != null) {
				builder.setNegativeButton(cancelRes, cancelListener);
			}

			showDialogSafely(context, builder.create());
		}
	}

	public static void showMessageResOkDialog(final Context context, int messageRes) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(messageRes);
			builder.setPositiveButton(R.string.button_ok, null);
			showDialogSafely(context, builder.create());
		}
	}

	/**
	 * OK-only dialog whose text comes from the same resource-name lookup used by
	 * showExceptionDialog.
	 */
	public static void showResponseError(final Context context, MelsavoResponseException e) {
		showExceptionMessage(context, e);
	}

	/**
	 * Same as showResponseError, except that OK runs the listener and a null message falls back to
	 * the generic text.
	 */
	public static void showResponseErrorWithAction(final Context context, MelsavoResponseException e,
			DialogInterface.OnClickListener listener) {
		showExceptionDialog(context, e, listener);
	}

	/**
	 * Resolves the message the same way as showExceptionDialog, then shows it through
	 * showOkTextDialog.
	 */
	public static void showExceptionMessage(final Context context, Exception exception) {
		if (context != null) {
			int resource = context.getResources().getIdentifier(exception.getMessage(), "string", context.getPackageName());
			String message = resource != 0 ? context.getString(resource) : context.getString(R.string.issue_title);
			showOkTextDialog(context, message);
		}
	}

	public static void showOkTextDialog(final Context context, String message) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("");
			builder.setMessage(message);
			builder.setPositiveButton(R.string.button_ok, null);
			showDialogSafely(context, builder.create());
		}
	}

	/**
	 * Both buttons use the resource OK and Cancel labels.
	 */
	public static void showTitleMessageYesNoDialog(final Context context, int titleRes, int messageRes, DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(titleRes);
			builder.setMessage(messageRes);
			builder.setPositiveButton(R.string.button_ok, yesListener);
			builder.setNegativeButton(R.string.button_cancel, noListener);
			showDialogSafely(context, builder.create());
		}
	}

	public static void showMessageResOkCancelDialog(final Context context, int messageRes, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("");
			builder.setMessage(messageRes);
			builder.setPositiveButton(R.string.button_ok, okListener);
			builder.setNegativeButton(R.string.button_cancel, cancelListener);
			showDialogSafely(context, builder.create());
		}
	}

	/**
	 * isCancelable controls whether back press closes the dialog; the buttons are OK and Cancel
	 * from resources.
	 */
	public static void showCancelableMessageDialog(final Context context, int messageRes, boolean isCancelable,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("");
			builder.setMessage(messageRes);
			builder.setCancelable(isCancelable);
			builder.setPositiveButton(R.string.button_ok, okListener);
			builder.setNegativeButton(R.string.button_cancel, cancelListener);
			showDialogSafely(context, builder.create());
		}
	}
}
