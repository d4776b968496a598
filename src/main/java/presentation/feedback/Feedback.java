/*
 * Collects a feedback type, a comment and an email address, then sends them off the UI thread. On
 * submit, the checks run in order: comment present, email present, email valid. Only the first
 * failure's dialog is shown. When all pass, a FeedbackRequest is built from Java-escaped field
 * values plus the app name and handed to a new background task. That task shows a progress dialog
 * that can't be cancelled, posts the request, and reports success or the server's error message.
 */
package presentation.feedback;

import SolbeDex.source.R;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.apache.commons.lang.StringEscapeUtils;

import presentation.PresentationUtil;

import source.Application;
import source.activities.ExtendedActivity;
import source.servlets.GetMe2Servlet;
import source.servlets.feedback.FeedbackRequest;
import source.servlets.feedback.FeedbackResponse;
import source.util.DataConstants;
import source.util.StringUtil;

/**
 * Presentation code to capture feedback about the application
 */
public class Feedback extends ExtendedActivity {

	private Spinner feedbackTypeSpinner;
	private EditText commentEditText;
	private EditText emailEditText;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is applied before setContentView so the inflated layout picks it up.
		if (DataConstants.isHoloTheme()) {
			setTheme(android.R.style.Theme_Holo_NoActionBar);
		}

		setContentView(R.layout.feedback_layout);

		Button titleButton = (Button) findViewById(R.id.titleButton);
		titleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Feedback.this.finish();
			}
		});

		// Setup the feedback type spinner
		feedbackTypeSpinner = (Spinner) findViewById(R.id.feedbackTypeSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Entries are added in the same order as getFeedbackTypes, so a spinner position is also
		// an index into that array.
		for (int j = 0; j < DataConstants.getFeedbackTypes().length; j++) {
			adapter.add(DataConstants.getFeedbackTypes()[j].getDescription());
		}

		feedbackTypeSpinner.setAdapter(adapter);

		// Setup the comment text box
		commentEditText = (EditText) findViewById(R.id.commentText);

		// Setup the email text box
		emailEditText = (EditText) findViewById(R.id.emailText);

		// Set the submit feedback button
		Button sendFeedback = (Button) findViewById(R.id.sendFeedbackButton);
		sendFeedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(commentEditText.getText().toString())) {
					// Each dialog is skipped if the activity is already closing, since showing one
					// on a finishing activity can fail.
					if (!isFinishing()) {
						PresentationUtil.createDialog(Feedback.this, "Comment Required",
								"Please enter a comment in the comment text box.");
					}
				} else if (StringUtil.isEmpty(emailEditText.getText().toString())) {
					if (!isFinishing()) {
						PresentationUtil.createDialog(Feedback.this, "Email Required",
								"Please enter a email address in the email text box.");
					}
				} else if (!StringUtil.isValidEmailAddress(emailEditText.getText().toString())) {
					if (!isFinishing()) {
						PresentationUtil.createDialog(Feedback.this, "Invalid Email",
								"Please check the email address you have entered as it is not valid.");
					}
				} else {
					if (!isFinishing()) {
						FeedbackRequest req = new FeedbackRequest();
						// escapeJava rewrites quotes, backslashes, control characters and
						// non-ASCII characters as Java escape sequences; for example, a line break
						// in the comment is sent as a backslash followed by n.
						req.setType(StringEscapeUtils.escapeJava(getFeedbackTypeForSelection()));
						req.setComment(StringEscapeUtils.escapeJava(commentEditText.getText()
								.toString()));
						req.setEmail(StringEscapeUtils.escapeJava(emailEditText.getText()
								.toString()));

						req.setApp(StringEscapeUtils.escapeJava(Application
								.getAppName(getApplicationContext())));

						// A fresh task is created for every submission because an AsyncTask
						// instance can be executed only once.
						new ProcessSubmitFeedbackTask().execute(req);
					}
				}
			}
		});
	}

	/**
	 * Method to retrieve the code for the feedback selected
	 *
	 * @return string representing code
	 */
	private String getFeedbackTypeForSelection() {
		// Relies on the spinner's order matching the array's order. For example, position 2
		// selects element 2 and returns its code, not its displayed description.
		return DataConstants.getFeedbackTypes()[feedbackTypeSpinner.getSelectedItemPosition()]
				.getCode();
	}

	/**
	 * Background thread for submitting the feedback
	 *
	 */
	private class ProcessSubmitFeedbackTask extends AsyncTask<FeedbackRequest, Void, String> {

		/** Feedback response */
		private FeedbackResponse response = null;

		/** Progress dialog */
		private ProgressDialog dialog = null;

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; setCancelable(false) keeps the dialog
			// up until onPostExecute dismisses it.
			dialog = new ProgressDialog(Feedback.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Sending Feedback");
			dialog.setMessage("Please wait while feedback is sent");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(FeedbackRequest... params) {
			GetMe2Servlet servlet = new GetMe2Servlet(getApplicationContext());
			// The network call runs on the worker thread. Its result goes into the field that
			// onPostExecute reads, so the returned string carries nothing.
			response = servlet.sendFeedback(params[0]);

			return "";
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is closed before the outcome dialog, so the two never overlap.
			dialog.dismiss();

			if (response.isSuccess()) {
				PresentationUtil.createDialog(Feedback.this, "Feedback Sent!",
						"Thank you for your contribution.");
			} else {
				PresentationUtil.createDialog(Feedback.this, "Error", response.getError());
			}
		}
	}
}
