/*
 * Robolectric tests of a doctor's tip screens against StubServer, each signing in a different seed
 * account through TestSupport.signIn. Screens are started straight from intents rather than
 * through login. Each following screen is taken from the started-intent queue, and results are
 * handed back with receiveResult or the QuestionsTest helpers. Every check that depends on a
 * server reply first waits for the text or state it expects.
 */
package com.renralin.android.app;

import static com.renralin.android.app.QuestionsTest.*;
import static com.renralin.android.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.activity.*;
import com.renralin.android.app.bean.ClientTipBean;
import com.renralin.android.app.bean.TagItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

/** Issue 9: my tips, posting a tip, a tip's detail and its remarks. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

	/**
	 * Row positions, adapters and item clicks belong to the inner ListView, not to the
	 * PullToRefreshListView wrapping it.
	 */
	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.mListView)).getRefreshableView();
	}

	@Test
	public void myTipsListAndOpenATip() throws Exception {
		signIn("13800000001");
		Activity a = start(new Intent(RuntimeEnvironment.getApplication(), TipsListActivity.class));
		waitFor(() -> texts(a).contains("湿疹患者饮食宜清淡"));
		assertTrue(texts(a).contains("护肤"));
		// Rows are matched by bean id, not by position, and only ClientTipBean rows count. The
		// loop continues after a match, so a duplicate id would start two screens, and the check
		// below reads the first one.
		for (int i = 0; i < rows(list(a)).size(); i++) {
			if (rows(list(a)).get(i) instanceof ClientTipBean && "902".equals(((ClientTipBean) rows(list(a)).get(i)).id)) list(a).performItemClick(null, i, 0);
		}
		Intent opened = shadowOf(a).getNextStartedActivity();
		// The tip travels to the detail screen as the serializable extra "bean", the same key the
		// remark test uses to open ClientTipDetailActivity directly.
		assertEquals("902", ((ClientTipBean) opened.getSerializableExtra("bean")).id);
	}

	@Test
	public void firstTipIsPostedFromTheEmptyListAndShowsInIt() throws Exception {
		signIn("13800000004");
		Activity a = start(new Intent(RuntimeEnvironment.getApplication(), TipsListActivity.class));
		// No waitFor is needed here: start has already settled for about a second, and this
		// account is expected to have no tips.
		assertTrue(texts(a).contains("我还没有发布过小贴士"));
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.mListView);
		pull(ptr, true); // nothing to page from: the pull ends at once
		assertFalse(ptr.isRefreshing());
		click(a, R.id.new_btn);
		Intent opened = shadowOf(a).getNextStartedActivity();
		Activity add = start(opened);
		click(add, R.id.submit_btn);
		assertEquals("请输入小贴士内容", ShadowToast.getTextOfLatestToast());

		click(add, R.id.tip_send_type_layout);
		confirm(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("我的患者", text(add, R.id.tip_send_type));

		click(add, R.id.tip_tagsId_layout);
		Intent tagsIntent = shadowOf(add).getNextStartedActivity();
		// The tag picker receives the current selection under "list" as a HashMap, which is empty
		// for a new tip, and answers with an ArrayList under the same key.
		assertTrue(((HashMap<?, ?>) tagsIntent.getSerializableExtra("list")).isEmpty());
		Activity tags = start(tagsIntent);
		ListView tagList = list(tags);
		for (int i = 0; i < tagList.getAdapter().getCount(); i++) {
			Object t = tagList.getAdapter().getItem(i);
			if (t != null && ("1".equals(((TagItem) t).id) || "5".equals(((TagItem) t).id)))
				((CheckBox) tagList.getAdapter().getView(i, null, tagList).findViewById(R.id.tag_checkbox)).setChecked(true);
		}
		click(tags, R.id.right_title);
		assertEquals(2, ((ArrayList<?>) shadowOf(tags).getResultIntent().getSerializableExtra("list")).size());
		returnFrom(add, tagsIntent, tags);
		assertTrue(texts(add).contains("#过敏体质"));

		// A real 64x64 JPEG file, because the crop result hands over only a path, and the posted
		// tip is later expected to carry exactly one image.
		File img = File.createTempFile("cover", ".jpg");
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", img);
		click(add, R.id.tip_cover_layout);
		confirm(DialogInterface.BUTTON_POSITIVE);
		Intent camera = shadowOf(add).getNextStartedActivity();
		// The camera answers with no data, yet the add screen is expected to go on to
		// CropperActivity, whose result supplies the image path under "path".
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(add).getNextStartedActivity();
		assertEquals(CropperActivity.class.getName(), crop.getComponent().getClassName());
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", img.getPath()));

		((EditText) add.findViewById(R.id.tip_content)).setText("夏季防晒：外出前半小时涂抹防晒霜。");
		click(add, R.id.submit_btn);
		// The add screen finishes only after the server accepts the tip, so the toast is read
		// after the wait.
		waitFor(add::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		returnFrom(a, opened, add);
		// Coming back from the add screen is expected to reload the list, so the new tip appears
		// without a manual pull.
		waitFor(() -> texts(a).contains("夏季防晒"));
		// The new tip, read from row 1, must hold the cropped image and both tags picked above,
		// which shows they were sent with it.
		ClientTipBean tip = (ClientTipBean) rows(list(a)).get(1);
		assertEquals(1, tip.images.size());
		assertEquals(2, tip.tags.size());
	}

	@Test
	public void tipDetailThenItsRemarkIsListedWhereTheDetailReadsThem() throws Exception {
		signIn("13800000003");
		ClientTipBean bean = new Gson().fromJson(as("tk-103", "queryTip.htm?tipId=901").get("data"), ClientTipBean.class);
		// The same intent opens a second detail screen below. That screen loads afresh, so the new
		// remark can only come from the server.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ClientTipDetailActivity.class).putExtra("bean", bean);
		Activity d = start(open);
		assertTrue(texts(d).contains("冬季皮肤干燥"));
		assertTrue(texts(d).contains("很实用，谢谢张医生。"));
		click(d, R.id.right_title);
		Activity e = start(shadowOf(d).getNextStartedActivity());
		((EditText) e.findViewById(R.id.content)).setText("已经照做了");
		click(e, R.id.right_title);
		// The editor finishes only when the remark is accepted, so the wait comes before reading
		// the toast.
		waitFor(e::isFinishing);
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		Activity again = start(open);
		assertTrue(texts(again).contains("已经照做了"));
	}
}
