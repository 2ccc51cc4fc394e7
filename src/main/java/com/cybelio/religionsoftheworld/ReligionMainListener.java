/*
 * Declares what an implementer supplies: article selection by int position, an article link, and
 * search query and searching-state accessors.
 */
package com.cybelio.religionsoftheworld;

public interface ReligionMainListener {
    public void onArticleSelected(int position);

	public String getSelectedArticle();
	
	public void setArticleLink(String link);
	
	public boolean getSearchingState();
	
	public void clearSearchQuery();
	
	public void setSearchingTrue();
	
	public String getSearchQuery();
}
