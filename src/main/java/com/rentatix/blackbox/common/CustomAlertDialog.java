/*
 * Wraps AlertDialog.Builder so a dialog's title, message and up to two buttons can be gathered
 * first, through the constructors or the setters, and then applied in one step. The values wait in
 * fields and are copied onto the builder only when createDialog runs, so every setter call,
 * including the listener setters, has to come before createDialog to have any effect.
 */
package com.rentatix.blackbox.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CustomAlertDialog extends AlertDialog.Builder {
	/**
	 * Leaves every field null, so createDialog after this constructor alone adds nothing to the
	 * builder before creating.
	 */
	public CustomAlertDialog(Context context) {
		super(context);
	}

	private String title_;
	private String message_;
	private String positiveButtonString_;
	private DialogInterface.OnClickListener positiveListener_;
	private String negativeButtonString_;
	private DialogInterface.OnClickListener negativeListener_;
	
	private Context context_;
	
	/**
	 * Sets only the message; title and buttons stay null and are skipped by createDialog unless
	 * set later through the setters.
	 */
	public CustomAlertDialog(Context context,String message) {
		super(context);
		context_ = context;
		message_ = message;
	}
	
	public CustomAlertDialog(Context context,String title,String message) {
		super(context);
		context_ = context;
		title_ = title;
		message_ = message;
	}
	
	public CustomAlertDialog(Context context,String title,String message,String positiveButtonString) {
		super(context);
		context_ = context;
		title_ = title;
		message_ = message;
		positiveButtonString_ = positiveButtonString;
	}

	/**
	 * The int arguments are string resource ids, resolved to text once, here, through the context;
	 * the fields hold the resolved strings.
	 */
	public CustomAlertDialog(Context context,int title,int message,int positiveButtonString) {
		super(context);
		context_ = context;
		title_ = context.getString(title);
		message_ = context.getString(message);
		positiveButtonString_ = context.getString(positiveButtonString);
	}
	
	public CustomAlertDialog(Context context,String title,String message,String positiveButtonString,String negativeButtonString) {
		super(context);
		context_ = context;
		title_ = title;
		message_ = message;
		positiveButtonString_ = positiveButtonString;
		negativeButtonString_ = negativeButtonString;
	}	
	
	/**
	 * Same resource-id resolution as the three-id constructor, plus the negative button label.
	 */
	public CustomAlertDialog(Context context,int title,int message,int positiveButtonString,int negativeButtonString) {
		super(context);
		context_ = context;
		title_ = context.getString(title);
		message_ = context.getString(message);
		positiveButtonString_ = context.getString(positiveButtonString);
		negativeButtonString_ = context.getString(negativeButtonString);
	}	
	
	/**
	 * Copies each non-null field onto the builder and then calls create(). A button is added only
	 * when its label is non-null; a label with a null listener still gives a button, which just
	 * dismisses the dialog.
	 */
	public void createDialog() {
		if(title_!=null) {
			setTitle(title_);
		}
		if(message_!=null) {
			setMessage(message_);
		}
		if(positiveButtonString_!=null) {
			setPositiveButton(positiveButtonString_,positiveListener_);
		}
		
		if(negativeButtonString_!=null) {
			setNegativeButton(negativeButtonString_, negativeListener_);
		}
		create();
	}	
	
	public String getTitle_() {
		return title_;
	}

	public void setTitle_(String title_) {
		this.title_ = title_;
	}

	public String getMessage_() {
		return message_;
	}

	public void setMessage_(String message_) {
		this.message_ = message_;
	}

	public String getPositiveButtonString_() {
		return positiveButtonString_;
	}

	public void setPositiveButtonString_(String positiveButtonString_) {
		this.positiveButtonString_ = positiveButtonString_;
	}

	public String getNegativeButtonString_() {
		return negativeButtonString_;
	}

	public void setNegativeButtonString_(String negativeButtonString_) {
		this.negativeButtonString_ = negativeButtonString_;
	}

	public DialogInterface.OnClickListener getPositiveListener_() {
		return positiveListener_;
	}

	/**
	 * Read only inside createDialog, so it must be set before that call to reach the positive
	 * button.
	 */
	public void setPositiveListener_(DialogInterface.OnClickListener positiveListener_) {
		this.positiveListener_ = positiveListener_;
	}

	public DialogInterface.OnClickListener getNegativeListener_() {
		return negativeListener_;
	}

	public void setNegativeListener_(DialogInterface.OnClickListener negativeListener_) {
		this.negativeListener_ = negativeListener_;
	}
}
