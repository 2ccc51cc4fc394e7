package com.cybelio.religionsoftheworld;

import java.util.ArrayList;

/**
 * A simple java bean class holding an article title and its sub-article list,
 * used as a datastructure to build the articles navigation
 */

public class ArticleBean {

	private String articleTitle;
	/**
	 * The list is stored and returned as given, so changes made by the caller show up in this bean
	 * and the other way round.
	 */
	private ArrayList<String> subArticleList;

	/**
	 * Holds one navigation group: its title and the child entries listed under it.
	 */
	public ArticleBean(String articleTitle, ArrayList<String> subArticleList) {
		this.articleTitle = articleTitle;
		this.subArticleList = subArticleList;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	/**
	 * @return the subArticleList
	 */
	public ArrayList<String> getSubArticleList() {
		return subArticleList;
	}

	/**
	 * @param subArticleList
	 *            the subArticleList to set
	 */
	public void setSubArticleList(ArrayList<String> subArticleList) {
		this.subArticleList = subArticleList;
	}

	
}
