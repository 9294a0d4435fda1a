/*
 * Shows a tabbed pager with one page per disease category, each page listing that category's
 * articles. onCreateView inflates the layout and injects the annotated views, which
 * onActivityCreated then uses. The categories come from the static
 * MyApplication.diseaseCategoryBeans cache when it is non-empty; otherwise loadDiseaseCategoryList
 * starts a TaskGet request. getMessage then fills both the cache and the local list, and resets
 * the pager. MyPagerAdapter reads the local diseaseCategoryBeans list for its count, tab titles
 * and pages, giving each HealthCarePagerFragment its category bean.
 */
package com.renralin.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.DiseaseCategoryBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.TaskGet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * Implements TaskGet.CallBack so that getMessage receives the category-list response for the
 * request started in loadDiseaseCategoryList.
 */
public class HealthCareFragment extends BaseFragment implements TaskGet.CallBack {

    /**
     * Filled by ViewUtils.inject in onCreateView through the annotation, so it is null before that
     * call.
     */
    @ViewInject(R.id.viewpager)
    private ViewPager mViewPager;
    @ViewInject(R.id.pagertitle)
    private PagerTabStrip pagerTitle;
    private FragmentManager mFragmentManager;
    private MyPagerAdapter mAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
    private FragmentTransaction mCurTransaction;
    /**
     * Backing list for MyPagerAdapter's count, titles and pages; any change to it must be followed
     * by notifyDataSetChanged so the pager rebuilds.
     */
    private ArrayList<DiseaseCategoryBean> diseaseCategoryBeans = new ArrayList<DiseaseCategoryBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_health_care, container, false);
        // Injection has to happen here because onActivityCreated dereferences mViewPager and
        // pagerTitle right away.
        ViewUtils.inject(this, parentView);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            pagerTitle.setTextColor(getResources().getColor(R.color.textcolor_2));
            pagerTitle.setTabIndicatorColor(getResources().getColor(R.color.orange));
            mFragmentManager = getChildFragmentManager();
            mAdapter = new MyPagerAdapter(getChildFragmentManager());

            // Clearing first keeps categories from being added twice when onActivityCreated runs
            // again on the same instance.
            diseaseCategoryBeans.clear();
            // A non-empty shared cache skips the network call; a null or empty cache triggers the
            // fetch, and until it answers the pager has zero pages.
            if (MyApplication.diseaseCategoryBeans != null && MyApplication.diseaseCategoryBeans.size() > 0) {
                diseaseCategoryBeans.addAll(MyApplication.diseaseCategoryBeans);
            } else {
                //获取疾病分类列表
                loadDiseaseCategoryList();
            }
            // The adapter is set even when the list is still empty; getCount then returns 0, so no
            // tabs show until getMessage resets the adapter.
            mViewPager.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(0);
        } catch (Exception e) {
            // Any failure here is only logged, leaving the pager without pages.
            e.printStackTrace();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 获取疾病分类列表
     */
    private void loadDiseaseCategoryList() {
        // Fills the template with isDisplay 1, fromId 0 and size 100, and passes this fragment so
        // the reply reaches getMessage.
        new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/queryDiseasesList.htm?isDisplay=%s&fromId=%s&size=%s",
                "1", "0", "100"), this).execute();
    }

    @Override
    public void getMessage(String url, String content) {
        try {
            Gson gson = new Gson();
            // Cuts off the query string, so a request URL such as
            // ".../queryDiseasesList.htm?isDisplay=1&fromId=0&size=100" becomes
            // ".../queryDiseasesList.htm"; a URL without '?' makes substring throw, which the
            // catch below logs.
            String urlPrefix = url.substring(0, url
                    .indexOf("?"));
            // Matches the response by path only, because the template starts with that path
            // whatever query values were used.
            if ("http://www.skinclinic.example:8080/mtp/queryDiseasesList.htm?isDisplay=%s&fromId=%s&size=%s"
                    .startsWith(urlPrefix)) {
                ResponseBean.DiseaseCategoryListResponse response = gson.fromJson(content, ResponseBean.DiseaseCategoryListResponse.class);
                // Storing the result in the shared cache lets later instances take the branch that
                // skips the request.
                MyApplication.diseaseCategoryBeans = response.data;
                // Appends rather than replaces; the list was cleared in onActivityCreated before
                // the request was made.
                diseaseCategoryBeans.addAll(MyApplication.diseaseCategoryBeans);
                // Setting the adapter again and notifying makes the pager drop every page and
                // build tabs for the new categories.
                mViewPager.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(0);
            }
        } catch (Exception e) {
            // A JSON parse failure, or null data making addAll throw, ends here and leaves the
            // pager unchanged.
            e.printStackTrace();
        }
    }

    /**
     * State-saving pager adapter: pages far from the current one are destroyed and rebuilt from
     * saved state when revisited.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Each page receives its category under the key "bean", which HealthCarePagerFragment
            // reads in onActivityCreated; position must be below the list size.
            bundle.putSerializable("bean", diseaseCategoryBeans.get(position));
            return Fragment.instantiate(getActivity(),
                    HealthCarePagerFragment.class.getName(), bundle);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            DiseaseCategoryBean diseaseCategoryBean = diseaseCategoryBeans.get(position);
            return diseaseCategoryBean.name;
        }

        @Override
        public int getCount() {
            return diseaseCategoryBeans.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes notifyDataSetChanged recreate all
            // pages, so none keeps showing a category from the old list.
            return POSITION_NONE;
        }
    }

    class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putString("index", position + "");
            return Fragment.instantiate(getActivity(),
                    HealthCarePagerFragment.class.getName(), bundle);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            DiseaseCategoryBean diseaseCategoryBean = diseaseCategoryBeans.get(position);
            System.out.println(diseaseCategoryBean.name);
            return diseaseCategoryBean.name;
        }

        @Override
        public int getCount() {
            return diseaseCategoryBeans.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @SuppressWarnings("deprecation")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 先判断是否有缓存，有则返回
            if (mFragments.size() > position) {
                Fragment f = mFragments.get(position);
                if (f != null) {
                    return f;
                }
            }
            if (mCurTransaction == null) {
                mCurTransaction = getChildFragmentManager().beginTransaction();
            }
            Fragment fragment = getItem(position);
            // 为Fragment填充自定义数据
            if (mSavedState.size() > position) {
                Fragment.SavedState fss = mSavedState.get(position);
                if (fss != null) {
                    fragment.setInitialSavedState(fss);
                }
            }
            fragment.setUserVisibleHint(true);
            fragment.setMenuVisibility(false);
            if (mFragments.size() == position) {
                mFragments.add(position, fragment);
            } else {
                mFragments.set(position, fragment);
            }
            mCurTransaction.add(container.getId(), fragment);
            return mFragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            Fragment fragment = (Fragment) object;
            // 缓存当前fragment一些自定义的数据
            try {
                if (mCurTransaction == null) {
                    mCurTransaction = mFragmentManager.beginTransaction();
                }
                if (mSavedState.size() == position) {
                    mSavedState
                            .add(position, mFragmentManager
                                    .saveFragmentInstanceState(fragment));
                } else {
                    mSavedState.set(position, mFragmentManager
                            .saveFragmentInstanceState(fragment));
                }
            } catch (Exception e) {
            }
            mFragments.set(position, null);
            mCurTransaction.remove(fragment);
        }

    }

}
