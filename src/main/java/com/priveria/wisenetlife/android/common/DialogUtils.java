/*
 * Offers static helpers that show message dialogs. One helper builds a CustomDialog from mixed
 * strings and resource ids and keeps at most one of those on screen through the shared cDialog
 * field. The rest build AlertDialogs with an OK button, or OK and Cancel buttons. Apart from
 * DialogMsg and DialogYesNo, which use the builder's default, each AlertDialog helper makes its
 * dialog non-cancelable. The first helper requires an Activity and does its work on the UI thread;
 * the others expect to be called on it.
 */
package com.priveria.wisenetlife.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.priveria.wisenetlife.android.R;

public class DialogUtils
{
	private static final String TAG = DialogUtils.class.getSimpleName();

	/**
	 * Holds only the latest dialog from DialogOKCancelable, so a new call dismisses the one on screen.
	 */
	private static CustomDialog cDialog;

	/**
	 * Message Dialog 생성(CustomDialog)
	 */
	public static void DialogOKCancelable(Context context, Object... msg)
	{
		// The cast means context must be an Activity; any other Context throws ClassCastException.
		final Activity act = (Activity)context;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The previous dialog is dismissed before the finishing check, so it is closed
				// even when no new dialog follows.
				if ( cDialog != null && cDialog.isShowing() ) {
					// 화면에 팝업창이 보여있다면 닫는다.
					cDialog.dismiss();
				}
				// A dialog cannot be attached to a finishing or destroyed Activity's window, so
				// nothing is shown then.
				if (act.isFinishing() || act.isDestroyed()) return;
				cDialog = new CustomDialog(context, makeArrayToString(context, msg));
				cDialog.show();
			}
		});
	}

	/**
	 * Message Dialog 생성
	 */
	public static void DialogMsg(Context context, String msg)
	{
		// Uses the builder's default cancelable setting and adds no buttons, so only back presses
		// or outside touches close it.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setMessage(msg);
		alertDialog.show();
	}

	public static void DialogOK(Context context, String msg)
	{
		// The empty listener still gives the dialog an OK button, and a button tap dismisses an
		// AlertDialog by itself.
		new AlertDialog.Builder(context).setMessage(msg).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		}).show();
	}

	/**
	 * Non-Cancelable, OK button dialog
	 */
	public static void DialogOK(Context context, int msg)
	{
		// Here msg is a string resource id rather than text.
		new AlertDialog.Builder(context).setMessage(msg).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		}).show();
	}

	/**
	 * Non-Cancelable, OK button dialog
	 */
	public static void DialogOK(Context context, int msg, DialogInterface.OnClickListener listener)
	{
		// The caller's listener runs on OK, and the dialog still dismisses itself afterwards.
		new AlertDialog.Builder(context).setMessage(msg).setCancelable(false).setPositiveButton(R.string.ok, listener).show();
	}

	/**
	 * Non-Cancelable, OK button dialog
	 */
	public static void DialogOK(Context context, int title, int msg)
	{
		// Title and message are both string resource ids.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		}).show();
	}

	/**
	 * Non-Cancelable, OK button dialog
	 */
	public static void DialogOK(Context context, int title, String msg)
	{
		// Resource-id title with literal message text.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		}).show();
	}

	/**
	 * Non-Cancelable, OK button dialog
	 */
	public static void DialogOK(Context context, int title, int msg, DialogInterface.OnClickListener listener)
	{
		// Resource-id title and message, with the caller's handler on OK.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(R.string.ok, listener).show();
	}

	/**
	 * Non-Cancelable, OK button dialog
	 */
	public static void DialogOK(Context context, int title, String msg, DialogInterface.OnClickListener listener)
	{
		// Resource-id title, literal message and the caller's handler on OK.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(R.string.ok, listener).show();
	}

	/**
	 * Yes/No dialog
	 */
	public static void DialogYesNo(Context context, int title, int msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener)
	{
		// Cancelable by default, so a back press or an outside touch closes it without calling
		// either listener.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(R.string.ok, okListener).setNegativeButton(R.string.cancel, cancelListener).show();
	}

	/**
	 * Yes/No dialog
	 */
	public static void DialogYesNo(Context context, int title, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener)
	{
		// Same as the resource-id version, with literal message text.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(R.string.ok, okListener).setNegativeButton(R.string.cancel, cancelListener).show();
	}
	
	/**
	 * make Array to String[concatenate with '\n']
	 */
	private static String makeArrayToString(Context context, Object... msg)
	{
		// Joins the items with newlines. Strings are appended as they are, and Integers are looked
		// up as string resources, with "NG Error" written if the lookup throws. An item of any
		// other type still gets its separator but adds no text, so ("a", 5L, "b") gives "a\n\nb".
		// No arguments give "".
		StringBuffer sb = new StringBuffer();
		boolean isFirst = true;
		for (Object o : msg)
		{
			if (isFirst)
			{
				isFirst = false;
			}
			else
			{
				// 맨처음이 아닌 데이터 처리시에만 라인바꿈을 한다.
				sb.append("\n");
			}
			if (o instanceof String)
			{
                sb.append(o.toString());
            }
			else if (o instanceof Integer)
			{
                try {
                    int id = (Integer) o;
                    sb.append(context.getString(id));
                }catch (Exception e){
                    sb.append("NG Error");
                }
            }
		}

		return sb.toString();
	}

}
