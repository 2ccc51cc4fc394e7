/*
 * Feeds an ExpandableListView from a list of ArticleBean: counts and items are read from that list
 * on every call, so the adapter keeps no copy and shows whatever the list holds when the view next
 * asks. Group rows and child rows both go through bind, which reuses a recycled row or inflates
 * the matching layout, then writes the item's toString into one TextView.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cybelio.religionsoftheworld.ArticleBean;
import com.cybelio.religionsoftheworld.R;

import java.util.ArrayList;

/**
 * Adapter of the article navigation: one group per ArticleBean, titled by its article title,
 * with its sub-articles as the children.
 */
public class ArticlesAdapter extends BaseExpandableListAdapter {
	/**
	 * Held by reference: the constructor stores the caller's list itself, so later changes to it
	 * show on the next call that reads it.
	 */
	private final ArrayList<ArticleBean> articleBeanList;
	private final LayoutInflater inflater;

	public ArticlesAdapter(ArrayList<ArticleBean> articleBeanList, Context context) {
		this.articleBeanList = articleBeanList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return articleBeanList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return articleBeanList.get(groupPosition).getSubArticleList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return articleBeanList.get(groupPosition).getArticleTitle();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return articleBeanList.get(groupPosition).getSubArticleList()
				.get(childPosition);
	}

	/**
	 * Ids are just positions, so they move when the list changes, which is why hasStableIds
	 * returns false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id ignores the group, so child (0, 1) and child (2, 1) both get id 1.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return bind(R.layout.article_group_view, R.id.article,
				getGroup(groupPosition), convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return bind(R.layout.articles_sub_view, R.id.subarticle,
				getChild(groupPosition, childPosition), convertView, parent);
	}

	private View bind(int layout, int textId, Object text, View convertView,
			ViewGroup parent) {
		// With attachToRoot false the new row is not added to parent here; the list adds it. text
		// must not be null, since its toString is called.
		View view = convertView != null ? convertView : inflater.inflate(
				layout, parent, false);
		((TextView) view.findViewById(textId)).setText(text.toString());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
