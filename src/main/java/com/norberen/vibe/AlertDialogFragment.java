package com.norberen.vibe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Displays an Alert Dialog.
 * Parent activity or fragment must implement the AlertDialogFragment.AlertDialogListener interface.
 */
public class AlertDialogFragment extends DialogFragment
{
	/**
	 * Interface implemented by parent activity or fragment in order to handle the positive or negative button choices.
	 */
	public interface AlertDialogListener
	{
		/**
		 * Invoked when the positive button has been pressed.
		 * @param alertDialogFragment The AlertDialog
		 * @param dialogId The identifier the dialog was created with.
		 */
		void onPositiveClick(AlertDialogFragment alertDialogFragment, int dialogId);
		
		/**
		 * Invoked when the negative button has been pressed.
		 * @param alertDialogFragment The AlertDialog
		 * @param dialogId The identifier the dialog was created with.
		 */
		void onNegativeClick(AlertDialogFragment alertDialogFragment, int dialogId);
	};
	
   	/**
	 * Create a new dialog that reports to the given fragment or to the activity.
	 * @param fragId The identifier of the fragment that is to be used to receive the dialog choice. Pass 0 to use the activity.
	 * @param dialogId An identifier passed back with the event.
	 * @param iconResId The resource id of the icon to show in the dialog. 0 or less is not displayed.
	 * @param titleResId The resource id of the title to show on the dialog. 0 or less is not displayed.
	 * @param message The message to show in the dialog.
	 * @param positiveResId The String resource id for positive button.
	 * @param negativeResId The String resource id for negative button. 0 or less is not displayed.
	 */
	public static AlertDialogFragment newInstance(final int fragId, final int dialogId, final int iconResId, final int titleResId, final String message, final int positiveResId, final int negativeResId)
	{
		// Every value is stored in the arguments Bundle, so the dialog can be rebuilt after
		// recreation without losing its settings.
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("frag_id", fragId);
		args.putInt("title", titleResId);
		args.putInt("dialog_id", dialogId);
		args.putInt("icon", iconResId);
		args.putString("message", message);
		args.putInt("positive_button", positiveResId);
		args.putInt("negative_button", negativeResId);
		frag.setArguments(args);
		return frag;
	}
	
	/*
	 * (non-Javadoc)
	 * @see androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		// A frag_id of 0 or less routes button clicks to the hosting activity instead of a
		// fragment.
		final int fragId = args.getInt("frag_id");
		final int dialogId = args.getInt("dialog_id");
		final String message = args.getString("message");
		final int positiveButton = args.getInt("positive_button");
		final int negativeButton = args.getInt("negative_button");
		int title = args.getInt("title"); 
		int icon = args.getInt("icon"); 
	
		AlertDialog.Builder bldr = new AlertDialog.Builder(getActivity())
			.setMessage(message)
			.setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The listener is looked up at click time rather than cached, so it reaches
					// the current activity or fragment after recreation. The cast throws
					// ClassCastException if the target does not implement AlertDialogListener. A
					// null from findFragmentById fails at the call below.
					final AlertDialogListener listener = (fragId > 0) ?
							(AlertDialogListener)getActivity().getSupportFragmentManager().findFragmentById(fragId) :
							(AlertDialogListener)getActivity();
					listener.onPositiveClick(AlertDialogFragment.this, dialogId);
				}
			});
		// Zero or negative omits the negative button entirely, so onNegativeClick can never fire
		// for such a dialog.
		if (negativeButton > 0)
		{
			bldr.setNegativeButton(negativeButton, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					final AlertDialogListener listener = (fragId > 0) ?
							(AlertDialogListener)getActivity().getSupportFragmentManager().findFragmentById(fragId) :
							(AlertDialogListener)getActivity();
					listener.onNegativeClick(AlertDialogFragment.this, dialogId);
				}
			});
		}
		// The title and icon are optional, and values of 0 or less leave them unset. The positive
		// button has no such check and is always added.
		if (title > 0)
			bldr.setTitle(title);
		if (icon > 0)
			bldr.setIcon(icon);
		
		return bldr.create();
	}
}
