/*
 * Groups the app's integer-coded enums into one holder class. Each enum gives its constants a
 * fixed int through the constructor, and getValue returns that int. The static find methods map an
 * int back to its constant by walking values() in declaration order and comparing getValue; they
 * return null when no constant carries that code. Because the codes are written out, not taken
 * from ordinal(), gaps, negative numbers and out-of-order declarations are all possible.
 * TerminalType alone also maps its code to a display name. AndroidBaseInfo uses TerminalType, and
 * the analytics helper switches on ListRequestType.
 */
package cn.telvobex.android.shared.utility;

public class FEEnum {

	/**
	 * Device kinds coded 0 to 6; the code, not the constant name, drives the label that getString
	 * returns.
	 */
	public enum TerminalType {
		TerminalTypeDefault(0), TerminalTypeiPhone(1), TerminalTypeiPad(2), TerminalTypeAndroid(3), TerminalTypeAndroidPad(4), TerminalTypewindowsMobile(5), TerminalTypewindwosMobilePad(6);

		/**
		 * The numeric code given in the constant declaration; it is set once in the constructor
		 * and never changed. Every enum below repeats this same field, constructor and getter.
		 */
		private int value;

		private TerminalType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		/**
		 * Switches on the stored code. Codes 1 to 6 each get a fixed display name; for example,
		 * TerminalTypeAndroidPad (4) yields "Android Pad". TerminalTypeDefault (0) matches no case
		 * and falls to default, so it reads "other".
		 */
		public String getString() {
			String value = "";
			switch (this.value) {
			case 1:
				value = "iPhone";
				break;
			case 2:
				value = "iPad";
				break;
			case 3:
				value = "Android";
				break;
			case 4:
				value = "Android Pad";
				break;
			case 5:
				value = "windows Mobile";
				break;
			case 6:
				value = "windwos Mobile Pad";
				break;
			default:
				value = "other";
				break;
			}
			return value;
		}
	}

	/**
	 * Codes run 0 to 8 with no gaps, so here the value equals the ordinal.
	 */
	public enum FileType {
		FileTypeDefault(0), FileTypePIC(1), FileTypeAUDIO(2), FileTypeVEDIO(3), FileTypeDOCUMENT(4), FileTypeExcel(5), FileTypePDF(6), FileTypeCollaboration(7), FileTypeMeeting(8);

		private int value;

		private FileType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Two codes, 0 and 1; findCollaborationType returns null for any other int.
	 */
	public enum CollaborationType {
		CollaborationTypeCollaboration(0), CollaborationTypeForm(1);

		private int value;

		private CollaborationType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Codes start at -2 and have gaps. No constant carries 11, 15, 23 to 25, 27 to 29 or 31 to 34,
	 * so findModuleItemType returns null for those. Several codes are shared with ListRequestType
	 * (for example, News 5 and Knowledge 35–Activity 38), but the two enums are separate types.
	 */
	public enum ModuleItemType {
		ModuleItemTypeSystem(-2), ModuleItemTypeUnsupport(-1), ModuleItemTypeToDo(0), ModuleItemTypeDone(1), ModuleItemTypeTrace(2), ModuleItemTypeToSend(3), ModuleItemTypeSended(4), ModuleItemTypeNews(5), ModuleItemTypeAnnouncement(6), ModuleItemTypeAddressBook(7), ModuleItemTypeNewCollaboration(8), ModuleItemTypeMeeting(
				9), ModuleItemTypeNewForm(10), ModuleItemTypeWQT(12), ModuleItemTypeReport(13), ModuleItemTypeWorkPlan(14), ModuleItemTypeINBOX(16), ModuleItemTypeOUTBOX(17), ModuleItemTypeNewNotice(18), ModuleItemTypeHistoryNotice(19), ModuleItemTypeHandWrite(20), ModuleItemTypeLocation(21), ModuleItemTypeLocationHistory(
				22), ModuleItemTypeDRAFTBOX(26), ModuleItemTypeNewAddressBook(30),
				ModuleItemTypeKnowledge(35), ModuleItemTypeVote(36), ModuleItemTypeSchedule(37), ModuleItemTypeActivity(38);

		private int value;

		private ModuleItemType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * The declaration order is not numeric: ListRequestTypeSystem (-2) comes after HistoryNotice
	 * (19), so ordinal() and values() order do not track the code. Codes 9 to 13, 20, 21 and 27 to
	 * 34 have no constant, and findListRequestType returns null for them.
	 */
	public enum ListRequestType {
		ListRequestTypeToDo(0), ListRequestTypeDone(1), ListRequestTypeTrace(2), ListRequestTypeToSend(3), ListRequestTypeSended(4), ListRequestTypeNews(5), ListRequestTypeAnnouncement(6), ListRequestTypeMeeting(7), ListRequestTypeReport(8), ListRequestTypeOthersWorkPlan(14), ListRequestTypeMyWorkPlan(15), ListRequestTypeEmail(16), ListRequestTypeEmailOutbox(17),ListRequestTypeNewNotice(18),ListRequestTypeHistoryNotice(19),ListRequestTypeSystem(-2),ListRequestTypeLocationHistory(22),ListRequestTypeToDoDispatch(23),ListRequestTypeToDoNornal(24),ListRequestTypeToDoRead(25), ListRequestTypeEmailDraftbox(26),
		ListRequestTypeKnowledge(35), ListRequestTypeVote(36), ListRequestTypeSchedule(37), ListRequestTypeActivity(38);

		private int value;

		private ListRequestType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Codes run 1 to 6, so each value is its ordinal plus one; 0 is not a menu code.
	 */
	public enum MainMenuType {
		MainMenuProceeding(1), MainMenuNotice(2), MainMenuNews(3), MainMenuAddressBook(4), MainMenuExtend(5), MainMenuSetting(6);

		private int value;

		private MainMenuType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Two states coded 0 and 1.
	 */
	public enum NodeState {
		NodeStateNoCheck(0), NodeStateChecked(1);

		private int value;

		private NodeState(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Each code is a distinct single bit (1, 2, 4, 8), so several permissions can share one int
	 * without overlap.
	 */
	public enum NodePermission {
		NodePermissionForward(0x01), NodePermissionRollback(0x02), NodePermissionTermination(0x04), NodePermissionAddSign(0x08);

		private int value;

		private NodePermission(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Codes run 0 to 7 in declaration order.
	 */
	public enum SendDoRequestType {
		SendDoRequestTypeCollaborationSendDo(0), SendDoRequestTypeCollaborationDealWith(1), SendDoRequestTypeCollaborationForwarding(2), SendDoRequestTypeCollaborationAdditional(3), SendDoRequestTypeCollaborationReturn(4), SendDoRequestTypeCollaborationReplyOthers(5), SendDoRequestTypeToggleState(6), SendDoRequestTypeToggleSendedAdditional(7);

		private int value;

		private SendDoRequestType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Three attitudes coded 0 to 2.
	 */
	public enum AttitudeType {
		AttitudeTypeReaded(0), AttitudeTypeAgree(1), AttitudeTypeNotAgreee(2);

		private int value;

		private AttitudeType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * A single constant coded 0; any other code makes findReferenceType-style lookups impossible
	 * because no finder exists for this enum here, so callers compare getValue directly.
	 */
	public enum ReferenceType {
		ReferenceTypeImportance(0);

		private int value;

		private ReferenceType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Only codes 0 and 3 exist. findFormExitRequestType(1) or (2) returns null. FormRequestType
	 * uses 5 for its New constant, so pass each code to the finder of its own enum.
	 */
	public enum FormExitRequestType {
		FormExitRequestTypeSendDo(0), FormExitRequestTypeNew(3);

		private int value;

		private FormExitRequestType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Codes run 0 to 5 contiguously.
	 */
	public enum FormRequestType {
		FormRequestTypeSendDo(0), FormRequestTypeReturn(1), FormRequestTypeDealtWithLater(2), FormRequestTypeAdditional(3), FormRequestTypeToggleState(4), FormRequestTypeNew(5);

		private int value;

		private FormRequestType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Three node kinds coded 0 to 2.
	 */
	public enum FormNodeType {
		FormDealTypeNormal(0), FormDealTypeAdditional(1), FormDealTypeCirculated(2);

		private int value;

		private FormNodeType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Eight control kinds coded 0 to 7 with no gaps.
	 */
	public enum FormUiControlType {

		FormUiControlTypeDate(0), FormUiControlTypePersionNode(1), FormUiControlTypeAttachment(2), FormUiControlTypeLinked(3), FormUiControlTypeMultimediaAttachment(4), FormUiControlTypeReference(5), FormUiControlTypeMeetingBoard(6), FormUiControlTypeCommonWords(7);

		private int value;

		private FormUiControlType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Error is -1 and code 2 is skipped, so findJSActionType(2) returns null, the same result as
	 * an unknown code.
	 */
	public enum JSActionType {
		JSActionTypeError(-1), JSActionTypeCheck(0), JSActionTypeSend(1), JSActionTypeSearch(3), JSActionTypeGetData(4);

		private int value;

		private JSActionType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Five check outcomes coded 0 to 4.
	 */
	public enum FormNullCheckResult {
		FormNullCheckResultNull(0), FormNullCheckResultNonNull(1), FormNullCheckResultExistData(2), FormNullCheckResultNonFormID(3), FormNullCheckResultOther(4);

		private int value;

		private FormNullCheckResult(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Codes start at 1, so 0 is not an apply type.
	 */
	public enum FormApplyType {
		FormApplyTypeLeave(1), FormApplyTypeCar(2), FormApplyTypeBusinessCard(3), FormApplyTypeResign(4);

		private int value;

		private FormApplyType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Item kinds coded 0 to 5.
	 */
	public enum AddressBookItemType {
		AddressBookItemTypeDefault(0), AddressBookItemTypePerson(1), AddressBookItemTypeDepartment(2), AddressBookItemTypePosition(3), AddressBookItemTypeCompany(4), AddressBookItemTypeDataSourceDepartment(5);

		private int value;

		private AddressBookItemType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Three filter codes, 0 to 2.
	 */
	public enum AddressBookFilterType {
		AddressBookFilterTypeRegister(0), AddressBookFilterTypeOrganization(1), AddressBookItemTypeAuthority(2);

		private int value;

		private AddressBookFilterType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Chart kinds coded 0 to 4.
	 */
	public enum ReportDetailsType {
		ReportDetailsTypeAreaGraph(0), ReportDetailsTypeHistogram(1), ReportDetailsTypePieChart(2), ReportDetailsTypeGraph(3), ReportDetailsTypePieForm(4);

		private int value;

		private ReportDetailsType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Three reply contexts coded 0 to 2.
	 */
	public enum ReplyType {
		ReplyTypeCollaboration(0), ReplyTypeMeeting(1), ReplyTypeWorkPlan(2);

		private int value;

		private ReplyType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
	/**
	 * Four location kinds coded 0 to 3.
	 */
	public enum LocationType {
		LocationLocus(0), LocationPerson(1), LocationDate(2),LocationWorkingTime(3);
		
		private int value;
		
		private LocationType(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
	}
	/**
	 * Codes 0 to 3. Their order is the same as the Knowledge, Vote, Schedule and Activity
	 * constants of ModuleItemType and ListRequestType, but the numbers differ (35 to 38 there).
	 */
	public enum CordovaType {
		KnowledgeManage(0), Vote(1), Schedule(2),Activity(3);

		private int value;

		private CordovaType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Linear scan over the seven constants. An unknown code such as 7 returns null, so check for
	 * null before calling getString on the result.
	 */
	public static TerminalType findTerminalType(int type) {
		TerminalType[] arr = TerminalType.values();
		for (TerminalType terminalType : arr) {
			if (type == terminalType.getValue()) {
				return terminalType;
			}
		}
		// Null, not TerminalTypeDefault, marks an unmatched code.
		return null;
	}

	public static CollaborationType findCollaborationType(int type) {
		CollaborationType[] arr = CollaborationType.values();
		for (CollaborationType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	/**
	 * Needed because the codes are sparse and start at -2, so values()[type] would pick the wrong
	 * constant or go out of bounds.
	 */
	public static ModuleItemType findModuleItemType(int type) {
		ModuleItemType[] arr = ModuleItemType.values();
		for (ModuleItemType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	/**
	 * Matches on the code, not the position, which matters because System (-2) sits in the middle
	 * of the declaration order.
	 */
	public static ListRequestType findListRequestType(int type) {
		ListRequestType[] arr = ListRequestType.values();
		for (ListRequestType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	/**
	 * Exact match only. A combined mask such as 0x03 (Forward plus Rollback) equals no single
	 * constant, so it returns null.
	 */
	public static NodePermission findNodePermission(int type) {
		NodePermission[] arr = NodePermission.values();
		for (NodePermission cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	public static NodeState findNodeState(int type) {
		NodeState[] arr = NodeState.values();
		for (NodeState cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	public static SendDoRequestType findSendDoRequestType(int type) {
		SendDoRequestType[] arr = SendDoRequestType.values();
		for (SendDoRequestType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	/**
	 * Only 0 and 3 resolve; every other int gives null.
	 */
	public static FormExitRequestType findFormExitRequestType(int type) {
		FormExitRequestType[] arr = FormExitRequestType.values();
		for (FormExitRequestType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	public static FormRequestType findFormRequestType(int type) {
		FormRequestType[] arr = FormRequestType.values();
		for (FormRequestType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	public static FormNodeType findFormNodeType(int type) {
		FormNodeType[] arr = FormNodeType.values();
		for (FormNodeType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	public static FormUiControlType findFormUiControlType(int type) {
		FormUiControlType[] arr = FormUiControlType.values();
		for (FormUiControlType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	/**
	 * Returns JSActionTypeError only for -1. An unknown code gives null, not the Error constant.
	 */
	public static JSActionType findJSActionType(int type) {
		JSActionType[] arr = JSActionType.values();
		for (JSActionType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	public static FormNullCheckResult findFormNullCheckResult(int type) {
		FormNullCheckResult[] arr = FormNullCheckResult.values();
		for (FormNullCheckResult cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	public static AddressBookItemType findAddressBookItemType(int type) {
		AddressBookItemType[] arr = AddressBookItemType.values();
		for (AddressBookItemType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	public static AddressBookFilterType findAddressBookFilterType(int type) {
		AddressBookFilterType[] arr = AddressBookFilterType.values();
		for (AddressBookFilterType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	public static ReportDetailsType findReportDetailsType(int type) {
		ReportDetailsType[] arr = ReportDetailsType.values();
		for (ReportDetailsType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}

	public static ReplyType findReplyType(int type) {
		ReplyType[] arr = ReplyType.values();
		for (ReplyType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}
	
	/**
	 * Same scan as the other finders; codes outside 0 to 3 return null.
	 */
	public static LocationType findLocationType(int type) {
		LocationType[] arr = LocationType.values();
		for (LocationType cType : arr) {
			if (type == cType.getValue()) {
				return cType;
			}
		}
		return null;
	}
	
	
}
