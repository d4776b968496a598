/*
 * Wraps one TTDComment so that CommentListAdapter can show it as a comment row.
 */
package presentation.imbored.suggestiondetails;

import java.io.Serializable;

import source.servlets.TTDComment;

public class CommentDataItem implements Serializable {

	private static final long serialVersionUID = 1L;

	protected TTDComment comment;
	
	public CommentDataItem(TTDComment comment){
		this.comment = comment;
	}
	

}
