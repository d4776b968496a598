/*
 * An alert dialog that stays open whenever dismiss() is called; only closeDialog(), which calls
 * the base dismiss, actually closes it.
 */
package presentation.home;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class NonClosingAlertDialog extends AlertDialog implements View.OnClickListener {

	public NonClosingAlertDialog(Context context) {
		super(context);
	}

	public NonClosingAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
    public void dismiss() {
        // Do nothing
    }
	
	public void onBackPressed() {
		super.onBackPressed();
		// dismiss() does nothing here, so the back press closes the dialog through closeDialog().
		closeDialog();
	}

	public void closeDialog() {
		super.dismiss(); 
	}

	@Override
	public void onClick(View v) {
	    
	}

}
