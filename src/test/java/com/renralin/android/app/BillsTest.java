/*
 * Robolectric tests that sign a doctor in through TestSupport and drive MyBillListActivity and
 * BillDetailActivity against data served by StubServer. The tests read list rows as their visible
 * texts through DoctorsTest's helpers. They check three things: the balance and the current
 * month's unsettled total head the bill list, a tapped month opens its transfers, and
 * BillDetailActivity pages a bill's transfers by the last one shown. The last test checks that
 * pull-to-refresh stops once a page is in, or at once when there is nothing to page from.
 */
package com.renralin.android.app;

import static com.renralin.android.app.DoctorsTest.list;
import static com.renralin.android.app.DoctorsTest.row;
import static com.renralin.android.app.DoctorsTest.rows;
import static com.renralin.android.app.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.activity.BillDetailActivity;
import com.renralin.android.app.activity.MyBillListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import stubs.server.StubServer;

/** Issue 15: balance, monthly bills with the current month first, a bill's transfers. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

	/**
	 * Keeps only rows whose visible text contains the yuan sign, so title and other non-transfer
	 * rows drop out and index 0 is the first transfer shown.
	 */
	static List<String> transfers(ListView lv) {
		return rows(lv).stream().filter(r -> r.contains("元")).collect(Collectors.toList());
	}

	@Test
	public void balanceAndBillsWithTheCurrentMonthsRunningTotalFirst() throws Exception {
		signIn("13800000001");
		Activity bills = Robolectric.buildActivity(MyBillListActivity.class).setup().get();
		ListView lv = list(bills);
		// the current month: the unsettled transfers, +30.00 and -10.00
		waitFor(() -> texts(bills).contains("账户余额：1280.50元") && row(lv, "当月业绩 未结算 金额：20.00元") == 1);
		// Positions 2 and 3 hold the settled months, newest first; each row shows amount, tax and
		// the paid amount, which is amount minus tax (1200.00 − 40.00 = 1160.00).
		assertEquals("2025-06 未打款 金额：1200.00元 扣税：40.00元 实付：1160.00元", rows(lv).get(2));
		assertEquals("2025-05 已打款 金额：800.00元 扣税：0.00元 实付：800.00元", rows(lv).get(3));

		// Position 1 is the current month's running-total row confirmed above.
		lv.performItemClick(null, 1, 0);
		Activity month = next(bills);
		ListView ml = list(month);
		waitFor(() -> transfers(ml).size() == 2);
		assertTrue(texts(month).contains("当月业绩"));
		// The time part is matched by pattern because it varies from run to run; the −10.00
		// transfer is listed before the +30.00 one.
		assertTrue(transfers(ml).get(0).matches("其他 平台服务费 -10.00元 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d 成功"));
		assertTrue(transfers(ml).get(1).startsWith("咨询 咨询服务收入 +30.00元"));
	}

	@Test
	public void aBillsTransfersArePagedByTheLastId() throws Exception {
		StubServer.ensureStarted();
		// The records are added while holding the server object's monitor.
		synchronized (StubServer.get()) {
			StubServer.get().list("bills").add(JsonParser.parseString("{\"id\":\"1699\",\"userId\":\"108\",\"amount\":\"250.00\",\"tax\":\"0.00\","
					+ "\"factAmount\":\"250.00\",\"settleDate\":\"2025-07\",\"settleFlag\":1,\"status\":1,\"gmtCreateTime\":1702000000000}"));
			// Adds 25 transfers to bill 1699, each with a creation time one higher than the last,
			// so transfer 25 is the newest and 1 the oldest.
			for (int i = 1; i <= 25; i++)
				StubServer.get().list("transferLogs").add(JsonParser.parseString("{\"id\":\"t108-" + i + "\",\"userId\":\"108\",\"settleId\":\"1699\","
						+ "\"transferAmt\":\"10.00\",\"transferType\":1,\"dcFlag\":\"C\",\"status\":1,\"settleFlag\":1,\"description\":\"预约" + i + "\","
						+ "\"gmtCreateTime\":" + (1702000000000L + i) + "}"));
		}
		signIn("13800000008");
		Activity bills = Robolectric.buildActivity(MyBillListActivity.class).setup().get();
		ListView lv = list(bills);
		waitFor(() -> row(lv, "2025-07") > 0);
		lv.performItemClick(null, row(lv, "2025-07"), 0);
		BillDetailActivity detail = (BillDetailActivity) next(bills);
		ListView dl = list(detail);
		// The first page holds 20 of the 25 transfers, newest first: numbers 25 down to 6.
		waitFor(() -> transfers(dl).size() == 20);
		assertTrue(texts(detail).contains("账单详情"));
		assertTrue(transfers(dl).get(0).startsWith("预约 预约25 +10.00元"));
		// Calls the pull-up handler directly; the next page starts after the last transfer shown
		// and brings the remaining five, ending with number 1.
		detail.onPullUpToRefresh(null);
		waitFor(() -> transfers(dl).size() == 25);
		assertTrue(transfers(dl).get(24).startsWith("预约 预约1 +10.00元"));
		// 25 distinct rows show that no transfer repeats across the page boundary.
		assertEquals(25, transfers(dl).stream().distinct().count());
	}

	@Test
	public void pullsOnTheTransfersEndOnceThePageIsIn() throws Exception {
		signIn("13800000001");
		// Opened with no extras, the screen still lists the same two transfers as the first test.
		Activity month = Robolectric.buildActivity(BillDetailActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) month.findViewById(R.id.mListView);
		waitFor(() -> transfers(list(month)).size() == 2);
		pull(ptr, false);
		waitFor(() -> !ptr.isRefreshing());
		// a doctor with no transfers this month: pulling up has no last id to page from
		signIn("13800000005");
		Activity empty = Robolectric.buildActivity(BillDetailActivity.class).setup().get();
		PullToRefreshListView none = (PullToRefreshListView) empty.findViewById(R.id.mListView);
		// Lets the empty first load finish before pulling, so the pull is not racing it.
		settle();
		pull(none, true);
		// Checked without waiting: with no transfer to take a last id from, refreshing stops at
		// once.
		assertFalse(none.isRefreshing());
	}
}
