/*
 * TextView created in code whose padding and minimum-height helpers convert each value through
 * PresentationUtil.getDIP, using this view's context, before calling the standard setter.
 */
package source.components;

import android.content.Context;
import android.widget.TextView;

import presentation.PresentationUtil;

public class StandardTextView extends TextView {

	public StandardTextView(Context context) {
		super(context);
	}

	/**
	 * Converts each side separately; the standard setPadding receives the converted values.
	 */
	public void setCustomPadding (int left, int top, int right, int bottom){
		super.setPadding(PresentationUtil.getDIP(getContext(), left), PresentationUtil.getDIP(getContext(),top), PresentationUtil.getDIP(getContext(),right), PresentationUtil.getDIP(getContext(),bottom));
	}

	public void setCustomMinHeight(int minHeight){
		super.setMinHeight(PresentationUtil.getDIP(getContext(), minHeight));
	}
}
