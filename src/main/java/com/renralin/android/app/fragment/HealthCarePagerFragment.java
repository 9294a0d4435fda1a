/*
 * Lists the articles of one disease category and opens the tapped article's URL in WebActivity.
 * onActivityCreated takes the category from the "bean" argument, attaches an ArticleListAdapter
 * and calls loadData. loadData shows the inherited progress bar and issues a TaskGet for the
 * category's articles. getMessage parses the reply, installs an empty view when needed, replaces
 * or appends the rows, and hides the progress bar again. The bar's visibility doubles as the flag
 * that keeps a second request from starting while one is pending.
 */
package com.renralin.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.activity.WebActivity;
import com.renralin.android.app.adapter.ArticleListAdapter;
import com.renralin.android.app.bean.ArticleBean;
import com.renralin.android.app.bean.DiseaseCategoryBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.TaskGet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 某一疾病分类下的文章列表
 */
public class HealthCarePagerFragment extends BaseFragment implements TaskGet.CallBack, AdapterView.OnItemClickListener {
    /**
     * Set from the fragment arguments; its id selects which articles are requested.
     */
    private DiseaseCategoryBean diseaseCategoryBean;
    private ArticleListAdapter mAdapter;
    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;
    /**
     * Paging cursor sent as fromId: "0" makes getMessage replace the list, any other value
     * appends; nothing in this class changes it.
     */
    private String fromId = "0";
    /**
     * Inflated at most once, on the first empty response.
     */
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists it is reused, but it must be detached from its old parent
        // first, since a view with a parent cannot be added to another container.
        if (parentView != null) {
            ViewGroup parent = (ViewGroup) parentView.getParent();
            if (parent != null) {
                parent.removeView(parentView);
            }
        } else {
            parentView = inflater.inflate(R.layout.fragment_health_care_pager, container, false);
        }
        ViewUtils.inject(this, parentView);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            // The key must match the one HealthCarePagerFragment's host adapter writes; missing
            // arguments throw here and are logged by the catch.
            diseaseCategoryBean = (DiseaseCategoryBean) getArguments().getSerializable("bean");
            mAdapter = new ArticleListAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 获取文章列表
     */
    private void loadData() {
        // Only starts a request while the bar is hidden, so repeated calls during a pending load
        // do nothing until getMessage hides it.
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            // For a category with id 7 and fromId "0", the query asks for up to 100 articles of
            // disease 7 starting at 0.
            new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/queryArticleList.htm?categoryId=0&diseaseId=%s&permissions=0&fromId=%s&size=100",
                    diseaseCategoryBean.id, fromId), this).execute();
        }
    }

    @Override
    public void getMessage(String url, String content) {
        try {
            Gson gson = new Gson();
            ResponseBean.ArticleListResponse response = gson.fromJson(content, ResponseBean.ArticleListResponse.class);
            // The null check keeps the empty view from being inflated again; as the list's empty
            // view it appears only while the adapter has no rows.
            if (response.data.size() == 0 && emptyView == null) {
                emptyView = getActivity().getLayoutInflater().inflate(R.layout.layout_empty_view, null);
                emptyView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("没有此类型的文章");
                mListView.setEmptyView(emptyView);
            }
            // The first page replaces the adapter's list; later pages are appended to it.
            if (TextUtils.equals("0", fromId)) {
                mAdapter.setList(response.data);
            } else {
                mAdapter.getList().addAll(response.data);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try so the bar is hidden even after a parse failure, which lets
        // loadData run again.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The tapped row's position is shifted down by one to index the adapter list, so row 1
            // opens article 0; an out-of-range index is caught and logged.
            ArticleBean articleBean = mAdapter.getList().get(position - 1);
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", articleBean.url);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
