/*
 * Declares a paged search contract: a group, a start offset and a length produce a list of search
 * articles.
 */
package com.belnetia.android.tasks.newspaperexpress;

import com.belnetia.android.service_aidl_beans.SearchArticle;

import java.util.List;

public interface AbstractTask {

	public List<SearchArticle> requestSearchResult(String group, String start,
			String length);
}
