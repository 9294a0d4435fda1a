/*
 * Holds the client's server addresses as string constants, each made by appending a path, and
 * often a query template, to SERVER_ADDR. Templates with %s slots are filled by position with
 * String.format, so arguments must follow the order of the slots in the string. Too few arguments
 * throw MissingFormatArgumentException, and extra ones are ignored. String.format inserts values
 * exactly as given, with no URL encoding. Several pairs share one endpoint and differ only in
 * fixed query values such as status or serviceType.
 */
package com.renralin.android.app.utils;

public class API {

	/**
	 * Has no trailing slash, so every path appended below begins with '/'. Being a constant
	 * expression, it and every field built from it are compile-time constants that Java copies
	 * into the classes using them, so changing it means recompiling those classes too.
	 */
	public final static String SERVER_ADDR = "http://www.dermapp.example:8080/mtp";
	/** 获取验证码。*/
	public final static String GetValidateCodeUrl = SERVER_ADDR
			+ "/getValidateCode.htm?mobile=%s&type=%s&userType=2";
	/** 注册。*/
	public final static String RegisterUrl = SERVER_ADDR 
			+"/registerUser.htm?mobile=%s&password=%s&validateCode=%s&userType=2";
	/** 重置密码。*/
	public final static String ResetPasswordUrl = SERVER_ADDR
			+"/resetPassword.htm?mobile=%s&password=%s&validateCode=%s&userType=2";

	/**
	 * This and the next few fields have no %s slots, so they can be used without String.format.
	 */
	public final static String SubmitDoctorAppointmentUrl = SERVER_ADDR+ "/submitAppointment.htm";
	public final static String PostShareUrl = SERVER_ADDR+ "/addQuestion.htm";
	public final static String ReplyShareUrl = SERVER_ADDR+ "/addQuestionReply.htm";
	public final static String DoctorAuthUrl= SERVER_ADDR+ "//submitDoctorCertification.htm";
	public final static String UploadFileUrl= SERVER_ADDR+ "/upload.htm";
	//查询医生认证状态
	public final static String QueryAuthStateUrl= SERVER_ADDR+ "//queryDoctorCertification.htm";


	/**
	 * 获取所有疾病分类
	 */
	public final static String GetAllTagListUrl = SERVER_ADDR+"/queryTagList.htm?fromId=0&size=100";
	/**
	 * 获取医生所拥有的标签
	 */
	public final static String GetUserTagsListUrl = SERVER_ADDR+"/queryUserTagList.htm?userId=%s";
	/**
	 * Takes two format arguments, userId then tagsId, in that order.
	 */
	public final static String AddTagsToUserUrl = SERVER_ADDR+"/addTagToUser.htm?userId=%s&tagsId=%s";

	/**
	 * This and the next template hit the same list endpoint. This one fixes permissions=1 and
	 * fromId=0 and takes only the disease id. The next uses permissions=0 and also takes fromId,
	 * as in String.format(GetArticleList, 7, 0).
	 */
	public final static String GetTopicsUrl = SERVER_ADDR+"/queryArticleList.htm?categoryId=0&diseaseId=%s&permissions=1&fromId=0&size=100";
	public final static String GetArticleList = SERVER_ADDR+"/queryArticleList.htm?categoryId=0&diseaseId=%s&permissions=0&fromId=%s&size=100";

	/**
	 * 修改个人设置
	 */
	public final static String ModifyMySettingUrl = SERVER_ADDR+"/modifyMySetting.htm";

	//获取广告地址
	public final static String GetADListUrl = SERVER_ADDR + "/queryAdList.htm?type=%s";

	/**
	 * 查询用户信息
	 */
	public final static String GetUserDetailUrl = SERVER_ADDR + "/queryUserDetail.htm?userId=%s";
	/**
	 * Has the same single userId slot as GetUserDetailUrl but a different path.
	 */
	public final static String GetDoctorDetailUrl = SERVER_ADDR + "/queryDoctorDetail.htm?userId=%s";
	/**
	 * Takes four arguments in order: cityId, diseaseId, pageIndex, pageSize. For example,
	 * String.format(GetDoctorByCityUrl, 1, 2, 0, 20) ends in
	 * ?cityId=1&diseaseId=2&pageIndex=0&pageSize=20. This list pages by index, not by fromId.
	 */
	public final static String GetDoctorByCityUrl = SERVER_ADDR + "/queryDoctorByCity2.htm?cityId=%s&diseaseId=%s&pageIndex=%s&pageSize=%s";
	/**
	 * Longitude comes before latitude, then diseaseId and the two paging values, for five
	 * arguments in all.
	 */
	public final static String GetAroundDoctorUrl = SERVER_ADDR + "/queryDoctorByLocation.htm?longitude=%s&latitude=%s&diseaseId=%s&pageIndex=%s&pageSize=%s";
	/**
	 * The name goes into the query raw, so the caller must encode text with spaces or non-ASCII
	 * characters before formatting.
	 */
	public final static String SearchDoctorUrl= SERVER_ADDR + "/searchDoctor.htm?name=%s&fromId=0&size=100";
	//获取疾病分类
	public final static String GetDiseaseCategoryListUrl = SERVER_ADDR + "/queryDiseasesList.htm?isDisplay=%s&fromId=%s&size=%s";
	//获取疾病分类详情
	public final static String GetDiseaseCategoryInfoUrl = SERVER_ADDR + "/queryDiseases.htm?id=%s";
	/**
	 * Both this list and the next ask for the same fromId and size. This one fixes the disease id
	 * and isRecommend=1. The next takes the disease id as its only argument and sets
	 * isRecommend=0.
	 */
	public final static String GetRecommandedDoctorListUrl= SERVER_ADDR+ "/queryDoctorList.htm?diseasesId=0&isRecommend=1&fromId=10000000&size=100";
	public final static String GetSpecialDoctorListUrl= SERVER_ADDR+ "/queryDoctorList.htm?diseasesId=%s&isRecommend=0&fromId=10000000&size=100";

	/**
	 * 与医生相关的接口
	 */
	public final static String GetDoctorCalendarUrl= SERVER_ADDR+ "/getDoctorCalendar.htm?doctorId=%s";
	/**
	 * Takes three arguments: hospital, branch, then workFlag.
	 */
	public final static String SetDoctorCalendarUrl= SERVER_ADDR+ "/setDoctorCalendar.htm?hospital=%s&branch=%s&workFlag=%s";
	public final static String DeleteAppointmentUrl= SERVER_ADDR+ "/delMyAppointment.htm?apptId=%s";
	/**
	 * Formats to exactly the same address as DeleteAppointmentUrl for a given id.
	 */
	public final static String DeleteConsultUrl= SERVER_ADDR+ "/delMyAppointment.htm?apptId=%s";
	/**
	 * Agree and refuse share the setAppointmentStatus endpoint and differ in their fixed status
	 * value and their slots. This one takes five: apptId, appointmentDate, dayFlag, hospitalId,
	 * branchId.
	 */
	public final static String AgreeAppointmentUrl= SERVER_ADDR+ "/setAppointmentStatus.htm?apptId=%s&status=2&appointmentDate=%s&dayFlag=%s&&hospitalId=%s&branchId=%s";
	/**
	 * Takes apptId, refuseReason and rcmdDocId. The reason is free text and goes into the query
	 * unencoded unless the caller encodes it.
	 */
	public final static String RefuseAppointmentUrl= SERVER_ADDR+ "/setAppointmentStatus.htm?apptId=%s&status=4&refuseReason=%s&rcmdDocId=%s";
	/**
	 * Uses the same endpoint and status values as the appointment pair, but agreeing to a consult
	 * needs only apptId.
	 */
	public final static String AgreeConsultUrl= SERVER_ADDR+ "/setAppointmentStatus.htm?apptId=%s&status=2";
	/**
	 * The same string as RefuseAppointmentUrl, so both give the same address for the same
	 * arguments.
	 */
	public final static String RefuseConsultUrl= SERVER_ADDR+ "/setAppointmentStatus.htm?apptId=%s&status=4&refuseReason=%s&rcmdDocId=%s";
	public final static String ApplyJoinDoctorGroupUrl= SERVER_ADDR+ "/applyJoinExpertGroup.htm?userId=%s";
	/**
	 * Takes fromId then size. Most paged list templates below use the same pair.
	 */
	public final static String GetMessageListUrl= SERVER_ADDR+ "/getMessageList.htm?fromId=%s&size=%s";

	/**
	 * 医生常用语接口
	 */
	public final static String AddDoctorPhraseUrl= SERVER_ADDR+ "/addDoctorPhrase.htm?content=%s";
	/**
	 * Removes a phrase by id. The content slot of the add template above needs encoding by the
	 * caller.
	 */
	public final static String DelDoctorPhraseUrl= SERVER_ADDR+ "/delDoctorPhrase.htm?id=%s";
	/**
	 * Has no slots or paging parameters, so the whole list is requested at once.
	 */
	public final static String GetDoctorPhraseListUrl= SERVER_ADDR+ "/queryDoctorPhraseList.htm";
	public final static String GetDoctorSystemWideMessageUrl= SERVER_ADDR+ "/querySystemMessage.htm";

	/**
	 * 与科室信息相关的接口
	 */
	public final static String ClientRegister= SERVER_ADDR+ "/clientregister.htm?doctorId=%s";
	public final static String GetDoctorTitleUrl= SERVER_ADDR+ "/queryDoctorTitle.htm";
	/**
	 * Takes a location code as its only argument and requests size=200 starting at fromId=0.
	 */
	public final static String GetHospitalByAddressCodeUrl= SERVER_ADDR+ "/queryHospital.htm?location=%s&fromId=0&size=200";
	public final static String GetBranchListUrl= SERVER_ADDR+ "/queryDepartment.htm?departmentId=&hospitalId=%s&fromId=0&size=200";

	public final static String GetMyShareListUrl= SERVER_ADDR+ "/myQuestionList.htm?fromId=%s&size=%s";
	public final static String GetNewShareListUrl= SERVER_ADDR+ "/queryNewQuestionList.htm?fromId=%s&size=%s";
	/**
	 * Has three slots: userId, fromId and size. The next template fixes paging at fromId=0,
	 * size=100 and takes only userId.
	 */
	public final static String GetShareListUrl= SERVER_ADDR+ "/queryQuestionList.htm?userId=%s&fromId=%s&size=%s";
	public final static String GetUserShareListUrl= SERVER_ADDR+ "/queryQuestionList.htm?userId=%s&fromId=0&size=100";
	/**
	 * Requests replies to one question with size=1000 in a single call.
	 */
	public final static String GetShareReplyListUrl= SERVER_ADDR+ "/queryQuestionReplyList.htm?id=%s&fromId=0&size=1000";
	/**
	 * Takes two arguments, replyId then doctorId.
	 */
	public final static String GetShareReplyRemarkListUrl= SERVER_ADDR+ "/queryQuestionReplyRemarkList.htm?replyId=%s&doctorId=%s&fromId=0&size=100";
	public final static String FinishShareUrl= SERVER_ADDR+ "/setQuestionStatus.htm?id=%s&status=3";
	/**
	 * Takes five arguments in order: id, score, isStatisfied, isHelpful, content. RemarkTipUrl
	 * below takes similar values but puts content before the two flags, so the argument order must
	 * follow each string.
	 */
	public final static String RemarkShareReplyUrl= SERVER_ADDR+ "/commentQuestionReply.htm?id=%s&score=%s&isStatisfied=%s&isHelpful=%s&content=%s";

	public final static String GetMyAnsweredQuestionListUrl= SERVER_ADDR+ "/queryMyReplyQuestionList.htm?fromId=%s&size=%s";

	/**
	 * Takes serviceType then status. Paging is fixed at fromId=0, size=1000.
	 */
	public final static String GetMyAppointmentListUrl= SERVER_ADDR+ "/myDoctorAppointmentList.htm?serviceType=%s&status=%s&fromId=0&size=1000";
	public final static String GetMyAppointmentDetailUrl= SERVER_ADDR + "/myAppointmentDetail.htm?appointmentId=%s";
	/**
	 * Looks up by apptId. The next template uses the same path keyed by serviceCode, and
	 * GetConsultDetailUrl below formats the same as this one.
	 */
	public final static String GetAppointmentDetailUrl= SERVER_ADDR + "/getAppointmentDetail.htm?apptId=%s";
	public final static String GetAppointmentDetailByServiceCodeUrl = SERVER_ADDR + "/getAppointmentDetail.htm?serviceCode=%s";

	/**
	 * This and the next template differ only in serviceType, 1 here and 2 next. Both send a fixed
	 * comma-separated list of statuses in one parameter.
	 */
	public final static String GetUserAppointmentListUrl= SERVER_ADDR +"/queryUserApptList.htm?userId=%s&serviceType=1&status=0,1,2,3,4&fromId=0&size=100";
	public final static String GetUserConsultListUrl= SERVER_ADDR+ "/queryUserApptList.htm?userId=%s&serviceType=2&status=0,1,2,3,4&fromId=0&size=100";

	public final static String GetConsultDetailUrl= SERVER_ADDR + "/getAppointmentDetail.htm?apptId=%s";
	public final static String GetMyTipsUrl= SERVER_ADDR + "/queryMyTipList.htm?type=1&fromId=%s&size=%s";
	public final static String GetNewMessageCountUrl= SERVER_ADDR + "/getMyNewMessageCount.htm";
	/**
	 * Takes userId, fromId and size. type is fixed at 1, as in GetMyTipsUrl.
	 */
	public final static String GetTipListUrl= SERVER_ADDR + "/queryClientTipList.htm?type=1&userId=%s&fromId=%s&size=%s";
	public final static String GetTipDetailUrl= SERVER_ADDR + "/queryTip.htm?tipId=%s";
	public final static String GetTipReplyList= SERVER_ADDR + "/queryTipsReplyList.htm?tipId=%s&fromId=%s&size=%s";
	/**
	 * Argument order: tipId, score, content, isStatisfied, isHelpful.
	 */
	public final static String RemarkTipUrl= SERVER_ADDR + "/addTipReply.htm?tipId=%s&score=%s&content=%s&isStatisfied=%s&isHelpful=%s";
	public final static String NewTipsUrl= SERVER_ADDR + "/addTip.htm";

	/**
	 * This and FinishConsultUrl give the same address; both set status=3 on setAppointmentStatus.
	 */
	public final static String FinishAppointmentUrl =SERVER_ADDR+"/setAppointmentStatus.htm?apptId=%s&status=3";
	public final static String FinishConsultUrl =SERVER_ADDR+"/setAppointmentStatus.htm?apptId=%s&status=3";
	public final static String GetSessionWithNewMessageUrl =SERVER_ADDR+"/chat/querySessionWithNewMessage.htm";
	public final static String GetSessionMessageUrl =SERVER_ADDR+"/chat/myMessage.htm?sessionId=%s&fromId=%s&size=%s";
	/**
	 * Unlike the paged session template above, this one fixes fromId=0 and size=10000 and takes
	 * only the session id.
	 */
	public final static String GetSessionNewMessageUrl =SERVER_ADDR+"/chat/myNewMessage.htm?sessionId=%s&fromId=0&size=10000";
	/**
	 * Takes four arguments: sessionId, msgType, msg, sendTime. The message text is inserted raw,
	 * so the caller must encode it.
	 */
	public final static String SendChatMsg2SessionUrl =SERVER_ADDR+"/chat/send.htm?sessionId=%s&msgType=%s&msg=%s&sendTime=%s";
	/**
	 * Takes the token first, then the udid.
	 */
	public final static String ReportApnsTokenUrl =SERVER_ADDR+"/apnsTokenReport.htm?apnsToken=%s&udid=%s";

	public final static String GetMyFrequentHospitalListUrl =SERVER_ADDR+"/queryFrequentHospitalList.htm";
	/**
	 * Takes hospitalId then branchId. The removal template below takes the entry's own id instead.
	 */
	public final static String AddFrequentHospitalUrl =SERVER_ADDR+"/addFrequentHospital.htm?hospitalId=%s&branchId=%s";
	public final static String DelFrequentHospitalUrl =SERVER_ADDR+"/delFrequentHospital.htm?id=%s";

	public final static String DeleteMessageUrl = SERVER_ADDR +"/deleteMessage.htm?msgId=%s";
	/**
	 * Same upload path as UploadFileUrl, but with ownerId and type slots, in that order.
	 */
	public final static String UploadUrl = SERVER_ADDR + "/upload.htm?ownerId=%s&type=%s";

	public final static String InviteDoctorIntoMyGroupUrl =SERVER_ADDR+"/inviteDocJoinExpertGroup.htm?userId=%s";
	public final static String KickFromMyGroupUrl =SERVER_ADDR+"/delExpertGroupMember.htm?userId=%s";
	public final static String QuitFromGroupUrl =SERVER_ADDR+"/quitExpertGroup.htm?userId=%s";

	/**
	 * Takes apptId, score, then free-text content, which needs encoding by the caller.
	 */
	public final static String RemarkDoctorUrl =SERVER_ADDR+"/submitRemark.htm?apptId=%s&score=%s&content=%s";
	/**
	 * This and the next template use one endpoint, filtered by apptId here and by doctorId next.
	 */
	public final static String GetRemarkListByAppointmentUrl =SERVER_ADDR+"/getRemarkList.htm?apptId=%s&fromId=0&size=100";
	public final static String GetRemarkListByDoctorUrl =SERVER_ADDR+"/getRemarkList.htm?doctorId=%s&fromId=0&size=100";
	/**
	 * Takes a single beginTime argument.
	 */
	public final static String queryNewMessageList =SERVER_ADDR+"/queryNewMessageList.htm?beginTime=%s";
	public final static String deleteMessageUrl =SERVER_ADDR+"/deleteMessage.htm?msgId=%s";

	//用户关注医生
	public final static String FavoriteDoctorUrl =SERVER_ADDR+"/submitConcerns.htm?userId=%s";
	//用户取消关注医生
	public final static String UnFavoriteDoctorUrl =SERVER_ADDR+"/cancelConcerns.htm?userId=%s";
	//用户的关注列表
	public final static String GetMyFavoriteDoctorListUrl =SERVER_ADDR+"/getMyConcernsDoctorList.htm?fromId=0&size=100";
	/**
	 * Takes userId, fromId, size.
	 */
	public final static String GetMyAttentionListUrl =SERVER_ADDR+"/getConcernsPatientList.htm?userId=%s&fromId=%s&size=%s";
	public final static String GetGroupListIAmInUrl =SERVER_ADDR+"/myJoinExpertGroupList.htm?fromId=0&size=100";
	public final static String GetMemberListInMyGroupUrl =SERVER_ADDR+"/getExpertGroupMemberList.htm?fromId=0&size=100";
	/**
	 * The owner-side pair and the pair two lines below use different endpoints. Within each pair,
	 * agree and refuse differ only in status, 2 versus 3.
	 */
	public final static String AgreeJoinMyGroupUrl =SERVER_ADDR+"/updExpertGroupMemberStatus.htm?userId=%s&status=2";
	public final static String RefuseJoinMyGroupUrl =SERVER_ADDR+"/updExpertGroupMemberStatus.htm?userId=%s&status=3";
	public final static String AgreeJoinOtherDoctorGroupUrl =SERVER_ADDR+"/accptOrRejectJoinExpertGroup.htm?userId=%s&status=2";
	public final static String RefuseJoinOtherDoctorGroupUrl =SERVER_ADDR+"/accptOrRejectJoinExpertGroup.htm?userId=%s&status=3";
	public final static String GetMyBalanceUrl=SERVER_ADDR+"/queryBalance.htm";
	public final static String GetMyPointLogListUrl=SERVER_ADDR+"/queryPointLog.htm?fromId=%s&size=%s";
	public final static String GetMyBillListUrl=SERVER_ADDR+"/queryAcctSettleLog.htm?fromId=%s&size=%s";
	/**
	 * Takes four arguments: settleId, settleFlag, fromId, size.
	 */
	public final static String GetMyBillLogListUrl=SERVER_ADDR+"/queryAcctTransferLog.htm?settleId=%s&settleFlag=%s&fromId=%s&size=%s";

	public final static String GetMyPatientListUrl=SERVER_ADDR+"/queryMyPatientList.htm?fromId=%s&size=%s";

	//查询无纸化医嘱
	public final static String GetMedicineDetailUrl=SERVER_ADDR+"/queryMedicineDetail.htm?medicineId=%s";
	public final static String GetMedicineInfoChangeTimeUrl=SERVER_ADDR+"/queryLatestModifyTime.htm";
	/**
	 * Requests up to 10000 medicines in one call, starting at fromId=0.
	 */
	public final static String GetMedicineListUrl=SERVER_ADDR+"/queryMedicineList.htm?fromId=0&size=10000";

}
