/*
 * Reports page views to MobclickAgent. startListPage and endListPage turn a ListRequestType into a
 * page name string from UmengModuleItemType and pass it to startPage or endPage. List types with
 * no name are ignored. The WithContext variants also send resume and pause for the given Context.
 * endListPage repeats startListPage case by case, so calling both with the same type ends the page
 * that was started under the same name.
 */
package cn.telvobex.android.shared.utility;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class FEUmengCfg {
	/**
	 * Page names sent to the analytics library. The constants share names with ModuleItemType but
	 * carry strings, not int codes.
	 */
	public enum UmengModuleItemType {
		ModuleItemTypeToDo("CollaborationToDo"), ModuleItemTypeDone("CollaborationDone"), ModuleItemTypeTrace("CollaborationTrace"), ModuleItemTypeToSend("CollaborationToSend"), ModuleItemTypeSended("CollaborationSended"), ModuleItemTypeNews("NewsList"), ModuleItemTypeAnnouncement("AnnouncementList"), ModuleItemTypeNewNotice("NewNoticeList"), ModuleItemTypeHistoryNotice(
				"HistoryNoticeList");
		private String value;

		private UmengModuleItemType(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	/**
	 * Only nine list types have a page name. Others, such as Email or Meeting, fall to default and
	 * send nothing. A null argument throws NullPointerException, because switch dereferences the
	 * enum.
	 */
	public static void  endListPage(FEEnum.ListRequestType listRequestType)
 {
		switch (listRequestType) {
		case ListRequestTypeToDo:
			endPage(UmengModuleItemType.ModuleItemTypeToDo.getValue());
			break;
		case ListRequestTypeDone:
			endPage(UmengModuleItemType.ModuleItemTypeDone.getValue());
			break;
		case ListRequestTypeToSend:
			endPage(UmengModuleItemType.ModuleItemTypeToSend.getValue());
			break;
		case ListRequestTypeSended:
			endPage(UmengModuleItemType.ModuleItemTypeSended.getValue());
			break;
		case ListRequestTypeTrace:
			endPage(UmengModuleItemType.ModuleItemTypeTrace.getValue());
			break;
		case ListRequestTypeHistoryNotice:
			endPage(UmengModuleItemType.ModuleItemTypeHistoryNotice.getValue());
			break;
		case ListRequestTypeNewNotice:
			endPage(UmengModuleItemType.ModuleItemTypeNewNotice.getValue());
			break;
		case ListRequestTypeNews:
			endPage(UmengModuleItemType.ModuleItemTypeNews.getValue());			
			break;
		case ListRequestTypeAnnouncement:
			endPage(UmengModuleItemType.ModuleItemTypeAnnouncement.getValue());
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the same nine-case mapping as endListPage; the two must be kept in step so that every
	 * started page name can be ended.
	 */
	public static void startListPage(FEEnum.ListRequestType listRequestType) {
		switch (listRequestType) {
		case ListRequestTypeToDo:
			startPage(UmengModuleItemType.ModuleItemTypeToDo.getValue());
			break;
		case ListRequestTypeDone:
			startPage(UmengModuleItemType.ModuleItemTypeDone.getValue());
			break;
		case ListRequestTypeToSend:
			startPage(UmengModuleItemType.ModuleItemTypeToSend.getValue());
			break;
		case ListRequestTypeSended:
			startPage(UmengModuleItemType.ModuleItemTypeSended.getValue());
			break;
		case ListRequestTypeTrace:
			startPage(UmengModuleItemType.ModuleItemTypeTrace.getValue());
			break;
		case ListRequestTypeHistoryNotice:
			startPage(UmengModuleItemType.ModuleItemTypeHistoryNotice.getValue());
			break;
		case ListRequestTypeNewNotice:
			startPage(UmengModuleItemType.ModuleItemTypeNewNotice.getValue());
			break;
		case ListRequestTypeNews:
			startPage(UmengModuleItemType.ModuleItemTypeNews.getValue());
			break;
		case ListRequestTypeAnnouncement:
			startPage(UmengModuleItemType.ModuleItemTypeAnnouncement.getValue());
			break;

		default:
			break;
		}
	}

	/**
	 * Records the page start before the session resume for this context.
	 */
	public static void startPageWithContext(Context context, String pageName) {
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(context);

	}

	/**
	 * Works in the reverse order of startPageWithContext: the page ends first, then the context
	 * pauses.
	 */
	public static void endPageWithContext(Context context, String pageName) {
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(context);
	}

	/**
	 * Sends only the page event, with no resume or pause for a context.
	 */
	public static void startPage(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}

	public static void endPage(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}
}
