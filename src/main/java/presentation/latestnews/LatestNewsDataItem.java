package presentation.latestnews;

import java.io.Serializable;

import source.servlets.LatestNewsResult;

/**
 * Wraps one LatestNewsResult as a list entry for the news adapter.
 */
public class LatestNewsDataItem implements Serializable {

	private static final long serialVersionUID = 1L; 
	protected LatestNewsResult latestNews;
	
	public LatestNewsDataItem(LatestNewsResult latestNews) {
		this.latestNews = latestNews;
	}
}
