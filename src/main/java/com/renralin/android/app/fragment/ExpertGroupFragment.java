/*
 * Shows two expert-group sections in one pull-to-refresh list: the groups the user has joined, and
 * the members of the user's own group. loadData fetches the joined list and then, only on success,
 * the member list; each is stored in myJoinedList or myGroupList and shown wrapped by marker rows.
 * Row buttons accept or reject an entry by sending a status request. The bottom marker opens a
 * doctor search, and onActivityResult turns its result into an invite or application and adds the
 * doctor locally. A long-press deletes an entry, a tap opens a doctor's details, and the
 * mProgressBar field's visibility doubles as a busy flag for loadData.
 */
package com.renralin.android.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.R;
import com.renralin.android.app.activity.DoctorDetailActivity;
import com.renralin.android.app.activity.SearchDoctorActivity;
import com.renralin.android.app.adapter.ExpertGroupListAdapter;
import com.renralin.android.app.adapter.OnClickListener;
import com.renralin.android.app.bean.DoctorBean;
import com.renralin.android.app.bean.ExpertGroupBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ExpertGroupFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;

	private ExpertGroupListAdapter mAdapter;
	/**
	 * Hold the server data without marker rows; the adapter shows copies built by
	 * getGroupWithTopAndBottom. Set by loadData and appended to by onActivityResult.
	 */
	private ArrayList<ExpertGroupBean> myJoinedList, myGroupList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_doctor_group, container,
				false);
		ViewUtils.inject(this, parentView);
		((TextView) parentView.findViewById(R.id.middle_title)).setText("专家组");
		return parentView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// There is no requestCode check; the only startActivityForResult here uses 0. The
		// "isMyGroup" extra returned by the search screen tells which section's bottom row started
		// it.
		if (resultCode == Activity.RESULT_OK) {
			try {
				final boolean isMyGroup = data.getBooleanExtra("isMyGroup",
						false);
				final DoctorBean doctorBean = (DoctorBean) data
						.getSerializableExtra("bean");
				String url;
				// True sends an invitation into the user's own group; false applies to join the
				// chosen doctor's group.
				if (isMyGroup) {
					url = String.format("http://www.dermaqa.example:8080/mtp/inviteDocJoinExpertGroup.htm?userId=%s",
							doctorBean.userId);
				} else {
					url = String.format("http://www.dermaqa.example:8080/mtp/applyJoinExpertGroup.htm?userId=%s",
							doctorBean.userId);
				}
				mProgressBar.setVisibility(View.VISIBLE);
				new TaskGet(url, new TaskGet.CallBack() {

					@Override
					public void getMessage(String url, String content) {
						try {
							if (ResultUtil.isSuccess(content)) {
								// The new entry is built from the chosen doctor with status 1, and
								// with type 0 for an invited member or 1 for an application. It is
								// then added to the matching source list.
								ExpertGroupBean bean = new ExpertGroupBean();
								bean.avatar = doctorBean.avatar;
								bean.name = doctorBean.name;
								bean.description = doctorBean.description;
								bean.hospital = doctorBean.hospital;
								bean.branch = doctorBean.branch;
								bean.professional = doctorBean.professional;
								bean.userId = doctorBean.userId;
								bean.status = 1;
								bean.isMyGroup = isMyGroup;
								if (isMyGroup) {
									// 我的专家组
									bean.type = 0;
									myGroupList.add(bean);
									Utils.showToast("邀请已经发送");
								} else {
									bean.type = 1;
									myJoinedList.add(bean);
									Utils.showToast("申请已经发送");
								}
								// Rebuilds the whole adapter list in the same order loadData uses:
								// the joined section first, then the own-group section, each
								// wrapped in its marker rows.
								mAdapter.setList(getGroupWithTopAndBottom(myJoinedList));
								ArrayList<ExpertGroupBean> list = getGroupWithTopAndBottom(myGroupList);
								// This marks the shared beans themselves, not copies, because the
								// clone copies only the list.
								for (ExpertGroupBean groupBean : list) {
									groupBean.isMyGroup = true;
								}
								mAdapter.addList(list);
							} else {
								Utils.showToast(ResultUtil.getResultMsg(content));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mProgressBar.setVisibility(View.GONE);
					}
				}).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			mAdapter = new ExpertGroupListAdapter(getActivity());
			mAdapter.setOnClickListener(new OnClickListener() {
				// Starts at the clicked bean's status and becomes 2 for agree or 3 for refuse. It
				// is copied into newStatus because the callback can read only final locals.
				private int status;

				@Override
				public void OnClickListener(int resId, int position) {
					try {
						final ExpertGroupBean bean = mAdapter.getList().get(
								position);
						String url = "";
						status = bean.status;
						switch (resId) {
						case R.id.agree_btn:
							// isMyGroup picks the endpoint: own-group entries update a member's
							// status, while joined-section entries accept or reject a join.
							if (bean.isMyGroup) {
								url = String
										.format("http://www.dermaqa.example:8080/mtp/updExpertGroupMemberStatus.htm?userId=%s&status=2",
												bean.userId);
							} else {
								url = String.format(
										"http://www.dermaqa.example:8080/mtp/accptOrRejectJoinExpertGroup.htm?userId=%s&status=2",
										bean.userId);
							}
							status = 2;
							break;
						case R.id.refuse_btn:
							if (bean.isMyGroup) {
								url = String
										.format("http://www.dermaqa.example:8080/mtp/updExpertGroupMemberStatus.htm?userId=%s&status=3",
												bean.userId);
							} else {
								url = String.format(
										"http://www.dermaqa.example:8080/mtp/accptOrRejectJoinExpertGroup.htm?userId=%s&status=3",
										bean.userId);
							}
							status = 3;
							break;
						// The bottom marker carries its section's isMyGroup flag, which is passed
						// to the search screen so the result lands in the right section. The
						// return skips the status request.
						case R.id.bottom_layout:
							Intent intent = new Intent(getActivity(),
									SearchDoctorActivity.class);
							intent.putExtra("isSelect", true);
							intent.putExtra("isMyGroup", bean.isMyGroup);
							startActivityForResult(intent, 0);
							return;
						default:
							break;
						}

						mProgressBar.setVisibility(View.VISIBLE);
						final int newStatus = status;
						new TaskGet(url, new TaskGet.CallBack() {

							@Override
							public void getMessage(String url, String content) {
								try {
									if (ResultUtil.isSuccess(content)) {
										// The bean's status changes only after the server confirms
										// it, so a failed request leaves the row as it was.
										bean.status = newStatus;
										mAdapter.notifyDataSetChanged();
									} else {
										Utils.showToast(ResultUtil
												.getResultMsg(content));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								mProgressBar.setVisibility(View.GONE);
							}

						}).execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mListView.setAdapter(mAdapter);
			// Only pull-down is enabled, because both lists are fetched whole with size 100 and
			// there is no paging.
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mListView.setOnRefreshListener(this);
			mListView.getRefreshableView().setOnItemLongClickListener(
					new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								// Positions are one ahead of the adapter list, so the first row
								// arrives as position 1 and maps to index 0.
								final ExpertGroupBean bean = mAdapter.getList()
										.get(position - 1);
								// Marker rows use viewType 1 and 2, so long-pressing them never
								// offers deletion.
								if (bean.viewType == 0) {
									// 申请或者邀请的列表可以删除某一条
									Utils.showBaseDialog(getActivity(), "确定要删除？",
											null, null, "确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													mProgressBar
															.setVisibility(View.VISIBLE);
													String url;
													// isMyGroup tells whether the row is a member of the
													// user's group or a group the user joined. That
													// decides between removing the member and quitting
													// the group.
													if (bean.isMyGroup) {
														// 删除专家组员
														url = String
																.format("http://www.dermaqa.example:8080/mtp/delExpertGroupMember.htm?userId=%s",
																		bean.userId);
													} else {
														// 退出某个专家组
														url = String
																.format("http://www.dermaqa.example:8080/mtp/quitExpertGroup.htm?userId=%s",
																		bean.userId);
													}
													new TaskGet(
															url,
															new TaskGet.CallBack() {

																@Override
																public void getMessage(
																		String url,
																		String content) {
																	try {
																		if (ResultUtil
																				.isSuccess(content)) {
																			// Removes the row by identity from the adapter's
																			// list once the server confirms.
																			mAdapter.getList()
																					.remove(bean);
																			mAdapter.notifyDataSetChanged();
																		} else {
																			Utils.showToast(ResultUtil
																					.getResultMsg(content));
																		}
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	mProgressBar
																			.setVisibility(View.GONE);
																}

															}).execute();
												}
											}, "取消", null).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Returning true consumes the long-press so that the tap listener does
							// not also fire.
							return true;
						}
					});
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						ExpertGroupBean bean = mAdapter.getList().get(
								position - 1);
						// Marker rows are skipped, so only doctor entries open
						// DoctorDetailActivity, keyed by their userId.
						if (bean.viewType == 0) {
							Intent intent = new Intent(getActivity(),
									DoctorDetailActivity.class);
							intent.putExtra("doctorId", bean.userId);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// First load; later loads come from pull-down refresh.
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityCreated(savedInstanceState);
	}

	// 上下各添加一个描述item
	private ArrayList<ExpertGroupBean> getGroupWithTopAndBottom(
			ArrayList<ExpertGroupBean> list) {
		// A shallow clone, so inserting the markers leaves the source list unchanged while its
		// beans stay shared. For example, three members give five rows: a viewType 1 marker at
		// index 0, the members at 1 to 3, and a viewType 2 marker at 4.
		ArrayList<ExpertGroupBean> tempList = (ArrayList<ExpertGroupBean>) list
				.clone();
		ExpertGroupBean topBean = new ExpertGroupBean();
		topBean.viewType = 1;
		ExpertGroupBean bottomBean = new ExpertGroupBean();
		bottomBean.viewType = 2;
		tempList.add(0, topBean);
		tempList.add(bottomBean);
		return tempList;
	}

	private void loadData() {
		// A visible progress bar means a request is in flight, so a second call does nothing until
		// the bar is hidden again.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			new TaskGet("http://www.dermaqa.example:8080/mtp/myJoinExpertGroupList.htm?fromId=0&size=100",
					new TaskGet.CallBack() {
				@Override
				public void getMessage(String url, String content) {
					try {
						if (ResultUtil.isSuccess(content)) {
							Gson gson = new Gson();
							ResponseBean.ExpertGroupListRepsponse response = gson.fromJson(
									content, ResponseBean.ExpertGroupListRepsponse.class);
							// The joined section replaces the adapter contents first, and the
							// member request starts only after that. The own-group section is
							// therefore always appended after it.
							myJoinedList = response.data;
							mAdapter.setList(getGroupWithTopAndBottom(response.data));
							new TaskGet("http://www.dermaqa.example:8080/mtp/getExpertGroupMemberList.htm?fromId=0&size=100",
									new TaskGet.CallBack() {
								@Override
								public void getMessage(String url,
										String content) {
									try {
										if (ResultUtil.isSuccess(content)) {
											Gson gson = new Gson();
											ResponseBean.ExpertGroupListRepsponse response = gson
													.fromJson(
															content,
															ResponseBean.ExpertGroupListRepsponse.class);
											myGroupList = response.data;
											ArrayList<ExpertGroupBean> list = getGroupWithTopAndBottom(response.data);
											for (ExpertGroupBean groupBean : list) {
												groupBean.isMyGroup = true;
											}
											mAdapter.addList(list);
										} else {
											Utils.showToast(ResultUtil
													.getResultMsg(content));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Hidden only after the second request ends, which keeps the
									// busy flag set across both requests.
									mProgressBar.setVisibility(View.GONE);
									mListView.onRefreshComplete();

								}
							}).execute();
						} else {
							// When the first request fails, the second never starts, so the flag
							// and the pull indicator are cleared here.
							Utils.showToast(ResultUtil.getResultMsg(content));
							mProgressBar.setVisibility(View.GONE);
							mListView.onRefreshComplete();
						}
					} catch (Exception e) {
						// Also cleared on a parse failure, so that loadData can run again.
						mProgressBar.setVisibility(View.GONE);
						mListView.onRefreshComplete();
						e.printStackTrace();
					}
				}
			}).execute();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reloads both sections from the start.
		loadData();
	}

}
