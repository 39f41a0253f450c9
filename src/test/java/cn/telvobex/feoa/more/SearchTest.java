package cn.telvobex.feoa.more;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.news.NewsDetailActivity;
import cn.telvobex.feoa.notice.NoticeListFragment;
import cn.telvobex.feoa.search.MessageSearchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Searching a tab's messages and opening a result.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends MoreFlow {

    @Test
    public void noticeSearchOpensTheResultByItsOwnType() throws Exception {
        FEMainActivity main = loginToMain();
        Fragment notices = tabFragment(main, 1, NoticeListFragment.class);
        settle(500);
        notices.getView().findViewById(R.id.toolBarRightImageView).performClick();
        Intent next = waitForStart(main);
        MessageSearchActivity search = (MessageSearchActivity) open(MessageSearchActivity.class, next);
        assertEquals("请输入新通知...", ((EditText) search.findViewById(R.id.etSearch)).getHint().toString());
        ((EditText) search.findViewById(R.id.etSearch)).setText("优秀");
        settle(1200);
        RecyclerView results = find(search.findViewById(R.id.rv_content), RecyclerView.class);
        results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 480, 800);
        View row = null;
        for (int i = 0; i < results.getChildCount(); i++) {
            if (texts(results.getChildAt(i)).contains("我公司荣获年度优秀企业称号")) {
                row = results.getChildAt(i);
            }
        }
        assertEquals(1, results.getAdapter().getItemCount() - countOthers(results));
        row.findViewById(R.id.relativeLayout1).performClick();
        Activity detail = follow(search);
        assertTrue(detail instanceof NewsDetailActivity);
    }

    /** Header and footer rows of the results adapter (not results). */
    private static int countOthers(RecyclerView results) {
        int others = 0;
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            if (results.getAdapter().getItemViewType(i) != 0) {
                others++;
            }
        }
        return others;
    }
}
