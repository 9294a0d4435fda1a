/*
 * Exercises the knowledge screens under Robolectric against the stub server: disease library
 * paging and sections, drug search and detail, literature search with mailing, the health-article
 * pager, a disease category's detail, and the medicine list grouped by initial. Row lookups row,
 * rows and text come from DoctorsTest, and signIn, waitFor, settle, next, start and texts come
 * from TestSupport. list and tap here adapt these to pull-to-refresh lists. The tests touch static
 * state: MyApplication.diseaseCategoryBeans is reset before the article test, and PDFConfig keeps
 * the last mail address between dialogs.
 */
package com.renralin.android.app;

import static com.renralin.android.app.DoctorsTest.row;
import static com.renralin.android.app.DoctorsTest.rows;
import static com.renralin.android.app.DoctorsTest.text;
import static com.renralin.android.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.activity.*;
import com.renralin.android.app.bean.DoctorBean;
import com.renralin.android.app.bean.DrugBean;
import com.renralin.android.app.utils.PDFConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** Issue 14: disease and drug libraries, literature, health articles, a disease category, in-house medicines. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	/**
	 * Unwraps the pull-to-refresh view with that id to the ListView that holds the adapter and
	 * rows.
	 */
	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Taps the first row showing the text. */
	static void tap(ListView lv, String t) {
		// Requiring a position above 0 treats position 0 as never a data row in these lists. The
		// text doubles as the failure message, so a miss names what was missing.
		int at = row(lv, t);
		assertTrue(t, at > 0);
		lv.performItemClick(null, at, 0);
	}

	@Test
	public void diseaseLibraryFromTheSecondTabPagesAndOpensSections() throws Exception {
		signIn("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches to the second bottom tab, whose rows open the libraries.
		main.findViewById(R.id.rb_order).performClick();
		settle();
		int[] rows = { R.id.rl_yaopin, R.id.rl_world_doc };
		String[] screens = { "YaoPinKuActivity", "DocDataActivity" };
		// Rows and screen names pair by index. The disease row is started for real below, so its
		// list can be paged.
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("." + screens[i]));
		}
		main.findViewById(R.id.rl_disease).performClick();
		DiseaseKuActivity ku = (DiseaseKuActivity) next(main);
		ListView lv = list(ku, R.id.disease_listview);
		waitFor(() -> rows(lv).contains("带状疱疹"));
		// Only data rows are counted: the adapter count minus headers and footers must be 3.
		assertEquals(3, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		// the next page is empty: the rows stay, a toast says so; pulling down reloads page 1 without doubling
		ku.onPullUpToRefresh(null);
		waitFor(() -> "已加载完所有数据了".equals(ShadowToast.getTextOfLatestToast()));
		ku.onPullDownToRefresh(null);
		settle();
		assertEquals(1, rows(lv).stream().filter("带状疱疹"::equals).count());
		tap(lv, "带状疱疹");
		Activity detail = next(ku);
		assertTrue(texts(detail).contains("带状疱疹 | 带状疱疹由水痘-带状疱疹病毒引起。 | 护理 | 症状 | 用药 | 饮食"));
		// Section titles toggle their bodies: tit1 shows the care text, tit3 shows the drug text
		// and hides care, and tit3 again hides drugs.
		TextView care = detail.findViewById(R.id.tv_caretext), drug = detail.findViewById(R.id.tv_drugtext);
		detail.findViewById(R.id.tv_dis_tit1).performClick();
		assertEquals("注意休息，保持皮损清洁。", care.getText().toString());
		assertTrue(care.isShown());
		detail.findViewById(R.id.tv_dis_tit3).performClick();
		assertTrue(drug.isShown() && !care.isShown());
		detail.findViewById(R.id.tv_dis_tit3).performClick();
		assertFalse(drug.isShown());
	}

	@Test
	public void drugListSearchAndDetailWithPicture() throws Exception {
		signIn("13800000001");
		YaoPinKuActivity ku = Robolectric.buildActivity(YaoPinKuActivity.class).setup().get();
		ListView lv = list(ku, R.id.drug_listview);
		waitFor(() -> rows(lv).containsAll(List.of("复方酮康唑乳膏", "他克莫司软膏", "维A酸乳膏")));
		ku.findViewById(R.id.iv_search).performClick();
		// Searching with an empty box is refused locally with a toast and starts nothing.
		assertEquals("药品名称不能为空", ShadowToast.getTextOfLatestToast());
		// a Chinese keyword, found in a drug's text (type=message)
		((EditText) ku.findViewById(R.id.et_search_drug)).setText("特应性皮炎");
		ku.findViewById(R.id.iv_search).performClick();
		Activity search = next(ku);
		ListView found = list(search, R.id.drug_listview);
		waitFor(() -> rows(found).contains("他克莫司软膏"));
		// The first data row after the headers must be the one match, and a drug without the
		// keyword must not be listed.
		assertEquals(List.of("他克莫司软膏"), rows(found).subList(found.getHeaderViewsCount(), found.getHeaderViewsCount() + 1));
		assertFalse(rows(found).contains("维A酸乳膏"));
		tap(found, "他克莫司软膏");
		Activity detail = next(search);
		waitFor(() -> texts(detail).contains("他克莫司软膏 | 用于中重度特应性皮炎。 | 【成份】他克莫司"));
		// The picture loads on its own after the text, so it is awaited separately.
		waitFor(() -> ((ImageView) detail.findViewById(R.id.iv_drug_pic)).getDrawable() != null);
		// nothing found
		Intent none = new Intent().putExtra("drugName", "青霉素");
		Robolectric.buildActivity(DrugSearchActivity.class, none).setup();
		waitFor(() -> "未找到该种药".equals(ShadowToast.getTextOfLatestToast()));
		// a drug the server no longer has: its error body leaves the detail empty
		DrugBean gone = new DrugBean();
		// The server has no record for this id. The detail still opens, but its message text stays
		// empty.
		gone.id = "2199";
		Activity missing = Robolectric.buildActivity(DrugDetailActivity.class, new Intent().putExtra("drugBean", gone)).setup().get();
		settle();
		assertEquals("", ((TextView) missing.findViewById(R.id.tv_drug_message)).getText().toString());
	}

	@Test
	public void literatureSearchDetailAndSendToAnEmail() throws Exception {
		signIn("13800000001");
		DocDataActivity doc = Robolectric.buildActivity(DocDataActivity.class).setup().get();
		doc.onPullDownToRefresh(null); // before any query: nothing to repeat
		View search = doc.findViewById(R.id.iv_search);
		// Waits until the search button has a click listener before clicking it.
		waitFor(search::hasOnClickListeners);
		search.performClick();
		assertEquals("检索内容不能为空", ShadowToast.getTextOfLatestToast());
		// This hot topic has no results, so the not-found toast comes back.
		doc.findViewById(R.id.tv_niupi).performClick();
		waitFor(() -> "未检索到相关文献".equals(ShadowToast.getTextOfLatestToast()));
		// a topic: its text goes into the box and the hot list hides
		doc.findViewById(R.id.tv_shizhen).performClick();
		assertEquals("皮炎湿疹", ((EditText) doc.findViewById(R.id.et_search_doc)).getText().toString());
		assertFalse(doc.findViewById(R.id.rl_hot_search).isShown());
		ListView lv = list(doc, R.id.doc_listview);
		waitFor(() -> row(lv, "特应性皮炎的诊疗进展") > 0);
		((EditText) doc.findViewById(R.id.et_search_doc)).setText("银屑病");
		search.performClick();
		// The new query replaces the list: the new title appears and the earlier one is gone.
		waitFor(() -> row(lv, "银屑病系统治疗的临床观察") > 0 && row(lv, "特应性皮炎") < 0);
		tap(lv, "银屑病系统治疗的临床观察");
		Activity detail = next(doc);
		assertTrue(texts(detail).contains("银屑病系统治疗的临床观察 | [王芳] | 临床皮肤科杂志 | 观察了120例"));
		// send: the address is checked, kept, and offered next time
		detail.findViewById(R.id.iv_title_right).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText email = dialog.findViewById(R.id.et_email);
		email.setText("doc@example");
		// A malformed address is refused before any send. A valid one is sent, closes the dialog,
		// is recorded by the stub server with the literature id, is kept in PDFConfig and fills
		// the box the next time.
		dialog.findViewById(R.id.tv_send).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		email.setText("doc@example.com");
		dialog.findViewById(R.id.tv_send).performClick();
		waitFor(() -> "已发送到您的邮箱,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		assertTrue(StubServer.get().list("imdSends").toString().contains("{\"mail\":\"doc@example.com\",\"id\":\"2302\""));
		assertEquals("doc@example.com", PDFConfig.getInstance().getDocEmail());
		detail.findViewById(R.id.iv_title_right).performClick();
		assertEquals("doc@example.com", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_email)).getText().toString());
		// offline, a search gets no answer: it says nothing was found
		shadowOf((ConnectivityManager) doc.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Offline, the not-found toast is already there right after the click, with no wait.
		doc.findViewById(R.id.tv_tuofa).performClick();
		assertEquals("未检索到相关文献", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void healthArticlesOnePagePerCategoryOpenInWebView() throws Exception {
		signIn("13800000001");
		// Cleared so the categories must be loaded again and stored; otherwise a list left by an
		// earlier test would be used.
		MyApplication.diseaseCategoryBeans = null;
		Activity host = Robolectric.buildActivity(TipsListActivity.class, new Intent().putExtra("index", 2)).setup().get();
		ViewPager first = host.findViewById(R.id.viewpager);
		// Four categories give four pages, titled in category order.
		waitFor(() -> first.getAdapter() != null && first.getAdapter().getCount() == 4);
		assertEquals("湿疹", first.getAdapter().getPageTitle(0).toString());
		assertEquals(4, MyApplication.diseaseCategoryBeans.size());
		// the tab's view made again (detached, attached) keeps one page per category
		FragmentManager fm = ((FragmentActivity) host).getSupportFragmentManager();
		Fragment tab = fm.findFragmentByTag("健康知识");
		// Detaching and reattaching the tab rebuilds its view. The pager must still hold 4 pages,
		// not more.
		fm.beginTransaction().detach(tab).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tab).commit();
		fm.executePendingTransactions();
		ViewPager pager = host.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		ListView[] page = new ListView[1];
		// The assignment inside the condition keeps the list once it is found. That list must hold
		// only its own category's articles.
		waitFor(() -> (page[0] = pageList(pager, "湿疹患者的日常护理")) != null);
		assertTrue(rows(page[0]).contains("激素药膏该怎么用 正确认识外用激素 2023-11-16"));
		assertFalse(rows(page[0]).toString().contains("银屑病会传染吗"));
		pager.setCurrentItem(1);
		waitFor(() -> pageList(pager, "银屑病会传染吗") != null);
		// Tapping an article starts an activity whose url extra is the article page. Starting it
		// for real shows the WebView loading exactly that url.
		tap(page[0], "湿疹患者的日常护理");
		Intent web = shadowOf(host).getNextStartedActivity();
		assertEquals("http://www.dermapp.example:8080/files/article-1001.html", web.getStringExtra("url"));
		Activity shown = start(web);
		assertEquals(web.getStringExtra("url"), shadowOf((WebView) shown.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertTrue(texts(shown).contains("健康知识"));
	}

	/** The article list of the pager page that shows the title. */
	static ListView pageList(ViewGroup v, String title) {
		// Searches the view tree depth first and returns the first pull-to-refresh list that shows
		// the title at a position above 0; otherwise it returns null.
		for (int i = 0; i < v.getChildCount(); i++) {
			View c = v.getChildAt(i);
			if (c instanceof PullToRefreshListView) {
				ListView lv = ((PullToRefreshListView) c).getRefreshableView();
				if (row(lv, title) > 0) return lv;
			} else if (c instanceof ViewGroup && pageList((ViewGroup) c, title) != null) {
				return pageList((ViewGroup) c, title);
			}
		}
		return null;
	}

	@Test
	public void diseaseCategoryDetailDoctorsAndSearchButton() throws Exception {
		// signIn returns the account's data, and its first disease supplies the category bean.
		Intent intent = new Intent().putExtra("bean", signIn("13800000001").diseases.get(0));
		Activity a = Robolectric.buildActivity(DiseaseCategoryDetailActivity.class, intent).setup().get();
		ListView lv = a.findViewById(R.id.mListView);
		// Waits for doctor rows beyond the first position and for the therapy toggle text, which
		// is set only after the long text is measured.
		waitFor(() -> lv.getAdapter().getCount() > 1 && ((TextView) a.findViewById(R.id.disease_category_therapy_more)).getText().length() > 0);
		assertTrue(texts(a).contains("皮炎湿疹 | 皮炎湿疹 | 简介 | 湿疹是由多种内外因素引起的"));
		// long texts fold to five lines behind 展开 / 收起
		TextView therapy = a.findViewById(R.id.disease_category_therapy), more = a.findViewById(R.id.disease_category_therapy_more);
		// Long texts are held to five lines. The introduction is short, so its toggle stays GONE;
		// clicking the therapy toggle lifts the limit and flips the label.
		assertEquals(5, therapy.getMaxLines());
		assertEquals(View.GONE, a.findViewById(R.id.disease_category_introduction_more).getVisibility());
		more.performClick();
		assertEquals("收起", more.getText().toString());
		assertTrue(therapy.getMaxLines() > 5);
		// doctors treating it, the newest first
		List<String> names = new ArrayList<>();
		// Starts at 1 to skip the first position. Doctors arrive newest first.
		for (int i = 1; i < lv.getAdapter().getCount(); i++) names.add(((DoctorBean) lv.getItemAtPosition(i)).name);
		assertEquals(List.of("赵敏", "王芳", "张明"), names);
		// Position 2 is the second doctor, so the started intent must carry that doctor's bean.
		lv.performItemClick(null, 2, 0);
		assertEquals("王芳", ((DoctorBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("bean")).name);
		a.findViewById(R.id.disease_category_search_doctor).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchDoctorActivity.class.getName(), search.getComponent().getClassName());
		// The search passes the category id as a string extra, "1" here.
		assertEquals("1", search.getStringExtra("diseaseId"));
	}

	@Test
	public void medicinesGroupedByPinyinInitialAndDetail() throws Exception {
		signIn("13800000001");
		Activity a = Robolectric.buildActivity(MedicineListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.mListView);
		// Six rows: each letter appears only on its group's first row, so the second D medicine
		// shows no letter, and a name starting with a digit goes last under #.
		waitFor(() -> lv.getAdapter().getCount() == 6);
		// a letter heads each group; a name that starts with no letter goes last, under #
		assertEquals(List.of("A 阿达帕林凝胶", "D 地奈德乳膏", "丁酸氢化可的松乳膏", "L 炉甘石洗剂", "X 西替利嗪片", "# 5%水杨酸软膏"), rows(lv));
		// getView builds position 3 directly so the name view's own click listener is tested, not
		// the list's item click; it opens the fourth row's detail.
		View row = lv.getAdapter().getView(3, null, lv);
		row.findViewById(R.id.medicine_name).performClick();
		Activity detail = next(a);
		assertTrue(texts(detail).contains("药品名称 | 炉甘石洗剂 | 功效 | 用于急性瘙痒性皮肤病。 | 药理作用 | 收敛、止痒。"));
		assertTrue(texts(detail).contains("用法用量 | 外用，一日2-3次。"));
	}
}
