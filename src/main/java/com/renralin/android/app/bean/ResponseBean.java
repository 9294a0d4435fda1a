/*
 * Holds the common envelope for server replies: a result code and message, a token, and a generic
 * payload in data. Each nested subclass fixes T to one concrete type, either a single bean or an
 * ArrayList of beans. That binding is recorded in the subclass's own generic signature instead of
 * being erased. So reflection on that class alone, such as a JSON deserializer given only the
 * class object, can learn the payload type. Adding a new endpoint type means adding another empty
 * subclass with the right type argument.
 */
package com.renralin.android.app.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class ResponseBean<T> {
	public String resultMsg;
	public String token;
	/**
	 * Kept as a String, so any check on it compares text rather than numbers.
	 */
	public String resultCode;
	/**
	 * Its runtime type comes only from the subclass used; a raw ResponseBean leaves it untyped.
	 */
	public T data;
	/**
	 * These two lists sit beside data at the top level, so a reply can carry photos and disease
	 * categories outside the payload; UserInfoBean declares fields with the same names.
	 */
	public ArrayList<String> certPhotos;
	public ArrayList<DiseaseCategoryBean> diseases;

	public static class TagItemListResponse extends ResponseBean<ArrayList<TagItem>> {
	}

	public static class ShareReplyBeanListResponse extends ResponseBean<ArrayList<ShareReplyBean>> {
	}

	/**
	 * Payload is one UpdateBean, not a list.
	 */
	public static class UpdataResponse extends ResponseBean<UpdateBean> {
	}

	public static class NewMessageBeanResponse extends ResponseBean<NewMessageDataBean> {
	}

	public static class NewMessageListResponse extends ResponseBean<ArrayList<NewMessageBean>> {
	}

	public static class UserLoginResponse extends ResponseBean<UserInfoBean> {
	}

	public static class DoctorListResponse extends ResponseBean<ArrayList<DoctorBean>> {
	}

	/**
	 * For replies without a dedicated bean: each item is a loose map of string keys to string
	 * values.
	 */
	public static class HashMapListResponse extends ResponseBean<ArrayList<HashMap<String, String>>> {
	}

	public static class ArticleListResponse extends ResponseBean<ArrayList<ArticleBean>> {
	}

	public static class QuestionListResponse extends ResponseBean<ArrayList<QuestionBean>> {
	}
	
	public static class RemarkListResponse extends ResponseBean<ArrayList<RemarkBean>> {
	}

	public static class MessageListResponse extends ResponseBean<ArrayList<MessageBean>> {
	}

	public static class AdBeanListResponse extends ResponseBean<ArrayList<AdBean>> {
	}

	public static class ClientTipBeanListResponse extends ResponseBean<ArrayList<ClientTipBean>> {
	}

	public static class DoctorPhraseListResponse extends ResponseBean<ArrayList<DoctorPhraseBean>> {
	}

	public static class DoctorCalendarListResponse extends ResponseBean<ArrayList<DoctorCalendarBean>> {
	}

	public static class AppointmentListResponse extends ResponseBean<ArrayList<AppointmentBean>> {
	}

	public static class FrequentHospitalListResponse extends ResponseBean<ArrayList<FrequentHospitalBean>> {
	}

	public static class BillListResponse extends ResponseBean<ArrayList<BillBean>> {
	}

	/**
	 * Single-item counterpart of DoctorListResponse, with the same bean type but no list.
	 */
	public static class DoctorDetailResponse extends ResponseBean<DoctorBean> {
	}

	public static class ClientTipBeanDetailResponse extends ResponseBean<ClientTipBean> {
	}

	public static class DoctorPhraseResponse extends ResponseBean<DoctorPhraseBean> {
	}

	public static class AppointmentDetailResponse extends ResponseBean<AppointmentDetailBean> {
	}

	public static class FrequentHospitalResponse extends ResponseBean<FrequentHospitalBean> {
	}

	/**
	 * List and detail variants share DiseaseCategoryBean, differing only in whether data is
	 * wrapped in an ArrayList.
	 */
	public static class DiseaseCategoryListResponse extends ResponseBean<ArrayList<DiseaseCategoryBean>> {
	}

	public static class DiseaseCategoryDetailResponse extends ResponseBean<DiseaseCategoryBean> {
	}

	public static class MedicineListResponse extends ResponseBean<ArrayList<MedicineBean>> {
	}

	public static class MedicineDetailResponse extends ResponseBean<MedicineBean> {
	}

	/**
	 * 专家团列表
	 *
	 */
	public static class ExpertGroupListRepsponse extends ResponseBean<ArrayList<ExpertGroupBean>> {
	}

	/**
	 * 单个用户信息
	 *
	 */
	public static class UserInfoDetailResponse extends ResponseBean<UserInfoDetailBean> {
	}

	/**
	 * 账务流水列表
	 *
	 */
	public static class AccTransferLogListResponse extends ResponseBean<ArrayList<AccTransferLogBean>> {
	}

	/**
	 * 回复问诊列表
	 *
	 */
	public static class AskContentResponse extends ResponseBean<ArrayList<AskContentBean>> {
	}

	/**
	 * 聊天列表
	 *
	 */
	public static class SessionWithNewMessageListResponse extends ResponseBean<ArrayList<SessionWithNewMessage>> {
	}

	/**
	 * 我的病人列表
	 *
	 */
	public static class MyPatientListResponse extends ResponseBean<ArrayList<MyPatientBean>> {
	}
	
	/**
	 * 支付信息bean
	 *
	 */
	public static class PayInfoResponse extends ResponseBean<PayInfoBean>{
		
	}
	
}
